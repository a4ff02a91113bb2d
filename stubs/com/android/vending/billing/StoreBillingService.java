/*
 * Answers pay's billing calls from fixed data, unlike the Play store. Nothing is owned until
 * reportOwned names a sku, and purchase signatures are empty strings. getBuyIntent never returns a
 * buy intent, only a response code: 7 for an owned sku and 1 for any other, so no purchase can go
 * through.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.billing.aidl.BillingService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service (the store is not rebuilt). The app binds to it
 * with the intent pay sends; it reads each call's arguments in the order BillingService.Stub.Proxy
 * writes them. Billing is supported, nothing is owned, and buying answers not paid (1): it takes
 * no payment. Only a test's own call to reportOwned makes it report an item as bought.
 */
public class StoreBillingService extends BillingService.Stub {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public final Set<String> owned = new LinkedHashSet<>();

    public void reportOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(owned);
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : items) {
            data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            signatures.add("");
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // 7: item already owned; 1: the buyer did not pay
        return answer(owned.contains(sku) ? 7 : 1);
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > 4) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        String packageName = data.readString();
        Bundle result;
        switch (code) {
            case 1:
                int supported = isBillingSupported(apiVersion, packageName, data.readString());
                reply.writeNoException();
                reply.writeInt(supported);
                return true;
            case 2:
                String type = data.readString();
                result = getSkuDetails(apiVersion, packageName, type,
                        data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle());
                break;
            case 3:
                result = getBuyIntent(apiVersion, packageName, data.readString(), data.readString(), data.readString());
                break;
            default:
                result = getPurchases(apiVersion, packageName, data.readString(), data.readString());
                break;
        }
        reply.writeNoException();
        reply.writeInt(1);
        result.writeToParcel(reply, 0);
        return true;
    }
}

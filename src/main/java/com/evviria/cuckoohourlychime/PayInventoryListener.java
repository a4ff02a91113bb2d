package com.evviria.cuckoohourlychime;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import app.chime.core.billing.BillingHelper;
import app.chime.core.billing.BillingResult;
import app.chime.core.billing.Purchase;

import java.util.List;

/**
 * Listens for finished inventory requests.
 */
public class PayInventoryListener implements BillingHelper.QueryInventoryFinishedListener {
    // the in-app item that unlocks premium
    public static final String PREMIUM_SKU = "premium";
    /**
     * The store screen's answer comes back to the activity under this request code, so no other
     * request of that activity may use it.
     */
    public static final int PURCHASE_REQUEST_CODE = 10001;

    public final pay payActivity;

    /**
     * Constructor
     *
     * @param payActivity The activity that made the request.
     */
    public PayInventoryListener(pay payActivity) {
        this.payActivity = payActivity;
    }

    /**
     * Owned premium unlocks it; otherwise the purchase flow starts, and the store's answer goes
     * to the activity's purchaseFinishedListener.
     */
    @Override
    public void onQueryInventoryFinished(BillingResult result, List<Purchase> owned) {
        BillingHelper helper = payActivity.billingHelper;
        // the screen was closed while the query ran
        if (helper == null) return;
        // Any nonzero response stops here, before the owned list is read.
        if (result.response != 0) {
            payActivity.showError("Failed to query inventory: " + result);
            return;
        }
        // One owned premium purchase is enough: premium unlocks and no purchase flow starts.
        for (Purchase purchase : owned) {
            if (PREMIUM_SKU.equals(purchase.sku)) {
                payActivity.unlockPremium();
                return;
            }
        }
        BillingResult failure;
        try {
            Bundle buy = helper.service.getBuyIntent(3, payActivity.getPackageName(), PREMIUM_SKU, "inapp", "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response == 0) {
                // the store's own purchase screen takes over
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                payActivity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                        new Intent(), 0, 0, 0);
                return;
            }
            // A nonzero code from the buy bundle is passed on unchanged as the failure code.
            failure = new BillingResult(response, "Unable to buy item");
        } catch (RemoteException e) {
            failure = new BillingResult(-1001, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            failure = new BillingResult(-1004, "Failed to send intent.");
        }
        // Every failure path ends here, so the activity's purchase listener reports it the same
        // way as a failed store answer, with no purchase.
        payActivity.purchaseFinishedListener.onIabPurchaseFinished(failure, null);
    }
}

package app.chime.core.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the owned in-app items, off the UI thread, and reports them to the listener
 * on the handler. The caller has flagged the operation as started; it is flagged as ended here.
 */
public class InventoryQuery implements Runnable {
    public final BillingHelper helper;
    public final BillingHelper.QueryInventoryFinishedListener listener;
    public final Handler handler;

    // only owned items are asked for: no SKU details, so the SKU lists go unread
    public InventoryQuery(BillingHelper helper, boolean querySkuDetails, List<String> moreItemSkus,
                          List<String> moreSubsSkus, BillingHelper.QueryInventoryFinishedListener listener,
                          Handler handler) {
        this.helper = helper;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as success. It stays so only if the query returns response 0 and every item
        // parses.
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        final List<Purchase> owned = new ArrayList<>();
        try {
            // The null continuation token asks for the first page; no further pages are requested.
            Bundle items = helper.service.getPurchases(3, helper.context.getPackageName(), "inapp", null);
            int response = items.getInt("RESPONSE_CODE");
            if (response != 0) {
                result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
            } else {
                List<String> data = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // One item that fails to parse turns the whole result into an error. Items parsed
                // before it stay in owned and are still posted.
                for (String json : data) {
                    owned.add(new Purchase(json));
                }
            }
        } catch (RemoteException | JSONException e) {
            result = new BillingResult(-1001, "Error refreshing inventory: " + e.getMessage());
        }
        // Flagged as ended before posting, on this thread, so the listener may start another
        // operation at once.
        helper.flagEndAsync();
        final BillingResult finished = result;
        // Nothing is posted after dispose. The listener runs on the handler's thread, not on this
        // one.
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(finished, owned);
                }
            });
        }
    }
}

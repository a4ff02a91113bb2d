package app.chime.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the store reports as bought, read from its purchase data.
 */
public class Purchase {
    public final String sku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        // Only productId is read. A missing key throws JSONException, which InventoryQuery reports
        // as an error.
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }
}

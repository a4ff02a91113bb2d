package app.chime.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the store reports as bought, read from its purchase data.
 */
public class Purchase {
    public final String sku;
    public final String originalJson;
    public final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
        this.signature = signature;
    }
}

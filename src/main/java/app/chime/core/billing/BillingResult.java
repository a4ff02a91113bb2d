package app.chime.core.billing;

/**
 * The store's answer to one billing step: its response code (0 is OK) and a message.
 */
public class BillingResult {
    public final int response;
    public final String message;

    /**
     * -1001 is set locally when the binder call itself fails; it is not read from the store.
     */
    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}

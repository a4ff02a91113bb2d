package app.chime.core.billing;

import android.content.Context;

import app.billing.aidl.BillingService;

import java.util.List;

/**
 * State of one connection to the store's billing service: whether it is set up, disposed of or
 * busy with an asynchronous operation. pay drives the steps itself.
 */
public class BillingHelper {
    public Context context;
    public boolean setupDone = false;
    public boolean disposed = false;
    public boolean asyncInProgress = false;
    public String asyncOperation = "";
    // set by serviceConnection once the store is bound
    public BillingService service;
    public BillingServiceConnection serviceConnection;

    // the store's public key is taken as given; nothing here checks signatures with it
    public BillingHelper(Context context, String base64PublicKey) {
        // Keeps the application context rather than the caller's, so the helper does not hold an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync and dispose, so only one asynchronous operation runs at a
     * time. A second start throws instead of waiting.
     */
    public synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public synchronized void flagEndAsync() {
        // Reset to empty so later error messages do not name an operation that has finished.
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Unbinds from the store; refused while an asynchronous operation still runs. */
    public synchronized void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + asyncOperation + ") is in progress.");
        }
        // Cleared before unbinding, so checkSetupDone fails from here on.
        setupDone = false;
        // Either may be null if setup never bound the service. Both are null on a second dispose,
        // because the fields are cleared below.
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        // Dropping the references lets the context and the binder be collected once unbound.
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, List<Purchase> owned);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}

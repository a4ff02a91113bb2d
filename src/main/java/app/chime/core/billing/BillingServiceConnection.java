/*
 * Bridges the system's bind callbacks to BillingHelper. A bind installs a binder proxy as
 * helper.service. setupDone is set only when the support check returns 0, just before success is
 * reported. Nonzero codes and remote failures are reported without setting it. A disconnect clears
 * the service but leaves setupDone as it was.
 */
package app.chime.core.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.billing.aidl.BillingService;

/**
 * Connection to the store's billing service: once bound it asks whether in-app billing (API 3)
 * is supported and reports the outcome to the setup listener.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final BillingHelper helper;
    public final BillingHelper.OnSetupFinishedListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A helper disposed of before the bind completed gets no service and its listener hears
        // nothing. The return also comes before helper.context is read, which dispose sets to
        // null.
        if (helper.disposed) return;
        helper.service = new BillingService.Stub.Proxy(binder);
        try {
            int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
            if (response != 0) {
                listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                return;
            }
        } catch (RemoteException e) {
            // -1001 stands for a failed remote call itself, as distinct from a nonzero code the
            // store returned.
            listener.onIabSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            return;
        }
        helper.setupDone = true;
        listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.service = null;
    }
}

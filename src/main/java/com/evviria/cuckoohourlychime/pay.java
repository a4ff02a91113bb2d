/*
 * Runs the in-app purchase of the premium unlock. onCreate binds to the Play billing service; the
 * setup listener then starts an inventory query on a background thread. PayInventoryListener
 * either unlocks premium or launches the purchase flow, and failures from that flow arrive at
 * purchaseFinishedListener. Unlocking stores "PremiumKey" as true in the "ChimeTimePrefs"
 * preferences and shows a dialog whose OK closes the activity. billingHelper is shared with the
 * listeners, and onDestroy sets it to null, which the callbacks check so they stop once the screen
 * is gone.
 */
package com.evviria.cuckoohourlychime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.chime.TimeFormats;
import app.chime.core.billing.BillingHelper;
import app.chime.core.billing.BillingResult;
import app.chime.core.billing.BillingServiceConnection;
import app.chime.core.billing.InventoryQuery;
import app.chime.core.billing.Purchase;

import java.text.DateFormat;
import java.util.List;

public class pay extends AppCompatActivity {

     /**
      * Set to this activity in onCreate.
      */
     public Activity activity;

    // The helper object
    public BillingHelper billingHelper;

    // The Google Play public key.
    public String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        // Callback when a purchase is finished
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.response == 0) {
                throw null;
            }
            DateFormat dateFormat = TimeFormats.timeFormat;
            Math.random();
            // Response 7 is treated like ownership: premium is unlocked and no error is shown.
            if (result.response == 7) {
                unlockPremium();
                return;
            }
            // Any other code is logged and shown with its message in an alert that closes the
            // activity on OK.
            Log.d("Chime.PayActivity", "Error purchasing: " + result);
            showError(getString(R.string.purchase_error) + ", " + result.message);
        }
    };

    /**
     * Built while the fields are initialized; it reads billingHelper only when the query finishes,
     * after onCreate has assigned it.
     */
    public BillingHelper.QueryInventoryFinishedListener inventoryListener = new PayInventoryListener(this);

    //Shared Preference
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initLayout();
        activity = this;
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        // prefs must be set before any unlockPremium call, so it is assigned before setup starts,
        // including the path below that calls the listener directly.
        prefs = getSharedPreferences("ChimeTimePrefs", MODE_PRIVATE);

        BillingHelper.OnSetupFinishedListener setupListener = new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                int response = result.response;
                // On a nonzero setup result, 7 unlocks premium and any other code shows a toast;
                // no inventory query is started in either case.
                if (response != 0) {
                    if (response == 7) {
                        unlockPremium();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_error), Toast.LENGTH_LONG).show();
                    Log.d("Chime.PayActivity", "Problem setting up In-app Billing: " + result);
                    return;
                }

                // Setup can finish after onDestroy has cleared the helper, and the work stops
                // there in that case.
                if (billingHelper == null) return;

                // Now query the inventory of owned items.
                Log.d("Chime.PayActivity", "Setup successful. Querying inventory.");
                try {
                    BillingHelper helper = billingHelper;
                    // Created here on the callback's thread and passed to InventoryQuery along
                    // with the listener.
                    Handler handler = new Handler();
                    // The query starts only after the helper passes these checks and records the
                    // async operation; the catch below reports the case where another async
                    // operation is already running.
                    helper.checkNotDisposed();
                    helper.checkSetupDone("queryInventory");
                    helper.flagStartAsync("refresh inventory");
                    // The query runs on its own thread, and its result goes to inventoryListener.
                    new Thread(new InventoryQuery(helper, false, null, null, inventoryListener, handler)).start();
                }
                catch (BillingHelper.IabAsyncInProgressException e) {
                    showError("Error querying inventory. Another async operation in progress.");
                }
            }
        };

        // Start setup. This is asynchronous and the listener will be called once setup completes.
        billingHelper.checkNotDisposed();
        // A helper can be set up only once.
        if (billingHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The connection holds setupListener, which is called when setup completes.
        billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, setupListener);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package binds only to its billing service.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // If no service handles the intent, the listener is called directly with code 3, which
        // shows the error toast.
        if (services != null && !services.isEmpty()) {
            billingHelper.context.bindService(serviceIntent, billingHelper.serviceConnection, BIND_AUTO_CREATE);
        } else {
            setupListener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    public void initLayout(){

    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose can throw while an async operation is still running; the exception is logged and
        // the reference is cleared anyway, so late callbacks see null and return.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
    }

    public void unlockPremium() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PremiumKey", true);
        // apply saves the flag in the background and does not wait for the write.
        editor.apply();
        showAlert(getString(R.string.love_cont_text));
    }

    /**
     * The OK button of every alert finishes the activity, so both errors and the unlock close the
     * payment screen.
     */
    public void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        Log.d("Chime.PayActivity", "Showing alert dialog: " + message);
        bld.create().show();
    }

    public void showError(String message) {
        Log.e("Chime.PayActivity", "**** Payment Error: " + message);
        showAlert("Error: " + message);
    }

}

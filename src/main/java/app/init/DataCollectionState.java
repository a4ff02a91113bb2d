/*
 * Works out whether automatic data collection is on for one persistence key, and keeps that answer
 * in an AtomicBoolean alongside the context, preferences and event publisher. On Android N and
 * later the constructor switches to a device-protected storage context, so the preferences file
 * can be read before the user unlocks the device. A value saved in preferences takes precedence
 * over the manifest meta-data flag. If neither is present, collection counts as enabled.
 */
package app.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.events.Publisher;

import java.util.concurrent.atomic.AtomicBoolean;

public class DataCollectionState {

    public final Context context;
    public final SharedPreferences prefs;

    public final Publisher publisher;

    public final AtomicBoolean dataCollectionEnabled;

    public DataCollectionState(Context context, String persistenceKey, Publisher publisher) {
        Context applicationContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!context.isDeviceProtectedStorage()) {
                applicationContext = context.createDeviceProtectedStorageContext();
            } else {
                applicationContext = context;
            }
        } else {
            applicationContext = context;
        }
        this.context = applicationContext;
        // Preferences and the manifest lookup below both use the possibly device-protected context.
        prefs = applicationContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.publisher = publisher;
        // This must run after prefs is assigned, because isAutomaticDataCollectionEnabled reads
        // prefs first.
        this.dataCollectionEnabled =
                new AtomicBoolean(
                        isAutomaticDataCollectionEnabled(applicationContext));
    }

    /**
     * Checks three sources in order: a saved preference, then the application's manifest
     * meta-data, then true. A missing PackageManager, missing ApplicationInfo, absent meta-data or
     * a NameNotFoundException all give true, so only an explicit false turns collection off.
     */
    private boolean isAutomaticDataCollectionEnabled(Context context) {
        if (prefs.contains(DATA_COLLECTION_DEFAULT_ENABLED)) {
            return prefs.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED, true);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return true;
            }
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null
                    || applicationInfo.metaData == null
                    || !applicationInfo.metaData.containsKey(DATA_COLLECTION_DEFAULT_ENABLED)) {
                return true;
            }
            return applicationInfo.metaData.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    private static final String DATA_COLLECTION_DEFAULT_ENABLED =
            "firebase_data_collection_default_enabled";
}

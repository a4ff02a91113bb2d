package com.evviria.cuckoohourlychime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The host's part of a run under Robolectric, for the launcher and the tests: the store stand-in
 * and media info for the player, as a device would have them.
 */
public final class Host {
    /**
     * Resolution and binding are both keyed by this intent, so pay has to send an equal one,
     * package included.
     */
    public static final Intent STORE_BIND =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

    /** Installs the store stand-in, so that pay finds it and binds to it. */
    public static StoreBillingService installStore(Application app) {
        StoreBillingService store = new StoreBillingService();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = StoreBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(STORE_BIND, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(STORE_BIND,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        return store;
    }

    /** Every sound plays for the given milliseconds. */
    public static void giveMediaInfo(int durationMs) {
        // The 0 is the preparation delay, so preparing completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Moves the default time zone so that the local time now is hour:minute:20. */
    public static void clockAt(int hour, int minute) {
        long now = System.currentTimeMillis();
        long dayMs = 24L * 3600 * 1000;
        long wanted = (hour * 3600L + minute * 60L + 20) * 1000;
        // Example: 9:00 at a UTC time of 23:00:00 gives wanted 32,420,000 and offset 36,020,000
        // ms, a zone of +10:00:20, so local time reads 09:00:20.
        long offset = Math.floorMod(wanted - now % dayMs, dayMs);
        // Offsets past half a day are taken the other way, keeping the zone within ±12 h.
        TimeZone.setDefault(new java.util.SimpleTimeZone((int) (offset > dayMs / 2 ? offset - dayMs : offset), "Test"));
    }

    /**
     * Robolectric's JobScheduler records enqueued jobs but drops their work: this one keeps each
     * work intent, so that a test can run it as the device would ({@code @Config(shadows = ...)}).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and shared across tests; nothing here clears them.
         */
        public static final List<Intent> work = new ArrayList<>();
        public static final List<JobInfo> jobs = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.add(job);
            // A copy carrying the job's service as its component, so a test can start it directly.
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
            return super.enqueue(job, item);
        }
    }
}

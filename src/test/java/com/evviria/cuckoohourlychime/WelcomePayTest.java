/*
 * Checks which screens MainActivity starts (welcome and the like prompt) and how the pay screen
 * deals with the store's billing service under Robolectric. started() drains the activities an
 * activity has launched. The pay tests install StoreBillingService through Host, open pay and poll
 * with waitFor() until pay shows a dialog, which happens once its inventory query has answered.
 * The store's answers decide the outcome: an owned premium item sets PremiumKey, and a refused buy
 * shows the purchase error.
 */
package com.evviria.cuckoohourlychime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.chime.core.billing.BillingHelper;
import app.chime.core.billing.BillingResult;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WelcomePayTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so every test starts as a first launch
        // with empty prefs.
        prefs = app.getSharedPreferences("ChimeTimePrefs", Context.MODE_PRIVATE);
    }

    /** The screens the activity started, drained. */
    private static List<String> started(Activity activity) {
        List<String> screens = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped, so only explicit screen starts
            // count. Because the queue is drained, a second call sees only starts made after the
            // first.
            if (next.getComponent() != null) screens.add(next.getComponent().getClassName());
        }
        return screens;
    }

    /** The inventory query runs on its own thread: lets it and the main looper run until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that results
        // posted from the query's thread are handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never came true within the wait.
        assertTrue(done.getAsBoolean());
    }

    private static String alert() {
        // Gives null while no dialog has been shown, which is what lets waitFor poll it.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private pay openPay() throws InterruptedException {
        pay activity = Robolectric.buildActivity(pay.class).setup().get();
        // pay shows its dialog once the store has answered, so waiting for one means the inventory
        // query is finished.
        waitFor(() -> alert() != null);
        return activity;
    }

    @Test
    public void welcomeOpensOnFirstLaunchAndFromItsButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh install opens the welcome screen on MainActivity's first launch.
        assertEquals(List.of(WelcomeActivity.class.getName()), started(main));
        main.findViewById(R.id.btnWelcome).performClick();
        assertEquals(List.of(WelcomeActivity.class.getName()), started(main));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("Trouble", "Trouble")).setup().get();
        assertEquals(app.getString(R.string.having_issue), ((TextView) welcome.findViewById(R.id.txtWelcomeTitle)).getText().toString());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.tvDisableBatteryOpt).getVisibility());
        // The ad setup ran with this app id, and the banner was given an ad request.
        assertEquals("YOUR_ADMOB_APP_ID", MobileAds.appId);
        assertNotNull(((AdView) welcome.findViewById(R.id.adView)).request);
        welcome.findViewById(R.id.btnWelcomeOk).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void likeScreenOpensFromItsButtonAndLeadsToPay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the first-launch welcome start, so that only the like screen's start is seen
        // below.
        started(main);
        main.findViewById(R.id.btnLike).performClick();
        assertEquals(List.of(LikeActivity.class.getName()), started(main));
        LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
        like.findViewById(R.id.btnLikeSupport).performClick();
        assertEquals(List.of(pay.class.getName()), started(like));
    }

    @Test
    public void likePromptFromTheFourthOpenAtMostDaily() {
        // Indexed by open number, 1 to 5; index 0 is unused.
        boolean[] shown = new boolean[6];
        for (int open = 1; open <= 5; open++) {
            shown[open] = started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains(LikeActivity.class.getName());
        }
        // opens 2 and 3 date the last prompt a day back, so the 4th shows it; the 5th is the same day
        assertFalse(shown[1] || shown[2] || shown[3] || shown[5]);
        assertTrue(shown[4]);

        // Date 0 lies far in the past, so only PremiumKey can be what keeps the prompt from
        // showing.
        prefs.edit().putLong("LastOpenDateKey", 0).putBoolean("PremiumKey", true).commit();
        assertFalse(started(Robolectric.buildActivity(MainActivity.class).setup().get()).contains(LikeActivity.class.getName()));
    }

    @Test
    public void payUnlocksPremiumWhenTheStoreReportsItOwned() throws InterruptedException {
        // The store then lists the premium item among its purchases, and pay takes that as bought.
        Host.installStore(app).reportOwned(PayInventoryListener.PREMIUM_SKU);
        pay activity = openPay();
        assertTrue(activity.billingHelper.setupDone);
        assertTrue(prefs.getBoolean("PremiumKey", false));
        assertEquals(app.getString(R.string.love_cont_text), alert());
    }

    @Test
    public void payWithoutPaymentShowsThePurchaseError() throws InterruptedException {
        Host.installStore(app);
        // Nothing is owned, so the store answers the buy with code 1 and pay reports a failed
        // purchase.
        openPay();
        assertEquals("Error: " + app.getString(R.string.purchase_error) + ", Unable to buy item", alert());
        assertFalse(prefs.getBoolean("PremiumKey", false));
    }

    @Test
    public void alreadyOwnedAnswerUnlocks() {
        pay activity = Robolectric.buildActivity(pay.class).setup().get();
        // Called directly, with no store: response 7 alone is enough for pay to store PremiumKey.
        activity.purchaseFinishedListener.onIabPurchaseFinished(new BillingResult(7, "Item already owned"), null);
        assertTrue(prefs.getBoolean("PremiumKey", false));
    }

    @Test
    public void payWithNoStoreShowsTheError() {
        // No store is installed, so binding finds no service and setup never completes.
        pay activity = Robolectric.buildActivity(pay.class).setup().get();
        assertEquals(app.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.billingHelper.setupDone);
        assertFalse(prefs.getBoolean("PremiumKey", false));
    }

    @Test
    public void anotherAsyncOperationInProgressIsShown() throws Exception {
        StoreBillingService store = Host.installStore(app);
        pay activity = openPay();
        BillingHelper helper = activity.billingHelper;
        // Marks a purchase as running, so the inventory query started by the new connection is
        // refused with the message below.
        helper.flagStartAsync("purchase");
        helper.serviceConnection.onServiceConnected(new ComponentName("com.android.vending", "store"), store);
        assertEquals("Error: Error querying inventory. Another async operation in progress.", alert());
        helper.flagEndAsync();
    }

    @Test
    public void closingPayUnbindsFromTheStore() throws InterruptedException {
        Host.installStore(app);
        ActivityController<pay> screen = Robolectric.buildActivity(pay.class).setup();
        BillingHelper helper = screen.get().billingHelper;
        waitFor(() -> alert() != null);
        // Kept before destroy, because destroying pay sets billingHelper to null and the
        // connection is still needed for the check below.
        Object connection = helper.serviceConnection;
        screen.pause().stop().destroy();
        // Destroying pay unbinds the connection it bound and disposes of the helper.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        assertTrue(helper.disposed);
        assertNull(screen.get().billingHelper);
    }
}

/*
 * Robolectric tests of the support code beneath the app. They cover the library-version info
 * provider built through Firebase components, how the data-collection flag is resolved, and the
 * auth result builder. They also cover small string and arithmetic helpers, binder reading, the
 * constraint-worker completer and the billing proxy's wire format. Each test builds its subject
 * directly and checks what comes out; the billing test plays the remote side with a local Binder
 * that decodes every transaction.
 */
package com.evviria.cuckoohourlychime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Xml;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.billing.aidl.BillingService;
import app.init.DataCollectionState;
import app.library.InfoProvider;
import app.library.Library;
import app.library.LibraryRegistry;
import app.library.LibraryVersion;
import app.library.LibraryVersionComponent;
import app.status.AuthResult;
import app.util.text.Strings;
import app.work.constraint.WorkerCompleter;

import c.c.b.a.c.a_2;

import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void libraryInfoListsComponentsThenTheRegistry() {
        // Cleared first, since libraries left in this static registry by other tests would show up
        // in the info strings. It is non-null again by the time a library is added to it below.
        LibraryRegistry.INSTANCE = null;
        Component<InfoProvider> provider = Component.builder(InfoProvider.class)
                .add(Dependency.setOf(Library.class)).factory(LibraryVersionComponent.INSTANCE).build();
        // With no Library in the set, the info string is empty.
        assertEquals("", new ComponentRuntime(Runnable::run, Collections.emptyList(), provider).get(InfoProvider.class).getInfo());
        InfoProvider info = new ComponentRuntime(Runnable::run, Collections.emptyList(), provider,
                Component.intoSet(new LibraryVersion("chime", "1.0"), Library.class)).get(InfoProvider.class);
        // Entries print as name/version, separated by a space, with component libraries ahead of
        // registry entries.
        assertEquals("chime/1.0", info.getInfo());
        // getInfo reads the registry again on each call, so an entry added later appears in the
        // next string.
        LibraryRegistry.INSTANCE.libraries.add(new LibraryVersion("kotlin", "1.9"));
        assertEquals("chime/1.0 kotlin/1.9", info.getInfo());
        // Both constructor arguments are null-checked, each with its own message.
        assertEquals("Null libraryName", assertThrows(NullPointerException.class, () -> new LibraryVersion(null, "1")).getMessage());
        assertEquals("Null version", assertThrows(NullPointerException.class, () -> new LibraryVersion("a", null)).getMessage());
    }

    @Test
    public void dataCollectionFromPreferenceThenMetaDataThenTrue() {
        String flag = "firebase_data_collection_default_enabled";
        // With neither a stored preference nor manifest metadata, collection defaults to on.
        assertTrue(new DataCollectionState(context, "k", null).dataCollectionEnabled.get());
        Bundle metaData = new Bundle();
        metaData.putBoolean(flag, false);
        // Manifest metadata is faked by editing the shadow package info in place.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        assertFalse(new DataCollectionState(context, "k", null).dataCollectionEnabled.get());
        // A value stored in the device-protected prefs file for key "k" wins over the metadata's
        // false.
        context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:k", 0).edit().putBoolean(flag, true).commit();
        assertTrue(new DataCollectionState(context, "k", null).dataCollectionEnabled.get());
    }

    @Test
    public void authResultKeepsItsExpirationTime() {
        // An unset expiration time stays at the long default, 0.
        assertEquals(0, AuthResult.newBuilder().build().getExpirationTime());
        assertEquals(3600, AuthResult.newBuilder().setExpirationTime(3600).build().getExpirationTime());
    }

    @Test
    public void stringAndArithmeticHelpers() throws Exception {
        assertEquals(14f, Strings.scaleFloat(3, 1, 2, 10), 0f);
        assertEquals(8, Strings.scaleInt(5, 3, 2, 1));
        // A zero third argument makes scaleInt throw ArithmeticException, so that argument ends up
        // in integer division or remainder.
        assertThrows(ArithmeticException.class, () -> Strings.scaleInt(5, 3, 0, 1));
        assertEquals("a1b2", Strings.formatFour(0, "a", 1, "b", 2));
        assertEquals(5, Strings.lengthOffset(null, 1));
        // The leading number does not appear in the result; only the strings are joined, in order.
        assertEquals("abc", Strings.concat3Sized(1, "a", "b", "c"));
        assertEquals("lrud", Strings.newBuilderSized(2, "l", "r", "u", "d").toString());
        StringBuilder built = Strings.newBuilderWith("x");
        // The result is the builder's "x" followed by both parts.
        assertEquals("xy:", Strings.appendPair(built, "y", ":"));
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<chime/>"));
        // next() moves the parser onto the <chime/> start tag, so it has a position to report.
        parser.next();
        assertTrue(Strings.appendPosition(parser, new StringBuilder(), "!").endsWith("!"));
        // The view's description follows the given prefix after one space.
        assertTrue(Strings.appendViewText(new RecyclerView(context), new StringBuilder("view:")).startsWith("view: "));
    }

    @Test
    public void remoteFailureIsHandedOnAndReturned() {
        Throwable cause = new IllegalStateException("gone");
        RemoteException returned = Strings.remoteFailure("binder died", cause);
        // The returned exception carries no message; the cause is logged under the RemoteFailure
        // tag instead.
        assertNull(returned.getMessage());
        assertSame(cause, ShadowLog.getLogsForTag("RemoteFailure").get(0).throwable);
    }

    @Test
    public void readBinderGivesTheLocalInterfaceOrAProxy() {
        a_2.Stub local = new a_2.Stub() { };
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(local);
        // Rewound to position 0 after writing, so the read starts at the binder just written.
        parcel.setDataPosition(0);
        assertSame(local, Strings.readBinder(parcel));

        // A plain Binder has no matching local interface, so readBinder wraps it, and asBinder on
        // the wrapper hands back the original.
        Binder other = new Binder();
        parcel = Parcel.obtain();
        parcel.writeStrongBinder(other);
        parcel.setDataPosition(0);
        assertSame(other, Strings.readBinder(parcel).asBinder());
    }

    @Test
    public void workerCompleterRetriesOrHandsTheFutureOn() {
        ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
        SettableFuture<Object> future = SettableFuture.create();
        // With constraints unmet, the completer asks for a retry and passes on no future.
        worker.mAreConstraintsUnmet = true;
        new WorkerCompleter(worker, future).run();
        assertTrue(worker.mFuture.retry);
        assertNull(worker.mFuture.future);

        worker = new ConstraintTrackingWorker();
        // A fresh worker has its constraints met: no retry, and the given future is passed on
        // unchanged.
        new WorkerCompleter(worker, future).run();
        assertFalse(worker.mFuture.retry);
        assertSame(future, worker.mFuture.future);
    }

    @Test
    public void billingProxyWritesArgumentsInOrderAndReadsTheReply() throws RemoteException {
        List<String> seen = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Checks the interface token the proxy writes first; enforceInterface throws on a
                // mismatch.
                data.enforceInterface("com.android.vending.billing.IInAppBillingService");
                StringBuilder call = new StringBuilder().append(code).append(' ').append(data.readInt());
                // After the API version int, the number of strings depends on the code: 4 for code
                // 3, 3 for code 4, otherwise 2. Code 2 then carries a presence int and a Bundle.
                for (int i = 0; i < (code == 3 ? 4 : code == 4 ? 3 : 2); i++) call.append(' ').append(data.readString());
                if (code == 2 && data.readInt() == 1) call.append(' ').append(Bundle.CREATOR.createFromParcel(data).getString("ITEM"));
                seen.add(call.toString());
                reply.writeNoException();
                // Reply shape: no exception, then an int (7 for code 1, otherwise the code
                // itself). Codes other than 1 also return a Bundle echoing the decoded call.
                reply.writeInt(code == 1 ? 7 : code);
                if (code != 1) {
                    Bundle answer = new Bundle();
                    answer.putString("CALL", call.toString());
                    answer.writeToParcel(reply, 0);
                }
                return true;
            }
        };
        BillingService proxy = new BillingService.Stub.Proxy(remote);
        assertEquals(7, proxy.isBillingSupported(3, "pkg", "inapp"));
        Bundle skus = new Bundle();
        skus.putString("ITEM", "premium");
        // "2 3 pkg inapp premium" is code 2, API 3, two strings, then the Bundle's ITEM.
        assertEquals("2 3 pkg inapp premium", proxy.getSkuDetails(3, "pkg", "inapp", skus).getString("CALL"));
        assertEquals("3 3 pkg premium inapp payload", proxy.getBuyIntent(3, "pkg", "premium", "inapp", "payload").getString("CALL"));
        // The null token travels as a null string, which StringBuilder prints as "null".
        assertEquals("4 3 pkg inapp null", proxy.getPurchases(3, "pkg", "inapp", null).getString("CALL"));
        // The support check is the first transaction and carries two strings.
        assertEquals("1 3 pkg inapp", seen.get(0));
        assertSame(remote, proxy.asBinder());
    }
}

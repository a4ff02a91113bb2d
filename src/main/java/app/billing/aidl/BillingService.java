/*
 * Client side of a Binder-based billing interface. Proxy wraps a remote IBinder and turns each of
 * the four calls into one blocking transaction. Every call follows the same order: write the
 * interface token and then the arguments into a request parcel, transact with that method's code,
 * rethrow any remote exception, read an int or an optional Bundle from the reply, and finally
 * recycle both parcels.
 */
package app.billing.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callers pass an API version, their package name and a type string to every call; the results
 * come back as an int status or as Bundles whose keys are set by the remote side.
 */
public interface BillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    public abstract static class Stub extends Binder implements BillingService {

        public static final int defaultCode = 0;

        public static class Proxy implements BillingService {
            /**
             * The binder that every transaction goes through; asBinder returns it unchanged.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type)
                    throws RemoteException {
                // Both parcels come from Android's parcel pool, so the finally block must recycle
                // them even when transact or a read throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the receiving side compares it with its own
                    // descriptor before it reads any argument.
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    // Arguments are written in exactly the order the remote reads them, so
                    // reordering or inserting a field shifts every later read on that side.
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // FIRST_CALL_TRANSACTION is 1, and the other methods use 2, 3 and 4, so each
                    // code selects one remote method; flag 0 makes the call two-way and blocking
                    // until the reply is filled.
                    if (!remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) {
                        int status = defaultCode;
                    }
                    // readException turns an exception written by the remote side into a local
                    // throw before the result is read; without it, the exception header would be
                    // read as the result int.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                                        Bundle skusBundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // The 1 marks a non-null bundle ahead of its contents, the same marker
                    // convention the reply uses below; a null skusBundle throws
                    // NullPointerException at writeToParcel before any transaction is sent.
                    data.writeInt(1);
                    skusBundle.writeToParcel(data, 0);
                    if (!remote.transact(2, data, reply, 0)) {
                        int status = defaultCode;
                    }
                    reply.readException();
                    // A zero marker means the remote sent no bundle, so this returns null and
                    // callers must check for it.
                    Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply)
                            : null;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    // Parcel.writeString accepts null, so a null token is sent as a null string
                    // rather than failing.
                    data.writeString(continuationToken);
                    if (!remote.transact(4, data, reply, 0)) {
                        int status = defaultCode;
                    }
                    reply.readException();
                    Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(
                            reply) : null;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(sku);
                    data.writeString(type);
                    data.writeString(developerPayload);
                    // Code 3 belongs to this method even though it is declared last; the codes
                    // follow the remote's numbering, not the order of the methods here.
                    if (!remote.transact(3, data, reply, 0)) {
                        int size = defaultCode;
                    }
                    reply.readException();
                    Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(
                            reply) : null;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}

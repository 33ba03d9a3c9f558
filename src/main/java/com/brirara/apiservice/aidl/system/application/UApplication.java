/*
 * Defines a Binder interface for application queries: signing info, size info reported to an
 * observer, usage statistics, and clearing user data, each returning an int code. Stub is the
 * service side: asInterface hands callers either the local implementation or a Proxy, and
 * onTransact decodes each transaction code and calls the matching abstract method. Proxy is the
 * client side: it marshals arguments into a Parcel, sends them synchronously with transact, and
 * unmarshals the int result and any out-parameters. The writes in each Proxy method must mirror
 * the reads in the matching onTransact case, and the other way round.
 */
package com.brirara.apiservice.aidl.system.application;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface UApplication extends IInterface {

    int getAppSignInfo(String pkgName, AppSignInfo appSignInfo) throws RemoteException;

    int getAppSizeInfo(String pkgName, AppSizeInfoObserver observer) throws RemoteException;

    int queryUsageStats(int timeSpan, long beginTime, long endTime, List<UsageStatsInfo> retList) throws RemoteException;

    int clearApplicationUserData(String packageName, AppDataObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements UApplication {
        /**
         * Interface token written by every proxy call and checked by enforceInterface; both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.system.application.UApplication";

        /**
         * Codes identify the method on the wire, so both ends must agree on each value; they start
         * at FIRST_CALL_TRANSACTION, the lowest code available for user calls.
         */
        static final int TRANSACTION_getAppSignInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAppSizeInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryUsageStats = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearApplicationUserData = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can
            // return it directly to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process,
         * and otherwise a Proxy that forwards calls across processes.
         */
        public static UApplication asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof UApplication) {
                return (UApplication) iin;
            } else {
                return new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAppSignInfo:
                    // Throws if the parcel's interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    // The service side creates a fresh AppSignInfo and lets the implementation
                    // fill it; the caller's object never crosses the wire.
                    AppSignInfo appSignInfo = new AppSignInfo();
                    int ret = getAppSignInfo(pkgName, appSignInfo);
                    // writeNoException must come before the results so the proxy's readException
                    // finds the exception header first.
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // Writes 1 as a presence marker before the object; the Proxy reads it and
                    // fills the caller's AppSignInfo only when it is non-zero.
                    reply.writeInt(1);
                    appSignInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getAppSizeInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName1 = data.readString();
                    // The observer arrives as a raw binder and is wrapped through
                    // AppSizeInfoObserver.Stub.asInterface before the call.
                    int ret1 = getAppSizeInfo(pkgName1,AppSizeInfoObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(ret1);
                    return true;
                case TRANSACTION_queryUsageStats:
                    data.enforceInterface(DESCRIPTOR);
                    int timeSpan = data.readInt();
                    long beginTime = data.readLong();
                    long endTime = data.readLong();
                    // retList is an out-parameter: the implementation fills this new list, then
                    // writeTypedList sends it after the result code.
                    List<UsageStatsInfo> retList = new ArrayList<UsageStatsInfo>();
                    int ret2 = queryUsageStats(timeSpan, beginTime, endTime,retList);
                    reply.writeNoException();
                    reply.writeInt(ret2);
                    reply.writeTypedList(retList);
                    return true;
                case TRANSACTION_clearApplicationUserData:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int ret3 = clearApplicationUserData(packageName,
                            AppDataObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(ret3);
                    return true;
            }
            // Codes not handled above, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements UApplication {
            /**
             * Remote binder that every call is sent to; asBinder returns it.
             */
            public IBinder binder;

            public Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public int getAppSignInfo(String pkgName, AppSignInfo appSignInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);

                    // Flag 0 makes the call synchronous, so transact blocks until the service
                    // writes its reply.
                    binder.transact(TRANSACTION_getAppSignInfo, data, reply, 0);

                    reply.readException();
                    ret = reply.readInt();
                    int val = reply.readInt();
                    if (val != 0) {
                        // Requires a non-null appSignInfo from the caller; its fields are
                        // overwritten in place from the reply.
                        appSignInfo.readFromParcel(reply);
                    }
                } finally {
                    // Both parcels come from a pool and are returned in finally, so they are
                    // recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public int getAppSizeInfo(String pkgName, AppSizeInfoObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);

                    binder.transact(TRANSACTION_getAppSizeInfo, data, reply, 0);

                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public int queryUsageStats(int timeSpan, long beginTime, long endTime, List<UsageStatsInfo> retList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeSpan);
                    data.writeLong(beginTime);
                    data.writeLong(endTime);

                    binder.transact(TRANSACTION_queryUsageStats, data, reply, 0);

                    reply.readException();
                    ret = reply.readInt();
                    // Reads the typed list into the caller's retList using UsageStatsInfo.CREATOR,
                    // so the caller must pass a non-null list.
                    reply.readTypedList(retList, UsageStatsInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public int clearApplicationUserData(String packageName, AppDataObserver observer)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);

                    binder.transact(TRANSACTION_clearApplicationUserData, data, reply, 0);

                    // Rethrows any exception the service reported in its reply before the result
                    // code is read.
                    reply.readException();
                    ret = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }
        }
    }
}

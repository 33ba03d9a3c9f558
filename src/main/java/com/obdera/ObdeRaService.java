/*
 * Defines a Binder IPC contract of four queries, each returning one string, together with the two
 * objects that carry those calls between processes. A caller turns an IBinder into an
 * ObdeRaService with Stub.asInterface. When the service lives in the caller's process, that gives
 * back the service object itself, and otherwise it wraps the binder in a Proxy. Each Proxy method
 * writes the interface token into a pooled Parcel, makes a blocking transact with its code,
 * rethrows any remote exception and reads one string. On the serving side, Stub.onTransact checks
 * the token, dispatches on the same code to the concrete subclass and writes the answer back.
 * Caller and service must agree on DESCRIPTOR and on every code number.
 */
package com.obdera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ObdeRaService extends IInterface {
    /**
     * Token that every Proxy call writes and that the Stub checks. If it changes on one side only,
     * enforceInterface rejects every call, and asInterface never finds a local object.
     */
    String DESCRIPTOR = "com.obdera.ObdeRaService";

    String getVersion() throws RemoteException;

    String getFiscalStatus() throws RemoteException;

    String getDeviceFiscalId() throws RemoteException;

    String getVerificationStatus() throws RemoteException;

    public static abstract class Stub extends Binder implements ObdeRaService {
        /**
         * The code, not the declaration order, identifies a method on the wire. Here getVersion is
         * 4 while the other three use 1 to 3. Each value must be the same in the caller's and the
         * service's builds, and must lie between FIRST_CALL_TRANSACTION (1) and
         * LAST_CALL_TRANSACTION so that the token check in onTransact applies to it.
         */
        static final int TRANSACTION_getVersion = 4;
        static final int TRANSACTION_getFiscalStatus = 1;
        static final int TRANSACTION_getDeviceFiscalId = 2;
        static final int TRANSACTION_getVerificationStatus = 3;


        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns itself;
            // asInterface relies on that to skip the Proxy when caller and service share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ObdeRaService asInterface(IBinder iBinder) {
            // A null binder gives null rather than a Proxy, so callers must check the result
            // before use.
            if (iBinder == null) {
                return null;
            }
            var iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local match is used directly, so its calls run as plain method calls with no
            // Parcel. Any other binder, including one from another process, is wrapped so that
            // each call becomes a transact.
            return (iInterface instanceof ObdeRaService)
                    ? (ObdeRaService) iInterface
                    : new Stub.Proxy(iBinder);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION lie outside this range and are not checked. enforceInterface
            // throws SecurityException when the caller wrote a different token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers a descriptor query with the token alone; no exception header is written for
            // this code.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getFiscalStatus:
                    var fiscalStatus = this.getFiscalStatus();
                    // The no-exception header has to go before the payload, because the Proxy
                    // calls readException before readString and would misread the string
                    // otherwise.
                    reply.writeNoException();
                    reply.writeString(fiscalStatus);
                    break;
                case TRANSACTION_getDeviceFiscalId:
                    var deviceFiscalId = this.getDeviceFiscalId();
                    reply.writeNoException();
                    reply.writeString(deviceFiscalId);
                    break;
                case TRANSACTION_getVerificationStatus:
                    var verificationStatus = this.getVerificationStatus();
                    reply.writeNoException();
                    reply.writeString(verificationStatus);
                    break;
                case TRANSACTION_getVersion:
                    var version = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    break;
                default:
                    // Codes not listed above go to Binder's default handling, which serves the
                    // system codes and returns false for anything it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static class Proxy implements ObdeRaService {
            /**
             * Remote binder that receives every call; asBinder returns it, so the proxy can itself
             * be passed on in another Parcel.
             */
            public IBinder binder;

            public Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public String getVersion() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                // The empty string is never returned as such: readString either overwrites it, or
                // an exception leaves the method. The result is null when the service returned
                // null.
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way blocking call: the thread waits until the
                    // service's onTransact has filled reply. It throws RemoteException when the
                    // service's process has gone.
                    this.binder.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    // Rethrows an exception that the service recorded in reply, so the string is
                    // read only after a call that succeeded.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels come from a shared pool and are returned here even when
                    // transact or readException throws; neither may be touched after recycle.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


            @Override
            public String getFiscalStatus() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as getVersion, sent under code 1.
                    this.binder.transact(Stub.TRANSACTION_getFiscalStatus, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getDeviceFiscalId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern, sent under code 2.
                    this.binder.transact(Stub.TRANSACTION_getDeviceFiscalId, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getVerificationStatus() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern, sent under code 3.
                    this.binder.transact(Stub.TRANSACTION_getVerificationStatus, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

        }
    }

    /**
     * Answers every query with null and has no binder, so it can be used only inside its own
     * process and cannot be written into a Parcel as an interface.
     */
    class Default implements ObdeRaService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getFiscalStatus() throws RemoteException {
            return null;
        }

        @Override
        public String getDeviceFiscalId() throws RemoteException {
            return null;
        }

        @Override
        public String getVerificationStatus() throws RemoteException {
            return null;
        }
    }
}

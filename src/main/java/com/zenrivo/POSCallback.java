/*
 * Defines the Binder contract for a callback object that one process hands to another, for
 * instance as the last argument of POSService.printImage. Through it the far side reports a print
 * outcome as a boolean and an int, and can fetch an id, a type and a JSON string describing some
 * object. A receiver turns the binder into a POSCallback through Stub.asInterface, which gives
 * back the local object in-process or a Proxy otherwise. Proxy methods marshal their arguments
 * into a Parcel and make a blocking transact. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the concrete subclass and writes either the string or only
 * the exception header.
 */
package com.zenrivo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface POSCallback extends IInterface {
    /**
     * Token written by the Proxy and checked by the Stub; both processes must use the same value.
     */
    String DESCRIPTOR = "com.zenrivo.POSCallback";

    void onPrintResult(boolean paramBoolean, int paramInt) throws RemoteException;

    String getObjectId() throws RemoteException;

    String getObjectType() throws RemoteException;

    String getObjectDataJson() throws RemoteException;

    public static abstract class Stub extends Binder implements POSCallback {
        /**
         * Codes 1 to 4 follow declaration order. The Proxy and Stub switch must use the same
         * numbers in every build that talks to another.
         */
        static final int TRANSACTION_onPrintResult = 1;
        static final int TRANSACTION_getObjectId = 2;
        static final int TRANSACTION_getObjectType = 3;
        static final int TRANSACTION_getObjectDataJson = 4;


        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface finds it through
            // queryLocalInterface when caller and callback share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static POSCallback asInterface(IBinder iBinder) {
            // A null binder, for example a callback that the sender left out, gives null here, and
            // the code receiving it must allow for that.
            if (iBinder == null) {
                return null;
            }
            var iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local callback is returned as is, so its methods run directly. A remote one is
            // wrapped so that each call travels back to the process that created it.
            return (iInterface instanceof POSCallback)
                    ? (POSCallback) iInterface
                    : new Proxy(iBinder);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry the token, and enforceInterface throws SecurityException
            // on a mismatch. INTERFACE_TRANSACTION lies outside the range and needs no token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                // Descriptor queries get the bare token, with no exception header in front.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onPrintResult:
                    // Booleans travel as an int, and any nonzero value reads as true. For example,
                    // the Proxy writes 1 for true and 0 for false.
                    var boolean_ = Boolean.valueOf(data.readInt() != 0);
                    // Reads must follow the Proxy's write order, the boolean first and then the
                    // int. Swapping them would hand the status int to the boolean.
                    var int_ = Integer.valueOf(data.readInt());
                    this.onPrintResult(boolean_, int_);
                    // onPrintResult returns nothing, so only the exception header goes into reply.
                    reply.writeNoException();
                    break;
                case TRANSACTION_getObjectId:
                    var objectId = this.getObjectId();
                    reply.writeNoException();
                    // The header comes before the string because the Proxy reads them in that
                    // order.
                    reply.writeString(objectId);
                    break;
                case TRANSACTION_getObjectType:
                    var objectType = this.getObjectType();
                    reply.writeNoException();
                    reply.writeString(objectType);
                    break;
                case TRANSACTION_getObjectDataJson:
                    var objectDataJson = this.getObjectDataJson();
                    reply.writeNoException();
                    reply.writeString(objectDataJson);
                    break;
                default:
                    // Unlisted codes fall to Binder's default handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static class Proxy implements POSCallback {
            /**
             * Binder of the remote callback; every call goes through it, and asBinder exposes it
             * for passing on.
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
            public void onPrintResult(boolean bl, int n) throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(
                            DESCRIPTOR);
                    // Encodes the boolean as 1 or 0, the form that the Stub's nonzero test
                    // expects.
                    data.writeInt(bl ? 1 : 0);
                    data.writeInt(n);
                    // Flag 0 blocks until the callback's process has run onPrintResult, so a slow
                    // callback also holds this thread. It throws RemoteException when that process
                    // has gone.
                    this.binder.transact(Stub.TRANSACTION_onPrintResult, data, reply, 0);
                    // Rethrows an exception that the callback raised, even though there is no
                    // return value.
                    reply.readException();
                } finally {
                    // Both parcels return to the shared pool here, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getObjectId() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                // The empty initial value is replaced by readString, or an exception propagates
                // first; the result may be null when the callback returned null.
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getObjectId, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


            @Override
            public String getObjectType() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as getObjectId, sent under code 3.
                    this.binder.transact(Stub.TRANSACTION_getObjectType, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getObjectDataJson() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                var result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern, sent under code 4; the JSON arrives as an ordinary string and
                    // is not parsed here.
                    this.binder.transact(Stub.TRANSACTION_getObjectDataJson, data, reply, 0);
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
     * onPrintResult does nothing and each getter returns null. With a null binder, the object
     * works only within its own process.
     */
    class Default implements POSCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPrintResult(boolean paramBoolean, int paramInt) throws RemoteException {
        }

        @Override
        public String getObjectId() throws RemoteException {
            return null;
        }

        @Override
        public String getObjectType() throws RemoteException {
            return null;
        }

        @Override
        public String getObjectDataJson() throws RemoteException {
            return null;
        }

    }
}

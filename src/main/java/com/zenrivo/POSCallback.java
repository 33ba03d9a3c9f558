package com.zenrivo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback contract passed to printImage. The print result arrives as a boolean and an int; the
 * object getters answer with strings.
 */
public interface POSCallback extends IInterface {
    String DESCRIPTOR = "com.zenrivo.POSCallback";

    void onPrintResult(boolean paramBoolean, int paramInt) throws RemoteException;

    String getObjectId() throws RemoteException;

    String getObjectType() throws RemoteException;

    String getObjectDataJson() throws RemoteException;

    public static abstract class Stub extends Binder implements POSCallback {
        /**
         * Codes 1 to 4 must match the Proxy below and any peer built from the same contract.
         */
        static final int TRANSACTION_onPrintResult = 1;
        static final int TRANSACTION_getObjectId = 2;
        static final int TRANSACTION_getObjectType = 3;
        static final int TRANSACTION_getObjectDataJson = 4;


        /**
         * Attaching under DESCRIPTOR makes asInterface return this object unchanged for in-process
         * callers.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives a null callback, so code receiving one from a parcel must handle
         * null.
         */
        public static POSCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            var iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterface instanceof POSCallback)
                    ? (POSCallback) iInterface
                    : new Proxy(iBinder);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2)
                throws RemoteException {
            // The token check covers user codes only; framework codes outside 1 to 0xffffff skip
            // it.
            if (i >= TRANSACTION_onPrintResult && i <= 0xffffff) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == INTERFACE_TRANSACTION) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
            switch (i) {
                case TRANSACTION_onPrintResult:
                    // Arguments are read in the order the Proxy writes them: flag first, then the
                    // int. Any nonzero flag reads as true.
                    var boolean_ = Boolean.valueOf(parcel.readInt() != 0);
                    var int_ = Integer.valueOf(parcel.readInt());
                    this.onPrintResult(boolean_, int_);
                    // Written even though onPrintResult returns nothing, because the Proxy still
                    // calls readException on the reply.
                    parcel2.writeNoException();
                    break;
                case TRANSACTION_getObjectId:
                    // Each getter replies with the marker and then one string, which may be null.
                    var objectId = this.getObjectId();
                    parcel2.writeNoException();
                    parcel2.writeString(objectId);
                    break;
                case TRANSACTION_getObjectType:
                    var objectType = this.getObjectType();
                    parcel2.writeNoException();
                    parcel2.writeString(objectType);
                    break;
                case TRANSACTION_getObjectDataJson:
                    var objectDataJson = this.getObjectDataJson();
                    parcel2.writeNoException();
                    parcel2.writeString(objectDataJson);
                    break;
                // Codes outside 1 to 4 fall through to Binder's default handling.
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
            return true;
        }

        public static class Proxy implements POSCallback {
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
                var parcel = Parcel.obtain();
                var parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(
                            DESCRIPTOR);
                    // The boolean travels as 1 or 0 to match the stub's nonzero test.
                    parcel.writeInt(bl ? 1 : 0);
                    parcel.writeInt(n);
                    this.binder.transact(Stub.TRANSACTION_onPrintResult, parcel, parcel2, 0);
                    // There is no return value, but the reply can still carry an exception from
                    // the callee.
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getObjectId() throws RemoteException {
                var parcel = Parcel.obtain();
                var parcel2 = Parcel.obtain();
                // The empty string is replaced by whatever readString returns, including null.
                var string = "";
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getObjectId, parcel, parcel2, 0);
                    parcel2.readException();
                    string = parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return string;
            }


            @Override
            public String getObjectType() throws RemoteException {
                var parcel = Parcel.obtain();
                var parcel2 = Parcel.obtain();
                var string = "";
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getObjectType, parcel, parcel2, 0);
                    parcel2.readException();
                    string = parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return string;
            }

            @Override
            public String getObjectDataJson() throws RemoteException {
                var parcel = Parcel.obtain();
                var parcel2 = Parcel.obtain();
                var string = "";
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getObjectDataJson, parcel, parcel2, 0);
                    parcel2.readException();
                    string = parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return string;
            }
        }
    }

    /**
     * Fallback that ignores print results and returns null for each object getter.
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

/*
 * Defines the Binder contract for a service that takes three commands: print an image, open a
 * drawer and start a transaction. None of them returns a value directly; outcomes travel back
 * through callback objects whose binders are sent inside the call. The Proxy writes the arguments
 * in a fixed order and makes a blocking transact. Stub.onTransact reads them in that same order,
 * turns each callback binder back into its interface through that interface's own asInterface, and
 * calls the concrete subclass. _Parcel holds helpers that write a Parcelable that may be null
 * behind a 0/1 presence flag, and read it back.
 */
package com.zenrivo;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface POSService extends IInterface {
    /**
     * Token that every Proxy call writes and that onTransact checks; both processes must use the
     * same value.
     */
    String DESCRIPTOR = "com.zenrivo.POSService";

    void printImage(String paramString, Bitmap paramBitmap, boolean paramBoolean, POSCallback paramPOSCallback)  throws RemoteException;

    void openDrawer()  throws RemoteException;

    void startTransaction(int type, int amount, String cartStr, String tokenization, POSTransactionCallback callback)  throws RemoteException;

    public class _Parcel {
        public static Object readTypedObjectFromParcel(Parcel param1Parcel, Parcelable.Creator param1Creator) {
            // Reads the presence flag first. A flag of 0 uses only that int and gives null; any
            // nonzero flag goes on to build the object with the creator, which must match what was
            // written.
            return (param1Parcel.readInt() != 0) ? param1Creator.createFromParcel(param1Parcel) : null;
        }

        public static void writeTypedObjectToParcel(Parcel param1Parcel, Parcelable param1Parcelable, int param1Int) {
            // Writes 1 and then the object, or only 0 for null; readTypedObjectFromParcel relies
            // on this layout.
            if (param1Parcelable != null) {
                param1Parcel.writeInt(1);
                // The write flags are passed through unchanged, and the Proxy passes 0.
                param1Parcelable.writeToParcel(param1Parcel, param1Int);
            } else {
                param1Parcel.writeInt(0);
            }
        }

        public static Object readNullableTypedObject(Parcel param1Parcel, Parcelable.Creator param1Creator) {
            // Delegates with no change, so the nullable and plain forms share one wire layout.
            return readTypedObjectFromParcel(param1Parcel, param1Creator);
        }

        public static void writeNullableTypedObject(Parcel param1Parcel, Parcelable param1Parcelable, int param1Int) {
            // Delegates with no change, writing the same flag-then-object layout.
            writeTypedObjectToParcel(param1Parcel, param1Parcelable, param1Int);
        }
    }

    public static abstract class Stub extends Binder implements POSService {
        /**
         * Codes 1 to 3 follow declaration order and must match between the caller's and the
         * service's builds.
         */
        static final int TRANSACTION_printImage = 1;
        static final int TRANSACTION_openDrawer = 2;
        static final int TRANSACTION_startTransaction = 3;


        public Stub() {
            // Registers this object so that asInterface returns it directly inside the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static POSService asInterface(IBinder iBinder) {
            // A null binder, such as one from a failed bind, gives null, so callers must check it.
            if (iBinder == null) {
                return null;
            }
            var iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local service is used directly; any other binder gets a Proxy, and each call
            // becomes a transact.
            return (iInterface instanceof POSService)
                    ? (POSService) iInterface
                    : new Stub.Proxy(iBinder);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // User call codes carry the token, and enforceInterface throws SecurityException on a
            // mismatch. System codes outside the range skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                // Descriptor queries get the bare token and no exception header.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_printImage:
                    // Arguments are read in the Proxy's write order: string, flagged bitmap,
                    // boolean as int, then callback binder.
                    var string = data.readString();
                    // Gives null when the Proxy sent a null bitmap, which is marked by flag 0.
                    var bitmap = (Bitmap) _Parcel.readNullableTypedObject(data, Bitmap.CREATOR);
                    var boolean_ = Boolean.valueOf(data.readInt() != 0);
                    // readStrongBinder gives null when no callback was sent, and asInterface then
                    // passes null on. A callback from another process arrives as a Proxy, so
                    // calling it goes back to the sender.
                    var pOSCallback = POSCallback.Stub.asInterface(data.readStrongBinder());
                    this.printImage(string, bitmap, boolean_, pOSCallback);
                    reply.writeNoException();
                    break;
                case TRANSACTION_openDrawer:
                    // Takes no arguments, so only the token is read before the call.
                    this.openDrawer();
                    reply.writeNoException();
                    break;
                case TRANSACTION_startTransaction:
                    // The two ints come first, type and then amount, matching the Proxy's write
                    // order.
                    var int_ = Integer.valueOf(data.readInt());
                    var int2 = Integer.valueOf(data.readInt());
                    // Reuses the local declared in the printImage case, because all cases of a
                    // switch share one scope. It is assigned here before any use, so no value from
                    // printImage reaches this call.
                    string = data.readString();
                    var string2 = data.readString();
                    // The transaction callback is resolved the same way as the print callback and
                    // may be null.
                    var pOSTransacionCallback = POSTransactionCallback.Stub.asInterface(data.readStrongBinder());
                    this.startTransaction(int_, int2,
                            string, string2,
                            pOSTransacionCallback);
                    reply.writeNoException();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static class Proxy implements POSService {
            /**
             * Binder of the remote service; every command is sent through it.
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
            public void printImage(String string, Bitmap bitmap, boolean bl, POSCallback pOSCallback)
                    throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    // The token must be the first value in data, because onTransact checks it
                    // before reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(string);
                    // Writes flag 0 for a null bitmap, and otherwise 1 followed by the bitmap
                    // itself.
                    _Parcel.writeNullableTypedObject(data, bitmap, 0);
                    // Writes 1 for true and 0 for false, which the stub reads back with a nonzero
                    // test.
                    data.writeInt(bl ? 1 : 0);
                    // Writes the callback's binder, or null when no callback is given, so the
                    // service can call back into this process.
                    data.writeStrongInterface(pOSCallback);
                    // Flag 0 makes this call block until the service's printImage has returned.
                    this.binder.transact(Stub.TRANSACTION_printImage, data, reply, 0);
                    // Rethrows any exception that printImage raised in the service.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool here, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openDrawer() throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same blocking pattern, with no arguments after the token.
                    this.binder.transact(Stub.TRANSACTION_openDrawer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startTransaction(int type, int amount,
                                         String cartStr, String tokenization,
                                         POSTransactionCallback callback)
                    throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order is type, amount, cart string, tokenization string and callback
                    // binder, which is exactly what onTransact reads.
                    data.writeInt(type);
                    data.writeInt(amount);
                    data.writeString(cartStr);
                    data.writeString(tokenization);
                    // The callback travels as a binder, and a null callback is sent as null.
                    data.writeStrongInterface(callback);
                    this.binder.transact(Stub.TRANSACTION_startTransaction, data, reply, 0);
                    // Surfaces an exception from the service's startTransaction; the transaction's
                    // own outcome arrives later through the callback.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every command does nothing and there is no binder, so the object works only within its own
     * process.
     */
    class Default implements POSService {
        @Override
        public void printImage(String paramString, Bitmap paramBitmap, boolean paramBoolean, POSCallback callback) throws RemoteException {

        }


        @Override
        public void openDrawer() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void startTransaction(int type, int amount,
                                     String cartToken, String uuidTokenization,
                                     POSTransactionCallback transactionCallback) throws RemoteException {
        }

    }
}

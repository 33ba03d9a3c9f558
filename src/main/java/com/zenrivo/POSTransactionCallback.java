/*
 * Defines the Binder contract through which the side running a transaction reports its outcome to
 * the side that started it. Success carries an int and a string-to-string map; failure also
 * carries a message string. The map does not use Parcel's built-in map support. Instead the Proxy
 * flattens it into a count followed by key and value strings, with -1 as the count for a null map,
 * and Stub.onTransact rebuilds it as a HashMap. Resolving the binder through Stub.asInterface
 * gives the local object in-process or a Proxy otherwise.
 */
package com.zenrivo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface POSTransactionCallback extends IInterface {
    /**
     * Token written by the Proxy and checked in onTransact; both processes must use the same
     * value.
     */
    String DESCRIPTOR = "com.zenrivo.POSTransactionCallback";

    public void onTransationSuccess(int paramInt, Map<String, String> paramMap) throws RemoteException;

    public void onTransationFail(int paramInt, String paramString,
                                 Map<String, String> paramMap) throws RemoteException;

    public static abstract class Stub extends Binder implements POSTransactionCallback {
        /**
         * Success uses code 1 and failure uses code 2, and both sides must use the same numbers.
         */
        static final int TRANSACTION_onTransationSuccess = 1;
        static final int TRANSACTION_onTransationFail = 2;


        public Stub() {
            // Registers this object so that asInterface returns it directly when caller and
            // callback share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static POSTransactionCallback asInterface(IBinder iBinder) {
            // A null binder gives null; startTransaction's receiver passes that on as a null
            // callback.
            if (iBinder == null) {
                return null;
            }
            var iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterface instanceof POSTransactionCallback)
                    ? (POSTransactionCallback) iInterface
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
            // mismatch.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onTransationSuccess: {
                    // The int comes before the map count, matching the Proxy's write order.
                    var int_ = Integer.valueOf(data.readInt());
                    var size = data.readInt();
                    // a negative size stands for a null map
                    var stringMap = size >= 0 ? new HashMap<String, String>() : null;
                    // For a negative count, IntStream.range yields nothing, so the null map is
                    // never touched. For a count of 2, four strings are read as key, value, key,
                    // value. A key that repeats keeps its last value.
                    IntStream.range(0, size).forEach(x -> {
                        stringMap.put(data.readString(), data.readString());
                    });
                    // The receiver gets a new HashMap, so the entry order in which the sender
                    // wrote the pairs is not kept.
                    this.onTransationSuccess(int_, stringMap);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onTransationFail: {
                    var int_ = Integer.valueOf(data.readInt());
                    // The message sits between the int and the map count, the same place where the
                    // Proxy writes it.
                    var string = data.readString();
                    var size = data.readInt();
                    var stringMap = size >= 0 ? new HashMap<String, String>() : null;
                    // Same decoding as for success: a negative count gives null and reads no
                    // pairs.
                    IntStream.range(0, size).forEach(x -> {
                        stringMap.put(data.readString(), data.readString());
                    });
                    this.onTransationFail(int_, string, stringMap);
                    reply.writeNoException();
                    break;
                }
                default:
                    // Unlisted codes go to Binder's default handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public static class Proxy implements POSTransactionCallback {
            /**
             * Binder of the remote callback, through which each outcome is sent.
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
            public void onTransationSuccess(int n, Map<String, String> stringMap) throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(n);
                    if (stringMap == null) {
                        // -1 marks a null map, and the Stub turns any negative count back into
                        // null.
                        data.writeInt(-1);
                    } else {
                        // The count is written once, before the pairs. If another thread changes
                        // the map during the write, the count and the number of pairs written can
                        // disagree and the reader misparses.
                        data.writeInt(stringMap.size());
                        stringMap.forEach((s, s2) -> {
                            data.writeString(s);
                            data.writeString(s2);
                        });
                    }
                    // Flag 0 blocks until the receiving side has run onTransationSuccess.
                    this.binder.transact(Stub.TRANSACTION_onTransationSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool here, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTransationFail(int n, String string,
                                         Map<String, String> stringMap) throws RemoteException {
                var data = Parcel.obtain();
                var reply = Parcel.obtain();
                try {
                    // Stub.DESCRIPTOR is the same constant inherited from the interface, so this
                    // token equals the one onTransact checks.
                    data.writeInterfaceToken(POSTransactionCallback.Stub.DESCRIPTOR);
                    data.writeInt(n);
                    data.writeString(string);
                    if (stringMap == null) {
                        // A null map is sent as count -1 with no pairs.
                        data.writeInt(-1);
                    } else {
                        data.writeInt(stringMap.size());
                        stringMap.forEach((s, s2) -> {
                            data.writeString(s);
                            data.writeString(s2);
                        });
                    }
                    // Blocks until onTransationFail has run on the receiving side; readException
                    // then rethrows anything it raised.
                    this.binder.transact(POSTransactionCallback.Stub.TRANSACTION_onTransationFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Both outcomes are ignored and there is no binder, so the object works only within its own
     * process.
     */
    class Default implements POSTransactionCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onTransationSuccess(int paramInt, Map<String, String> paramMap) throws RemoteException {
        }


        @Override
        public void onTransationFail(int paramInt, String paramString, Map<String, String> paramMap) throws RemoteException {
        }

    }
}

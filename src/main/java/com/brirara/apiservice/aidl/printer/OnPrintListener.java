package com.brirara.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of a print job started with {@link UPrinter#startPrint}: onFinish when the job is
 * printed, onError with the device's error code otherwise.
 */
public interface OnPrintListener extends IInterface {
    String DESCRIPTOR = "com.brirara.apiservice.aidl.printer.OnPrintListener";

    void onFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends Binder implements OnPrintListener {
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnPrintListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OnPrintListener) {
                return (OnPrintListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements OnPrintListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFinish() throws RemoteException {
                call(TRANSACTION_onFinish, null);
            }

            @Override
            public void onError(int error) throws RemoteException {
                call(TRANSACTION_onError, error);
            }

            private void call(int code, Integer arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        data.writeInt(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

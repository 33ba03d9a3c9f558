package com.brirara.apiservice.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Printer of the smart-POS device service, reached over Binder: images and a paper cut are
 * queued, then startPrint prints the queue and reports through an {@link OnPrintListener}.
 */
public interface UPrinter extends IInterface {
    String DESCRIPTOR = "com.brirara.apiservice.aidl.printer.UPrinter";

    void addImage(int alignment, byte[] image) throws RemoteException;

    void autoCutPaper() throws RemoteException;

    void startPrint(OnPrintListener listener) throws RemoteException;

    abstract class Stub extends Binder implements UPrinter {
        static final int TRANSACTION_addImage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_autoCutPaper = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startPrint = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UPrinter) {
                return (UPrinter) local;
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
                case TRANSACTION_addImage:
                    data.enforceInterface(DESCRIPTOR);
                    addImage(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_autoCutPaper:
                    data.enforceInterface(DESCRIPTOR);
                    autoCutPaper();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startPrint:
                    data.enforceInterface(DESCRIPTOR);
                    startPrint(OnPrintListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements UPrinter {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addImage(int alignment, byte[] image) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(alignment);
                    data.writeByteArray(image);
                    remote.transact(TRANSACTION_addImage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void autoCutPaper() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_autoCutPaper, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPrint(OnPrintListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startPrint, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

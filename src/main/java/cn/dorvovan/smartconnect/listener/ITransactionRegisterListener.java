package cn.dorvovan.smartconnect.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dorvovan.smartconnect.model.RegisterResultEntity;

/**
 * Result of a transaction registration, called back by the SmartConnect service across processes (AIDL).
 */
public interface ITransactionRegisterListener extends IInterface {
    String DESCRIPTOR = "cn.dorvovan.smartconnect.listener.ITransactionRegisterListener";

    void onRegisterResult(RegisterResultEntity entity) throws RemoteException;

    void onRegisterV2Result(String json) throws RemoteException;

    abstract class Stub extends Binder implements ITransactionRegisterListener {
        static final int TRANSACTION_onRegisterResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onRegisterV2Result = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransactionRegisterListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransactionRegisterListener) {
                return (ITransactionRegisterListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onRegisterResult:
                    data.enforceInterface(DESCRIPTOR);
                    onRegisterResult(data.readInt() != 0 ? RegisterResultEntity.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRegisterV2Result:
                    data.enforceInterface(DESCRIPTOR);
                    onRegisterV2Result(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ITransactionRegisterListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRegisterResult(RegisterResultEntity entity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (entity != null) {
                        data.writeInt(1);
                        entity.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_onRegisterResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRegisterV2Result(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    remote.transact(Stub.TRANSACTION_onRegisterV2Result, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

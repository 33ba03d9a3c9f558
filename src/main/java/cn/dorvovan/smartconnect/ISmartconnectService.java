/*
 * Defines a Binder IPC contract of seven void calls and both ends of it: Proxy marshals each call
 * into a Parcel and sends it through transact, and Stub.onTransact decodes the arguments by
 * transaction code and dispatches to the abstract methods a service implements. Stub.asInterface
 * chooses between handing back a same-process Stub directly and wrapping a remote IBinder in a
 * Proxy. _Parcel supplies a null-tolerant encoding for the two Parcelable arguments, which both
 * ends must apply in the same order. The reply Parcel carries only exception status, so the
 * listener binder passed with each call is the only way back to the caller that these signatures
 * provide.
 */
package cn.dorvovan.smartconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dorvovan.smartconnect.listener.IInquireResultListener;
import cn.dorvovan.smartconnect.listener.ISetupResultListener;
import cn.dorvovan.smartconnect.listener.IStateResultListener;
import cn.dorvovan.smartconnect.listener.ITransactionRegisterListener;
import cn.dorvovan.smartconnect.listener.ITransactionResultListener;
import cn.dorvovan.smartconnect.model.SetupParamsEntity;
import cn.dorvovan.smartconnect.model.TransactionRequestEntity;

public interface ISmartconnectService extends IInterface {
    /**
     * Every Proxy call writes this as its interface token, enforceInterface checks it on arrival,
     * and the Stub constructor registers under it; changing it on only one side makes every call
     * fail the token check.
     */
    String DESCRIPTOR = "cn.dorvovan.smartconnect.ISmartconnectService";

    void TransactionInquire(String transactionId, IInquireResultListener iInquireResultListener) throws RemoteException;

    void setup(int i, SetupParamsEntity setupParamsEntity, ISetupResultListener iSetupResultListener) throws RemoteException;

    void stateRequest(String transactionId, IStateResultListener iStateResultListener) throws RemoteException;

    void transactionRegister(ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException;

    /**
     * Takes its input as a plain string, which the binder layer moves with writeString/readString
     * without inspecting or validating it.
     */
    void transactionRegisterV2(String json, ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException;

    void transactionRequest(TransactionRequestEntity transactionRequestEntity, ITransactionResultListener iTransactionResultListener) throws RemoteException;

    void transactionRequestV2(String json, ITransactionResultListener iTransactionResultListener) throws RemoteException;

    public static class _Parcel {
        /**
         * Takes a raw Creator and returns Object, so each caller in onTransact must cast to the
         * type that the creator builds.
         */
        public static Object readTypedValue(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        public static void writeTypedValue(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        // A leading int flags whether a non-null object follows.
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() == 0) {
                return null;
            }
            // createFromParcel consumes exactly the bytes that writeToParcel produced, which
            // leaves the read position at the next argument.
            return creator.createFromParcel(parcel);
        }

        /**
         * For example, a null SetupParamsEntity is encoded as the single int 0; the reader sees 0,
         * returns null without touching the creator, and the following readStrongBinder starts
         * right after it.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    public static abstract class Stub extends Binder implements ISmartconnectService {
        /**
         * These codes are the wire contract between Proxy and onTransact, and with any client
         * built against this interface; each must stay unique, and renumbering one breaks older
         * callers without any compile error.
         */
        static final int TRANSACTION_TransactionInquire = 3;
        static final int TRANSACTION_setup = 4;
        static final int TRANSACTION_stateRequest = 7;
        static final int TRANSACTION_transactionRegister = 1;
        static final int TRANSACTION_transactionRegisterV2 = 5;
        static final int TRANSACTION_transactionRequest = 2;
        static final int TRANSACTION_transactionRequestV2 = 6;

        public static class Proxy implements ISmartconnectService {
            /**
             * The remote endpoint supplied by asInterface; every call is routed through its
             * transact.
             */
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void transactionRegister(ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException {
                // Both Parcels come from the platform pool and must be returned with recycle,
                // which the finally block does even when transact throws.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because enforceInterface reads it before
                    // any argument.
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeStrongInterface(iTransactionRegisterListener);
                    // Flags 0 means a synchronous call: this thread blocks until the remote
                    // onTransact returns and has filled in the reply.
                    this.mRemote.transact(Stub.TRANSACTION_transactionRegister, parcel, reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; if the reply
                    // holds the no-exception marker, the call returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void transactionRequest(TransactionRequestEntity transactionRequestEntity, ITransactionResultListener iTransactionResultListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The entity is written before the listener, and onTransact reads it in the
                    // same order; swapping either side would misread the stream.
                    _Parcel.writeTypedValue(parcel, transactionRequestEntity, 0);
                    parcel.writeStrongInterface(iTransactionResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_transactionRequest, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void TransactionInquire(String transactionId, IInquireResultListener iInquireResultListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(transactionId);
                    parcel.writeStrongInterface(iInquireResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_TransactionInquire, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void setup(int i, SetupParamsEntity setupParamsEntity, ISetupResultListener iSetupResultListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The int precedes the entity and the listener, matching the read order in the
                    // setup case of onTransact.
                    parcel.writeInt(i);
                    _Parcel.writeTypedValue(parcel, setupParamsEntity, 0);
                    parcel.writeStrongInterface(iSetupResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_setup, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void transactionRegisterV2(String json, ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string goes first and the listener binder second, the same order the
                    // matching case in onTransact reads them.
                    parcel.writeString(json);
                    parcel.writeStrongInterface(iTransactionRegisterListener);
                    this.mRemote.transact(Stub.TRANSACTION_transactionRegisterV2, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void transactionRequestV2(String json, ITransactionResultListener iTransactionResultListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(json);
                    parcel.writeStrongInterface(iTransactionResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_transactionRequestV2, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override // cn.dorvovan.smartconnect.ISmartconnectService
            public void stateRequest(String transactionId, IStateResultListener iStateResultListener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(transactionId);
                    parcel.writeStrongInterface(iStateResultListener);
                    this.mRemote.transact(Stub.TRANSACTION_stateRequest, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it, which is
         * what lets asInterface skip the Proxy within one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null; a same-process Stub is returned as itself, so calls run
         * directly without parceling; any other binder is wrapped in a new Proxy.
         */
        public static ISmartconnectService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISmartconnectService)) {
                return new Proxy(iBinder);
            }
            return (ISmartconnectService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Codes 1..16777215 (LAST_CALL_TRANSACTION) are user calls and carry the interface token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws a SecurityException if the token does not match
                // DESCRIPTOR, so a Parcel written for another interface never reaches the switch.
                parcel.enforceInterface(DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_transactionRegister:
                        // readStrongBinder returns the caller's listener binder, and the
                        // listener's own asInterface turns it into a callable object before
                        // dispatch.
                        transactionRegister(ITransactionRegisterListener.Stub.asInterface(parcel.readStrongBinder()));
                        // The no-exception marker is written only after the implementation
                        // returns; if it throws, this write is skipped, so the Proxy's
                        // readException never reports success for that call.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_transactionRequest:
                        // Reads the null flag and entity, then the listener, mirroring
                        // Proxy.transactionRequest exactly.
                        transactionRequest((TransactionRequestEntity) _Parcel.readTypedValue(parcel, TransactionRequestEntity.CREATOR), ITransactionResultListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_TransactionInquire:
                        TransactionInquire(parcel.readString(), IInquireResultListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setup:
                        // Argument order on the wire is int, flagged entity, then listener binder;
                        // the reads happen left to right as Java evaluates arguments, which keeps
                        // this order.
                        setup(parcel.readInt(), (SetupParamsEntity) _Parcel.readTypedValue(parcel, SetupParamsEntity.CREATOR), ISetupResultListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_transactionRegisterV2:
                        transactionRegisterV2(parcel.readString(), ITransactionRegisterListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_transactionRequestV2:
                        transactionRequestV2(parcel.readString(), ITransactionResultListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_stateRequest:
                        stateRequest(parcel.readString(), IStateResultListener.Stub.asInterface(parcel.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the seven known ones fall through to Binder's default handling instead
            // of being reported as handled.
            return super.onTransact(code, parcel, reply, flags);
        }
    }

    /**
     * Implements every call as a no-op that ignores its arguments and neither throws nor touches
     * the listener.
     */
    public static class Default implements ISmartconnectService {
        @Override
        public IBinder asBinder() {
            // Returns null because no binder backs this object, so it cannot be passed across
            // processes the way Stub or Proxy can.
            return null;
        }

        @Override
        public void TransactionInquire(String transactionId, IInquireResultListener iInquireResultListener) throws RemoteException {
        }

        @Override
        public void setup(int i, SetupParamsEntity setupParamsEntity, ISetupResultListener iSetupResultListener) throws RemoteException {
        }

        @Override
        public void stateRequest(String transactionId, IStateResultListener iStateResultListener) throws RemoteException {
        }

        @Override
        public void transactionRegister(ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException {
        }

        @Override
        public void transactionRegisterV2(String json, ITransactionRegisterListener iTransactionRegisterListener) throws RemoteException {
        }

        @Override
        public void transactionRequest(TransactionRequestEntity transactionRequestEntity, ITransactionResultListener iTransactionResultListener) throws RemoteException {
        }

        @Override
        public void transactionRequestV2(String json, ITransactionResultListener iTransactionResultListener) throws RemoteException {
        }
    }
}

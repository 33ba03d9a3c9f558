/*
 * Defines a Binder IPC contract for a remote cryptographic service, together with both ends of it.
 * Callers get a UAlgorithm through Stub.asInterface, which returns the service object itself when
 * it lives in the same process, or else a Proxy that packs each call into a Parcel and sends it
 * with IBinder.transact. On the service side, Stub.onTransact reads the same fields in the same
 * order, calls the matching abstract method that a subclass implements, and writes back the int
 * result followed by any output holders. Inputs travel as a long handle, byte arrays, ints or
 * nullable key objects, and outputs come back through caller-supplied BytesValue or RSAPrivateKey
 * holders that the proxy fills in place. Proxy and stub must agree on the descriptor string, each
 * method's transaction code and the field order of every parcel.
 */
package com.brirara.apiservice.aidl.algorithm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.data.BytesValue;

/**
 * The Proxy and the Stub subclass implement the same methods, so callers cannot tell whether a
 * call stays in-process or crosses a binder. Every method returns the implementation's int
 * unchanged; this layer never interprets it.
 */
public interface UAlgorithm extends IInterface {

    /**
     * For this and the other handle-based calls (AES, SMS4, SMS4CalculateMac, calcMAC), the
     * handle, data and args are sent as given. bytesValue is output-only: the proxy never sends
     * its contents and instead overwrites it in place from the reply, so it must not be null.
     */
    int TDES(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException;

    /**
     * Same wire layout and output rules as TDES; only the transaction code differs.
     */
    int AES(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException;

    /**
     * Same wire layout and output rules as TDES.
     */
    int SMS4(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException;

    /**
     * Same wire layout and output rules as TDES, under its own transaction code.
     */
    int SMS4CalculateMac(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException;

    /**
     * Sends a single byte array and no handle; the output arrives in bytesValue, filled in place
     * as in the handle-based calls.
     */
    int SM3(byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * Same wire layout and output rules as TDES.
     */
    int calcMAC(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException;

    /**
     * bits is passed through as a plain int, and neither side checks it. How zero or negative
     * values are treated therefore depends entirely on the implementation.
     */
    int getRandom(int bits, BytesValue bytesValue) throws RemoteException;

    /**
     * Data-only layout, the same as SM3.
     */
    int SHA1(byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * Data-only layout, the same as SM3.
     */
    int SHA256(byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * Data-only layout, the same as SM3.
     */
    int SHA512(byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * A null Key is allowed. The proxy sends a 0 marker instead of the key, and the stub passes
     * null on to the implementation, so implementations must handle a null key themselves.
     */
    int RSAPublicCalc(RSAPublicKey Key, byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * Same null-key handling as RSAPublicCalc, using the RSAPrivateKey type.
     */
    int RSAPrivateCalc(RSAPrivateKey Key, byte[] data, BytesValue bytesValue) throws RemoteException;

    /**
     * key is output-only. Its incoming contents are never sent; the stub builds a new
     * RSAPrivateKey for the implementation to fill, and the proxy overwrites the caller's object
     * from the reply.
     */
    int generateRSAKey(int modulusLen, int pubExpo, RSAPrivateKey key) throws RemoteException;

    /**
     * Two outputs come back in a fixed order, pucPublicKey first and Sm2Keys second. The proxy
     * reads them in that order, so swapping the writes in onTransact would load each value into
     * the other holder.
     */
    int genSm2Keys(int operationMode, BytesValue pucPublicKey, BytesValue Sm2Keys) throws RemoteException;

    /**
     * Sends only the handle and returns only the int; there is no output holder.
     */
    int sm2SetVersion(long handle) throws RemoteException;

    /**
     * This and the following sm2 calls pass keys and data as raw byte arrays in parameter order.
     * Except for sm2VerifyEnd, each returns its output through its last BytesValue argument.
     */
    int sm2Encrypt (byte[] pucPublicKey, byte[] pPucData, BytesValue SM2EncryptedData) throws RemoteException;

    /**
     * Same pattern as sm2Encrypt: two byte arrays in, one BytesValue out.
     */
    int sm2Decrypt(byte[] pucPrivateKey, byte[] SM2EncryptedData, BytesValue pDecyptedData) throws RemoteException;

    /**
     * Three byte arrays go in, in parameter order; resultSign is filled from the reply.
     */
    int sm2SignHash(byte[] pucSm2PrivateKey, byte[] pucSm2PublicKey, byte[] pIDA, BytesValue resultSign) throws  RemoteException;

    /**
     * Two byte arrays go in, in parameter order; resultSign is filled from the reply.
     */
    int sm2SignEnd(byte[] pucSm2PrivateKey, byte[] pucSm2PublicKey, BytesValue resultSign) throws  RemoteException;

    /**
     * No argument is an output: pSign is sent, not filled. Whatever this call reports must
     * therefore be carried by the returned int.
     */
    int sm2VerifyEnd(byte[] pucSm2PublicKey,byte[] pIDA,byte[] pSign) throws  RemoteException;

    /**
     * Service-side base class. A subclass implements the UAlgorithm methods, and this class turns
     * each incoming transaction into one of those calls. Because it is itself the Binder, asBinder
     * returns this.
     */
    abstract class Stub extends Binder implements UAlgorithm {

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process finds it. The string must match the one written by writeInterfaceToken and
            // checked by enforceInterface.
            this.attachInterface(this, "com.brirara.apiservice.aidl.algorithm.UAlgorithm");
        }

        /**
         * Converts a raw IBinder into a UAlgorithm, choosing between a direct local reference and
         * a marshalling Proxy.
         */
        public static UAlgorithm asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }

            // This is non-null only when the binder lives in this process and was registered by
            // Stub's constructor. In that case calls go straight to the object with no parceling
            // at all.
            IInterface iInterface = obj.queryLocalInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
            if ((iInterface != null) && (iInterface instanceof UAlgorithm)) {
                return ((UAlgorithm)iInterface);
            }

            // Cross-process case: each call on the returned Proxy is marshalled and sent through
            // transact.
            return new UAlgorithm.Stub.Proxy(obj);
        }

        /**
         * Dispatches by transaction code. Every case follows the same order: check the interface
         * token, read the inputs exactly as the Proxy wrote them, run the implementation, then
         * write the no-exception marker, the int result, and for each output a 1 marker followed
         * by the output object. Returning true tells Binder that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; this case does no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    return true;
                }

                case TRANSACTION_TDES: {
                    // Throws if the parcel's token is not this descriptor, before any field is
                    // read.
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    // createByteArray returns null when the proxy wrote a null array, so a null
                    // data or args reaches the implementation as null.
                    byte[] data0 = data.createByteArray();
                    byte[] args = data.createByteArray();
                    // A newly constructed holder: the caller's BytesValue contents were never
                    // sent, so the implementation always starts from a fresh object.
                    BytesValue bytesValue = new BytesValue();
                    int result = this.TDES(handle, data0, args, bytesValue);
                    // Must come before the result, because the proxy's readException consumes this
                    // marker before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(result);
                    // Presence marker for the output. The proxy reads bytesValue only when this is
                    // non-zero, and it is always 1 here, so the output is always sent back.
                    reply.writeInt(1);
                    // Its field layout must match BytesValue.readFromParcel on the proxy side, or
                    // the caller's holder is filled with misread data.
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same wire layout as TDES; only the code and the called method differ.
                case TRANSACTION_AES: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    byte[] data0 = data.createByteArray();
                    byte[] args = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.AES(handle, data0, args, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same wire layout as TDES.
                case TRANSACTION_SMS4: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    byte[] data0 = data.createByteArray();
                    byte[] args = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SMS4(handle, data0, args, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same wire layout as TDES, under the SMS4CalculateMac code.
                case TRANSACTION_SMS4_CalculateMac: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    byte[] data0 = data.createByteArray();
                    byte[] args = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SMS4CalculateMac(handle, data0, args, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Data-only layout: one byte array in, then the int and one BytesValue out. SHA1,
                // SHA256 and SHA512 below use the same layout.
                case TRANSACTION_SM3: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SM3(data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same wire layout as TDES.
                case TRANSACTION_calcMAC: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    byte[] data0 = data.createByteArray();
                    byte[] args = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.calcMAC(handle, data0, args, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // The only input is one int, read with readInt to match the proxy's writeInt.
                case TRANSACTION_getRandom: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    int bits = data.readInt();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.getRandom(bits, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Data-only layout, as in SM3.
                case TRANSACTION_SHA1: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SHA1(data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Data-only layout, as in SM3.
                case TRANSACTION_SHA256: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SHA256(data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Data-only layout, as in SM3.
                case TRANSACTION_SHA512: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.SHA512(data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // The inputs are an optional key followed by a byte array.
                case TRANSACTION_RSAPublicCalc: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    RSAPublicKey Key;
                    // Reads the presence marker the proxy wrote. Non-zero means a key follows and
                    // is rebuilt through its CREATOR; zero means the proxy had null and no key
                    // bytes follow.
                    if (data.readInt() != 0) {
                        Key = RSAPublicKey.CREATOR.createFromParcel(data);
                    } else {
                        Key = null;
                    }
                    // Read after the key because the proxy writes the key first; reversing the
                    // order would misparse both values.
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.RSAPublicCalc(Key, data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same marker-then-key layout as RSAPublicCalc, using the RSAPrivateKey CREATOR.
                case TRANSACTION_RSAPrivateCalc: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    RSAPrivateKey Key;
                    if (data.readInt() != 0) {
                        Key = RSAPrivateKey.CREATOR.createFromParcel(data);
                    } else {
                        Key = null;
                    }
                    byte[] data0 = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.RSAPrivateCalc(Key, data0, bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // The inputs are two ints, modulusLen then pubExpo. The output is a whole
                // RSAPrivateKey instead of a BytesValue.
                case TRANSACTION_generateRSAKey: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    int modulusLen = data.readInt();
                    int pubExpo = data.readInt();
                    // Built here rather than read from the parcel, because the proxy sends no key
                    // for this call.
                    RSAPrivateKey rsaPrivateKey = new RSAPrivateKey();
                    int ret = this.generateRSAKey(modulusLen, pubExpo, rsaPrivateKey);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // Same 1 marker as the BytesValue cases, followed by the filled key; the
                    // proxy's generateRSAKey checks this marker before calling key.readFromParcel.
                    reply.writeInt(1);
                    rsaPrivateKey.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // A single int in, two output blocks out.
                case TRANSACTION_genSm2Keys: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    int operationMode = data.readInt();
                    BytesValue pucPublicKey = new BytesValue();
                    BytesValue Sm2Keys = new BytesValue();
                    int ret = this.genSm2Keys(operationMode, pucPublicKey, Sm2Keys);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // Each output gets its own 1 marker. They are written in the order the proxy
                    // reads them: pucPublicKey, then Sm2Keys.
                    reply.writeInt(1);
                    pucPublicKey.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    reply.writeInt(1);
                    Sm2Keys.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // The reply carries only the no-exception marker and the int. The proxy reads
                // nothing after that, so adding an output here would need matching reads in
                // Proxy.sm2SetVersion.
                case TRANSACTION_sm2SetVersion: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    long handle = data.readLong();
                    int result = this.sm2SetVersion(handle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                // The two byte arrays are read in parameter order, public key then data; data0 and
                // pucData are local names for them.
                case TRANSACTION_sm2Encrypt: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    byte[] pucData = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.sm2Encrypt(data0,pucData,bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Same two-array layout as sm2Encrypt, here the private key then the encrypted
                // bytes.
                case TRANSACTION_sm2Decrypt: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    byte[] pucData = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.sm2Decrypt(data0,pucData,bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Three byte arrays are read in the order private key, public key, pIDA, matching
                // Proxy.sm2SignHash.
                case TRANSACTION_sm2SignHash: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    byte[] pucData = data.createByteArray();
                    byte[] pIDA = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.sm2SignHash(data0,pucData,pIDA,bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Two byte arrays, private key then public key, then one BytesValue out.
                case TRANSACTION_sm2SignEnd: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    byte[] pucData = data.createByteArray();
                    BytesValue bytesValue = new BytesValue();
                    int result = this.sm2SignEnd(data0,pucData,bytesValue);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeInt(1);
                    bytesValue.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                // Three byte arrays go in with no output holder; as with sm2SetVersion, the reply
                // ends after the int.
                case TRANSACTION_sm2VerifyEnd: {
                    data.enforceInterface("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    byte[] data0 = data.createByteArray();
                    byte[] pIDA = data.createByteArray();
                    byte[] pSign = data.createByteArray();
                    int result = this.sm2VerifyEnd(data0,pIDA,pSign);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling, which covers framework
            // codes and reports the rest as unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * When the object is used locally, the Stub is its own Binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation that marshals each call for the remote binder. Each call
         * obtains its own pair of parcels, so calls share only the remote field.
         */
        public static class Proxy implements UAlgorithm {

            /**
             * The target binder handed over by asInterface. It is public and non-final, so
             * reassigning it redirects every later call.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Writes the token and the inputs in the order onTransact reads them, makes a blocking
             * two-way call, then reads the status and the optional output.
             */
            @Override
            public int TDES(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // Must be written first, because the stub's enforceInterface checks it before
                    // reading anything else.
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    source.writeByteArray(data);
                    source.writeByteArray(args);
                    // Flags 0 make this a synchronous call that blocks until the service has
                    // written the reply, so the reply is complete before reading starts.
                    this.remote.transact(TRANSACTION_TDES, source, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply; on success it
                    // just consumes the marker written by writeNoException.
                    reply.readException();
                    int result = reply.readInt();
                    // The stub always writes 1 here. If the marker were 0, the holder would keep
                    // whatever it held before the call.
                    if (reply.readInt() != 0) {
                        // Overwrites the caller's holder in place, which is how the output reaches
                        // the caller. A null bytesValue would throw NullPointerException here.
                        bytesValue.readFromParcel(reply);
                    }
                    // The int is returned as is, so a failing operation reaches the caller only as
                    // whatever value the implementation chose.
                    return result;

                } finally {
                    // Neither parcel may be touched after it is recycled, because the pool may
                    // hand it to another caller.
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Same sequence as TDES under the AES code.
             */
            @Override
            public int AES(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    source.writeByteArray(data);
                    source.writeByteArray(args);
                    this.remote.transact(TRANSACTION_AES, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Same sequence as TDES under the SMS4 code.
             */
            @Override
            public int SMS4(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    source.writeByteArray(data);
                    source.writeByteArray(args);
                    this.remote.transact(TRANSACTION_SMS4, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Same sequence as TDES under the SMS4CalculateMac code.
             */
            @Override
            public int SMS4CalculateMac(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    source.writeByteArray(data);
                    source.writeByteArray(args);
                    this.remote.transact(TRANSACTION_SMS4_CalculateMac, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Sends one byte array with no handle; the reply is read the same way as in TDES.
             */
            @Override
            public int SM3(byte[] data, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_SM3, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Same sequence as TDES under the calcMAC code.
             */
            @Override
            public int calcMAC(long handle, byte[] data, byte[] args, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    source.writeByteArray(data);
                    source.writeByteArray(args);
                    this.remote.transact(TRANSACTION_calcMAC, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Sends only bits, with writeInt matching the stub's readInt; the output arrives in
             * bytesValue.
             */
            @Override
            public int getRandom(int bits, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeInt(bits);
                    this.remote.transact(TRANSACTION_getRandom, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Data-only call with the same reply handling as SM3.
             */
            @Override
            public int SHA1(byte[] data, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_SHA1, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Data-only call with the same reply handling as SM3.
             */
            @Override
            public int SHA256(byte[] data, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_SHA256, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Data-only call with the same reply handling as SM3.
             */
            @Override
            public int SHA512(byte[] data,BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_SHA512, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Sends an optional key ahead of the data bytes; the output is read as in the other
             * BytesValue calls.
             */
            @Override
            public int RSAPublicCalc(RSAPublicKey Key, byte[] data, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    // A 1 or 0 marker tells the stub whether key bytes follow. A null key is legal
                    // here and reaches the implementation as null.
                    if (Key != null) {
                        source.writeInt(1);
                        // Written with flags 0 because the key is an argument, not a return value;
                        // its layout must match the CREATOR the stub uses.
                        Key.writeToParcel(source, 0);
                    } else {
                        source.writeInt(0);
                    }
                    // Written after the key, matching the stub's read order.
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_RSAPublicCalc, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Same key-marker layout as RSAPublicCalc, for a private key.
             */
            @Override
            public int RSAPrivateCalc(RSAPrivateKey Key, byte[] data, BytesValue bytesValue) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    if (Key != null) {
                        source.writeInt(1);
                        Key.writeToParcel(source, 0);
                    } else {
                        source.writeInt(0);
                    }
                    source.writeByteArray(data);
                    this.remote.transact(TRANSACTION_RSAPrivateCalc, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bytesValue.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Sends the two ints in the order the stub reads them; the whole result lands in key.
             */
            @Override
            public int generateRSAKey(int modulusLen, int pubExpo, RSAPrivateKey key) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    // The stub reads modulusLen first, so swapping these two writes would exchange
                    // the values seen by the implementation.
                    source.writeInt(modulusLen);
                    source.writeInt(pubExpo);
                    this.remote.transact(TRANSACTION_generateRSAKey, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // Presence marker for the key block, always 1 from the stub.
                    if (reply.readInt() != 0) {
                        // Replaces the caller's key contents in place, so key must be non-null.
                        key.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Sends one int and fills two holders from the reply.
             */
            @Override
            public int genSm2Keys(int operationMode, BytesValue pucPublicKey, BytesValue sm2Keys) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeInt(operationMode);
                    this.remote.transact(TRANSACTION_genSm2Keys, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // First block is pucPublicKey, matching the stub's first write.
                    if (reply.readInt() != 0) {
                        pucPublicKey.readFromParcel(reply);
                    }
                    // Second block, with its own marker, is sm2Keys.
                    if (reply.readInt() != 0) {
                        sm2Keys.readFromParcel(reply);
                    }
                    return result;

                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Only a handle goes out, and only the int comes back.
             */
            @Override
            public int sm2SetVersion(long handle) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeLong(handle);
                    remote.transact(TRANSACTION_sm2SetVersion, source, reply, 0);
                    reply.readException();
                    // Reads the int directly, since the stub writes nothing after it for this
                    // code.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Two byte arrays in parameter order, one BytesValue out, filled as in TDES.
             */
            @Override
            public int sm2Encrypt(byte[] pucPublicKey, byte[] pPucData, BytesValue SM2EncryptedData) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(pucPublicKey);
                    source.writeByteArray(pPucData);
                    remote.transact(TRANSACTION_sm2Encrypt, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        SM2EncryptedData.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Two byte arrays in parameter order; pDecyptedData is filled from the reply.
             */
            @Override
            public int sm2Decrypt(byte[] pucPrivateKey, byte[] SM2EncryptedData, BytesValue pDecyptedData) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(pucPrivateKey);
                    source.writeByteArray(SM2EncryptedData);
                    remote.transact(TRANSACTION_sm2Decrypt, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        pDecyptedData.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Three byte arrays in parameter order; resultSign is filled from the reply.
             */
            @Override
            public int sm2SignHash(byte[] pucSm2PrivateKey, byte[] pucSm2PublicKey, byte[] pIDA, BytesValue resultSign) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(pucSm2PrivateKey);
                    source.writeByteArray(pucSm2PublicKey);
                    source.writeByteArray(pIDA);
                    remote.transact(TRANSACTION_sm2SignHash, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        resultSign.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Two byte arrays in parameter order; resultSign is filled from the reply.
             */
            @Override
            public int sm2SignEnd (byte[] pucSm2PrivateKey,byte[] pucSm2PublicKey,BytesValue resultSign) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(pucSm2PrivateKey);
                    source.writeByteArray(pucSm2PublicKey);
                    remote.transact(TRANSACTION_sm2SignEnd, source, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        resultSign.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Three byte arrays go out and nothing is filled; only the int comes back.
             */
            @Override
            public int sm2VerifyEnd(byte[] pucSm2PublicKey,byte[] pIDA,byte[] pSign) throws RemoteException {
                Parcel source = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    source.writeInterfaceToken("com.brirara.apiservice.aidl.algorithm.UAlgorithm");
                    source.writeByteArray(pucSm2PublicKey);
                    source.writeByteArray(pIDA);
                    source.writeByteArray(pSign);
                    remote.transact(TRANSACTION_sm2VerifyEnd, source, reply, 0);
                    reply.readException();
                    // Reads the int directly; the stub writes nothing after it for this code.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    source.recycle();
                }
            }

            /**
             * Returns the remote binder. Passing this Proxy's binder back to asInterface therefore
             * yields a new Proxy around the same binder, not a local object.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so TDES is 1 and each later method
         * adds one, up to sm2VerifyEnd at 20. Proxy and stub share these constants, so a code must
         * not be reused or renumbered while clients built against it exist.
         */
        private static final int TRANSACTION_TDES = FIRST_CALL_TRANSACTION + 0x00;
        private static final int TRANSACTION_AES = FIRST_CALL_TRANSACTION + 0x01;
        private static final int TRANSACTION_SMS4 = FIRST_CALL_TRANSACTION + 0x02;

        private static final int TRANSACTION_SMS4_CalculateMac = FIRST_CALL_TRANSACTION + 0x03;

        private static final int TRANSACTION_SM3 = FIRST_CALL_TRANSACTION + 0x04;

        private static final int TRANSACTION_calcMAC = FIRST_CALL_TRANSACTION + 0x05;
        private static final int TRANSACTION_getRandom = FIRST_CALL_TRANSACTION + 0x06;

        private static final int TRANSACTION_SHA1 = FIRST_CALL_TRANSACTION + 0x07;
        private static final int TRANSACTION_SHA256 = FIRST_CALL_TRANSACTION + 0x08;
        private static final int TRANSACTION_SHA512 = FIRST_CALL_TRANSACTION + 0x09;

        private static final int TRANSACTION_RSAPublicCalc = FIRST_CALL_TRANSACTION + 0x0A;
        private static final int TRANSACTION_RSAPrivateCalc = FIRST_CALL_TRANSACTION + 0x0B;
        private static final int TRANSACTION_generateRSAKey = FIRST_CALL_TRANSACTION + 0x0C;

        private static final int TRANSACTION_genSm2Keys = FIRST_CALL_TRANSACTION + 0x0D;
        /**
         * The offsets continue without gaps; the next free offset after sm2VerifyEnd is 0x14.
         */
        private static final int TRANSACTION_sm2SetVersion=FIRST_CALL_TRANSACTION +0x0E;
        private static final int TRANSACTION_sm2Encrypt =FIRST_CALL_TRANSACTION +0x0F;
        private static final int TRANSACTION_sm2Decrypt =FIRST_CALL_TRANSACTION +0x10;
        private static final int TRANSACTION_sm2SignHash=FIRST_CALL_TRANSACTION +0x11;
        private static final int TRANSACTION_sm2SignEnd =FIRST_CALL_TRANSACTION +0x12;
        private static final int TRANSACTION_sm2VerifyEnd=FIRST_CALL_TRANSACTION + 0x13;
    }

}

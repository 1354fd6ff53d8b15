/*
 * Defines the player's remote interface together with its Binder plumbing. A client passes the
 * IBinder it receives to Stub.asInterface. In the same process that returns the Stub itself;
 * otherwise it returns a Proxy, which packs each call into a Parcel, calls transact with that
 * method's code and unpacks the reply. On the service side, Stub.onTransact checks the interface
 * token, reads the arguments in the same order, calls the subclass's implementation and writes the
 * result. Proxy and onTransact must agree on codes, argument order and encodings; booleans, for
 * example, travel as the ints 1 and 0 in both directions.
 */
package com.dordador.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the player, bound with the action com.dordador.action.PlayerInfo; the
 * transaction codes in Stub are the contract with the programs that call it.
 */
public interface PlayerInfo extends IInterface {

    /**
     * Sent with no arguments under code 1; the reply carries one string, which may be null if the
     * service returned null.
     */
    String getProgramName() throws RemoteException;

    String getVersion() throws RemoteException;

    /**
     * The width goes out with writeInt and comes back with readInt; the reply holds only the
     * no-exception marker.
     */
    void setScreenWidth(int width) throws RemoteException;

    void setScreenHeight(int height) throws RemoteException;

    /**
     * filename travels as one string. The call returns nothing, so a caller learns of failure only
     * through a thrown exception.
     */
    void taskScreenshot(String filename) throws RemoteException;

    /**
     * This setter and the two after it each send one float with writeFloat, under codes 6, 7 and
     * 8.
     */
    void setExternalTemperature(float temperature) throws RemoteException;

    void setInternalTemperature(float temperature) throws RemoteException;

    void setHumidity(float humidity) throws RemoteException;

    /**
     * The boolean result crosses as the int 1 or 0 and is turned back by comparing it with 0.
     */
    boolean forcePlayProgram(String programId) throws RemoteException;

    boolean finishForcePlay() throws RemoteException;

    /**
     * No arguments; one string comes back under code 11.
     */
    String getCurProgramId() throws RemoteException;

    /**
     * pwd is sent as a single string and nothing is returned.
     */
    void setUSBProgramPwd(String pwd) throws RemoteException;

    /**
     * This is the only method that both sends and receives a string; the command text and the
     * reply each cross as one string.
     */
    String executeJosnCommand(String command) throws RemoteException;

    /**
     * state is sent as an int. onTransact treats any nonzero value as true, although the Proxy
     * only ever writes 1 or 0.
     */
    void pausePlayer(boolean state) throws RemoteException;

    boolean isPause() throws RemoteException;

    /**
     * No arguments; the reply carries a boolean encoded as 1 or 0.
     */
    boolean clearTasks() throws RemoteException;

    /**
     * This and stopInsertTask each send one task id string, under codes 17 and 18, and return
     * nothing.
     */
    void playInsertTask(String uTaskId) throws RemoteException;

    void stopInsertTask(String uTaskId) throws RemoteException;

    /**
     * One int goes in and one int comes back, under code 19, the highest code defined.
     */
    int countOfPrograms(int type) throws RemoteException;

    /**
     * A service subclasses Stub and implements the interface methods; the Stub object is both the
     * local implementation and the binder that remote clients reach.
     */
    abstract class Stub extends Binder implements PlayerInfo {

        /**
         * This token is written first in every request and checked by enforceInterface, and it is
         * also the key for queryLocalInterface. Both sides must use the identical string, or every
         * call is rejected.
         */
        private static final String DESCRIPTOR = "com.dordador.util.PlayerInfo";

        /**
         * The codes are fixed numbers shared with callers, so renumbering or swapping them changes
         * which method an existing client reaches. The value 1 equals
         * IBinder.FIRST_CALL_TRANSACTION, the lowest code allowed for user calls.
         */
        static final int TRANSACTION_getProgramName = 1;
        static final int TRANSACTION_getVersion = 2;
        static final int TRANSACTION_setScreenWidth = 3;
        static final int TRANSACTION_setScreenHeight = 4;
        static final int TRANSACTION_taskScreenshot = 5;
        static final int TRANSACTION_setExternalTemperature = 6;
        static final int TRANSACTION_setInternalTemperature = 7;
        static final int TRANSACTION_setHumidity = 8;
        static final int TRANSACTION_forcePlayProgram = 9;
        static final int TRANSACTION_finishForcePlay = 10;
        static final int TRANSACTION_getCurProgramId = 11;
        static final int TRANSACTION_setUSBProgramPwd = 12;
        static final int TRANSACTION_executeJosnCommand = 13;
        static final int TRANSACTION_pausePlayer = 14;
        static final int TRANSACTION_isPause = 15;
        static final int TRANSACTION_clearTasks = 16;
        static final int TRANSACTION_playInsertTask = 17;
        static final int TRANSACTION_stopInsertTask = 18;
        static final int TRANSACTION_countOfPrograms = 19;

        /**
         * attachInterface records this object under DESCRIPTOR. That makes queryLocalInterface on
         * this binder return the Stub itself, which asInterface relies on to skip the Proxy inside
         * one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an PlayerInfo interface,
         * generating a proxy if needed.
         */
        public static PlayerInfo asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process; for a remote binder it returns null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PlayerInfo))) {
                return ((PlayerInfo) iin);
            }
            // For a remote binder, each call on the returned Proxy crosses processes through
            // transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so it returns this rather than a wrapped object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read its arguments in exactly the order and types the matching Proxy
            // method wrote them.
            switch (code) {
                // INTERFACE_TRANSACTION is the system's query for the interface name. It is
                // answered with DESCRIPTOR and needs no token check, because the request carries
                // no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // enforceInterface throws SecurityException if the request's token is missing or
                // differs. writeNoException must precede the result, because the Proxy's
                // readException consumes that marker before it reads the value.
                case TRANSACTION_getProgramName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getProgramName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The single int argument is read right after the token, matching the writeInt in
                // Proxy.setScreenWidth.
                case TRANSACTION_setScreenWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setScreenWidth(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setScreenHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setScreenHeight(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // readString may give null if the caller sent null, and the null is passed on to
                // the implementation unchanged.
                case TRANSACTION_taskScreenshot: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.taskScreenshot(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Floats are read with readFloat to match the Proxy's writeFloat; reading them as
                // int would misread the bits.
                case TRANSACTION_setExternalTemperature: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    this.setExternalTemperature(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setInternalTemperature: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    this.setInternalTemperature(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setHumidity: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    _arg0 = data.readFloat();
                    this.setHumidity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The boolean result is written as 1 or 0 because the Proxy reads it back with
                // readInt.
                case TRANSACTION_forcePlayProgram: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.forcePlayProgram(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_finishForcePlay: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.finishForcePlay();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCurProgramId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurProgramId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setUSBProgramPwd: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setUSBProgramPwd(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The string result is written after the no-exception marker, in the same order
                // that Proxy.executeJosnCommand reads them.
                case TRANSACTION_executeJosnCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.executeJosnCommand(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Any nonzero int counts as true.
                case TRANSACTION_pausePlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.pausePlayer(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPause: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPause();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_clearTasks: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.clearTasks();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_playInsertTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.playInsertTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopInsertTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.stopInsertTask(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The int result follows the no-exception marker, in the order the Proxy reads
                // them.
                case TRANSACTION_countOfPrograms: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _result = this.countOfPrograms(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not matched above fall through to Binder.onTransact, which handles the
            // system's own codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This is the client side of a remote binder. Each method takes two Parcels from the pool
         * and writes the token, then the arguments. It calls transact with flags 0, which waits
         * for the reply, and then rethrows any exception the service sent back before it reads the
         * result. Both parcels are recycled in a finally block.
         */
        private static class Proxy implements PlayerInfo {

            /**
             * This is the binder of the remote service; every call on this Proxy goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing this proxy on through Binder hands over the
             * original binder, not the wrapper.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getProgramName() throws RemoteException {
                // Parcels come from a shared pool; each one obtained here must be recycled exactly
                // once, which the finally block does.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The token goes first, since onTransact's enforceInterface reads it before
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With flags 0 the call blocks until the service replies; a dead remote throws
                    // DeadObjectException, a kind of RemoteException.
                    mRemote.transact(TRANSACTION_getProgramName, _data, _reply, 0);
                    // readException must run before the result is read: it consumes the exception
                    // marker and rethrows any exception the service reported.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // The parcels are recycled even when transact or readException throws; _result
                    // is read before this point and returned afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setScreenWidth(int width) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The width follows the token, matching the readInt in the service's case for
                    // code 3.
                    _data.writeInt(width);
                    mRemote.transact(TRANSACTION_setScreenWidth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setScreenHeight(int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The height is written just as the width is, under code 4.
                    _data.writeInt(height);
                    mRemote.transact(TRANSACTION_setScreenHeight, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void taskScreenshot(String filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the service's readString then returns null.
                    _data.writeString(filename);
                    mRemote.transact(TRANSACTION_taskScreenshot, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setExternalTemperature(float temperature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written with writeFloat to match the service's readFloat for code 6.
                    _data.writeFloat(temperature);
                    mRemote.transact(TRANSACTION_setExternalTemperature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setInternalTemperature(float temperature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(temperature);
                    mRemote.transact(TRANSACTION_setInternalTemperature, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setHumidity(float humidity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(humidity);
                    // The humidity value is sent as a float under code 8, the last of the three
                    // float setters.
                    mRemote.transact(TRANSACTION_setHumidity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean forcePlayProgram(String programId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(programId);
                    mRemote.transact(TRANSACTION_forcePlayProgram, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int in the reply is read as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean finishForcePlay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_finishForcePlay, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as forcePlayProgram: zero is false, anything else true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCurProgramId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurProgramId, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, since the string follows the no-exception
                    // marker.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setUSBProgramPwd(String pwd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The pwd string is written exactly as given, including null.
                    _data.writeString(pwd);
                    mRemote.transact(TRANSACTION_setUSBProgramPwd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String executeJosnCommand(String command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The command goes as one string after the token, and the reply string is read
                    // after the exception marker.
                    _data.writeString(command);
                    mRemote.transact(TRANSACTION_executeJosnCommand, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void pausePlayer(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is encoded as 1 or 0 because Parcel carries it here as an int.
                    _data.writeInt(((state) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_pausePlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPause, _data, _reply, 0);
                    _reply.readException();
                    // The reply's int is turned back into a boolean by comparing it with 0.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean clearTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_clearTasks, _data, _reply, 0);
                    _reply.readException();
                    // As with isPause, any nonzero int in the reply means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void playInsertTask(String uTaskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The task id string is the only argument, under code 17.
                    _data.writeString(uTaskId);
                    mRemote.transact(TRANSACTION_playInsertTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopInsertTask(String uTaskId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The same layout as playInsertTask, sent under code 18.
                    _data.writeString(uTaskId);
                    mRemote.transact(TRANSACTION_stopInsertTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int countOfPrograms(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The type int follows the token, matching the service's readInt for code 19.
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_countOfPrograms, _data, _reply, 0);
                    _reply.readException();
                    // The count is read as one int after the exception marker; the service writes
                    // it with writeInt.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}

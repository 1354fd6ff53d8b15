/*
 * Defines a Binder IPC contract for reading and setting a server URL and a company id, sending a
 * text message, and sending a list of FpgaInfo records. A caller turns an IBinder into this
 * interface through Stub.asInterface. In another process it gets a Proxy, which packs each call
 * into a Parcel with a numeric transaction code. The receiving Stub.onTransact unpacks that
 * Parcel, calls the concrete implementation and writes the reply. Both sides must use the same
 * descriptor string and codes, and each call's Parcel layout is fixed only by the matching write
 * and read order in Proxy and onTransact.
 */
package com.dordador.xy.conn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ConnService extends IInterface {

    String getCompanyId() throws RemoteException;

    String getServerURL() throws RemoteException;

    void send(String message) throws RemoteException;

    void sendFpgaInfoToWeb(List<FpgaInfo> ls) throws RemoteException;

    boolean setCompanyId(String companyId) throws RemoteException;

    boolean setServerURL(String url) throws RemoteException;

    /**
     * Server-side base: a concrete subclass implements the six methods and is handed out as the
     * IBinder, while onTransact routes incoming calls to them.
     */
    abstract class Stub extends Binder implements ConnService {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so a call carrying a different token is rejected before any argument is
         * read.
         */
        private static final String DESCRIPTOR = "com.dordador.xy.conn.aidl.ConnService";
        /**
         * These codes are the wire identity of each method, not its declaration position;
         * renumbering one breaks any peer still using the old value, since onTransact would route
         * the call to another method or to the default handler.
         */
        static final int TRANSACTION_getCompanyId = 3;
        static final int TRANSACTION_getServerURL = 1;
        static final int TRANSACTION_send = 6;
        static final int TRANSACTION_sendFpgaInfoToWeb = 5;
        static final int TRANSACTION_setCompanyId = 4;
        static final int TRANSACTION_setServerURL = 2;


        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
         * find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ConnService interface,
         * generating a proxy if needed.
         */
        public static ConnService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned and calls run directly without
            // parceling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConnService))) {
                return ((ConnService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; it is the one case here that reads no
                // interface token from the data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getServerURL: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getServerURL();
                    // The status goes in before the result, so the Proxy's readException finds it
                    // first and then reads the value in the same order.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setServerURL: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.setServerURL(_arg0);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // nonzero int as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getCompanyId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCompanyId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setCompanyId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.setCompanyId(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_sendFpgaInfoToWeb: {
                    data.enforceInterface(DESCRIPTOR);
                    List<FpgaInfo> _arg0;
                    // Rebuilds the list with FpgaInfo.CREATOR, so each element's fields are read
                    // in the order FpgaInfo.writeToParcel wrote them.
                    _arg0 = data.createTypedArrayList(FpgaInfo.CREATOR);
                    this.sendFpgaInfoToWeb(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.send(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ConnService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServerURL() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call: the caller waits until the
                    // remote onTransact has written the reply.
                    mRemote.transact(TRANSACTION_getServerURL, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply in place of
                    // a normal status, before any result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setServerURL(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(TRANSACTION_setServerURL, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCompanyId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCompanyId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setCompanyId(String companyId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(companyId);
                    mRemote.transact(TRANSACTION_setCompanyId, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendFpgaInfoToWeb(List<FpgaInfo> ls) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes each element through FpgaInfo.writeToParcel, matching the
                    // createTypedArrayList read in onTransact.
                    _data.writeTypedList(ls);
                    mRemote.transact(TRANSACTION_sendFpgaInfoToWeb, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void send(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    mRemote.transact(TRANSACTION_send, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

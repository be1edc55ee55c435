/*
 * Stand-in for the app-store pipe interface (an AIDL interface): one call that carries an event
 * id and a map of arguments and returns a map. Stub is the receiving side; asInterface gives the
 * local object when caller and service share a process, or a proxy over the binder otherwise.
 */
package com.tencent.pipe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IPipeInterface extends IInterface {

    Map sendEvent(int event, Map args) throws RemoteException;

    abstract class Stub extends Binder implements IPipeInterface {
        private static final String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";
        static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPipeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPipeInterface) {
                return (IPipeInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != TRANSACTION_sendEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int event = data.readInt();
            Map args = data.readHashMap(getClass().getClassLoader());
            Map result = sendEvent(event, args);
            reply.writeNoException();
            reply.writeMap(result);
            return true;
        }

        private static class Proxy implements IPipeInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Map sendEvent(int event, Map args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    data.writeMap(args);
                    remote.transact(TRANSACTION_sendEvent, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

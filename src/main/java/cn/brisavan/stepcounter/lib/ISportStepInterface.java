/*
 * Carries five step-data queries across a Binder boundary. Callers get an implementation from
 * Stub.asInterface: inside the implementing process that is the Stub itself, elsewhere a Proxy
 * that writes each call into a Parcel and sends it with a transaction code. Stub.onTransact picks
 * the method by that code, reads the arguments in the order the Proxy wrote them, calls the
 * concrete method and writes the result back. Both sides must agree on the descriptor, the codes
 * and the argument order.
 */
package cn.brisavan.stepcounter.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISportStepInterface extends IInterface {
    /**
     启动运动后，获取当时步数
     */
    int getCurrentTimeSportStep() throws RemoteException;

    /**
     * 查询今天的运动数据
     */
    String getTodaySportStepArray() throws RemoteException;

    /**
     删除数据库中存在数据
     */
    boolean deleteCacheData(long time) throws RemoteException;

    /**
     * 查询制定时间数据
     */
    String getTodaySportStepArrayByDate(String date) throws RemoteException;

    /**
     * 查询制定时间数据
     */
    String getTodaySportStepArrayByStartDateAndDays(String startDate,
                                                    int days) throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * each Stub case, so both processes must use the same value.
         */
        private static final String DESCRIPTOR = "cn.brisavan.stepcounter.lib.ISportStepInterface";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 through 4, one per method; renumbering them on
         * only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_getCurrentTimeSportStep = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getTodaySportStepArray = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deleteCacheData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getTodaySportStepArrayByDate = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getTodaySportStepArrayByStartDateAndDays = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns
            // this and asInterface skips the Proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local interface means the binder lives in this process; a null result, or one of
            // another type, falls through to a Proxy over the remote binder.
            IInterface localInterface = binder
                    .queryLocalInterface(DESCRIPTOR);
            if (localInterface != null
                    && localInterface instanceof ISportStepInterface) {
                return ((ISportStepInterface) localInterface);
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags) throws RemoteException {
            switch (code){
                // 是 INTERFACE
                case INTERFACE_TRANSACTION: {
                    // Answers the standard interface query with the descriptor; no interface token
                    // is checked for this code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentTimeSportStep: {
                    // Throws if the parcel's token does not match DESCRIPTOR; the token is read
                    // first because each Proxy method writes it before its arguments.
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getCurrentTimeSportStep();
                    // Writes the no-exception header that the Proxy's readException consumes, so
                    // it must come before the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArray: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getTodaySportStepArray();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_deleteCacheData:  {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.deleteCacheData(data
                            .readLong());
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArrayByDate: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getTodaySportStepArrayByDate(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArrayByStartDateAndDays: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string before the int, matching the Proxy writing startDate and
                    // then days.
                    String result = this.getTodaySportStepArrayByStartDateAndDays(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISportStepInterface {
            /**
             * The remote binder every call is sent through; asBinder hands back this same object.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; returns the same descriptor the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int getCurrentTimeSportStep() throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes a two-way call: transact waits until the Stub has written the
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_getCurrentTimeSportStep,
                            data, reply, 0);
                    // Throws if the reply carries an exception header instead of the no-exception
                    // marker, so the result is read only after a normal return.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArray() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArray,
                            data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean deleteCacheData(long time)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The long follows the token, matching the readLong in the Stub's
                    // deleteCacheData case.
                    data.writeLong(time);
                    mRemote.transact(Stub.TRANSACTION_deleteCacheData, data,
                            reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArrayByDate(String date) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(date);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArrayByDate, data,
                            reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArrayByStartDateAndDays(String startDate, int days) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(startDate);
                    data.writeInt(days);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArrayByStartDateAndDays, data,
                            reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}

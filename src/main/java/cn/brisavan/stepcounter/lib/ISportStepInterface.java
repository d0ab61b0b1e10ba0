package cn.brisavan.stepcounter.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder IPC contract; both ends must share this descriptor, these transaction codes and the same
 * argument order.
 */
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
    boolean deleteCacheData(long absCalorieCapacity) throws RemoteException;

    /**
     * 查询制定时间数据
     */
    String getTodaySportStepArrayByDate(String date) throws RemoteException;

    /**
     * 查询制定时间数据
     */
    String getTodaySportStepArrayByStartDateAndDays(String startDate,
                                                    int days) throws RemoteException;

    /**
     * Server side: the service extends this class and implements the five methods, and onTransact
     * unpacks incoming calls onto them.
     */
    abstract class Stub extends Binder implements ISportStepInterface {

        /**
         * Proxy writes this as the interface token and the stub checks it with enforceInterface;
         * if the two differ, the call is rejected.
         */
        private static final String DESCRIPTOR = "cn.brisavan.stepcounter.lib.ISportStepInterface";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION; reordering or inserting one breaks any
         * client built against the old numbering.
         */
        static final int TRANSACTION_getCurrentTimeSportStep = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getTodaySportStepArray = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_deleteCacheData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getTodaySportStepArrayByDate = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getTodaySportStepArrayByStartDateAndDays = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object as the local implementation, so queryLocalInterface finds it
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is in-process, and otherwise a
         * Proxy that marshals calls over IPC.
         */
        public static ISportStepInterface asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder
                    .queryLocalInterface(DESCRIPTOR);
            if (localIInterface != null
                    && localIInterface instanceof ISportStepInterface) {
                return ((ISportStepInterface) localIInterface);
            }
            return new Proxy(paramIBinder);
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1,
                                  Parcel paramParcel2, int paramInt2) throws RemoteException {
            // paramInt1 is the transaction code, paramParcel1 the request, paramParcel2 the reply
            // and paramInt2 the flags.
            switch (paramInt1){
                // 是 INTERFACE
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with DESCRIPTOR.
                    paramParcel2.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentTimeSportStep: {
                    // Rejects any request whose interface token differs from DESCRIPTOR.
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    int result = this.getCurrentTimeSportStep();
                    // writeNoException must come before the result, because Proxy calls
                    // readException before reading the result.
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArray: {
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    String result = this.getTodaySportStepArray();
                    paramParcel2.writeNoException();
                    paramParcel2.writeString(result);
                    return true;
                }
                case TRANSACTION_deleteCacheData:  {
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    // Reads the long argument from the same position where Proxy wrote it.
                    boolean result = this.deleteCacheData(paramParcel1
                            .readLong());
                    paramParcel2.writeNoException();
                    // The boolean travels as int 1 or 0, and Proxy treats any nonzero value as
                    // true.
                    paramParcel2.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArrayByDate: {
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    String result = this.getTodaySportStepArrayByDate(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    paramParcel2.writeString(result);
                    return true;
                }
                case TRANSACTION_getTodaySportStepArrayByStartDateAndDays: {
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they were written: the startDate string
                    // first, then the days int.
                    String result = this.getTodaySportStepArrayByStartDateAndDays(paramParcel1.readString(), paramParcel1.readInt());
                    paramParcel2.writeNoException();
                    paramParcel2.writeString(result);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side: packs each call into a parcel and waits on transact for the reply.
         */
        private static class Proxy implements ISportStepInterface {
            private IBinder mRemote;

            Proxy(IBinder paramIBinder) {
                this.mRemote = paramIBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int getCurrentTimeSportStep() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                int result = 0;
                try {
                    // The token goes first so that the stub's enforceInterface accepts the call.
                    localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a synchronous call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getCurrentTimeSportStep,
                            localParcel1, localParcel2, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    localParcel2.readException();
                    result = localParcel2.readInt();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArray() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String result = null;
                try {
                    localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArray,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    result = localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return result;
            }

            @Override
            public boolean deleteCacheData(long absCalorieCapacity)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                boolean result = false;
                try {
                    localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The argument position here must match the readLong in onTransact.
                    localParcel1.writeLong(absCalorieCapacity);
                    mRemote.transact(Stub.TRANSACTION_deleteCacheData, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                    result = localParcel2.readInt() != 0;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArrayByDate(String date) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String result = null;
                try {
                    localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
                    localParcel1.writeString(date);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArrayByDate, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                    result = localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return result;
            }

            @Override
            public String getTodaySportStepArrayByStartDateAndDays(String startDate, int days) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String result = null;
                try {
                    localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
                    localParcel1.writeString(startDate);
                    // days follows startDate; swapping these writes would make the server misread
                    // both.
                    localParcel1.writeInt(days);
                    mRemote.transact(Stub.TRANSACTION_getTodaySportStepArrayByStartDateAndDays, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                    result = localParcel2.readString();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return result;
            }
        }
    }
}

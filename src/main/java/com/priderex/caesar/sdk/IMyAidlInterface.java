package com.priderex.caesar.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 守护服务之间互相绑定用的接口 (按 IMyAidlInterface.aidl 生成的形式)
 */
public interface IMyAidlInterface extends IInterface {

	String getServiceName() throws RemoteException;

	abstract class Stub extends Binder implements IMyAidlInterface {
		private static final String DESCRIPTOR = "com.priderex.caesar.sdk.IMyAidlInterface";
		static final int TRANSACTION_getServiceName = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getServiceName) {
				data.enforceInterface(DESCRIPTOR);
				String result = getServiceName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}

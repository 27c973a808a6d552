package c.a.a.b;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the result receiver copy in {@link b} is sent its results.
 */
public interface a extends IInterface {
    String DESCRIPTOR = "c.a.a.b.a";

    void p7(int resultCode, Bundle resultData);

    /**
     * Local side: receives transactions and hands them to {@link #p7}.
     */
    abstract class a_2 extends Binder implements a {
        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local receiver behind the binder, or a proxy that sends to a remote one.
         */
        public static a B(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a) {
                return (a) local;
            }
            return new a() {
                @Override
                public void p7(int resultCode, Bundle resultData) {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(resultCode);
                        data.writeBundle(resultData);
                        binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                    } catch (RemoteException e) {
                        // The receiving process is gone; there is no one to tell.
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            p7(data.readInt(), data.readBundle(getClass().getClassLoader()));
            return true;
        }
    }
}

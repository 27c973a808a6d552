package c.a.a.b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

/**
 * Calls {@link #onReceiveResult(int, Bundle)} when a result is received through the binder.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public final Handler mHandler = null;
    /**
     * For a copy, this is set from the parcel. For the original, it is created on the first
     * writeToParcel.
     */
    public IResultReceiver mReceiver;

    /**
     * Restores the remote side from the binder written by writeToParcel, so this copy forwards
     * results to the original receiver.
     */
    public ResultReceiver(Parcel source) {
        // asInterface gives the local stub within the same process and a proxy across processes,
        // so send reaches the original either way.
        mReceiver = IResultReceiver.Stub.asInterface(source.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Locked so concurrent writes create only one local receiver and every parcel carries the
        // same binder.
        synchronized (this) {
            // A receiver read from a parcel already has mReceiver set, so it passes the same
            // binder on rather than making its own.
            if (mReceiver == null) {
                mReceiver = new MyResultReceiver();
            }
            parcel.writeStrongBinder(mReceiver.asBinder());
        }
    }

    /**
     * Hook for subclasses; receives each result, with no default behavior.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a binder.
        return 0;
    }

    public class MyResultReceiver extends IResultReceiver.Stub {
        /**
         * Deliver result back to the caller
         */
        @Override
        public void send(int i, Bundle bundle) {
            // mHandler is final and null here, so results always go straight to onReceiveResult()
            // on the calling thread.
            if (ResultReceiver.this.mHandler != null) {
                ResultReceiver.this.mHandler.post(ResultReceiver.this.new MyRunnable(i, bundle));
            } else {
                ResultReceiver.this.onReceiveResult(i, bundle);
            }
        }
    }

    /**
     * Delivers the result back to the caller on the handler's thread.
     */
    public class MyRunnable implements Runnable {
        public final Bundle mResultData;
        public final int mResultCode;

        /**
         * Holds one result until the handler runs it.
         */
        public MyRunnable(int i, Bundle bundle) {
            mResultCode = i;
            mResultData = bundle;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(mResultCode, mResultData);
        }
    }

    public static final Creator<ResultReceiver> CREATOR  = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // Each copy wraps the binder of the receiver that wrote the parcel.
            return new ResultReceiver(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            // An array of nulls of the requested size, as Parcelable.Creator expects.
            return new ResultReceiver[i];
        }
    };
}

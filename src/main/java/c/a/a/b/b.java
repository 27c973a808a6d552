package c.a.a.b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Calls {@link #a(int, Bundle)} when a result is received through the binder.
 */
@SuppressLint("BanParcelableUsage")
public class b implements Parcelable {
    public final Handler c_4 = null;
    public a d;

    /**
     * Restores the remote side from the binder written by writeToParcel, so this copy forwards
     * results to the original receiver.
     */
    public b(Parcel source) {
        d = a.a_2.B(source.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Locked so concurrent writes create only one local receiver and every parcel carries the
        // same binder.
        synchronized (this) {
            if (d == null) {
                d = new b_2();
            }
            parcel.writeStrongBinder(d.asBinder());
        }
    }

    /**
     * Hook for subclasses; receives each result, with no default behavior.
     */
    public void a(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a binder.
        return 0;
    }

    public class b_2 extends a.a_2 {
        /**
         * Deliver result back to the caller
         */
        @Override
        public void p7(int i, Bundle bundle) {
            // c_4 is final and null here, so results always go straight to a() on the calling
            // thread.
            if (b.this.c_4 != null) {
                b.this.c_4.post(b.this.new c_2(i, bundle));
            } else {
                b.this.a(i, bundle);
            }
        }
    }

    /**
     * Delivers the result back to the caller on the handler's thread.
     */
    public class c_2 implements Runnable {
        public final Bundle d;
        public final int c;

        public c_2(int i, Bundle bundle) {
            c = i;
            d = bundle;
        }

        @Override
        public void run() {
            b.this.a(c, d);
        }
    }

    public static final Creator<b> CREATOR  = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new b(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new b[i];
        }
    };
}

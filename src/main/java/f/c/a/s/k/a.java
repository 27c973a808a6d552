package f.c.a.s.k;

import android.util.Log;

public final class a {

    // Resetter that leaves released objects untouched.
    public static final e_2<Object> a_5 = new e_2<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    /**
     * Builds a pool holding at most size idle objects whose items are marked as pooled or taken,
     * with the no-op resetter applied on release.
     */
    public static <T extends d_2> d.i.l.c_2<T> a(int size, b<T> factory) {
        d.i.l.e_2 pool = new d.i.l.e_2<>(size);
        e_2 resetter = a.a_5;
        // The raw pool is wrapped so that acquire falls back to the factory and release flags the
        // object first.
        return new c_2<>(pool, factory, resetter);
    }

    /**
     * Interface for cleaning up an object after it has been released to the pool.
     *
     * @param <T> The type of object that can be reset.
     */
    public interface e_2<T> {
        /**
         * Resets the given object for reuse later.
         *
         * @param object The object to reset.
         */
        void a(T object);
    }

    /**
     * An interface for an object that can track whether or not it is pooled.
     */
    public interface d_2 {
        /**
         * Returns the verifier that holds the pooled state of this object.
         */
        f.c.a.s.k.d_2 d();
    }

    /**
     * Interface for creating new objects as needed for a pool.
     *
     * @param <T> The type of object that will be produced.
     */
    public interface b<T> {
        T create();
    }

    /**
     * Wraps a pool so that acquiring never yields null: an empty pool makes the factory build a
     * fresh object.
     */
    public static final class c_2<T> implements d.i.l.c_2<T> {

        public final d.i.l.c_2<T> c;
        public final b<T> a_5;
        public final e_2<T> b;

        public c_2(d.i.l.c_2<T> pool, b<T> factory, e_2<T> resetter) {
            c = pool;
            this.a_5 = factory;
            b = resetter;
        }

        @Override
        public T b() {
            // Null here means the pool had no idle object, not a failure.
            T result = c.b();
            if (result == null) {
                result = a_5.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Flag the object as taken out of the pool.
            if (result instanceof d_2) {
                ((f.c.a.s.k.d_2.b) ((d_2) result).d()).a = false;
            }
            return result;
        }

        @Override
        public boolean a(T object) {
            // Flag the object as released to the pool.
            if (object instanceof d_2) {
                ((f.c.a.s.k.d_2.b) ((d_2) object).d()).a = true;
            }
            // Reset runs before the object is handed back, so a later acquire only ever sees reset
            // objects.
            b.a(object);
            // The result tells whether the pool kept the object; when it is full this is false and
            // the object is dropped.
            return c.a(object);
        }
    }
}

package f.c.a.s.k;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPools {

    // Resetter that leaves released objects untouched.
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * Builds a pool holding at most size idle objects whose items are marked as pooled or taken,
     * with the no-op resetter applied on release.
     */
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, Factory<T> factory) {
        // androidx pools throw IllegalArgumentException for a size of zero or less.
        Pools.SynchronizedPool pool = new Pools.SynchronizedPool<>(size);
        Resetter resetter = EMPTY_RESETTER;
        // The raw pool is wrapped so that acquire falls back to the factory and release flags the
        // object first.
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * Interface for cleaning up an object after it has been released to the pool.
     *
     * @param <T> The type of object that can be reset.
     */
    public interface Resetter<T> {
        /**
         * Resets the given object for reuse later.
         *
         * @param object The object to reset.
         */
        void reset(T object);
    }

    /**
     * An interface for an object that can track whether or not it is pooled.
     */
    public interface Poolable {
        /**
         * Returns the verifier that holds the pooled state of this object.
         */
        StateVerifier getVerifier();
    }

    /**
     * Interface for creating new objects as needed for a pool.
     *
     * @param <T> The type of object that will be produced.
     */
    public interface Factory<T> {
        /**
         * Called only when the pool has no idle object. Must not return null.
         */
        T create();
    }

    /**
     * Wraps a pool so that acquiring never yields null: an empty pool makes the factory build a
     * fresh object.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {

        /**
         * The wrapped pool; objects enter it only through release.
         */
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        /**
         * Runs on every release, even when the pool is full and drops the object.
         */
        public final Resetter<T> resetter;

        public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * A Poolable whose verifier is not a DefaultStateVerifier makes acquire and release throw
         * ClassCastException.
         */
        @Override
        public T acquire() {
            // Null here means the pool had no idle object, not a failure.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The check keeps string building off the path when verbose logging is off.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Flag the object as taken out of the pool.
            if (result instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) result).getVerifier()).isReleased = false;
            }
            return result;
        }

        @Override
        public boolean release(T object) {
            // Flag the object as released to the pool.
            if (object instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) object).getVerifier()).isReleased = true;
            }
            // Reset runs before the object is handed back, so a later acquire only ever sees reset
            // objects.
            resetter.reset(object);
            // The result tells whether the pool kept the object; when it is full this is false and
            // the object is dropped.
            return pool.release(object);
        }
    }
}

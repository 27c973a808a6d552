package d.i.l;

/**
 * A pool of reusable objects, as the pool copy in f.c.a.s.k.a uses it.
 */
public interface c_2<T> {
    /**
     * Takes an idle object out of the pool, or returns null when there is none.
     */
    T b();

    /**
     * Puts an object back; false when the pool is full or already holds it.
     */
    boolean a(T object);
}

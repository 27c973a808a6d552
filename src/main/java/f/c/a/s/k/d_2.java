package f.c.a.s.k;

/**
 * Holds whether a pooled object is currently released to its pool (see the pool copy in a).
 */
public abstract class d_2 {
    public static class b extends d_2 {
        /**
         * True while the object sits in the pool, false once it is taken out.
         */
        public volatile boolean a;
    }
}

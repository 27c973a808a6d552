package f.c.a.s.k;

/**
 * Holds whether a pooled object is currently released to its pool (see the pool copy in
 * FactoryPools).
 */
public abstract class StateVerifier {
    /**
     * FactoryPool casts every verifier to this class, so Poolable objects must return this type.
     */
    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * True while the object sits in the pool, false once it is taken out.
         */
        public volatile boolean isReleased;
    }
}

/*
 * Shared atomic counter starting at zero, created lazily on the first access to
 * SingletonHolder.instance.
 */
package app.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    public final AtomicInteger counter = new AtomicInteger(0);

    public static class SingletonHolder {
        public static final IdGenerator instance = new IdGenerator();
    }

}

package d.i.l;

/**
 * Thread-safe pool holding at most a fixed number of idle objects.
 */
public class e_2<T> implements c_2<T> {
    private final Object[] idle;
    private int size;

    public e_2(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        idle = new Object[maxSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized T b() {
        if (size == 0) {
            return null;
        }
        T object = (T) idle[--size];
        idle[size] = null;
        return object;
    }

    @Override
    public synchronized boolean a(T object) {
        for (int i = 0; i < size; i++) {
            if (idle[i] == object) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (size == idle.length) {
            return false;
        }
        idle[size++] = object;
        return true;
    }
}

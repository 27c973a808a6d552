package app.widget;

/**
 * Single notification that some work has completed.
 */
public interface CompletionCallback {
    void onComplete();
}

/*
 * A Runnable that does nothing; callers share INSTANCE because the constructor is private.
 */
package app.chat.util;

public final class NoOpRunnable implements Runnable {
	public final static NoOpRunnable INSTANCE = new NoOpRunnable();

	private NoOpRunnable() {
	}

	public final void run() {
	}
}

/*
 * Enum with three constants, outside, anywhere and targetView, naming touch-outside modes.
 */
package app.sheet.peek;

public enum  TouchOutsideMode {
    outside,
    anywhere,
    targetView;
}

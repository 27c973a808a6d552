/*
 * Enum with two constants, auto and center, naming a peek gravity.
 */
package app.sheet.peek;

public enum PeekGravity {
    auto,
    center;
}

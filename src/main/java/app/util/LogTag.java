package app.util;

/**
 * Holds a tag string whose default is this class's simple name.
 */
public class LogTag {
    public String tag = LogTag.class.getSimpleName();
}

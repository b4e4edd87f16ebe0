/*
 * Holds one compile-time string resource identifier constant for code elsewhere.
 */
package app.resids;

/**
 * 资源文件ID类StringIds
 */
public final class StringIds {

    public static final int titleString = 2131099744;
}

/*
 * Holds one compile-time layout resource identifier constant for code elsewhere.
 */
package app.resids;

/**
 * 资源文件ID类LayoutIds
 */
public final class LayoutIds {

    public static final int dialogLayout = 2130903372;
}

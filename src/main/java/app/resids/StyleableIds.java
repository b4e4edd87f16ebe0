/*
 * Holds a one-element attribute identifier array and an index constant of zero.
 */
package app.resids;

/**
 * 资源文件ID类StyleableIds
 */
public final class StyleableIds {
    public static final int offset = 0;

    public static final int[] attributeIds = new int[]{
        2130903379
    };
}

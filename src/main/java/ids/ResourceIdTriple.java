/*
 * Holds three consecutive int resource identifier constants for use elsewhere.
 */
package ids;

public final class ResourceIdTriple {
    public static final int firstResId = 2131099795;

    public static final int secondResId = 2131099796;

    public static final int thirdResId = 2131099797;
}

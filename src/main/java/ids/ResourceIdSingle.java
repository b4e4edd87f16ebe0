/*
 * Holds one int resource identifier constant for use elsewhere.
 */
package ids;

public final class ResourceIdSingle {
    public static final int firstResId = 2130903819;
}

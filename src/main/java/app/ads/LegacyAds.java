/*
 * Empty class marked deprecated; it declares no fields, methods or constructors.
 */
package app.ads;

@Deprecated
public class LegacyAds {
}

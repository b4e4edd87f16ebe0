/*
 * Holds two compile-time int ids that javac inlines into callers.
 */
package app.resources2;

public final class IdResources {

    public static final int first = 2131296258;
    public static final int second = 2131296279;
    
    public IdResources() {
	}
}

package app.transition;

/**
 * Where a {@link RequestListener} shows a loaded resource.
 */
public interface Target {
}

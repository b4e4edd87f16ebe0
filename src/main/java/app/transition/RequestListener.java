package app.transition;

/**
 * Told when a loaded resource is ready to be shown in a {@link Target}.
 */
public interface RequestListener<R> {
    /**
     * Returns true when the listener has put the resource into the target itself, false when the
     * caller should set it.
     */
    boolean onResourceReady(R current, Target target);
}

package app.transition;

import com.bumptech.glide.load.a_2;

/**
 * Builds {@link RequestListener}s.
 */
public interface TransitionFactory<R> {
    /**
     * Called per load. isFirstResource lets an implementation return a different listener for the
     * first resource than for later ones.
     */
    RequestListener<R> build(a_2 dataSource, boolean isFirstResource);
}

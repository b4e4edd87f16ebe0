/*
 * Declares one method mapping a data source and first-resource flag to a listener.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * Builds {@link RequestListener}s.
 */
public interface TransitionFactory<R> {
    RequestListener<R> build(DataSource dataSource, boolean isFirstResource);
}

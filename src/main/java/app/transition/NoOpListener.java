/*
 * Supplies shared do-nothing pieces: one static NoOpListener answers onResourceReady with false,
 * and one static NoOpFactory returns that same listener from every build call, whatever data
 * source or first-resource flag it gets. getNoOpFactory returns the single factory cast to the
 * caller's type.
 */
package app.transition;

import com.bumptech.glide.load.DataSource;

/**
 * A {@link RequestListener} implementation that does nothing.
 */
public class NoOpListener<R> implements RequestListener<R> {
    static final NoOpListener<?> noOpListener = new NoOpListener<Object>();
    private static final TransitionFactory<?> noOpFactory = new NoOpFactory<Object>();

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getNoOpFactory() {
        return (TransitionFactory<R>) noOpFactory;
    }

    @Override
    public boolean onResourceReady(Object o, Target target) {
        return false;
    }

    public static class NoOpFactory<R> implements TransitionFactory<R> {

        @Override
        public RequestListener<R> build(DataSource dataSource, boolean isFirstResource) {
            // It's safe to cast this because onResourceReady does nothing.
            return (RequestListener<R>) noOpListener;
        }
    }
}

/*
 * Thin entry point that hands searches straight to its own SearchRepository, so each facade keeps
 * the keys that repository drew when built.
 */
package app.search;

import cn.velratix.live.video.wallpapers.models.SearchEntity;

import io.reactivex.Observable;

public class SearchFacade {

    private final SearchRepository repository;

    public SearchFacade() {
        this.repository = new SearchRepository();
    }

    public Observable<SearchEntity> search(String query,
                                    int source,
                                    int page,
                                    String unsplashFilter) {
        return repository.search(query, source, page, unsplashFilter);
    }
}

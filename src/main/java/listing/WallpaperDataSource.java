/*
 * Loads one search through SearchFacade, page by page. Only the first page reports progress,
 * through a LiveData load state: LOADING, then EMPTY, LOADED or FAILED. Later pages feed only the
 * paging callback, and the key advances by one for each page that has items.
 */
package listing;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import app.search.SearchFacade;
import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.models.SearchEntity;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import io.reactivex.Observable;

import java.util.Collections;

/**
 * Pages of one search, numbered from 1 as the APIs number them; each page is the merged answer of
 * the two providers that the search type names, and an empty page ends the list.
 */
public class WallpaperDataSource extends PageKeyedDataSource<Integer, VideoAndImage> {

    private final SearchFacade facade = new SearchFacade();
    /**
     * postValue is used because the subscribe callbacks need not run on the main thread.
     */
    private final MutableLiveData<WallpaperBroadcast.LoadState> loadState = new MutableLiveData<>();
    private final String searchKey;
    private final int searchType;

    public WallpaperDataSource(String searchKey, int searchType) {
        this.searchKey = searchKey;
        this.searchType = searchType;
    }

    public LiveData<WallpaperBroadcast.LoadState> getLoadState() {
        return loadState;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                            @NonNull LoadInitialCallback<Integer, VideoAndImage> callback) {
        loadState.postValue(WallpaperBroadcast.LoadState.LOADING);
        // The initial load always asks for page 1, whatever size the paging config requests.
        Observable<SearchEntity> search = facade.search(searchKey, searchType, 1, "high");
        if (search == null) {
            // A null search is reported as an empty result.
            loadState.postValue(WallpaperBroadcast.LoadState.EMPTY);
            return;
        }
        search.subscribe(entity -> {
            loadState.postValue(entity.items.isEmpty()
                    ? WallpaperBroadcast.LoadState.EMPTY : WallpaperBroadcast.LoadState.LOADED);
            // No previous key, so paging never calls loadBefore; next key 2 when the page has
            // items, and null stops paging.
            callback.onResult(entity.items, null, entity.items.isEmpty() ? null : 2);
        }, error -> loadState.postValue(WallpaperBroadcast.LoadState.FAILED));
    }

    /**
     * Never called, because the initial page has no previous key.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params,
                           @NonNull LoadCallback<Integer, VideoAndImage> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params,
                          @NonNull LoadCallback<Integer, VideoAndImage> callback) {
        // params.key is the next key given by the previous result.
        Observable<SearchEntity> search = facade.search(searchKey, searchType, params.key, "high");
        if (search == null) {
            return;
        }
        // A failed later page ends the list where it stands; the pages already shown stay.
        search.subscribe(entity -> callback.onResult(entity.items,
                entity.items.isEmpty() ? null : params.key + 1),
                error -> callback.onResult(Collections.emptyList(), null));
    }
}

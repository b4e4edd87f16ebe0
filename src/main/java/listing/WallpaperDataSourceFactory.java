package listing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

/**
 * Makes the data source of one search and publishes each new one, so that its load state can be
 * followed.
 */
public class WallpaperDataSourceFactory extends DataSource.Factory<Integer, VideoAndImage> {

    private final MutableLiveData<WallpaperDataSource> sourceLiveData = new MutableLiveData<>();
    private final String searchKey;
    private final int searchType;

    public WallpaperDataSourceFactory(String searchKey, int searchType) {
        this.searchKey = searchKey;
        this.searchType = searchType;
    }

    @Override
    public DataSource<Integer, VideoAndImage> create() {
        // Paging calls create again after each invalidation, so every search refresh gets a fresh
        // source.
        WallpaperDataSource source = new WallpaperDataSource(searchKey, searchType);
        // postValue works off the main thread, where create may run; observers then move to the
        // new source's load state.
        sourceLiveData.postValue(source);
        return source;
    }

    public LiveData<WallpaperDataSource> getSourceLiveData() {
        return sourceLiveData;
    }
}

/*
 * Supplies a paged list of wallpapers and a load-state stream for one search key and type. A
 * WallpaperDataSourceFactory creates the data sources. LivePagedListBuilder uses it with a
 * four-thread executor to fetch pages, and switchMap follows the load state of whichever source is
 * current. Each instance owns its executor, which onCleared shuts down.
 */
package app.wallpapers.browse;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.wallpaper.WallpaperBroadcast;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import listing.WallpaperDataSource;
import listing.WallpaperDataSourceFactory;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperViewModel extends ViewModel {

    private final LiveData<WallpaperBroadcast.LoadState> loadState;
    private final LiveData<PagedList<VideoAndImage>> pagedList;
    private final ExecutorService executor;

    public WallpaperViewModel(String key, int searchType) {
        //执行器线程池
        executor = Executors.newFixedThreadPool(4);

        WallpaperDataSourceFactory sourceFactory =
                new WallpaperDataSourceFactory(key, searchType);

        // switchMap moves to each new data source the factory publishes, so the load state always
        // comes from the source now in use.
        loadState = Transformations.switchMap(sourceFactory.getSourceLiveData(),
                WallpaperDataSource::getLoadState);

        // Sizes derive from pageSize: with pageSize 20, the first load asks for 40, pages hold 20
        // and prefetch starts 10 items from the end.
        PagedList.Config config = new PagedList.Config
                .Builder()
                //占位符
                .setEnablePlaceholders(false)
                //初始提取大小
                .setInitialLoadSizeHint(WallpaperBroadcast.pageSize * 2)
                //要预提取的项目数
                .setPrefetchDistance(WallpaperBroadcast.pageSize / 2)
                //页大小
                .setPageSize(WallpaperBroadcast.pageSize)
                .build();

        //构建 PagedList
        //按需加载数据，每次加载WallpaperBroadcast.pageSize个
        pagedList = new LivePagedListBuilder<>(sourceFactory, config)
                        //执行器
                        .setFetchExecutor(executor)
                        .build();
    }

    /** The screen is gone for good, so its fetch threads end. */
    @Override
    protected void onCleared() {
        executor.shutdown();
    }

    public LiveData<WallpaperBroadcast.LoadState> getLoadState() {
        return loadState;
    }

    public LiveData<PagedList<VideoAndImage>> getPagedList() {
        return pagedList;
    }
}

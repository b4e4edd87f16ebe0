/*
 * Gives access to favorites stored in DownloadDatabase: reads return the DAO's LiveData unchanged,
 * while writes are wrapped in Completables that run the DAO call on the io scheduler and deliver
 * completion on the Android main thread.
 */
package app.favorite;

import android.app.Application;

import androidx.lifecycle.LiveData;

import cn.velratix.live.video.wallpapers.database.DownloadDatabase;
import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class FavoriteRepository {

    private final FavoriteDao dao;

    public FavoriteRepository(Application application) {
        DownloadDatabase db = DownloadDatabase.getInstance(application);
        dao = db.getFavoriteDao();
    }


    private void deleteFavorite(VideoAndImage video) {
        dao.delete(video);
    }

    private void insertFavorite(VideoAndImage video) {
        dao.insert(video);
    }

    public Completable removeFavorite(VideoAndImage video) {
        // Nothing runs until subscribed; each subscription runs the delete again, and an exception
        // from the DAO arrives in onError on the main thread.
        return Completable.fromAction(() -> deleteFavorite(video))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public LiveData<List<VideoAndImage>> getAll() {
        return dao.getAll();
    }

    public LiveData<List<VideoAndImage>> getFavorites() {
        return dao.getFavorites();
    }

    public Completable addFavorite(VideoAndImage video) {
        // The insert replaces any conflicting row, so adding the same item twice is not an error.
        return Completable.fromAction(() -> insertFavorite(video))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

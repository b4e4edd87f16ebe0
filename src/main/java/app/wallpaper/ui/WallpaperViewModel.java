package app.wallpaper.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.util.List;

import io.reactivex.Completable;

import app.favorite.FavoriteRepository;

/**
 * Thin pass-through to FavoriteRepository, which is created once per view model instance.
 */
public class WallpaperViewModel extends AndroidViewModel {
    private final FavoriteRepository repository;


    public WallpaperViewModel(Application application) {
        super(application);
        repository = new FavoriteRepository(application);
    }

    /**
     * Returns the repository's deferred result; the caller subscribes with subscribe(...) to run the
     * deletion.
     */
    public Completable deleteVideo(VideoAndImage videoAndImage) {
        return repository.removeFavorite(videoAndImage);
    }

    /**
     * LiveData source for the whole saved list observed by the list fragment.
     */
    public LiveData<List<VideoAndImage>> getVideos() {
        return repository.getAll();
    }

    public LiveData<List<VideoAndImage>> getFavorites() {
        return repository.getFavorites();
    }

    /**
     * The item's isFavorite and favoriteAt fields are already updated before this is called.
     */
    public Completable saveFavorite(VideoAndImage item) {
        return repository.addFavorite(item);
    }
}

package app.wallpaper.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.util.List;

import q8.b_2;

import repository.VideoRepository;

/**
 * Thin pass-through to VideoRepository, which is created once per view model instance.
 */
public class WallpaperViewModel extends AndroidViewModel {
    private final VideoRepository repository;


    public WallpaperViewModel(Application application) {
        super(application);
        repository = new VideoRepository(application);
    }

    /**
     * Returns the repository's deferred result; the caller subscribes with a(...) to run the
     * deletion.
     */
    public b_2 deleteVideo(VideoAndImage videoAndImage) {
        return repository.deleteVideo(videoAndImage);
    }

    /**
     * LiveData source for the whole saved list observed by the list fragment.
     */
    public LiveData<List<VideoAndImage>> getVideos() {
        return repository.getVideos();
    }

    public LiveData<List<VideoAndImage>> getFavorites() {
        return repository.getFavorites();
    }

    /**
     * The item's isFavorite and favoriteAt fields are already updated before this is called.
     */
    public b_2 toggleFavorite(VideoAndImage item) {
        return repository.toggleFavorite(item);
    }
}

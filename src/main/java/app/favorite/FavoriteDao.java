/*
 * Declares favorite-table access: two observable list queries plus single-item insert and delete,
 * implemented by FavoriteDaoImpl.
 */
package app.favorite;

import androidx.lifecycle.LiveData;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import java.util.List;

public interface FavoriteDao {

    LiveData<List<VideoAndImage>> getFavorites();

    void delete(VideoAndImage videoAndImage);

    void insert(VideoAndImage videoAndImage);

    LiveData<List<VideoAndImage>> getAll();
}

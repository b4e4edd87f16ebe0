/*
 * Keeps one Room database per process, named download_database and built lazily on the first
 * getInstance call. Callers reach the favorite table through getFavoriteDao on that shared
 * instance.
 */
package cn.velratix.live.video.wallpapers.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.favorite.FavoriteDao;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

/**
 * The app's Room database: the saved and favorite wallpapers, table {@code favorite}. The
 * implementation Room would generate is DownloadDatabase_Impl beside it.
 */
@Database(entities = {VideoAndImage.class}, version = 1, exportSchema = false)
public abstract class DownloadDatabase extends RoomDatabase {

    private static final String DB_NAME = "download_database";
    // Volatile so the double-checked locking in getInstance publishes a fully built database. The
    // second null check inside the lock stops two threads that both saw null from building two
    // databases; the application context keeps no Activity alive.
    private static volatile DownloadDatabase instance;

    public abstract FavoriteDao getFavoriteDao();

    public static DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            DownloadDatabase.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }
}

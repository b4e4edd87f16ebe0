/*
 * Maps VideoAndImage objects to and from rows of the favorite table. Writes go through the two
 * adapters, and each runs in its own transaction that commits only if the statement completes. The
 * adapters reuse one compiled statement and refuse to run on the main thread. Reads return a
 * LiveData built from ComputableLiveData, which runs the query on the database's query executor
 * and maps every cursor row to a new object. On its first run it registers a weak observer on the
 * favorite table, so any later change triggers a fresh query.
 */
package app.favorite;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import app.room.support.DeletionAdapter;
import app.room.support.InsertionAdapter;
import app.room.support.PooledQuery;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked","cast"})
public final class FavoriteDaoImpl implements FavoriteDao {
  // Shared by both adapters, both queries and the transactions in insert and delete.
  private final RoomDatabase database;

  private final InsertionAdapter __insertionAdapterOfVideoAndImage;

  private final DeletionAdapter __deletionAdapterOfVideoAndImage;

  public FavoriteDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE: a row that conflicts with an existing one on a unique or primary key
    // replaces it instead of failing.
    this.__insertionAdapterOfVideoAndImage = new InsertionAdapter<VideoAndImage>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `favorite`(`cat`,`id`,`iid`,`thumbUrl`,`videoUrl`,`duration`,`aspect`,`avgColor`,`isFavorite`,`favoriteAt`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAndImage value) {
        // Placeholder positions follow the column order in the query above; changing one list
        // without the other stores values in the wrong columns.
        stmt.bindLong(1, value.cat);
        // Android's SQLite bindString does not accept null, so each nullable string goes through
        // bindNull instead.
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.iid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.iid);
        }
        if (value.thumbUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.thumbUrl);
        }
        if (value.videoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.videoUrl);
        }
        if (value.duration == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.duration);
        }
        // aspect and cat are primitives and are bound as they are, with no null case.
        stmt.bindDouble(7, value.aspect);
        if (value.avgColor == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.avgColor);
        }
        // Stored as 1 or 0; getFavorites filters on isFavorite = 1, and reading maps any non-zero
        // value back to true.
        stmt.bindLong(9, value.isFavorite ? 1L : 0L);
        // getAll sorts by this value, largest first.
        stmt.bindLong(10, value.favoriteAt);
      }
    };
    // Deletes by iid alone; every other field of the passed object is ignored.
    this.__deletionAdapterOfVideoAndImage = new DeletionAdapter<VideoAndImage>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite` WHERE `iid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAndImage value) {
        // A null iid binds NULL, and iid = NULL is never true in SQL, so nothing is deleted.
        if (value.iid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.iid);
        }
      }
    };
  }

  // The query does not run here; it runs on the query executor when the returned LiveData becomes
  // active, and again after each invalidation.
  @Override
  public LiveData<List<VideoAndImage>> getAll() {
    final String _sql = "select * from favorite order by favoriteAt DESC";
    // No arguments, so nothing is bound; the pooled query stays owned by this LiveData until
    // finalize returns it to the pool.
    final PooledQuery _statement = PooledQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<VideoAndImage>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<VideoAndImage> compute() {
        // Created on the first compute only; the field keeps a strong reference because the
        // tracker holds observers weakly, and without it updates would stop once the observer is
        // collected.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("favorite") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale so compute runs again and observers get a new list after any
              // insert or delete on favorite.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Indices are looked up by name once before the loop; a missing column makes
          // getColumnIndexOrThrow throw instead of reading the wrong one.
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfIid = _cursor.getColumnIndexOrThrow("iid");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfAspect = _cursor.getColumnIndexOrThrow("aspect");
          final int _cursorIndexOfAvgColor = _cursor.getColumnIndexOrThrow("avgColor");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfFavoriteAt = _cursor.getColumnIndexOrThrow("favoriteAt");
          // Sized to the row count; an empty table gives an empty list, never null.
          final List<VideoAndImage> _result = new ArrayList<VideoAndImage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoAndImage _item;
            _item = new VideoAndImage();
            _item.cat = _cursor.getInt(_cursorIndexOfCat);
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.iid = _cursor.getString(_cursorIndexOfIid);
            _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _item.duration = _cursor.getString(_cursorIndexOfDuration);
            _item.aspect = _cursor.getDouble(_cursorIndexOfAspect);
            _item.avgColor = _cursor.getString(_cursorIndexOfAvgColor);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _item.isFavorite = _tmp != 0;
            _item.favoriteAt = _cursor.getLong(_cursorIndexOfFavoriteAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor even if a row fails to map.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to the pool only when this object is garbage-collected, so the
        // collector decides when that happens.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void insert(VideoAndImage videoAndImage) {
    // The commit mark is reached only on a normal return; endTransaction() runs in every case,
    // including when the insert throws.
    database.beginTransaction();
    try {
      // The adapter's acquire asserts it is not on the main thread, so callers must run this on a
      // background thread, as FavoriteRepository does on Schedulers.io().
      __insertionAdapterOfVideoAndImage.insert(videoAndImage);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(VideoAndImage videoAndImage) {
    // Same order as insert: the commit mark only after a normal return, endTransaction() always.
    database.beginTransaction();
    try {
      // The affected-row count is dropped; deleting an iid that is not stored completes without
      // error.
      __deletionAdapterOfVideoAndImage.handle(videoAndImage);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<VideoAndImage>> getFavorites() {
    // Same mapping as getAll, but only rows with isFavorite = 1 and no ORDER BY, so the order is
    // whatever SQLite returns.
    final String _sql = "select * from favorite WHERE isFavorite = 1";
    final PooledQuery _statement = PooledQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<VideoAndImage>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<VideoAndImage> compute() {
        if (_observer == null) {
          // Each LiveData from getAll or getFavorites has its own observer, so they refresh
          // independently.
          _observer = new InvalidationTracker.Observer("favorite") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfCat = _cursor.getColumnIndexOrThrow("cat");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfIid = _cursor.getColumnIndexOrThrow("iid");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfAspect = _cursor.getColumnIndexOrThrow("aspect");
          final int _cursorIndexOfAvgColor = _cursor.getColumnIndexOrThrow("avgColor");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfFavoriteAt = _cursor.getColumnIndexOrThrow("favoriteAt");
          // The row mapping below is the same as in getAll; a column change in the entity must be
          // made in both.
          final List<VideoAndImage> _result = new ArrayList<VideoAndImage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoAndImage _item;
            _item = new VideoAndImage();
            _item.cat = _cursor.getInt(_cursorIndexOfCat);
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.iid = _cursor.getString(_cursorIndexOfIid);
            _item.thumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _item.duration = _cursor.getString(_cursorIndexOfDuration);
            _item.aspect = _cursor.getDouble(_cursorIndexOfAspect);
            _item.avgColor = _cursor.getString(_cursorIndexOfAvgColor);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
            _item.isFavorite = _tmp != 0;
            _item.favoriteAt = _cursor.getLong(_cursorIndexOfFavoriteAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}

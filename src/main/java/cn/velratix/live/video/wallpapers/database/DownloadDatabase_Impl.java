/*
 * Supplies the concrete Room database behind DownloadDatabase. createOpenHelper builds the SQLite
 * open helper, whose delegate creates, drops and validates the favorite table.
 * createInvalidationTracker watches that table, and getFavoriteDao lazily hands out a single
 * FavoriteDaoImpl. Room calls the two create methods itself while building, and onOpen then keeps
 * the open database and starts the tracker.
 */
package cn.velratix.live.video.wallpapers.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.favorite.FavoriteDao;
import app.favorite.FavoriteDaoImpl;
import app.room.support.MasterTableQuery;

import java.util.HashMap;
import java.util.HashSet;

/**
 * DownloadDatabase as Room generates it: the schema of the favorite table, its identity hash in
 * the master table, the invalidation tracker and the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDatabase_Impl extends DownloadDatabase {
  private static final String IDENTITY_HASH = "fa449006c1dbb9bfb1aa7b3ae62ff174";

  private volatile FavoriteDao _favoriteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // iid is the primary key. The column names, types and nullability here must agree exactly
        // with onValidateSchema, or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`cat` INTEGER NOT NULL, `id` TEXT, `iid` TEXT NOT NULL, `thumbUrl` TEXT, `videoUrl` TEXT, `duration` TEXT, `aspect` REAL NOT NULL, `avgColor` TEXT, `isFavorite` INTEGER NOT NULL, `favoriteAt` INTEGER NOT NULL, PRIMARY KEY(`iid`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Records IDENTITY_HASH in Room's master table so later opens can tell whether the file
        // was made with this schema.
        _db.execSQL(MasterTableQuery.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favorite`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<>(10);
        _columns.put("cat", new TableInfo.Column("cat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("iid", new TableInfo.Column("iid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("aspect", new TableInfo.Column("aspect", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("avgColor", new TableInfo.Column("avgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("favoriteAt", new TableInfo.Column("favoriteAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("favorite", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "favorite");
        // TableInfo.read describes the table as it exists in the file. Any difference in a
        // column's name, type, nullability or key position gives a failed result carrying both
        // descriptions, and the open then fails.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite(VideoAndImage).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    // The same hash is passed as both identity and legacy hash, so a file matches only when its
    // stored hash equals IDENTITY_HASH.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, _delegate, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow-table and view maps: favorite is the only table tracked for change
    // notifications.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "favorite");
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls, because the delete, checkpoint and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorite`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally, so the checkpoint runs even when the delete fails. VACUUM is skipped
      // while an outer transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteDao getFavoriteDao() {
    // The volatile field lets the fast path skip the lock, and the check inside the lock makes
    // every caller share one FavoriteDaoImpl.
    if (_favoriteDao != null) {
      return _favoriteDao;
    }
    synchronized (this) {
      if (_favoriteDao == null) {
        _favoriteDao = new FavoriteDaoImpl(this);
      }
      return _favoriteDao;
    }
  }
}

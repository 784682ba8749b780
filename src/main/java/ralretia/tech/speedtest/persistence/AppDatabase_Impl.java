/*
 * Defines the Room database behind NetSpeedDao: one net_speed table at schema version 1, which is
 * created, checked and cleared here. createOpenHelper wraps a RoomOpenHelper delegate. The
 * delegate creates the table and master row, checks the on-disk schema against the expected
 * columns on open, and notifies registered callbacks. createInvalidationTracker tells Room to
 * watch net_speed, so observers of its queries hear of changes. getNetSpeedDao hands out a single
 * NetSpeedDao_Impl, built on first use.
 */
package ralretia.tech.speedtest.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Written by hand in the form room-compiler generates, since the processor is not run: the net_speed table that NetSpeedDao_Impl reads and writes, keyed on date. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the lock-free read in getNetSpeedDao sees a DAO fully built by another
  // thread.
  private volatile NetSpeedDao _netSpeedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1. RoomOpenHelper compares the two hash strings passed at the end of this call with
    // what the database stores, to decide whether the schema matches or a migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // date is the primary key, so the table holds at most one row per date value. Every column
        // is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `net_speed` (`host` TEXT NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `internalIP` TEXT NOT NULL, `externalIP` TEXT NOT NULL, `ping` REAL NOT NULL, `downloadSpeed` REAL NOT NULL, `uploadSpeed` REAL NOT NULL, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash given to RoomOpenHelper below, so the next open finds the
        // schema matching.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1d0a7e3b9f42d68e1a7c3f0b2d4e69')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `net_speed`");
        // After the drop, each registered callback hears of the destructive migration; with no
        // callbacks nothing more happens.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is recorded and the invalidation tracker set up on it before any
        // callback's onOpen runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape: every column NOT NULL, date at primary-key position 1 and the
        // others at 0, with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsNetSpeed = new HashMap<String, TableInfo.Column>(8);
        _columnsNetSpeed.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("internalIP", new TableInfo.Column("internalIP", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("externalIP", new TableInfo.Column("externalIP", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("ping", new TableInfo.Column("ping", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("downloadSpeed", new TableInfo.Column("downloadSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetSpeed.put("uploadSpeed", new TableInfo.Column("uploadSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetSpeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetSpeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetSpeed = new TableInfo("net_speed", _columnsNetSpeed, _foreignKeysNetSpeed, _indicesNetSpeed);
        final TableInfo _existingNetSpeed = TableInfo.read(_db, "net_speed");
        // Any difference from the table read from disk, such as a nullable or missing column,
        // fails validation with both shapes in the message.
        if (!_infoNetSpeed.equals(_existingNetSpeed)) {
          return new RoomOpenHelper.ValidationResult(false, "net_speed(ralretia.tech.speedtest.models.NetSpeed).\n Expected:\n" + _infoNetSpeed + "\n Found:\n" + _existingNetSpeed);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c1d0a7e3b9f42d68e1a7c3f0b2d4e69", "7e2b9c4d1a0f5e3861b7d2c9a4f0e5d3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only net_speed is watched. With no FTS or view tables, both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "net_speed");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the database allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `net_speed`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if the delete throws, rolling it back. The checkpoint and VACUUM
      // then reclaim space, but VACUUM runs only when no outer transaction is still open, since
      // SQLite cannot vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NetSpeedDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public NetSpeedDao getNetSpeedDao() {
    // Double-checked locking: the first check skips the lock once the DAO is built, and the second
    // stops two threads from both creating a NetSpeedDao_Impl.
    if (_netSpeedDao != null) {
      return _netSpeedDao;
    } else {
      synchronized (this) {
        if (_netSpeedDao == null) {
          _netSpeedDao = new NetSpeedDao_Impl(this);
        }
        return _netSpeedDao;
      }
    }
  }
}

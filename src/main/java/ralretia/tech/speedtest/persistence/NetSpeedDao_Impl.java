/*
 * Stores, deletes, updates and reads speed test records in the SQLite table net_speed through
 * Room. The constructor builds three reusable statement adapters that map a NetSpeed's eight
 * fields to SQL parameters. The insert, delete and update methods each run one adapter inside its
 * own transaction. The two ordered reads return LiveData that Room re-queries whenever net_speed
 * changes, while the host lookup runs once as a suspending call. Every read turns cursor rows back
 * into NetSpeed objects, and rows are matched for delete and update by their date value alone.
 */
package ralretia.tech.speedtest.persistence;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import ralretia.tech.speedtest.models.NetSpeed;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NetSpeedDao_Impl implements NetSpeedDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<NetSpeed> __insertionAdapterOfNetSpeed;

  // Deletes are keyed on the date column alone, so any row whose date equals the given record's
  // date is removed.
  private final EntityDeletionOrUpdateAdapter<NetSpeed> __deletionAdapterOfNetSpeed;

  // Writes every column of the row whose date matches the record's date.
  private final EntityDeletionOrUpdateAdapter<NetSpeed> __updateAdapterOfNetSpeed;

  public NetSpeedDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfNetSpeed = new EntityInsertionAdapter<NetSpeed>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row conflicting on a unique key is removed and the new values
        // written, so inserting a record twice does not fail.
        return "INSERT OR REPLACE INTO `net_speed` (`host`,`type`,`date`,`internalIP`,`externalIP`,`ping`,`downloadSpeed`,`uploadSpeed`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetSpeed value) {
        // Parameter positions are 1-based and follow the column list in the INSERT text; the three
        // string columns bind NULL when absent, while the numeric fields are bound without a null
        // check.
        if (value.getHost() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHost());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getDate());
        if (value.getInternalIP() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInternalIP());
        }
        if (value.getExternalIP() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExternalIP());
        }
        stmt.bindDouble(6, value.getPing());
        stmt.bindDouble(7, value.getDownloadSpeed());
        stmt.bindDouble(8, value.getUploadSpeed());
      }
    };
    this.__deletionAdapterOfNetSpeed = new EntityDeletionOrUpdateAdapter<NetSpeed>(__db) {
      @Override
      public String createQuery() {
        // Only the date parameter is bound, so a stored row with the same date but different other
        // fields is still deleted.
        return "DELETE FROM `net_speed` WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetSpeed value) {
        stmt.bindLong(1, value.getDate());
      }
    };
    this.__updateAdapterOfNetSpeed = new EntityDeletionOrUpdateAdapter<NetSpeed>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes; a record
        // whose date matches no row updates nothing.
        return "UPDATE OR ABORT `net_speed` SET `host` = ?,`type` = ?,`date` = ?,`internalIP` = ?,`externalIP` = ?,`ping` = ?,`downloadSpeed` = ?,`uploadSpeed` = ? WHERE `date` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetSpeed value) {
        if (value.getHost() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHost());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getDate());
        if (value.getInternalIP() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInternalIP());
        }
        if (value.getExternalIP() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExternalIP());
        }
        stmt.bindDouble(6, value.getPing());
        stmt.bindDouble(7, value.getDownloadSpeed());
        stmt.bindDouble(8, value.getUploadSpeed());
        // Parameter 9 is the WHERE key and takes the same date as parameter 3, so an update can
        // change every column but never moves a row to another date.
        stmt.bindLong(9, value.getDate());
      }
    };
  }

  @Override
  public void insertResultTest(NetSpeed speed) {
    // Throws if the caller is already inside a suspending Room transaction, since this method
    // opens its own blocking one.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfNetSpeed.insert(speed);
      // Setting the success mark before the finally block is what makes endTransaction commit; if
      // insert throws, the mark is never set and the write is rolled back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteResultTest(NetSpeed speed) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is dropped here, so deleting a record
      // that is not stored passes silently.
      __deletionAdapterOfNetSpeed.handle(speed);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateResultTest(NetSpeed speed) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // As with delete, an update that matches no row completes without error.
      __updateAdapterOfNetSpeed.handle(speed);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<NetSpeed>> getResultTestOrderByDate() {
    // Rows with larger date values come first.
    final String _sql = "SELECT * FROM net_speed ORDER BY date DESC";
    // The query takes no parameters, so the pooled statement is acquired with zero arguments and
    // kept for the whole life of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable whenever net_speed is written, so observers receive a fresh full
    // list after each insert, delete or update; the false flag means the query is not wrapped in a
    // transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"net_speed"}, false, new Callable<List<NetSpeed>>() {
      @Override
      public List<NetSpeed> call() throws Exception {
        // The cursor is read in place and closed in the finally block, even if a column lookup
        // throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are resolved once per run before the loop, and a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfInternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "internalIP");
          final int _cursorIndexOfExternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "externalIP");
          final int _cursorIndexOfPing = CursorUtil.getColumnIndexOrThrow(_cursor, "ping");
          final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadSpeed");
          final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadSpeed");
          // An empty table yields an empty list, not null.
          final List<NetSpeed> _result = new ArrayList<NetSpeed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NetSpeed _item;
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpInternalIP;
            _tmpInternalIP = _cursor.getString(_cursorIndexOfInternalIP);
            final String _tmpExternalIP;
            _tmpExternalIP = _cursor.getString(_cursorIndexOfExternalIP);
            final float _tmpPing;
            _tmpPing = _cursor.getFloat(_cursorIndexOfPing);
            final float _tmpDownloadSpeed;
            _tmpDownloadSpeed = _cursor.getFloat(_cursorIndexOfDownloadSpeed);
            final float _tmpUploadSpeed;
            _tmpUploadSpeed = _cursor.getFloat(_cursorIndexOfUploadSpeed);
            // The argument order must match NetSpeed's constructor: host, type, date, internal IP,
            // external IP, ping, download, upload.
            _item = new NetSpeed(_tmpHost,_tmpType,_tmpDate,_tmpInternalIP,_tmpExternalIP,_tmpPing,_tmpDownloadSpeed,_tmpUploadSpeed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement goes back to Room's pool only when the callable is garbage-collected,
      // because each invalidation reuses it for another run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<NetSpeed>> getResultTestOrderByType() {
    // Sorts by type ascending, then newest first within each type; for rows (type 1, date 5),
    // (type 0, date 3) and (type 0, date 9) the list is (0,9), (0,3), (1,5).
    final String _sql = "SELECT * FROM net_speed ORDER BY type, date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return db.getInvalidationTracker().createLiveData(new String[]{"net_speed"}, false, new Callable<List<NetSpeed>>() {
      @Override
      public List<NetSpeed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfInternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "internalIP");
          final int _cursorIndexOfExternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "externalIP");
          final int _cursorIndexOfPing = CursorUtil.getColumnIndexOrThrow(_cursor, "ping");
          final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadSpeed");
          final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadSpeed");
          final List<NetSpeed> _result = new ArrayList<NetSpeed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NetSpeed _item;
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpInternalIP;
            _tmpInternalIP = _cursor.getString(_cursorIndexOfInternalIP);
            final String _tmpExternalIP;
            _tmpExternalIP = _cursor.getString(_cursorIndexOfExternalIP);
            final float _tmpPing;
            _tmpPing = _cursor.getFloat(_cursorIndexOfPing);
            final float _tmpDownloadSpeed;
            _tmpDownloadSpeed = _cursor.getFloat(_cursorIndexOfDownloadSpeed);
            final float _tmpUploadSpeed;
            _tmpUploadSpeed = _cursor.getFloat(_cursorIndexOfUploadSpeed);
            _item = new NetSpeed(_tmpHost,_tmpType,_tmpDate,_tmpInternalIP,_tmpExternalIP,_tmpPing,_tmpDownloadSpeed,_tmpUploadSpeed);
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
    });
  }

  @Override
  public Object getResultByHost(final String host, Continuation<? super List<NetSpeed>> continuation) {
    // Without wildcards, LIKE acts as an equality test that SQLite makes case-insensitive for
    // ASCII letters, so "Host" matches "host"; a caller may pass % or _ to match a pattern.
    final String _sql = "SELECT * FROM net_speed WHERE host LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null host binds NULL, and "host LIKE NULL" matches no row in SQL, so the result is then an
    // empty list.
    if (host == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, host);
    }
    final Continuation<? super List<NetSpeed>> _continuation = continuation;
    // Runs the query off the caller's thread and resumes the continuation with the list; as a
    // Kotlin suspend function, the returned Object is either the list or the suspension marker.
    return CoroutinesRoom.execute(db, false, new Callable<List<NetSpeed>>() {
      @Override
      public List<NetSpeed> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfInternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "internalIP");
          final int _cursorIndexOfExternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "externalIP");
          final int _cursorIndexOfPing = CursorUtil.getColumnIndexOrThrow(_cursor, "ping");
          final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadSpeed");
          final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadSpeed");
          final List<NetSpeed> _result = new ArrayList<NetSpeed>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NetSpeed _item;
            final String _tmpHost;
            _tmpHost = _cursor.getString(_cursorIndexOfHost);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpInternalIP;
            _tmpInternalIP = _cursor.getString(_cursorIndexOfInternalIP);
            final String _tmpExternalIP;
            _tmpExternalIP = _cursor.getString(_cursorIndexOfExternalIP);
            final float _tmpPing;
            _tmpPing = _cursor.getFloat(_cursorIndexOfPing);
            final float _tmpDownloadSpeed;
            _tmpDownloadSpeed = _cursor.getFloat(_cursorIndexOfDownloadSpeed);
            final float _tmpUploadSpeed;
            _tmpUploadSpeed = _cursor.getFloat(_cursorIndexOfUploadSpeed);
            _item = new NetSpeed(_tmpHost,_tmpType,_tmpDate,_tmpInternalIP,_tmpExternalIP,_tmpPing,_tmpDownloadSpeed,_tmpUploadSpeed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This statement serves one run only, so it is released as soon as the cursor closes,
          // unlike the LiveData queries, which keep theirs.
          _statement.release();
        }
      }
    }, _continuation);
  }
}

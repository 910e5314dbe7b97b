/*
 * Runs the EquipmentDao queries against the database it is given. Insert, update and delete each
 * go through a prepared adapter inside their own transaction. getMaxId and get run one query on
 * the calling thread and map the cursor by hand. getAllLive hands a query to the invalidation
 * tracker, which re-runs it into a LiveData whenever EquipmentEntity changes. Every cursor and
 * pooled statement is released in a finally block, except the LiveData's statement, which lives as
 * long as its query.
 */
package com.telvitix.weasyconfig.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvitix.weasyconfig.data.entity.EquipmentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class EquipmentDao_Impl implements EquipmentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EquipmentEntity> __insertionAdapterOfEquipmentEntity;

  private final EntityDeletionOrUpdateAdapter<EquipmentEntity> __deletionAdapterOfEquipmentEntity;

  private final EntityDeletionOrUpdateAdapter<EquipmentEntity> __updateAdapterOfEquipmentEntity;

  /**
   * Builds the three adapters once. Each one pairs one SQL text with a bind method, and its
   * compiled statement is reused across calls.
   */
  public EquipmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEquipmentEntity = new EntityInsertionAdapter<EquipmentEntity>(__db) {
      @Override
      public String createQuery() {
        // The id comes from the caller; inserting an id that exists throws.
        return "INSERT OR ABORT INTO `EquipmentEntity` (`id`,`deviceName`,`macAddress`,`backupTime`,`backupStatus`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EquipmentEntity value) {
        // Slots are 1-based and follow the column list. A null String goes to bindNull, since
        // bindString does not accept null, and the table stores it as NULL.
        stmt.bindLong(1, value.getId());
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getBackupTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBackupTime());
        }
        // The int is widened to long. The column is NOT NULL, and a primitive always has a value.
        stmt.bindLong(5, value.getBackupStatus());
      }
    };
    // Only the id is bound, so a record is deleted by its key whatever its other fields hold.
    this.__deletionAdapterOfEquipmentEntity = new EntityDeletionOrUpdateAdapter<EquipmentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `EquipmentEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EquipmentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfEquipmentEntity = new EntityDeletionOrUpdateAdapter<EquipmentEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is set to itself: slot 1 and the key in slot 6 get the same value, so an update
        // never moves a row to another key.
        return "UPDATE OR ABORT `EquipmentEntity` SET `id` = ?,`deviceName` = ?,`macAddress` = ?,`backupTime` = ?,`backupStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EquipmentEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getBackupTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBackupTime());
        }
        stmt.bindLong(5, value.getBackupStatus());
        // Slot 6 is the WHERE clause's key.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public long insert(EquipmentEntity equipment) {
    // The assert rejects a call made inside a suspending transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped, so endTransaction rolls back and the error reaches the
    // caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEquipmentEntity.insertAndReturnId(equipment);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(EquipmentEntity equipment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, 0 when no row has this id; the count is
      // returned after the commit is marked.
      int _total = __updateAdapterOfEquipmentEntity.handle(equipment);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(EquipmentEntity equipment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as update; 0 means the record was already gone.
      int _total = __deletionAdapterOfEquipmentEntity.handle(equipment);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer getMaxId() {
    // MAX over no rows gives one row holding NULL, so an empty table yields null.
    final String _sql = "SELECT MAX(id) FROM EquipmentEntity";
    // A pooled statement with no arguments; it goes back to the pool in the finally block, after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is, not copied, and no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // getInt would return 0 for NULL, which looks like a real id 0, so the null check comes
        // first.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EquipmentEntity get(int id) {
    final String _sql = "SELECT * FROM EquipmentEntity WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order SELECT * returns them in does not matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
      final int _cursorIndexOfBackupTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backupTime");
      final int _cursorIndexOfBackupStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStatus");
      final EquipmentEntity _result;
      // An absent id yields null.
      if(_cursor.moveToFirst()) {
        // id is the primary key, so at most one row matches, and only the first row is read.
        _result = new EquipmentEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpDeviceName;
        // getString gives null for a NULL column, so an unset name stays null.
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        _result.setDeviceName(_tmpDeviceName);
        final String _tmpMacAddress;
        _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
        _result.setMacAddress(_tmpMacAddress);
        final String _tmpBackupTime;
        _tmpBackupTime = _cursor.getString(_cursorIndexOfBackupTime);
        _result.setBackupTime(_tmpBackupTime);
        final int _tmpBackupStatus;
        _tmpBackupStatus = _cursor.getInt(_cursorIndexOfBackupStatus);
        _result.setBackupStatus(_tmpBackupStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<EquipmentEntity>> getAllLive() {
    final String _sql = "SELECT * FROM EquipmentEntity ORDER BY id ASC";
    // Acquired once when the LiveData is built, not per query. The Callable reuses it on every
    // refresh, and it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-queried whenever EquipmentEntity changes while the LiveData has active observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"EquipmentEntity"}, false, new Callable<List<EquipmentEntity>>() {
      @Override
      public List<EquipmentEntity> call() throws Exception {
        // Runs off the main thread on each refresh, opening and closing one cursor per run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfBackupTime = CursorUtil.getColumnIndexOrThrow(_cursor, "backupTime");
          final int _cursorIndexOfBackupStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStatus");
          // getCount only sizes the list; an empty table yields an empty list, never null.
          final List<EquipmentEntity> _result = new ArrayList<EquipmentEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row in id order.
          while(_cursor.moveToNext()) {
            final EquipmentEntity _item;
            _item = new EquipmentEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpMacAddress;
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            _item.setMacAddress(_tmpMacAddress);
            final String _tmpBackupTime;
            _tmpBackupTime = _cursor.getString(_cursorIndexOfBackupTime);
            _item.setBackupTime(_tmpBackupTime);
            final int _tmpBackupStatus;
            _tmpBackupStatus = _cursor.getInt(_cursorIndexOfBackupStatus);
            _item.setBackupStatus(_tmpBackupStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the shared statement to the pool once the Callable is garbage collected, which
        // is why it is not released after each run.
        _statement.release();
      }
    });
  }
}

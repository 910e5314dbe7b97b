/*
 * Maps SettingEntity objects to and from rows of the SettingEntity table through Room, as the
 * implementation of SettingDao. The constructor prepares insert, delete and update adapters and a
 * shared delete-by-id statement, all bound to the one RoomDatabase held in __db. Each write runs
 * inside a transaction that is marked successful only after its statement completes, so an
 * exception leaves endTransaction to roll the work back. Reads acquire a RoomSQLiteQuery, run it
 * through DBUtil and copy each cursor row, column by column, into a new SettingEntity. The
 * Flowable and LiveData readers re-run their bound query whenever the SettingEntity table is
 * invalidated.
 */
package com.telvitix.weasyconfig.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telvitix.weasyconfig.data.entity.SettingEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class SettingDao_Impl implements SettingDao {
  /**
   * Every adapter, statement and query below is bound to this database, which also supplies the
   * transactions and the invalidation tracker used by the observable readers.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a constraint conflict raises an error rather than replacing the
   * existing row.
   */
  private final EntityInsertionAdapter<SettingEntity> __insertionAdapterOfSettingEntity;

  /**
   * Matches rows on the pair id and menuId, so the other columns of the passed entity have no
   * effect on which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<SettingEntity> __deletionAdapterOfSettingEntity;

  private final EntityDeletionOrUpdateAdapter<SettingEntity> __updateAdapterOfSettingEntity;

  /**
   * A single compiled statement shared across calls to deleteAllById; each call must acquire it
   * and then release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllById;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettingEntity = new EntityInsertionAdapter<SettingEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions 1 to 5 used in bind below.
        return "INSERT OR ABORT INTO `SettingEntity` (`id`,`menuId`,`menuValue`,`commandParameter`,`seqNo`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingEntity value) {
        // The id getter is bound directly, while each String column is bound as SQL NULL when its
        // getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getMenuId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMenuId());
        }
        if (value.getMenuValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMenuValue());
        }
        if (value.getCommandParameter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommandParameter());
        }
        if (value.getSeqNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeqNo());
        }
      }
    };
    this.__deletionAdapterOfSettingEntity = new EntityDeletionOrUpdateAdapter<SettingEntity>(__db) {
      @Override
      public String createQuery() {
        // Only id and menuId identify the row, so an entity whose menuValue has changed still
        // deletes the stored row.
        return "DELETE FROM `SettingEntity` WHERE `id` = ? AND `menuId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingEntity value) {
        // A null menuId binds NULL, and because `menuId = NULL` is never true in SQL, that entity
        // matches no row and delete returns 0.
        stmt.bindLong(1, value.getId());
        if (value.getMenuId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMenuId());
        }
      }
    };
    this.__updateAdapterOfSettingEntity = new EntityDeletionOrUpdateAdapter<SettingEntity>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites all five columns, but the WHERE clause is bound from the same entity's id
        // and menuId, so update can change menuValue, commandParameter and seqNo but cannot move a
        // row to a different key.
        return "UPDATE OR ABORT `SettingEntity` SET `id` = ?,`menuId` = ?,`menuValue` = ?,`commandParameter` = ?,`seqNo` = ? WHERE `id` = ? AND `menuId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getMenuId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMenuId());
        }
        if (value.getMenuValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMenuValue());
        }
        if (value.getCommandParameter() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCommandParameter());
        }
        if (value.getSeqNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeqNo());
        }
        // Positions 6 and 7 repeat the values bound at 1 and 2 so that the WHERE clause locates
        // the row being rewritten.
        stmt.bindLong(6, value.getId());
        if (value.getMenuId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMenuId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with this id, whatever its menuId.
        final String _query = "DELETE FROM SettingEntity WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public long insert(SettingEntity setting) {
    // Room refuses to run this blocking call while a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row. On a conflict ABORT throws before
      // setTransactionSuccessful, so the transaction rolls back.
      long _result = __insertionAdapterOfSettingEntity.insertAndReturnId(setting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(SettingEntity... settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are inserted in one transaction, so a single failure undoes the whole batch.
      // The returned ids follow the argument order.
      long[] _result = __insertionAdapterOfSettingEntity.insertAndReturnIdsArray(settings);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(SettingEntity setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 when no row matches the id and
      // menuId pair.
      int _total = __deletionAdapterOfSettingEntity.handle(setting);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(SettingEntity setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows rewritten; 0 means no stored row had this entity's id and
      // menuId.
      int _total = __updateAdapterOfSettingEntity.handle(setting);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllById(int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared holder even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllById.release(_stmt);
    }
  }

  @Override
  public Integer getMaxId() {
    // Reads from the EquipmentEntity table rather than SettingEntity. Descending order with LIMIT
    // 1 yields the largest id, so for ids 3, 7 and 5 the result is 7.
    final String _sql = "SELECT id FROM EquipmentEntity ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // An empty table leaves the cursor without a first row, and a NULL id column is also mapped
      // to null, so both cases return null rather than 0.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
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
  public SettingEntity get(Integer id) {
    // Several rows can share an id with different menuIds, and with no ORDER BY the query does not
    // fix which of them becomes the first row.
    final String _sql = "SELECT * FROM SettingEntity WHERE id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `id = NULL` never matches, so get(null) always returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the order of the columns returned by SELECT * does not
      // matter, and a missing column throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final int _cursorIndexOfMenuValue = CursorUtil.getColumnIndexOrThrow(_cursor, "menuValue");
      final int _cursorIndexOfCommandParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "commandParameter");
      final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
      final SettingEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new SettingEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpMenuId;
        // getString returns null for a NULL column, which carries the nulls written by the insert
        // binding back into the entity.
        _tmpMenuId = _cursor.getString(_cursorIndexOfMenuId);
        _result.setMenuId(_tmpMenuId);
        final String _tmpMenuValue;
        _tmpMenuValue = _cursor.getString(_cursorIndexOfMenuValue);
        _result.setMenuValue(_tmpMenuValue);
        final String _tmpCommandParameter;
        _tmpCommandParameter = _cursor.getString(_cursorIndexOfCommandParameter);
        _result.setCommandParameter(_tmpCommandParameter);
        final String _tmpSeqNo;
        _tmpSeqNo = _cursor.getString(_cursorIndexOfSeqNo);
        _result.setSeqNo(_tmpSeqNo);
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
  public List<SettingEntity> getAll() {
    // Reads the whole table sorted by id. Rows that share an id come back in no guaranteed order.
    final String _sql = "SELECT * FROM SettingEntity ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final int _cursorIndexOfMenuValue = CursorUtil.getColumnIndexOrThrow(_cursor, "menuValue");
      final int _cursorIndexOfCommandParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "commandParameter");
      final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
      // The list is sized from the row count so that adding the rows needs no regrowth.
      final List<SettingEntity> _result = new ArrayList<SettingEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SettingEntity _item;
        _item = new SettingEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMenuId;
        _tmpMenuId = _cursor.getString(_cursorIndexOfMenuId);
        _item.setMenuId(_tmpMenuId);
        final String _tmpMenuValue;
        _tmpMenuValue = _cursor.getString(_cursorIndexOfMenuValue);
        _item.setMenuValue(_tmpMenuValue);
        final String _tmpCommandParameter;
        _tmpCommandParameter = _cursor.getString(_cursorIndexOfCommandParameter);
        _item.setCommandParameter(_tmpCommandParameter);
        final String _tmpSeqNo;
        _tmpSeqNo = _cursor.getString(_cursorIndexOfSeqNo);
        _item.setSeqNo(_tmpSeqNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<SettingEntity>> getAllFlow(int equipId) {
    // Sorting is on commandParameter as text, so the value "10" sorts before "9".
    final String _sql = "SELECT * FROM SettingEntity where id=? ORDER BY commandParameter ASC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, equipId);
    // Each change to the SettingEntity table makes the Flowable call the callable again and emit a
    // fresh list. The flag false means the query runs outside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"SettingEntity"}, new Callable<List<SettingEntity>>() {
      @Override
      public List<SettingEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
          final int _cursorIndexOfMenuValue = CursorUtil.getColumnIndexOrThrow(_cursor, "menuValue");
          final int _cursorIndexOfCommandParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "commandParameter");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final List<SettingEntity> _result = new ArrayList<SettingEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SettingEntity _item;
            _item = new SettingEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpMenuId;
            _tmpMenuId = _cursor.getString(_cursorIndexOfMenuId);
            _item.setMenuId(_tmpMenuId);
            final String _tmpMenuValue;
            _tmpMenuValue = _cursor.getString(_cursorIndexOfMenuValue);
            _item.setMenuValue(_tmpMenuValue);
            final String _tmpCommandParameter;
            _tmpCommandParameter = _cursor.getString(_cursorIndexOfCommandParameter);
            _item.setCommandParameter(_tmpCommandParameter);
            final String _tmpSeqNo;
            _tmpSeqNo = _cursor.getString(_cursorIndexOfSeqNo);
            _item.setSeqNo(_tmpSeqNo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the bound statement must survive for later
          // re-runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable itself is finalized, after which no
        // further emission can use it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<SettingEntity>> getAllLive(int equipId) {
    // Same filter as getAllFlow but ordered by id, which leaves the order of rows that share that
    // id unspecified.
    final String _sql = "SELECT * FROM SettingEntity where id=? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, equipId);
    // The LiveData runs the callable when it becomes active and again after each invalidation of
    // the SettingEntity table, and delivers the resulting list to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"SettingEntity"}, false, new Callable<List<SettingEntity>>() {
      @Override
      public List<SettingEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
          final int _cursorIndexOfMenuValue = CursorUtil.getColumnIndexOrThrow(_cursor, "menuValue");
          final int _cursorIndexOfCommandParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "commandParameter");
          final int _cursorIndexOfSeqNo = CursorUtil.getColumnIndexOrThrow(_cursor, "seqNo");
          final List<SettingEntity> _result = new ArrayList<SettingEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SettingEntity _item;
            _item = new SettingEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpMenuId;
            _tmpMenuId = _cursor.getString(_cursorIndexOfMenuId);
            _item.setMenuId(_tmpMenuId);
            final String _tmpMenuValue;
            _tmpMenuValue = _cursor.getString(_cursorIndexOfMenuValue);
            _item.setMenuValue(_tmpMenuValue);
            final String _tmpCommandParameter;
            _tmpCommandParameter = _cursor.getString(_cursorIndexOfCommandParameter);
            _item.setCommandParameter(_tmpCommandParameter);
            final String _tmpSeqNo;
            _tmpSeqNo = _cursor.getString(_cursorIndexOfSeqNo);
            _item.setSeqNo(_tmpSeqNo);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor after each run keeps repeated invalidations from leaking cursors,
          // while the statement remains bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement acquired in getAllLive once nothing references this callable.
        _statement.release();
      }
    });
  }
}

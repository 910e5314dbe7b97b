/*
 * Opens the SQLite file behind WeasyDB and serves its DAOs. On the first open it creates both
 * entity tables and a master row holding the identity hash. On every open it checks that the hash
 * and each table's columns match the entities, and fails the open if they do not. Once the file is
 * open, the invalidation tracker watches both tables so LiveData and Flowable queries re-run after
 * writes. Each DAO is built lazily, one per database instance, and handed to every later caller.
 */
package com.telvitix.weasyconfig.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telvitix.weasyconfig.data.room.dao.EquipmentDao;
import com.telvitix.weasyconfig.data.room.dao.EquipmentDao_Impl;
import com.telvitix.weasyconfig.data.room.dao.SettingDao;
import com.telvitix.weasyconfig.data.room.dao.SettingDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeasyDB_Impl extends WeasyDB {
  // Set once by settingDao; it is volatile so a reader outside the lock sees a fully built DAO.
  private volatile SettingDao _settingDao;

  private volatile EquipmentDao _equipmentDao;

  // The callback below does the creating, opening and validating; the configured factory wraps it
  // in the helper that Room opens the file through.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room 2.8 calls this when createOpenDelegate is not overridden. The identity hash is stored
    // in room_master_table and checked on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file is new. The column types, nullability and key order here must
      // agree with onValidateSchema, and the hash written last is what later opens compare
      // against.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SettingEntity` (`id` INTEGER NOT NULL, `menuId` TEXT NOT NULL, `menuValue` TEXT, `commandParameter` TEXT, `seqNo` TEXT, PRIMARY KEY(`id`, `menuId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EquipmentEntity` (`id` INTEGER NOT NULL, `deviceName` TEXT, `macAddress` TEXT, `backupTime` TEXT, `backupStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d0ab8b30e032166cb5fadfbfe916c6f')");
      }

      // Taken on a destructive migration: both entity tables are dropped, the master table stays,
      // and each registered callback is told.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SettingEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `EquipmentEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks hear of the creation after createAllTables has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database and the tracker are set before the callbacks run, so a callback's
        // onOpen can already query and have its writes tracked.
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
        // No FTS tables exist in this schema, so there are no sync triggers to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the expected shape of each table with what the file holds. The first mismatch
      // returns invalid with both descriptions, which stops the open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSettingEntity = new HashMap<String, TableInfo.Column>(5);
        // The fourth argument is the column's place in the primary key: id is 1, menuId is 2, and
        // columns outside the key are 0. Not-null is true for id, a primitive, and for menuId,
        // marked NonNull.
        _columnsSettingEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingEntity.put("menuId", new TableInfo.Column("menuId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingEntity.put("menuValue", new TableInfo.Column("menuValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingEntity.put("commandParameter", new TableInfo.Column("commandParameter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettingEntity.put("seqNo", new TableInfo.Column("seqNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettingEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettingEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettingEntity = new TableInfo("SettingEntity", _columnsSettingEntity, _foreignKeysSettingEntity, _indicesSettingEntity);
        final TableInfo _existingSettingEntity = TableInfo.read(_db, "SettingEntity");
        // Equality covers columns, foreign keys and indices.
        if (! _infoSettingEntity.equals(_existingSettingEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "SettingEntity(com.telvitix.weasyconfig.data.entity.SettingEntity).\n"
                  + " Expected:\n" + _infoSettingEntity + "\n"
                  + " Found:\n" + _existingSettingEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsEquipmentEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsEquipmentEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentEntity.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentEntity.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEquipmentEntity.put("backupTime", new TableInfo.Column("backupTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Not-null only because backupStatus is a primitive int; the three String columns accept
        // NULL.
        _columnsEquipmentEntity.put("backupStatus", new TableInfo.Column("backupStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEquipmentEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEquipmentEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEquipmentEntity = new TableInfo("EquipmentEntity", _columnsEquipmentEntity, _foreignKeysEquipmentEntity, _indicesEquipmentEntity);
        final TableInfo _existingEquipmentEntity = TableInfo.read(_db, "EquipmentEntity");
        if (! _infoEquipmentEntity.equals(_existingEquipmentEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "EquipmentEntity(com.telvitix.weasyconfig.data.entity.EquipmentEntity).\n"
                  + " Expected:\n" + _infoEquipmentEntity + "\n"
                  + " Found:\n" + _existingEquipmentEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8d0ab8b30e032166cb5fadfbfe916c6f", "8d0ab8b30e032166cb5fadfbfe916c6f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the open helper is built the way the database
    // builder chose.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Both tables are tracked by name, and the empty maps mean there are no shadow tables or views.
  // Queries that watch SettingEntity or EquipmentEntity are re-run after writes to them.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SettingEntity","EquipmentEntity");
  }

  // Must run off the main thread. Both tables are emptied in one transaction, so a failure leaves
  // both as they were.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SettingEntity`");
      _db.execSQL("DELETE FROM `EquipmentEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. The full WAL checkpoint and
      // VACUUM then shrink the file; VACUUM is skipped while an outer transaction is still open,
      // since SQLite will not run it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO uses a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SettingDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EquipmentDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  // Double-checked creation: the unlocked read serves the common case, and the locked recheck
  // keeps two threads from each building a DAO.
  @Override
  public SettingDao settingDao() {
    if (_settingDao != null) {
      return _settingDao;
    } else {
      synchronized(this) {
        if(_settingDao == null) {
          _settingDao = new SettingDao_Impl(this);
        }
        return _settingDao;
      }
    }
  }

  @Override
  public EquipmentDao equipmentDao() {
    // Same pattern as settingDao, with its own field.
    if (_equipmentDao != null) {
      return _equipmentDao;
    } else {
      synchronized(this) {
        if(_equipmentDao == null) {
          _equipmentDao = new EquipmentDao_Impl(this);
        }
        return _equipmentDao;
      }
    }
  }
}

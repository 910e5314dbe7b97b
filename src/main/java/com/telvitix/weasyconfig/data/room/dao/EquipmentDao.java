/*
 * Declares the backup-record queries; every method but getAllLive runs on the calling thread and
 * blocks it.
 */
package com.telvitix.weasyconfig.data.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.telvitix.weasyconfig.data.entity.EquipmentEntity;

import java.util.List;

/**
 * Backup records. EquipmentDao_Impl holds the implementation.
 */
@Dao
public interface EquipmentDao {

    /**
     * Largest id, null when there is no row.
     */
    @Query("SELECT MAX(id) FROM EquipmentEntity")
    Integer getMaxId();

    @Query("SELECT * FROM EquipmentEntity ORDER BY id ASC")
    LiveData<List<EquipmentEntity>> getAllLive();

    /**
     * Returns the new rowid, which equals id, since an INTEGER PRIMARY KEY column is the rowid.
     */
    @Insert
    long insert(EquipmentEntity equipment);

    @Query("SELECT * FROM EquipmentEntity WHERE id = :id")
    EquipmentEntity get(int id);

    /**
     * Update and delete both match on id alone and return the rows affected, 0 when no record has
     * that id.
     */
    @Update
    int update(EquipmentEntity equipment);

    @Delete
    int delete(EquipmentEntity equipment);
}

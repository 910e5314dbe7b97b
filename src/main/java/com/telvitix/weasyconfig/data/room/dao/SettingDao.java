/*
 * Declares the queries on saved values, keyed by backup id and menuId. The Flowable and LiveData
 * queries re-emit when SettingEntity changes; the rest block the calling thread.
 */
package com.telvitix.weasyconfig.data.room.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.telvitix.weasyconfig.data.entity.SettingEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Saved values of the backups. SettingDao_Impl holds the implementation.
 */
@Dao
public interface SettingDao {

    @Insert
    long insert(SettingEntity setting);

    /**
     * Inserts all entities in one transaction; a duplicate (id, menuId) aborts it, so none of them
     * are kept.
     */
    @Insert
    long[] insertAll(SettingEntity... settings);

    @Delete
    int delete(SettingEntity setting);

    @Update
    int update(SettingEntity setting);

    /**
     * Removes every row of one backup; a backup id with no rows deletes nothing.
     */
    @Query("DELETE FROM SettingEntity WHERE id =:id")
    void deleteAllById(int id);

    /**
     * Largest backup (EquipmentEntity) id, null when there is none.
     */
    @Query("SELECT id FROM EquipmentEntity ORDER BY id DESC LIMIT 1")
    Integer getMaxId();

    /**
     * Matches on id alone, so when a backup has several rows only the first one returned is read.
     */
    @Query("SELECT * FROM SettingEntity WHERE id =:id")
    SettingEntity get(Integer id);

    @Query("SELECT * FROM SettingEntity ORDER BY id ASC")
    List<SettingEntity> getAll();

    @Query("SELECT * FROM SettingEntity where id=:equipId ORDER BY commandParameter ASC ")
    Flowable<List<SettingEntity>> getAllFlow(int equipId);

    @Query("SELECT * FROM SettingEntity where id=:equipId ORDER BY id ASC")
    LiveData<List<SettingEntity>> getAllLive(int equipId);
}

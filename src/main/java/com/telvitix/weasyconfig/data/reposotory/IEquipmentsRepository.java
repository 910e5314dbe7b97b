package com.telvitix.weasyconfig.data.reposotory;

import androidx.lifecycle.LiveData;

import com.telvitix.weasyconfig.data.entity.EquipmentEntity;

import java.util.List;

/**
 * Backup records. Everything but getALL must run off the main thread.
 */
public interface IEquipmentsRepository {

    /**
     * Largest backup id, 0 when there is none.
     */
    int getMaxId();

    LiveData<List<EquipmentEntity>> getALL();

    /**
     * The id must be unused; a repeated id throws.
     */
    void create(EquipmentEntity equipment);

    /**
     * Null when no backup has this id.
     */
    EquipmentEntity getItem(int id);

    /**
     * Matched by id; an id with no row changes nothing.
     */
    void updateItem(EquipmentEntity equipment);

    /**
     * Only the id is used; an id with no row deletes nothing.
     */
    void deleteItem(EquipmentEntity equipment);
}

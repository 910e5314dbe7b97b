/*
 * Forwards backup-record reads and writes to the EquipmentDao of the shared database, which is
 * fetched once at construction; only getMaxId adds logic of its own.
 */
package com.telvitix.weasyconfig.data.reposotory;

import androidx.lifecycle.LiveData;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;
import com.telvitix.weasyconfig.data.room.dao.EquipmentDao;

import java.util.List;

public class EquipmentsRepository implements IEquipmentsRepository {

    private final EquipmentDao equipmentDao;

    public EquipmentsRepository() {
        equipmentDao = App.getDatabase().equipmentDao();
    }

    @Override
    public int getMaxId() {
        Integer maxId = equipmentDao.getMaxId();
        // An empty table gives null, and unboxing it would throw, so 0 is returned instead; ids 1,
        // 2 and 5 give 5.
        return maxId == null ? 0 : maxId;
    }

    @Override
    public LiveData<List<EquipmentEntity>> getALL() {
        return equipmentDao.getAllLive();
    }

    @Override
    public void create(EquipmentEntity equipment) {
        // Throws when a record with this id already exists, since ids are not generated.
        equipmentDao.insert(equipment);
    }

    @Override
    public EquipmentEntity getItem(int id) {
        return equipmentDao.get(id);
    }

    @Override
    public void updateItem(EquipmentEntity equipment) {
        equipmentDao.update(equipment);
    }

    @Override
    public void deleteItem(EquipmentEntity equipment) {
        equipmentDao.delete(equipment);
    }
}

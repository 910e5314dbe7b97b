package com.telvitix.weasyconfig.data.room;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;
import com.telvitix.weasyconfig.data.entity.SettingEntity;
import com.telvitix.weasyconfig.data.room.dao.EquipmentDao;
import com.telvitix.weasyconfig.data.room.dao.SettingDao;

/**
 * The backup database: one EquipmentEntity per backup and its SettingEntity rows. Built once on
 * first use from the application context, so App.onCreate must have run. WeasyDB_Impl holds the
 * implementation.
 */
@Database(entities = {SettingEntity.class, EquipmentEntity.class}, version = 1, exportSchema = false)
public abstract class WeasyDB extends RoomDatabase {

    // Renaming the file starts an empty database, and earlier backups stay in the old file.
    private static final String DATABASE_NAME = "weasy.db";

    // volatile lets the unlocked check see either null or a fully built instance.
    private static volatile WeasyDB instance;

    public static WeasyDB getInstance() {
        if (instance == null) {
            synchronized (WeasyDB.class) {
                if (instance == null) {
                    // Built under the lock with the second null check, so two threads never open
                    // two instances of the same file.
                    instance = Room.databaseBuilder(App.getContext(), WeasyDB.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract SettingDao settingDao();

    public abstract EquipmentDao equipmentDao();
}

/*
 * Forwards saved-value calls to the SettingDao of the shared database, which is fetched once at
 * construction. The DAO's null and array results become plain counts.
 */
package com.telvitix.weasyconfig.data.reposotory;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.data.entity.SettingEntity;
import com.telvitix.weasyconfig.data.room.dao.SettingDao;

import io.reactivex.Flowable;

import java.util.List;

public class SettingsRepository implements ISettingsRepository {

    private final SettingDao settingDao;

    public SettingsRepository() {
        settingDao = App.getDatabase().settingDao();
    }

    @Override
    public int getMaxId() {
        Integer maxId = settingDao.getMaxId();
        // Null, when no backup exists, would throw on unboxing, so it becomes 0.
        return maxId == null ? 0 : maxId;
    }

    @Override
    public void deleteSettings(int id) {
        settingDao.deleteAllById(id);
    }

    @Override
    public int createSetting(SettingEntity setting) {
        // insert returns the new rowid (-1 when no row was inserted), not a count.
        return settingDao.insert(setting) == -1 ? 0 : 1;
    }

    @Override
    public int createSettings(SettingEntity[] settings) {
        // insertAll returns one rowid per inserted row, so the array's length is the count.
        return settingDao.insertAll(settings).length;
    }

    @Override
    public Flowable<List<SettingEntity>> getALLById(int id) {
        return settingDao.getAllFlow(id);
    }
}

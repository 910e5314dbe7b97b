package com.telvitix.weasyconfig.data.reposotory;

import com.telvitix.weasyconfig.data.entity.SettingEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Saved values of the backups. Everything but getALLById must run off the main thread.
 */
public interface ISettingsRepository {

    /**
     * Largest backup id as SettingDao.getMaxId reads it, 0 when there is none.
     */
    int getMaxId();

    /**
     * Removes every saved value of one backup.
     */
    void deleteSettings(int id);

    /**
     * Returns the number of rows inserted, 1 on success.
     */
    int createSetting(SettingEntity setting);

    /**
     * Returns the number of rows inserted, all of them or none.
     */
    int createSettings(SettingEntity[] settings);

    /**
     * The saved values of one backup, in text order of their command parameter.
     */
    Flowable<List<SettingEntity>> getALLById(int id);
}

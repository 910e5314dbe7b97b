/*
 * Keeps local backups of device settings along with the data received for them. A backup is one
 * EquipmentEntity record plus any number of SettingEntity rows that share its id. currentId is the
 * id the next backup will use, recomputed from the highest ids in the two tables. A backup runs in
 * three steps: startOrFinishBackup(true) creates the record with status 0, saveSettings writes
 * settings under currentId, and startOrFinishBackup(false) marks the record finished with status 1
 * and moves to a new id. All database work, and every access to currentId after its initial value,
 * runs as tasks on App's disk executor. Results reach the UI through LiveData, and a restore reads
 * a backup's settings as a Flowable.
 */
package com.telvitix.weasyconfig.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;
import com.telvitix.weasyconfig.data.entity.SettingEntity;
import com.telvitix.weasyconfig.data.reposotory.EquipmentsRepository;
import com.telvitix.weasyconfig.data.reposotory.IEquipmentsRepository;
import com.telvitix.weasyconfig.data.reposotory.ISettingsRepository;
import com.telvitix.weasyconfig.data.reposotory.SettingsRepository;

import io.reactivex.Flowable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BackUpViewModel extends ViewModel {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    /**
     * Id for the record and settings of the backup being made; it is 1 only until the first
     * recount task finishes.
     */
    private int currentId = 1;
    private IEquipmentsRepository listRepository = new EquipmentsRepository();
    private ISettingsRepository settingsRepository = new SettingsRepository();
    private MutableLiveData<Boolean> saveStatus = new MutableLiveData<>();
    /**
     * Received values keyed by string. The same map is changed and set again so that observers
     * hear of each change.
     */
    private MutableLiveData<HashMap<String, String>> dataHash;

    public BackUpViewModel() {
        saveStatus.setValue(false);
        dataHash = new MutableLiveData<>();
        dataHash.setValue(new HashMap<>());
        generateCurrentId();
    }

    private void generateCurrentId() {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                int listId = listRepository.getMaxId();
                int settingId = settingsRepository.getMaxId();
                // drop settings left over from an unfinished backup
                if (settingId > listId) {
                    settingsRepository.deleteSettings(settingId);
                }
                // With records up to id 3, the next backup uses id 4.
                currentId = listId + 1;
            }
        });
    }

    public LiveData<List<EquipmentEntity>> getBackupList() {
        return listRepository.getALL();
    }

    /**
     * setValue must run on the main thread, as LiveData requires; the map object stays the same
     * and only its content changes.
     */
    public void addBTReceivedData(String key, String value) {
        HashMap<String, String> map = dataHash.getValue();
        map.put(key, value);
        dataHash.setValue(map);
    }

    public void removeBTResultData(String key) {
        HashMap<String, String> map = dataHash.getValue();
        map.remove(key);
        dataHash.setValue(map);
    }

    public void clearBTData(){
        dataHash.setValue(new HashMap<>());
    }

    public LiveData<HashMap<String, String>> getDataHash(){
        return dataHash;
    }

    public LiveData<Boolean> getSaveStatus() {
        return saveStatus;
    }

    /**
     * Uses postValue, so it can be called from any thread.
     */
    public void resetSaveStatus() {
        saveStatus.postValue(false);
    }

    /**
     * Writes one menu's current value under currentId. saveStatus becomes true only when
     * createSetting returns 1.
     */
    public void saveSettings(final AppSubMenu menu) {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                SettingEntity itemEntity = new SettingEntity();
                itemEntity.setId(currentId);
                itemEntity.setMenuId(menu.getId());
                itemEntity.setSeqNo(menu.getSeqNo());
                itemEntity.setCommandParameter(menu.getCommandParameter());
                itemEntity.setMenuValue(menu.getValue());
                if (settingsRepository.createSetting(itemEntity) == 1) {
                    saveStatus.postValue(true);
                } else {
                    saveStatus.postValue(false);
                }

            }
        });
    }

    /**
     * Writes all menus in one call. saveStatus is true only when the returned count equals the
     * number of menus.
     */
    public void saveSettings(final List<AppSubMenu> menus) {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                SettingEntity[] settings = new SettingEntity[menus.size()];
                for (int i = 0; i < menus.size(); i++) {
                    AppSubMenu menu = menus.get(i);
                    SettingEntity itemEntity = new SettingEntity();
                    itemEntity.setId(currentId);
                    itemEntity.setMenuId(menu.getId());
                    itemEntity.setSeqNo(menu.getSeqNo());
                    itemEntity.setCommandParameter(menu.getCommandParameter());
                    itemEntity.setMenuValue(menu.getValue());
                    settings[i] = itemEntity;
                }
                if (settingsRepository.createSettings(settings) == menus.size()) {
                    saveStatus.postValue(true);
                } else {
                    saveStatus.postValue(false);
                }

            }
        });
    }

    /**
     * With ifStart true, creates the record for currentId with status 0 and the current time. With
     * false, marks that same record finished with status 1 and a new time. The finish call expects
     * the record made by the start call to still exist under currentId.
     */
    public void startOrFinishBackup(final String deviceName,final String macAddress, final boolean ifStart) {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (ifStart) {
                    EquipmentEntity listItem = new EquipmentEntity();
                    listItem.setId(currentId);
                    listItem.setDeviceName(deviceName);
                    listItem.setMacAddress(macAddress);
                    listItem.setBackupTime(format.format(new Date()));
                    listItem.setBackupStatus(0);
                    listRepository.create(listItem);
                } else {
                    EquipmentEntity listItem = listRepository.getItem(currentId);
                    listItem.setBackupTime(format.format(new Date()));
                    listItem.setBackupStatus(1);
                    listRepository.updateItem(listItem);
                    // Advanced here, so a start or save queued before the recount below already
                    // takes the next id.
                    currentId++;
                    generateCurrentId();
                }
            }
        });
    }

    /**
     * Deletes the backup's settings first and then its record, and recounts currentId. An id with
     * no record changes nothing.
     */
    public void deleteBackup(final int id) {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                EquipmentEntity item = listRepository.getItem(id);
                if (item != null) {
                    settingsRepository.deleteSettings(id);
                    listRepository.deleteItem(item);
                    generateCurrentId();
                }
            }
        });
    }

    /**
     * Returns the stored settings of backup id as a Flowable for the caller to subscribe to and
     * apply.
     */
    public Flowable<List<SettingEntity>> startRestore(final int id) {
        return settingsRepository.getALLById(id);
    }

    private void saveOptBoards() {
        App.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                SettingEntity[] settings = new SettingEntity[2];
                SettingEntity itemEntity = new SettingEntity();
                itemEntity.setId(currentId);
                itemEntity.setMenuId("opt_board_1");
                itemEntity.setSeqNo("1");
                itemEntity.setCommandParameter("");
                itemEntity.setMenuValue(App.getCurOptionalBoard(1));
                settings[0] = itemEntity;
                SettingEntity itemEntity2 = new SettingEntity();
                itemEntity2.setId(currentId);
                itemEntity2.setMenuId("opt_board_2");
                itemEntity2.setSeqNo("2");
                itemEntity2.setCommandParameter("");
                itemEntity2.setMenuValue(App.getCurOptionalBoard(2));
                settings[1] = itemEntity2;
                settingsRepository.createSettings(settings);

            }
        });
    }
}

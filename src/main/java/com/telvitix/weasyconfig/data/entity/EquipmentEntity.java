package com.telvitix.weasyconfig.data.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One backup record. The id is set by the caller and is shared by the SettingEntity rows of the
 * backup. backupStatus is 0 while the backup runs and 1 once it finished.
 */
@Entity
public class EquipmentEntity {

    /**
     * No autoGenerate, so the caller must give an unused id; inserting an id that is already
     * stored aborts with an exception.
     */
    @PrimaryKey
    private int id;

    private String deviceName;

    private String macAddress;

    private String backupTime;

    /**
     * Stored as INTEGER NOT NULL, so a new object starts at 0, the running state.
     */
    private int backupStatus;

    /**
     * Room needs this no-argument constructor and the setters to build objects from rows.
     */
    public EquipmentEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(String backupTime) {
        this.backupTime = backupTime;
    }

    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }
}

package com.telvitix.weasyconfig.data.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One saved value of a backup. All rows of one backup share the id of its EquipmentEntity, and
 * menuId tells them apart, so the pair is the key.
 */
@Entity(primaryKeys = {"id", "menuId"})
public class SettingEntity {

    // No foreign key ties this to EquipmentEntity.id, so these rows go only through deleteAllById
    // or delete, not with the backup record.
    private int id;

    // Part of the primary key, so never null; two values of one backup with the same menuId clash
    // on insert.
    @NonNull
    private String menuId;

    private String menuValue;

    private String commandParameter;

    // Kept as text, so any ordering by it is textual.
    private String seqNo;

    public SettingEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(@NonNull String menuId) {
        this.menuId = menuId;
    }

    public String getMenuValue() {
        return menuValue;
    }

    public void setMenuValue(String menuValue) {
        this.menuValue = menuValue;
    }

    public String getCommandParameter() {
        return commandParameter;
    }

    public void setCommandParameter(String commandParameter) {
        this.commandParameter = commandParameter;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }
}

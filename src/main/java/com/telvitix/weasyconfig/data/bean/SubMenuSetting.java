package com.telvitix.weasyconfig.data.bean;

/**
 * One option of a selection list. key is the value the option stands for; its label is the string
 * id_key, with "_long" appended when hasLongName is set. A forbidden option is shown but cannot be
 * picked.
 */
public class SubMenuSetting {

    private String id;

    private int key;

    private boolean hasLongName;

    private boolean forbidden;

    /**
     * Neither constructor sets it, so it starts false; it is the only field that can change after
     * construction.
     */
    private boolean selected;

    public SubMenuSetting(String id, int key, boolean hasLongName) {
        // An option made this way is not forbidden and can be picked.
        this(id, key, hasLongName, false);
    }

    public SubMenuSetting(String id, int key, boolean hasLongName, boolean forbidden) {
        this.id = id;
        this.key = key;
        this.hasLongName = hasLongName;
        this.forbidden = forbidden;
    }

    public String getId() {
        return id;
    }

    public int getKey() {
        return key;
    }

    public boolean isHasLongName() {
        return hasLongName;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

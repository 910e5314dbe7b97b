/*
 * Holds one node of a menu tree: its ids, parent link, child list, a command parameter and data
 * type for function items, and the current and shown values. Each constructor fixes the menu type
 * by the shape of its arguments: parent, navigation or function item. Function items may carry a
 * DigitsSetting, which InputAdapter.setDigits reads to shape its cells. deepClone copies the whole
 * node, children and settings included, through Java serialization.
 */
package com.telvitix.weasyconfig.data.bean;

import com.telvitix.weasyconfig.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class AppSubMenu implements Serializable {
    private String seqNo;

    private String id;

    private String commandParameter;

    private Integer dataType;

    private String value;

    private String displayValue;

    private String parentId;

    private Boolean disabled;
    private List<AppSubMenu> subMenus;

    private Integer menuType;

    private Integer menuLevel;

    private DigitsSetting digitsSetting;

    /**
     * Builds a parent item with children. It differs from the next constructor only in argument
     * order, and that order is what selects the parent menu type.
     */
    public AppSubMenu(String seqNo, String id, List<AppSubMenu> list, String parentId) {
        setSeqNo(seqNo);
        setId(id);
        setSubMenus(list);
        setParentId(parentId);
        setMenuType(Constants.MenuType_Parent);
        setDisabled(false);
    }

    /**
     * Builds a navigation item with children; here the list comes last.
     */
    public AppSubMenu(String seqNo, String id, String parentId, List<AppSubMenu> list) {
        setSeqNo(seqNo);
        setId(id);
        setParentId(parentId);
        setDisabled(false);
        setSubMenus(list);
        setMenuType(Constants.MenuType_Nav);
    }

    /**
     * Builds a navigation item without children, so subMenus stays null.
     */
    public AppSubMenu(String seqNo, String id, String parentId) {
        setSeqNo(seqNo);
        setId(id);
        setParentId(parentId);
        setDisabled(false);
        setMenuType(Constants.MenuType_Nav);
    }


    /**
     * Builds a function item with a command parameter and data type. The two function-item
     * constructors are the only ones that set menuLevel, which getMenuLevel unboxes.
     */
    public AppSubMenu(String seqNo, String id, String commandParameter, int dataType, String parentId, int menuLevel) {
        setSeqNo(seqNo);
        setId(id);
        setCommandParameter(commandParameter);
        setDataType(dataType);
        setParentId(parentId);
        setDisabled(false);
        setMenuLevel(menuLevel);
        setMenuType(Constants.MenuType_Func);
    }

    /**
     * Same as the constructor above, plus the DigitsSetting that shapes the InputAdapter cells for
     * this item.
     */
    public AppSubMenu(String seqNo, String id, String commandParameter, int dataType, String parentId, int menuLevel, DigitsSetting digits) {
        setSeqNo(seqNo);
        setId(id);
        setCommandParameter(commandParameter);
        setDataType(dataType);
        setParentId(parentId);
        setDisabled(false);
        setMenuLevel(menuLevel);
        setMenuType(Constants.MenuType_Func);
        setDigitsSetting(digits);
    }
    public String getSeqNo() {
        return this.seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public List<AppSubMenu> getSubMenus() {
        return this.subMenus;
    }

    public void setSubMenus(List<AppSubMenu> list) {
        this.subMenus = list;
    }

    public String getCommandParameter() {
        return this.commandParameter;
    }

    public void setCommandParameter(String commandParameter) {
        this.commandParameter = commandParameter;
    }

    public Integer getDataType() {
        return this.dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isDisabled() {
        // Unboxes the Boolean that each constructor sets to false.
        return this.disabled.booleanValue();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = Boolean.valueOf(disabled);
    }

    public String getDisplayValue() {
        return this.displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public int getMenuLevel() {
        return this.menuLevel.intValue();
    }

    public void setMenuLevel(int menuLevel) {
        this.menuLevel = Integer.valueOf(menuLevel);
    }

    public int getMenuType() {
        return this.menuType.intValue();
    }

    public void setMenuType(int menuType) {
        this.menuType = Integer.valueOf(menuType);
    }

    public DigitsSetting getDigitsSetting() {
        return digitsSetting;
    }

    public void setDigitsSetting(DigitsSetting digitsSetting) {
        this.digitsSetting = digitsSetting;
    }

    @Override
    public String toString() {
        // Produces JSON-like text of the scalar fields only; subMenus and digitsSetting are left
        // out.
        return "{\"seqNo\":\"" + this.seqNo + "\",\"id\":\"" + this.id + "\",\"commandParameter\":\"" + this.commandParameter + "\",\"dataType\":" + this.dataType + ",\"value\":\"" + this.value + "\",\"displayValue\":\"" + this.displayValue + "\",\"parentId\":\"" + this.parentId + "\",\"disabled\":" + this.disabled + ",\"menuType\":" + this.menuType + ",\"menuLevel\":" + this.menuLevel + "}";
    }

    /**
     * 深度克隆
     */

    public AppSubMenu deepClone() {
        // Returns null if writing or reading throws, after printing the stack trace, so callers
        // get either a full copy or null.
        ObjectOutputStream oos = null;
        AppSubMenu cloneMenu = null;
        try {
            // 将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            // 将流序列化成对象
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            cloneMenu = (AppSubMenu) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cloneMenu;
    }
}

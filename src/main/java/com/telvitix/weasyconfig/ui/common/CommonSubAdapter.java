/*
 * Binds a list of AppSubMenu items to item_sub_setting rows, each showing the seqNo, a name looked
 * up by the item id, and a control chosen by menu type and data type. setMenus takes the list and
 * sets each item's disabled flag from the two optional board states held in App. setBtData decodes
 * a parent menu's data into its children and redraws them through the payload path of
 * onBindViewHolder. Taps on values, icons, switches and buttons reach the one
 * OnSubMenuClickListener set by setOnItemClickListener, while a tap on a function row's name opens
 * a tooltip popup.
 */
package com.telvitix.weasyconfig.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.DigitsSetting;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.CustomSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonSubAdapter extends RecyclerView.Adapter<CommonSubAdapter.ViewHolder> {

    /**
     * Holds the very list handed to setMenus, not a copy, so disabled flags and values set here
     * change the caller's items too.
     */
    private List<AppSubMenu> mList;
    /**
     * Used for every resource lookup: string and drawable ids by name, colors, and the tooltip
     * layout.
     */
    private Context mContext;
    /**
     * Null until setOnItemClickListener is called; while null, clicks are dropped and switch or
     * button taps leave the item's value unchanged.
     */
    private OnSubMenuClickListener mClickListener;

    /**
     * Starts with an empty list so getItemCount returns 0 before setMenus is called.
     */
    public CommonSubAdapter(Context context) {
        this.mList = new ArrayList<>();
        this.mContext = context;
    }

    /**
     * Every item must have a non-null parentId, id and seqNo, since each is matched against a
     * regular expression below.
     */
    public void setMenus(List<AppSubMenu> menus) {
        this.mList = menus;

        // 先清除板卡相关的禁用状态，再按当前控制器的板卡设置
        this.mList.forEach(menu -> {
            // Re-enabling first makes the result depend only on the current board states, so
            // passing the list again after a board change drops disables left from the old state.
            // The groups are items whose parentId contains "export" or is "analog_comm", the item
            // "com2_setting", and items whose seqNo is "44", one digit and "x", such as "443x".
            if (menu.getParentId().matches(".*export.*|^analog_comm$")
                    || menu.getId().matches("^com2_setting$") || menu.getSeqNo().matches("^44\\dx$")) {
                menu.setDisabled(false);
            }
        });

        // 根据 1 号可选板卡的安装状态禁用相关菜单项
        if ("0".equals(App.getCurOptionalBoard(1))) {
            // Board 1 state "0" disables all of these groups except the 44?x items, "1" only the
            // export children, "2" only the analog_comm children and com2_setting; any other value
            // leaves them enabled.
            this.mList.forEach(menu -> {
                if (menu.getParentId().matches(".*export.*|^analog_comm$")
                        || menu.getId().matches("^com2_setting$")) {
                    menu.setDisabled(true);
                }
            });
        } else if ("1".equals(App.getCurOptionalBoard(1))) {
            this.mList.forEach(menu -> {
                if (menu.getParentId().matches(".*export.*")) {
                    menu.setDisabled(true);
                }
            });
        } else if ("2".equals(App.getCurOptionalBoard(1))) {
            this.mList.forEach(menu -> {
                if (menu.getParentId().matches("^analog_comm$")
                        || menu.getId().matches("^com2_setting$")) {
                    menu.setDisabled(true);
                }
            });
        }

        // 根据 2 号可选板卡的安装状态禁用相关菜单项
        if ("0".equals(App.getCurOptionalBoard(2))) {
            // Board 2 state "0" disables every item whose seqNo matches 44, a digit and x; any
            // state other than "0", "2" or "3" leaves them enabled.
            this.mList.forEach(menu -> {
                if (menu.getSeqNo().matches("^44\\dx$")) {
                    menu.setDisabled(true);
                }
            });
        } else if (Arrays.asList("2", "3").contains(App.getCurOptionalBoard(2))) {
            this.mList.forEach(menu -> {
                // For states "2" and "3" the third character decides: "441x" is disabled while
                // "444x" stays enabled.
                if (menu.getSeqNo().matches("^44[^4]x$")) {
                    menu.setDisabled(true);
                }
            });
        }

        // Redraws all rows with the full bind, since labels and controls both change with the
        // disabled state.
        this.notifyDataSetChanged();
    }

    /**
     * Called with the raw data of a parent menu; only the non-navigation children whose parentId
     * equals it are updated, and navigation rows keep their values.
     */
    public void setBtData(String parentId, String data) {
        mList.stream()
                .filter(item -> item.getParentId().equals(parentId) && (Constants.MenuType_Nav != item.getMenuType()))
                .forEach(item -> {
                    // 只有值域的子菜单项做此处理
                    Pair<String, String> subMenuData = CommandReceive.readSubMenuDataFromParentMenuData(data, item, mContext);
                    item.setValue(subMenuData.first);
                    item.setDisplayValue(subMenuData.second);

                    // 条件禁用-使能方法
                    if (AppMenuConfig.NetCom_SendGap.equals(item.getId())) {
                        // NetCom_SendGap is disabled whenever the NetCom_Protocol Modbus mode flag
                        // is set, and enabled otherwise.
                        item.setDisabled(App.getModbusModes(AppMenuConfig.NetCom_Protocol));
                    }
                    // 条件禁用-使能方法
                    if (App.getModbusModes(AppMenuConfig.Com2_Setting) && AppMenuConfig.RequestAnalogType.contains(item.getId())) {
                        // When the Com2_Setting flag is set, items listed in RequestAnalogType are
                        // enabled only with the Analog_Type flag, and their digits range is 0 to
                        // 24000 if the Analog_Type_Current flag is set, else 0 to 10000. With
                        // Com2_Setting clear these items keep their earlier disabled state and
                        // range.
                        item.setDisabled(!App.getModbusModes(AppMenuConfig.Analog_Type));
                        if (App.getModbusModes(AppMenuConfig.Analog_Type.concat("_Current"))) {
                            item.setDigitsSetting(new DigitsSetting(0, 24000));
                        } else {
                            item.setDigitsSetting(new DigitsSetting(0, 10000));
                        }
                    }

                    // The "update" payload sends the row through the partial onBindViewHolder,
                    // which redraws values and visibility but keeps listeners; indexOf returns the
                    // first matching position, so only that row is notified.
                    notifyItemChanged(mList.indexOf(item), "update");
                });
    }

    @Override
    public CommonSubAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_setting, parent, false);
        return new CommonSubAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mMenuItem = mList.get(position);
        holder.mSeqNo.setText(holder.mMenuItem.getSeqNo());
        // The item id doubles as a string resource name; an id with no matching string gives 0,
        // and getString then throws Resources.NotFoundException.
        int nameResourcesId = mContext.getResources().getIdentifier(holder.mMenuItem.getId(), "string", mContext.getPackageName());
        holder.mName.setText(mContext.getString(nameResourcesId));
        // Disabled rows go grey and hide every control with INVISIBLE, which keeps the row's
        // layout size; the row itself stops being clickable.
        if (holder.mMenuItem.isDisabled()) {
            holder.mSeqNo.setTextColor(mContext.getColor(R.color.LTGray));
            holder.mName.setTextColor(mContext.getColor(R.color.LTGray));
            holder.mView.setClickable(false);
            holder.mValue.setVisibility(View.INVISIBLE);
            holder.mSwitch.setVisibility(View.INVISIBLE);
            holder.mButton.setVisibility(View.INVISIBLE);
            holder.mRightIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.mSeqNo.setTextColor(mContext.getColor(R.color.fontBlack));
            holder.mName.setTextColor(mContext.getColor(R.color.fontBlack));
            holder.mView.setClickable(true);
            switch (holder.mMenuItem.getMenuType()) {
                case Constants.MenuType_Nav:
                    // Holders are recycled, so a navigation row must clear the info icon and
                    // tooltip listener that a function row may have left on the name.
                    holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    holder.mName.setOnClickListener(null);
                    holder.mSwitch.setVisibility(View.GONE);
                    holder.mButton.setVisibility(View.GONE);
                    holder.mValue.setVisibility(View.GONE);
                    holder.mRightIcon.setVisibility(View.VISIBLE);
                    holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_chevron_right_24));
                    holder.mRightIcon.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                    break;
                case Constants.MenuType_Func:
                    holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            mContext.getDrawable(R.drawable.ic_baseline_info_24), null);
                    // The tip text is the string named by the id plus "_tips", for example
                    // "com2_setting_tips"; a missing resource gives 0, which showTooltips replaces
                    // with empty_tips.
                    holder.mName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int resourceId = mContext.getResources().getIdentifier(
                                    holder.mMenuItem.getId().concat("_tips"), "string", mContext.getPackageName());
                            // popupWindow tooltip
                            showTooltips(resourceId, holder.mName);
                        }
                    });
                    // Each data type shows its own control and hides the others; the listeners all
                    // pass the same item to mClickListener, so the receiver picks the action from
                    // the item's data type.
                    switch (holder.mMenuItem.getDataType()) {
                        /*  Float   */
                        case Constants.DataType_Text:
                            // Float values show text only, with no right icon, so only the value
                            // itself is tappable.
                            holder.mValue.setVisibility(View.VISIBLE);
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            holder.mButton.setVisibility(View.GONE);
                            holder.mValue.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            break;
                        /*  String  */
                        case Constants.DataType_Text_Keyboard:
                        /*  IP/MAC  */
                        case Constants.DataType_Text_IP:
                            holder.mValue.setVisibility(View.VISIBLE);
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.VISIBLE);
                            holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_keyboard_24));
                            holder.mButton.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            holder.mRightIcon.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            holder.mValue.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            break;
                        /*  下拉列表    */
                        case Constants.DataType_Dialog_Select:
                        case Constants.DataType_Dialog_BottomSheet:
                            holder.mValue.setVisibility(View.VISIBLE);
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.VISIBLE);
                            holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_dehaze_24));
                            holder.mButton.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            holder.mRightIcon.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            holder.mValue.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            break;
                        /*  下拉列表    */
                        case Constants.DataType_Dialog_Radio:
                            holder.mValue.setVisibility(View.VISIBLE);
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.VISIBLE);
                            holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_dehaze_24));
                            holder.mButton.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            holder.mRightIcon.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            holder.mValue.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            break;
                        /* 语言切换：右侧显示语言图标      */
                        case Constants.DataType_Language:
                            holder.mValue.setVisibility(View.VISIBLE);
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.VISIBLE);
                            holder.mButton.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            // 需要判断 null 否则调用 isEmpty() 会报错
                            // A value with no icon (id 0) keeps the icon shown now.
                            if (holder.mMenuItem.getValue() != null && !holder.mMenuItem.getValue().isEmpty()) {
                                // The value picks a drawable by name: a value "x" looks up
                                // ic_language_x.
                                int language = mContext.getResources().getIdentifier(
                                        "ic_language_".concat(holder.mMenuItem.getValue()), "drawable", mContext.getPackageName());
                                if (language != 0) {
                                    holder.mRightIcon.setImageDrawable(mContext.getDrawable(language));
                                }
                            }
                            holder.mRightIcon.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            holder.mValue.setOnClickListener(new ActionClickListener(holder.mMenuItem));
                            break;
                        /*  开关    */
                        case Constants.DataType_Switch:
                            holder.mValue.setVisibility(View.GONE);
                            holder.mRightIcon.setVisibility(View.GONE);
                            holder.mButton.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.VISIBLE);
                            // Only the exact string "1" shows as on; null, "0" or anything else
                            // shows off.
                            holder.mSwitch.setChecked("1".equals(holder.mMenuItem.getValue()));
                            holder.mSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(boolean isChecked) {
                                    // The new state is written into the item as "1" or "0" before
                                    // the listener runs, so the listener receives the value to
                                    // send.
                                    if (mClickListener != null) {
                                        holder.mMenuItem.setValue(isChecked ? "1" : "0");
                                        mClickListener.onSubMenuClick(holder.mMenuItem);
                                    }
                                }
                            });
                            break;
                        /*  普通按钮/重启按钮   */
                        case Constants.DataType_Button:
                            holder.mValue.setVisibility(View.GONE);
                            holder.mRightIcon.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.GONE);
                            holder.mButton.setVisibility(View.VISIBLE);
                            holder.mButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The button keeps no state of its own, so the item value is
                                    // set to "1" on every press before the listener sees it.
                                    if (mClickListener != null) {
                                        // 设置值为 "1"
                                        holder.mMenuItem.setValue("1");
                                        mClickListener.onSubMenuClick(holder.mMenuItem);
                                    }
                                }
                            });
                            break;
                        /*  默认不显示右侧图标  */
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list, as after notifyDataSetChanged, falls back to the full bind;
        // setBtData's "update" payload takes the shorter path below.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only colors, visibility, values and the language icon are refreshed here; name text,
            // name drawables and click listeners stay as the last full bind of this holder left
            // them.
            holder.mMenuItem = mList.get(position);
            if (holder.mMenuItem.isDisabled()) {
                holder.mSeqNo.setTextColor(mContext.getColor(R.color.LTGray));
                holder.mName.setTextColor(mContext.getColor(R.color.LTGray));
                holder.mView.setClickable(false);
                holder.mValue.setVisibility(View.INVISIBLE);
                holder.mSwitch.setVisibility(View.INVISIBLE);
                holder.mButton.setVisibility(View.INVISIBLE);
                holder.mRightIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.mSeqNo.setTextColor(mContext.getColor(R.color.fontBlack));
                holder.mName.setTextColor(mContext.getColor(R.color.fontBlack));
                // This makes the value view visible for every enabled row; switch and button rows
                // hide it again below, as the full bind does.
                holder.mValue.setVisibility(View.VISIBLE);
                holder.mView.setClickable(true);
                // Only function rows have controls to refresh; navigation rows get just the colors
                // and clickability set above.
                if (holder.mMenuItem.getMenuType() == Constants.MenuType_Func) {
                    switch (holder.mMenuItem.getDataType()) {
                        /*  Float   */
                        case Constants.DataType_Text:
                        /*  String  */
                        case Constants.DataType_Text_Keyboard:
                        /*  IP/MAC  */
                        case Constants.DataType_Text_IP:
                        /*  下拉列表    */
                        case Constants.DataType_Dialog_Select:
                        case Constants.DataType_Dialog_Radio:
                        case Constants.DataType_Dialog_BottomSheet:
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            holder.mRightIcon.setVisibility(View.VISIBLE);
                            break;
                        /* 语言切换：右侧显示语言图标      */
                        case Constants.DataType_Language:
                            holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                            // Unlike the full bind, this lookup has no null or empty check on the
                            // value; a value with no icon (id 0) keeps the icon shown now.
                            int language = mContext.getResources().getIdentifier(
                                    "ic_language_".concat(holder.mMenuItem.getValue()),
                                    "drawable", mContext.getPackageName());
                            if (language != 0) {
                                holder.mRightIcon.setImageDrawable(mContext.getDrawable(language));
                            }
                            break;
                        /*  开关    */
                        case Constants.DataType_Switch:
                            holder.mValue.setVisibility(View.GONE);
                            holder.mSwitch.setVisibility(View.VISIBLE);
                            // The switch listener is not set again; the one from the full bind
                            // reads holder.mMenuItem when toggled, so it acts on the item assigned
                            // above.
                            holder.mSwitch.setChecked("1".equals(holder.mMenuItem.getValue()));
                            break;
                        /*  普通按钮/重启按钮   */
                        case Constants.DataType_Button:
                            holder.mValue.setVisibility(View.GONE);
                            holder.mButton.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /*  子菜单项提示信息设置    */
    private void showTooltips(int resId, AppCompatTextView anchor) {
        /*
         * 解析弹窗需要展示的布局
         */
        View contentView = View.inflate(mContext, R.layout.tooltip, null);

        AppCompatTextView tvInfo = contentView.findViewById(R.id.tooltip_info);

        // A resource id of 0 means no tip string was found, so a shared placeholder text is shown
        // instead.
        tvInfo.setText(resId == 0 ? mContext.getString(R.string.empty_tips) : mContext.getString(resId));

        // The last argument makes the popup focusable, so together with setOutsideTouchable a
        // touch outside it or the back key dismisses it.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOutsideTouchable(true);
        // With overlap on, the vertical offset is measured from the anchor's top rather than its
        // bottom.
        popupWindow.setOverlapAnchor(true);

        // Offsets are raw pixels: 20 across, and the anchor height minus 48 down, so a name 60
        // pixels high places the popup 12 pixels below the name's top edge.
        popupWindow.showAsDropDown(anchor, 20, anchor.getHeight() - 48, Gravity.BOTTOM);
    }

    /*  setOnItemClickListener  */
    public void setOnItemClickListener(OnSubMenuClickListener listener) {
        // Replaces any earlier listener; passing null stops every row action from reaching the
        // caller.
        this.mClickListener = listener;
    }

    /*  子菜单项点击事件监听接口  */
    public interface OnSubMenuClickListener {
        void onSubMenuClick(AppSubMenu appSubMenu);
    }

    /**
     * Keeps the item given at bind time but looks up mClickListener on each click, so a listener
     * set after binding still receives it.
     */
    private class ActionClickListener implements View.OnClickListener {
        AppSubMenu subMenu;

        public ActionClickListener(AppSubMenu appSubMenu) {
            this.subMenu = appSubMenu;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onSubMenuClick(subMenu);
            }
        }
    }

    /**
     * Finds each child view once; mMenuItem is reassigned on every bind and is what the name,
     * switch and button listeners read when clicked.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatTextView mSeqNo;
        final AppCompatTextView mName;
        final AppCompatTextView mValue;
        final CustomSwitch mSwitch;
        final AppCompatButton mButton;
        final ImageView mRightIcon;
        AppSubMenu mMenuItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mSeqNo = view.findViewById(R.id.item_seqNo);
            mName = view.findViewById(R.id.item_name);
            mValue = view.findViewById(R.id.item_value);
            mSwitch = view.findViewById(R.id.item_switch);
            mButton = view.findViewById(R.id.item_button);
            mRightIcon = view.findViewById(R.id.item_right_icon);
        }
    }
}

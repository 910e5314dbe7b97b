/*
 * Shows a list of AppSubMenu rows, each laid out as a disabled row, a navigation row, a setting
 * row or a parent row that opens a nested list backed by CommonSubAdapter. A full bind builds a
 * row from its disabled flag, menu type and data type. Partial binds keyed by four string payloads
 * (expand, collapse, menu data, sub-menu data) change only part of a row that is already shown.
 * expandItem is the shared state: it records the parent row opened last, or -1, and opening a row
 * first sends a collapse payload to the one recorded before. Clicks reach the host through three
 * optional listeners: row and expand clicks, value clicks on setting rows, and clicks passed on
 * from the nested list.
 */
package com.telvitix.weasyconfig.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {

    /**
     * Payload tokens passed to notifyItemChanged and matched with equals in the three-argument
     * onBindViewHolder; each one picks a single partial update path.
     */
    private static final String UpdateAction_Collapse = "collapse";
    private static final String UpdateAction_Expand = "expand";
    private static final String UpdateAction_MenuData = "menuData";
    private static final String UpdateAction_SubMenuData = "subMenuData";
    private Context mContext;
    /**
     * setMenus replaces this list by reference, and both update methods change the AppSubMenu
     * objects inside it in place.
     */
    private List<AppSubMenu> mList = new ArrayList<>();
    private OnMenuItemClickListener mClickListener;
    private OnSubMenuDelegateListener mDelegateListener;
    private OnMenuValueClickListener mValueClickListener;

    /**
     * Position of the parent row opened last, or -1 when none; setMenus resets it, and so does the
     * collapse icon of an open row.
     */
    private int expandItem = -1;

    public CommonAdapter(Context context) {
        mContext = context;
    }

    public void setMenus(List<AppSubMenu> menus) {
        mList = menus;
        // A new list has no row expanded yet.
        expandItem = -1;
        notifyDataSetChanged();
    }

    /**
     * Every row whose id equals the given menu's id takes its value, and each match gets a
     * MenuData payload, so only colors, visibility, value text and the language icon are redrawn.
     */
    public void updateMenuData(AppSubMenu menu) {
        mList.stream().filter(m -> m.getId().equals(menu.getId())).forEach(m -> {
            m.setValue(menu.getValue());
            notifyItemChanged(mList.indexOf(m), UpdateAction_MenuData);
        });
    }

    /**
     * Copies the value like updateMenuData but sends a SubMenuData payload, which passes the value
     * on to the nested adapter; a row that is not expanded has no nested adapter, so nothing else
     * happens for it.
     */
    public void updateSubMenuData(AppSubMenu menu) {
        mList.stream().filter(m -> m.getId().equals(menu.getId())).forEach(m -> {
            m.setValue(menu.getValue());
            notifyItemChanged(mList.indexOf(menu), UpdateAction_SubMenuData);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // All rows use one layout and viewType is ignored, so every difference between rows comes
        // from the bind methods.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_submenu_or_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mMenuItem = mList.get(position);
        holder.mSeqNo.setText(holder.mMenuItem.getSeqNo());
        // The title is the string resource named exactly like the menu id, so every id needs one:
        // a missing name gives id 0, and getString throws for it.
        int resId = mContext.getResources()
            .getIdentifier(holder.mMenuItem.getId(), "string", mContext.getPackageName());
        holder.mName.setText(mContext.getString(resId));
        // A disabled row is greyed, loses its value, icon and nested list, and cannot be clicked;
        // the return skips all type-specific setup.
        if (holder.mMenuItem.isDisabled()) {
            holder.mSeqNo.setTextColor(mContext.getColor(R.color.LTGray));
            holder.mName.setTextColor(mContext.getColor(R.color.LTGray));
            holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            holder.mValue.setVisibility(View.GONE);
            holder.mRightIcon.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.mView.setClickable(false);
            return;
        }
        // Colors and clickability are reset because a recycled view may have shown a disabled row
        // before.
        holder.mSeqNo.setTextColor(mContext.getColor(R.color.fontBlack));
        holder.mName.setTextColor(mContext.getColor(R.color.fontBlack));
        holder.mView.setClickable(true);

        switch (holder.mMenuItem.getMenuType()) {
            // A parent row is always bound closed, with its nested list hidden and the expand-more
            // icon shown; only the Expand payload opens it.
            case Constants.MenuType_Parent:
                holder.mValue.setVisibility(View.GONE);
                holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.recyclerView.setVisibility(View.GONE);
                holder.mRightIcon.setVisibility(View.VISIBLE);
                holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_expand_more_24));
                holder.mRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a row while another one is recorded sends Collapse to that one,
                        // then Expand to this one. E.g. expandItem 2 and a tap on row 5: row 2
                        // gets Collapse, expandItem becomes 5, and row 5 gets Expand.
                        if (expandItem == -1) {
                            expandItem = position;
                        } else {
                            int prevExpandItem = expandItem;
                            expandItem = position;
                            notifyItemChanged(prevExpandItem, UpdateAction_Collapse);
                        }
                        notifyItemChanged(position, UpdateAction_Expand);
                    }
                });
                break;
            // A navigation row reports the same onMenuClick whether the whole row or its chevron
            // is tapped.
            case Constants.MenuType_Nav:
                holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.mValue.setVisibility(View.GONE);
                holder.mRightIcon.setVisibility(View.VISIBLE);
                holder.mRightIcon
                    .setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_chevron_right_24));
                holder.recyclerView.setVisibility(View.GONE);
                holder.mView.setClickable(true);
                holder.mRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mClickListener) {
                            mClickListener.onMenuClick(holder.mMenuItem);
                        }
                    }
                });
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mClickListener) {
                            mClickListener.onMenuClick(holder.mMenuItem);
                        }
                    }
                });
                break;
            // A setting row gets an info icon after its name; tapping the name shows a popup with
            // the string named "<id>_tips".
            case Constants.MenuType_Func:
                holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    mContext.getDrawable(R.drawable.ic_baseline_info_24), null);
                holder.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int resId = mContext.getResources().getIdentifier(holder.mMenuItem.getId() + "_tips",
                                "string", mContext.getPackageName());
                        showTooltips(resId, holder.mName);
                    }
                });
                holder.recyclerView.setVisibility(View.GONE);
                // The data type decides whether the value text and the right icon show and whether
                // tapping them calls onValueClick.
                switch (holder.mMenuItem.getDataType()) {
                    case Constants.DataType_Language:
                        holder.mValue.setVisibility(View.VISIBLE);
                        holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                        holder.mRightIcon.setVisibility(View.VISIBLE);
                        // A recycled view may hold another row's value listeners; this row has none.
                        holder.mValue.setOnClickListener(null);
                        holder.mRightIcon.setOnClickListener(null);
                        // The language icon is looked up only when a value with an icon exists.
                        // Otherwise the icon keeps whatever drawable the recycled view had before.
                        if (holder.mMenuItem.getValue() != null && !holder.mMenuItem.getValue().isEmpty()) {
                            // The drawable name is built from the value; e.g. value "en" looks up
                            // ic_language_en, and id 0 means no such drawable, so the icon is left
                            // unchanged.
                            int iconResId = mContext.getResources().getIdentifier(
                                    "ic_language_" + holder.mMenuItem.getValue(), "drawable", mContext.getPackageName());
                            if (iconResId != 0) {
                                holder.mRightIcon.setImageDrawable(mContext.getDrawable(iconResId));
                            }
                        }
                        break;
                    // Button and switch rows show only the sequence number and the name.
                    case Constants.DataType_Button:
                    case Constants.DataType_Switch:
                        holder.mValue.setVisibility(View.GONE);
                        holder.mRightIcon.setVisibility(View.GONE);
                        break;
                    // Text rows show their value read-only, so the listener a recycled view may
                    // carry is removed.
                    case Constants.DataType_Text:
                        holder.mValue.setVisibility(View.VISIBLE);
                        holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                        holder.mRightIcon.setVisibility(View.GONE);
                        holder.mValue.setOnClickListener(null);
                        break;
                    // Keyboard text rows send both the value and the keyboard icon to
                    // onValueClick, with the item this row held at bind time.
                    case Constants.DataType_Text_Keyboard:
                        holder.mValue.setVisibility(View.VISIBLE);
                        holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                        holder.mRightIcon.setVisibility(View.VISIBLE);
                        holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_keyboard_24));
                        holder.mValue.setOnClickListener(new ActionClickListener(mList.get(position)));
                        holder.mRightIcon.setOnClickListener(new ActionClickListener(mList.get(position)));
                        break;
                    // Select and bottom-sheet rows look alike; which dialog opens is decided by
                    // whoever handles onValueClick.
                    case Constants.DataType_Dialog_Select:
                    case Constants.DataType_Dialog_BottomSheet:
                        holder.mValue.setVisibility(View.VISIBLE);
                        holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                        holder.mRightIcon.setVisibility(View.VISIBLE);
                        holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_dehaze_24));
                        holder.mValue.setOnClickListener(new ActionClickListener(mList.get(position)));
                        holder.mRightIcon.setOnClickListener(new ActionClickListener(mList.get(position)));
                        break;
                }
                break;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        // An empty payload list asks for a full rebind, and RecyclerView also sends it that way
        // when it cannot apply a partial one.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.size() > 1) {
            // Updates merged before one layout pass are applied one by one, in the order sent.
            payloads.forEach(payload -> onBindViewHolder(holder, position, Collections.singletonList(payload)));
        } else {
            // Each partial path first reloads the item from the list, then changes only the views
            // tied to its action; all other views keep what the last full bind set.
            holder.mMenuItem = mList.get(position);
            Object lastPayload = payloads.get(payloads.size() - 1);
            // Expand also reports the parent to mClickListener, turns the icon to expand-less, and
            // builds a new CommonSubAdapter with its own layout manager each time the row opens.
            if (UpdateAction_Expand.equals(lastPayload)) {
                if (null != mClickListener) {
                    mClickListener.onMenuClick(holder.mMenuItem);
                }
                holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_expand_less_24));
                // The collapse icon clears expandItem before sending Collapse, so the next row to
                // open sends no extra collapse.
                holder.mRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandItem = -1;
                        notifyItemChanged(position, UpdateAction_Collapse);
                    }
                });
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.subAdapter = new CommonSubAdapter(mContext);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                holder.recyclerView.setAdapter(holder.subAdapter);
                holder.recyclerView.setItemAnimator(new DefaultItemAnimator());
                holder.subAdapter.setMenus(holder.mMenuItem.getSubMenus());
                // A non-empty parent value goes with the parent id to the nested adapter through
                // setBtData.
                if (holder.mMenuItem.getValue() != null && !holder.mMenuItem.getValue().isEmpty()) {
                    holder.subAdapter.setBtData(holder.mMenuItem.getId(), holder.mMenuItem.getValue());
                }
                // Clicks inside the nested list go on to the host through mDelegateListener.
                holder.subAdapter.setOnItemClickListener(new CommonSubAdapter.OnSubMenuClickListener() {
                    @Override
                    public void onSubMenuClick(AppSubMenu item) {
                        if (null != mDelegateListener) {
                            mDelegateListener.onSubMenuClick(item);
                        }
                    }
                });
            } else if (UpdateAction_Collapse.equals(lastPayload)) {
                // Collapse drops the nested adapter, so SubMenuData payloads for this row do
                // nothing until it opens again; the icon gets the same open logic as a full bind.
                holder.recyclerView.setVisibility(View.GONE);
                holder.subAdapter = null;
                holder.mRightIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_baseline_expand_more_24));
                holder.mRightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandItem == -1) {
                            expandItem = position;
                        } else {
                            int prevExpandItem = expandItem;
                            expandItem = position;
                            notifyItemChanged(prevExpandItem, UpdateAction_Collapse);
                        }
                        notifyItemChanged(position, UpdateAction_Expand);
                    }
                });
            } else if (UpdateAction_SubMenuData.equals(lastPayload)) {
                // The nested adapter is updated only for a non-empty value and only while the row
                // is open.
                if (holder.mMenuItem.getValue() != null && !holder.mMenuItem.getValue().isEmpty()) {
                    if (holder.subAdapter != null) {
                        holder.subAdapter.setBtData(holder.mMenuItem.getId(), holder.mMenuItem.getValue());
                    }
                }
            } else if (UpdateAction_MenuData.equals(lastPayload)) {
                // Applies the same disabled or enabled styling as a full bind, but leaves the
                // click listeners as they were.
                if (holder.mMenuItem.isDisabled()) {
                    holder.mSeqNo.setTextColor(mContext.getColor(R.color.LTGray));
                    holder.mName.setTextColor(mContext.getColor(R.color.LTGray));
                    holder.mName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    holder.mValue.setVisibility(View.GONE);
                    holder.mRightIcon.setVisibility(View.GONE);
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.mView.setClickable(false);
                } else {
                    holder.mSeqNo.setTextColor(mContext.getColor(R.color.fontBlack));
                    holder.mName.setTextColor(mContext.getColor(R.color.fontBlack));
                    holder.mView.setClickable(true);
                    // Only setting rows refresh their text here. The value and the icon are shown
                    // again as the full bind shows them, for a row that was disabled before.
                    if (holder.mMenuItem.getMenuType() == Constants.MenuType_Func) {
                        int dataType = holder.mMenuItem.getDataType();
                        // The visibility follows the full bind's data-type table: the value is
                        // hidden for button and switch, the icon for text, button and switch.
                        holder.mValue.setVisibility(dataType == Constants.DataType_Button || dataType == Constants.DataType_Switch ? View.GONE : View.VISIBLE);
                        holder.mRightIcon.setVisibility(dataType == Constants.DataType_Text || dataType == Constants.DataType_Button || dataType == Constants.DataType_Switch ? View.GONE : View.VISIBLE);
                        holder.mValue.setText(holder.mMenuItem.getDisplayValue());
                        if(holder.mMenuItem.getDataType() == Constants.DataType_Language) {
                            // An empty or unknown value gives a resource id of 0 and keeps the
                            // icon shown now.
                            int iconResId = mContext.getResources().getIdentifier(
                                    "ic_language_" + holder.mMenuItem.getValue(), "drawable", mContext.getPackageName());
                            if (iconResId != 0) {
                                holder.mRightIcon.setImageDrawable(mContext.getDrawable(iconResId));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inflates the tooltip layout, falls back to empty_tips when resId is 0, and shows it as a
     * focusable popup that closes on an outside touch.
     */
    private void showTooltips(int resId, AppCompatTextView view) {

        View contentView = View.inflate(mContext, R.layout.tooltip, null);
        AppCompatTextView tips  = contentView.findViewById(R.id.tooltip_info);
        if ( resId == 0) {
            tips.setText(mContext.getString(R.string.empty_tips));
        } else {
            tips.setText(mContext.getString(resId));
        }
        PopupWindow window = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setOverlapAnchor(true);
        // The popup overlaps its anchor, moved 20 px right and (anchor height minus 48) px down;
        // e.g. a 120 px tall name gives a 72 px drop.
        window.showAsDropDown(view, 20, view.getHeight() - 48, Gravity.BOTTOM);
   }

    /**
     * Holds the row's views, found once; mMenuItem is the item bound last, and subAdapter is
     * non-null only while the row is open through an Expand payload.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatTextView mSeqNo;
        final AppCompatTextView mName;
        final AppCompatTextView mValue;
        final ImageView mRightIcon;
        final RecyclerView recyclerView;
        private AppSubMenu mMenuItem;
        private CommonSubAdapter subAdapter;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mSeqNo = view.findViewById(R.id.item_seqNo);
            mName = view.findViewById(R.id.item_name);
            mValue = view.findViewById(R.id.item_value);
            mRightIcon = view.findViewById(R.id.item_right_icon);
            recyclerView = view.findViewById(R.id.rv_sub);
        }
    }

    /**
     * All three listeners may be null, and each call site checks them before use.
     */
    public void setOnItemClickListener(@Nullable OnMenuItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnValueClickListener(@Nullable OnMenuValueClickListener listener) {
        mValueClickListener = listener;
    }

    public void setOnSubMenuDelegateListener(@Nullable OnSubMenuDelegateListener listener) {
        mDelegateListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onMenuClick(AppSubMenu item);
    }

    public interface OnMenuValueClickListener {
        void onValueClick(AppSubMenu item);
    }

    public interface OnSubMenuDelegateListener {
        void onSubMenuClick(AppSubMenu item);
    }

    /**
     * Keeps the AppSubMenu given at bind time and passes that object to onValueClick when tapped.
     */
    private class ActionClickListener implements View.OnClickListener{
        AppSubMenu subMenu;

        public ActionClickListener(AppSubMenu subMenu) {
            this.subMenu = subMenu;
        }

        @Override
        public void onClick(View view) {
            if (null != mValueClickListener) {
                mValueClickListener.onValueClick(subMenu);
            }
        }
    }
}

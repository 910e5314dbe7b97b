/*
 * Shows the options of one setting in a modal bottom sheet and lets the user pick one. newInstance
 * puts the AppSubMenu into the arguments, and onViewCreated reads it back, loads its options from
 * SubMenuSettingConfig by id, and marks as selected the option whose key equals the item's numeric
 * value. Tapping an unselected option writes its key into the item's value, passes the item to
 * ItemSelectedListener and closes the sheet. The listener is cleared when the fragment detaches.
 */
package com.telvitix.weasyconfig.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.SubMenuSettingConfig;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.SubMenuSetting;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A fragment that shows a list of items as a modal bottom sheet.
 */
public class CommonBottomDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_SUBMENU = "subMenu";
    private ItemSelectedListener mListener;
    private AppSubMenu subMenu;
    /**
     * Removes "_port_<digit>" or "_export_<digit>" from label names so numbered variants share one
     * string; e.g. "out_port_2_1" becomes "out_1". Only a single digit after the word is matched.
     */
    private String regexPort = "(\\_port\\_\\d)|(\\_export\\_\\d)";


    /**
     * The item travels in the arguments as a Serializable so the sheet can rebuild it when the
     * fragment is recreated.
     */
    public static CommonBottomDialogFragment newInstance(AppSubMenu subMenu) {
        final CommonBottomDialogFragment fragment = new CommonBottomDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SUBMENU, subMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_common_bottom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The item's value must parse as an int: Integer.parseInt throws for null, empty or
        // non-numeric text.
        subMenu = ((AppSubMenu) getArguments().getSerializable(ARG_SUBMENU));
        List<SubMenuSetting> settings = SubMenuSettingConfig.get(subMenu.getId());
        recyclerView.setAdapter(new ItemAdapter(settings.stream().map(s -> {
            // Marks the config's own SubMenuSetting objects; e.g. a value of "2" selects the
            // option with key 2 and unselects all others.
            s.setSelected(s.getKey() == Integer.parseInt(subMenu.getValue()));
            return s;
        })
            .collect(Collectors.toList())));

        AppCompatTextView title = view.findViewById(R.id.title);
        // The title is the "<id>_setting" format string filled with the parent's label, so both
        // resources must exist or getString throws.
        int parentResId = getResources().getIdentifier(subMenu.getParentId(), "string", getActivity().getPackageName());
        int titleFormatResId = getResources().getIdentifier(subMenu.getId().concat("_setting"), "string", getActivity().getPackageName());
        title.setText(String.format(getResources().getString(titleFormatResId), getResources().getString(parentResId)));

    }

    @Override
    public void onDetach() {
        // Clearing the listener keeps a detached sheet from calling back into its host.
        mListener = null;
        super.onDetach();
    }

    public void setOnItemClickListener(@Nullable ItemSelectedListener listener) {
        mListener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView text;
        final AppCompatCheckBox checkbox;
        SubMenuSetting item;

        ViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater
                .inflate(R.layout.fragment_item_common_bottom_item,
                    container, false));
            text = itemView.findViewById(R.id.text);
            checkbox = itemView.findViewById(R.id.checkbox);

        }
    }

    /**
     * Binds the option list given at creation; the list is kept, not copied, and rows read their
     * keys from it.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<SubMenuSetting> mList;

        ItemAdapter(List<SubMenuSetting> items) {
            mList = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.item = mList.get(position);
            // Label name is "<id>_<key>", with "_long" added when the option has a long name; e.g.
            // id "mode", key 3, long gives "mode_3_long".
            String id = holder.item.getId().concat("_").concat(holder.item.getKey() + "");
            if (holder.item.isHasLongName()) {
                id = id.concat("_long");
            }

            String idTmp = id.replaceAll(regexPort, "");
            LogUtil.d("menuId => " + id);
            LogUtil.d("menuId => " + idTmp);
            // A resulting id of 0 means no such string, and the row falls back to the empty-name
            // text.
            int resId = getResources().getIdentifier( idTmp, "string", getActivity().getPackageName());

            holder.text
                .setText(resId == 0 ? getString(R.string.empty_bottomsheet_dialog_name) : getString(resId));
            if (holder.item.isForbidden()) {
                //如果被禁用，文字置灰
                holder.text.setTextColor(Color.parseColor("#888888"));
                // INVISIBLE rather than GONE keeps the text aligned with the other rows.
                holder.checkbox.setVisibility(View.INVISIBLE);
            } else {
                holder.text.setTextColor(Color.parseColor("#010101"));
                holder.checkbox.setVisibility(View.VISIBLE);
                // A recycled checkbox may keep a listener from an earlier bind; it is dropped
                // before setChecked, so rebinding never fires it.
                holder.checkbox.setOnCheckedChangeListener(null);
                // The current choice is checked and cannot be clicked, so it cannot be unchecked
                // from here.
                if(holder.item.isSelected()) {
                    holder.checkbox.setChecked(true);
                    holder.checkbox.setClickable(false);
                } else {
                    holder.checkbox.setChecked(false);
                    holder.checkbox.setClickable(true);
                    // The listener is set only on unselected rows.
                    holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // With no listener set, a tap only ticks the box: the value is not
                            // changed and the sheet stays open.
                            if (null != mListener) {
                                // The stored value is the setting key, which the sheet also
                                // preselects by and the pages display as <id>_<value>.
                                subMenu.setValue(String.valueOf(mList.get(position).getKey()));
                                mListener.onItemClicked(subMenu);
                                // The list is refreshed and the sheet closed right after the host
                                // gets the updated item.
                                notifyDataSetChanged();
                                dismiss();
                            }
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Receives the same AppSubMenu the sheet was built with, after its value has been set to the
     * chosen key.
     */
    public interface ItemSelectedListener {
        void onItemClicked(AppSubMenu subMenu);
    }
}

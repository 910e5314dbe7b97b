/*
 * Shows stored backup records in a RecyclerView list, one row per EquipmentEntity. setBackupList
 * replaces the list as a whole. Each bind picks a device icon by matching the name against the two
 * device patterns and removes those patterns from the shown name. It then turns the numeric backup
 * status into a label from the backupStatus string array plus a checked or unchecked icon.
 */
package com.telvitix.weasyconfig.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;

import java.util.ArrayList;
import java.util.List;

public class BackUpListAdapter extends RecyclerView.Adapter<BackUpListAdapter.ViewHolder> {

    /**
     * Held as passed in rather than copied; it starts empty, so getItemCount is 0 before the first
     * setBackupList.
     */
    private List<EquipmentEntity> mList;
    private Context mContext;
    /**
     * Labels indexed by backup status. BackUpViewModel writes 0 for a backup in progress and 1 for
     * a finished one, so the array needs at least two entries.
     */
    private String[] statusDisplayNames;

    public BackUpListAdapter(Context context) {
        this.mList = new ArrayList<>();
        this.mContext = context;
        // The array is looked up by its name at run time; a missing array gives id 0 here.
        int idB = mContext.getResources().getIdentifier("backupStatus", "array", mContext.getPackageName());
        statusDisplayNames = mContext.getResources().getStringArray(idB);
    }

    /**
     * Replaces the list and redraws every row, with no per-item change notices.
     */
    void setBackupList(List<EquipmentEntity> deviceList) {
        mList = deviceList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BackUpListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_backup, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BackUpListAdapter.ViewHolder viewHolder, int i) {
        viewHolder.mItem = mList.get(i);
        String deviceName = viewHolder.mItem.getDeviceName();
        if (Constants.WIPRO_Pattern.matcher(deviceName).matches()) {
            viewHolder.mDeviceImg.setImageResource(R.drawable.ic_wipro);
        } else if (Constants.COPRO_Pattern.matcher(deviceName).matches()) {
            viewHolder.mDeviceImg.setImageResource(R.drawable.ic_copro);
        } else {
            viewHolder.mDeviceImg.setImageResource(R.drawable.ic_device);
        }
        // Both device patterns are stripped so only the rest of the device name is shown.
        viewHolder.mDeviceName.setText(deviceName.replaceAll(Constants.WIPRO_Regex, "").replaceAll(Constants.COPRO_Regex, ""));
        viewHolder.mDeviceAddress.setText(viewHolder.mItem.getMacAddress());
        viewHolder.mBackupTime.setText(viewHolder.mItem.getBackupTime());
        int status = viewHolder.mItem.getBackupStatus();
        viewHolder.mBackupStatus.setText(statusDisplayNames[status]);
        // Status 0 gets the unchecked icon; any other value is treated as finished and gets the
        // checked one.
        if (status == 0) {
            viewHolder.mBackupStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.ic_unchecked_color), null);
        } else {
            viewHolder.mBackupStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.ic_checked_color), null);
        }

        viewHolder.mView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches a row's views once per inflated row, so binding needs no view lookups; mItem is the
     * entity bound last.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final AppCompatImageView mDeviceImg;
        final TextView mDeviceName;
        final TextView mDeviceAddress;
        final TextView mBackupTime;
        final TextView mBackupStatus;
        EquipmentEntity mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            mDeviceImg = view.findViewById(R.id.device_img);
            mDeviceName = view.findViewById(R.id.device_name);
            mDeviceAddress = view.findViewById(R.id.device_address);
            mBackupTime = view.findViewById(R.id.backup_time);
            mBackupStatus = view.findViewById(R.id.backup_status);
        }
    }
}

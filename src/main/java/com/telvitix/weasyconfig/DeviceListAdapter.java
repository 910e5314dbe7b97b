/*
 * Backs a RecyclerView list of Bluetooth devices, one row per address, and tracks by list index
 * which row is connecting and which is connected. addDevice appends rows and skips repeated
 * addresses. A row click marks that index as connecting and reports the device to the
 * OnItemClickListener; the owner then calls updateDevicePaired to promote it or clear the
 * connection. Changes are pushed with an "update" payload, so the three-argument bind redraws only
 * the status views.
 */
package com.telvitix.weasyconfig;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {

    private Context mContext;
    private List<BluetoothDevice> mList = new ArrayList<>();
    /**
     * Index of the row shown as connecting, or -1 for none.
     */
    private int actionDevicePosition= -1;
    /**
     * Index of the connected row, or -1. Plain indexes stay valid because the list only grows,
     * apart from cleanData.
     */
    private int pairedDevicePosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public DeviceListAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        setOnItemClickListener(onItemClickListener);
    }

    /**
     * Clean Data
     */
    void cleanData() {
        // The connected device survives a clear: it is put back alone, so its position becomes 0.
        // A device still connecting loses its row, so its position is dropped too.
        actionDevicePosition = -1;
        if (pairedDevicePosition == -1) {
            mList.clear();
            notifyDataSetChanged();
        } else {
            // The device is read before clearing. Position 0 is set before addDevice, so the
            // marker already points at the slot the device will take.
            BluetoothDevice device = mList.get(pairedDevicePosition);
            mList.clear();
            pairedDevicePosition = 0;
            notifyDataSetChanged();
            addDevice(device);
        }
    }

    /**
     * If has paired device
     */
    boolean ifHasPairedDevice() {
        return pairedDevicePosition != -1;
    }

    /**
     * add device
     * add device to device list
     * @param device device
     */
    void addDevice(BluetoothDevice device) {
        // A later scan result with an already listed address is dropped. The check is a linear
        // pass over the list.
        Optional<BluetoothDevice> checkedDevice = mList.stream().filter(item -> item.getAddress().equals(device.getAddress())).findAny();
        if(!checkedDevice.isPresent()) {
            mList.add(device);
            notifyItemInserted(mList.size() - 1);
        }
    }

    /**
     * action connecting device
     * actioned device will be show connecting icon
     * @param position actioned position
     */
    void actionConnectingDevice(int position) {
        // The old connecting row is redrawn with its normal icon before the marker moves, and then
        // the new row is redrawn. Example: moving from 2 to 5 refreshes rows 2 and 5.
        if(actionDevicePosition != position) {
            notifyItemChanged(actionDevicePosition, "update");
            actionDevicePosition = position;
            if(actionDevicePosition!=-1) {
                notifyItemChanged(actionDevicePosition,"update");
            }
        }
    }

    /**
     * Update Device Paired
     * @param unPairthisDevice unPairthisDevice
     */
    void updateDevicePaired(boolean unPairthisDevice) {
        // true clears the connected marker and redraws that row. false promotes the connecting
        // row: connecting index 3 becomes connected index 3. Both branches reset
        // actionDevicePosition to -1.
        if (unPairthisDevice) {
            int temp = pairedDevicePosition;
            pairedDevicePosition = -1;
            actionDevicePosition = -1;
            notifyItemChanged(temp,"update");
        } else {
            pairedDevicePosition = actionDevicePosition;
            actionDevicePosition = -1;
            notifyItemChanged(pairedDevicePosition,"update");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A full bind always hides the connecting label, so only a payload bind ever shows the
        // connecting state.
        holder.mItem = mList.get(position);

        // The prefixes are stripped for display only, and the icon test uses the raw name:
        // "GMC-Box" shows as "Box" with the COPRO icon.
        String removeGMTRegexName = holder.mItem.getName().replaceAll(Constants.WIPRO_Regex, "");
        String removeGMCRegexName = removeGMTRegexName.replaceAll(Constants.COPRO_Regex, "");
        holder.mDeviceName.setText(removeGMCRegexName);
        holder.mDeviceAddress.setText(holder.mItem.getAddress());
        if (Constants.WIPRO_Pattern.matcher(holder.mItem.getName()).matches()) {
            holder.mDeviceImg.setImageResource(R.drawable.ic_wipro);
        } else if (Constants.COPRO_Pattern.matcher(holder.mItem.getName()).matches()) {
            holder.mDeviceImg.setImageResource(R.drawable.ic_copro);
        } else {
            holder.mDeviceImg.setImageResource(R.drawable.ic_device);
        }

        // Status icon order: the connected row first, then any device the system reports as
        // bonded, then the default check icon. The payload bind repeats this order.
        if (pairedDevicePosition != -1 && position == pairedDevicePosition) {
            holder.mConnectImg.setImageResource(R.drawable.ic_device_paired);
        } else if (BluetoothDevice.BOND_BONDED == holder.mItem.getBondState()) {
            holder.mConnectImg.setImageResource(R.drawable.ic_to_connect);
        } else {
            holder.mConnectImg.setImageResource(R.drawable.ic_device_check);
        }

        holder.mConnectingTV.setVisibility(View.GONE);

        // The listener keeps the position from this bind. Clicking any row but the connected one
        // drops the old connection marker and marks this row as connecting. In either case the
        // listener is told.
        holder.mView.setOnClickListener(view -> {
            if (pairedDevicePosition != position) {
                if (pairedDevicePosition != -1) {
                    updateDevicePaired(true);
                }
                actionConnectingDevice(position);
            }

            if(mOnItemClickListener!=null) {
                mOnItemClickListener.onConnectDevice(holder.mItem, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {

        // An empty payload list means a full rebind. An "update" payload touches only the status
        // icon and the label.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // A row that is not connecting gets its label hidden and its static icon restored,
            // which replaces any running GIF.
            if (position != actionDevicePosition) {
                if (holder.mConnectingTV.getVisibility() == View.VISIBLE) {
                    holder.mConnectingTV.setVisibility(View.GONE);
                }
                if (holder.mConnectImg.getVisibility()==View.GONE) {
                    holder.mConnectImg.setVisibility(View.VISIBLE);
                }
                if (pairedDevicePosition != -1 && position == pairedDevicePosition) {
                    holder.mConnectImg.setImageResource(R.drawable.ic_device_paired);
                } else if (BluetoothDevice.BOND_BONDED == holder.mItem.getBondState()) {
                    holder.mConnectImg.setImageResource(R.drawable.ic_to_connect);
                } else {
                    holder.mConnectImg.setImageResource(R.drawable.ic_device_check);
                }
            } else {
                // The connecting row loads the animated GIF into its status icon through Glide and
                // then shows its label.
                if (holder.mConnectImg.getVisibility()==View.VISIBLE) {
                    Glide.with(mContext).asGif().centerInside().load(R.drawable.animation_200_knh5rcsj).into(holder.mConnectImg);
                }
                if (holder.mConnectingTV.getVisibility() == View.GONE) {
                    holder.mConnectingTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onConnectDevice(BluetoothDevice device, int position);
    }

    /**
     * Holds the row's views so that binds do not look them up again. mItem is reassigned on each
     * full bind and is read by the payload bind and the click listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatImageView mDeviceImg;
        final TextView mDeviceName;
        final TextView mDeviceAddress;
        final AppCompatImageView mConnectImg;
        final TextView mConnectingTV;
        BluetoothDevice mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mDeviceImg = view.findViewById(R.id.device_img);
            mDeviceName = view.findViewById(R.id.device_name);
            mDeviceAddress = view.findViewById(R.id.device_address);
            mConnectImg = view.findViewById(R.id.img_connect);
            mConnectingTV = view.findViewById(R.id.tv_connect);
        }
    }
}

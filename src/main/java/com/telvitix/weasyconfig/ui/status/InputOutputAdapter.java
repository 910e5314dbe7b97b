/*
 * Lists the port rows of a status screen and marks each row on or off from a status reply. Rows
 * come from setMenuList or addMenuList: the first five positions are input ports and the next nine
 * are output ports, matching the two mask lists. updateStatus pulls the input and output status
 * out of the reply and tests each port against its mask. It sends a statusOn or statusOff payload
 * only on the first reply or when a port changed. The partial bind swaps just the icon, while the
 * full bind redraws the row from the saved status.
 */
package com.telvitix.weasyconfig.ui.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandReceive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link AppSubMenu}.
 */
public class InputOutputAdapter extends RecyclerView.Adapter<InputOutputAdapter.ViewHolder> {

    /**
     * Stays null until setMenuList or addMenuList runs, so one of them must come before
     * getItemCount or updateMenuData.
     */
    private List<AppSubMenu> mList;
    private Context mContext;

    /**
     * Last status strings seen by updateStatus. Null or empty means no reply yet, which makes the
     * next update notify every port.
     */
    private String inputStatus, outputStatus;

    /**
     * One single-bit mask per port: the five inputs use values 1 to 16, the nine outputs 1 to 256,
     * and a mask's list index is the port's row offset.
     */
    private List<Integer> maskIn = Arrays.asList(1, 2, 4, 8, 16);
    private List<Integer> maskOut = Arrays.asList(1, 2, 4, 8, 16, 32, 64, 128, 256);

    public InputOutputAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the contents; no change is notified here.
     */
    public void setMenuList(List<AppSubMenu> menuItems) {
        if(mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
        mList.addAll(menuItems);
    }

    public void addMenuList(List<AppSubMenu> menuItems) {
        if(mList == null) {
            mList = new ArrayList<>();
        }

        mList.addAll(menuItems);
    }

    /**
     * Copies the new value onto every row with the same ID and sends the "update" payload, which
     * the partial bind handles as a full rebind.
     */
    public void updateMenuData(AppSubMenu menuItem) {
        mList.stream().filter(p -> p.getId().equals(menuItem.getId())).forEach(p -> {
            p.setValue(menuItem.getValue());
            notifyItemChanged(mList.indexOf(p), "update");
        });
    }

    public void updateStatus(String value) {
        // The reply is split on runs of whitespace. Tokens 5 and 6 joined form the input status
        // and tokens 7 and 8 the output status, so tokens 00 and 1F give "001F". A reply with
        // fewer than nine tokens throws ArrayIndexOutOfBoundsException.
        var tokens = value.split("\\s+");
        var inputStatusNew = tokens[5] + tokens[6];
        var outputStatusNew = tokens[7] + tokens[8];

        for (int i = 0; i < maskIn.size(); i++) {
            var iMask = maskIn.get(i);
            var res = CommandReceive.readBitAndOperationResult(inputStatusNew, iMask);

            // On the first reply every input port is notified; after that a port is notified only
            // when its masked result differs from the previous reply.
            if(inputStatus == null || inputStatus.isEmpty()) {
                if(res) {
                    notifyItemChanged(i, "statusOn");
                } else {
                    notifyItemChanged(i, "statusOff");
                }
            } else {
                if(CommandReceive.readBitAndOperationResult(inputStatus, iMask) != res) {
                    if(res) {
                        notifyItemChanged(i, "statusOn");
                    } else {
                        notifyItemChanged(i, "statusOff");
                    }
                }
            }
        }

        // Saved only after the loop, so the comparison above always uses the earlier reply.
        inputStatus = inputStatusNew;

        // Output ports follow the five input ports in the list
        for (int i = 0; i < maskOut.size(); i++) {
            var iMask = maskOut.get(i);
            var res = CommandReceive.readBitAndOperationResult(outputStatusNew, iMask);

            if(outputStatus == null || outputStatus.isEmpty()) {
                if(res) {
                    notifyItemChanged(i + 5, "statusOn");
                } else {
                    notifyItemChanged(i + 5, "statusOff");
                }
            } else {
                if(CommandReceive.readBitAndOperationResult(outputStatus, iMask) != res) {
                    if(res) {
                        notifyItemChanged(i + 5, "statusOn");
                    } else {
                        notifyItemChanged(i + 5, "statusOff");
                    }
                }
            }
        }

        outputStatus = outputStatusNew;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_output, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mMenuItem = mList.get(position);
        var id = holder.mMenuItem.getId();
        // The row ID without "_func" names a string resource that labels the port. getIdentifier
        // returns 0 when there is no such name, and getString then throws
        // Resources.NotFoundException.
        id = id.replace("_func", "");

        var resId = mContext.getResources().getIdentifier(id, "string", mContext.getPackageName());
        holder.port.setText(mContext.getString(resId));
        // Disabled rows get grey text, a cancel icon and the not-installed label, and they never
        // show an on/off mark.
        if(holder.mMenuItem.isDisabled()) {
            holder.port.setTextColor(mContext.getColor(R.color.Gray));
            holder.func.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_baseline_cancel_24), null, null, null);
            holder.portFunc.setText(mContext.getString(R.string.not_installed));
        } else {
            holder.port.setTextColor(mContext.getColor(R.color.fontBlack));
            holder.portFunc.setText(holder.mMenuItem.getDisplayValue());
            // The mark shows the last status read, so a row laid out after an update is drawn
            // the same as one that received it.
            var status = position < 5 ? inputStatus : outputStatus;
            var mask = position < 5 ? maskIn.get(position) : maskOut.get(position - 5);
            var on = status != null && !status.isEmpty() && CommandReceive.readBitAndOperationResult(status, mask);
            holder.func.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(on ? R.drawable.ic_checked_color : R.drawable.ic_unchecked_color), null, null, null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if (payloads.size() > 1) {
            // Updates merged before one layout pass are applied one by one, in the order sent.
            payloads.forEach(payload -> onBindViewHolder(holder, position, Collections.singletonList(payload)));
        } else {
            // A single statusOn or statusOff payload only swaps the icon, and it returns early for
            // disabled rows so their cancel icon stays.
            if(payloads.contains("statusOn")) {
                if(holder.mMenuItem.isDisabled()) return;

                holder.func.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_checked_color), null, null, null);
            } else if(payloads.contains("statusOff")) {
                if(holder.mMenuItem.isDisabled()) return;

                holder.func.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getDrawable(R.drawable.ic_unchecked_color), null, null, null);
            } else {
                // The bound item is refreshed by the full bind because updateMenuData changes
                // values in place.
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatTextView port, func, portFunc;

        AppSubMenu mMenuItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            port = view.findViewById(R.id.item_port);
            func = view.findViewById(R.id.item_func);
            portFunc = view.findViewById(R.id.port_func);
        }
    }
}

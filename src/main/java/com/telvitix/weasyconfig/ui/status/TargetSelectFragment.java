/*
 * Lets the user pick what a monitor shows: one of two voltage options, one of four weight options
 * and, for each of six lines, one IO item. The voltage and weight choices are stored together as
 * one integer preference, with voltage as the tens digit and weight as the units digit. The six
 * line choices are stored as one dash-joined string of positions into Constants.IO_Monitor_Array.
 * onCreateView decodes the integer, reads IO-board availability, checks the radio buttons and
 * fills the line labels before attaching the radio group listeners. Tapping a line opens a dialog
 * whose adapter writes the new choice into ioMonitor, saves it and reloads the labels.
 */
package com.telvitix.weasyconfig.ui.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TargetSelectFragment extends BaseFragment {


    private RadioGroup valueGroup, weightGroup;
    private RadioButton voltageBtn, zeroVoltageBtn, grossBtn, netBtn, tareBtn, flowBtn;

    /**
     * One title view and one value view for each of the six lines; initValueList reads ioMonitor
     * at the same positions, so the saved string must hold at least six parts.
     */
    private final AppCompatTextView[] titles = new AppCompatTextView[6];
    private final AppCompatTextView[] values = new AppCompatTextView[6];

    private int voltageMonitor;     // 0:Voltage  1:Zero_Voltage
    private int weightMonitor;      // 0:Gross Weight  1:Net Weight  2:Tare Weight  3:Flow Rate

    /**
     * Split from the saved preference; each part is a position in Constants.IO_Monitor_Array, and
     * the adapter overwrites one part and then joins them again.
     */
    private String[] ioMonitor;
    /**
     * Kept so that showDialog can cancel a dialog that is still open and the adapter can dismiss
     * it after a choice.
     */
    private AlertDialog ioSelectDialog;
    private IOItemAdapter adapter;

    /**
     * Read once in onCreateView; when false, some options in the dialog are disabled.
     */
    private boolean hasIOBoard = false;

    public static TargetSelectFragment newInstance() {
        return new TargetSelectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_montior_target, container, false);
        Integer data = PreferenceUtil.getData(Constants.SP.SP, Constants.SP.ValueMonitor, Integer.class, 0);
        // The saved integer packs both choices as voltageMonitor*10+weightMonitor: a stored 13
        // gives voltage 1 (zero voltage) and weight 3 (flow rate), and the default 0 gives voltage
        // and gross weight.
        voltageMonitor = data/10%10;
        weightMonitor = data%10;

        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);

        // initView checks the saved buttons before initObserver adds the group listeners, so
        // restoring the state does not write the preference back.
        initView(view);
        initValueList();
        initObserver();
        return view;
    }

    private void initView(View view){
        valueGroup = view.findViewById(R.id.value_curve_group);
        weightGroup = view.findViewById(R.id.weight_curve_group);

        voltageBtn = view.findViewById(R.id.voltage);
        zeroVoltageBtn = view.findViewById(R.id.zero_voltage);
        grossBtn = view.findViewById(R.id.gross_weight);
        netBtn = view.findViewById(R.id.net_weight);
        tareBtn = view.findViewById(R.id.tare);
        flowBtn = view.findViewById(R.id.flow);

        titles[0] = view.findViewById(R.id.line_title_1);
        titles[1] = view.findViewById(R.id.line_title_2);
        titles[2] = view.findViewById(R.id.line_title_3);
        titles[3] = view.findViewById(R.id.line_title_4);
        titles[4] = view.findViewById(R.id.line_title_5);
        titles[5] = view.findViewById(R.id.line_title_6);

        values[0] = view.findViewById(R.id.line_value_1);
        values[1] = view.findViewById(R.id.line_value_2);
        values[2] = view.findViewById(R.id.line_value_3);
        values[3] = view.findViewById(R.id.line_value_4);
        values[4] = view.findViewById(R.id.line_value_5);
        values[5] = view.findViewById(R.id.line_value_6);

        for (int i = 0; i < titles.length; i++) {
            String line = String.format(getString(R.string.io_line), (i+1));
            titles[i].setText(line);
        }
        // Any value other than 1 falls back to the voltage button.
        if (voltageMonitor != 1){
            voltageBtn.setChecked(true);
        } else {
            zeroVoltageBtn.setChecked(true);
        }
        switch (weightMonitor){
            // The default branch also covers 0 and any digit out of range, all of which select
            // gross weight.
            default:
                grossBtn.setChecked(true);
                break;
            case 1:
                netBtn.setChecked(true);
                break;
            case 2:
                tareBtn.setChecked(true);
                break;
            case 3:
                flowBtn.setChecked(true);
                break;
        }
    }

    private void initValueList(){

        // The default selects positions 0, 1, 2, 5, 6 and 7 for lines one to six.
        String ioMonitorStr = PreferenceUtil.getData(Constants.SP.SP, Constants.SP.IOMonitor, String.class, "0-1-2-5-6-7");
        ioMonitor = ioMonitorStr.split("-");
        for (int i = 0; i < values.length; i++) {

            // The array entry is used as a string resource name and looked up at run time; a name
            // with no matching resource gives id 0, and getString then throws.
            String value = Constants.IO_Monitor_Array[Integer.parseInt(ioMonitor[i])];
            int id = getResources().getIdentifier(value, "string", mActivity.getPackageName());
            values[i].setText(getString(id));

            String title = String.format(getString(R.string.io_line), i+1);
            // A copy of the loop index is needed because the anonymous listener may capture only
            // effectively final locals; the current selection is read from ioMonitor at click
            // time, so it reflects later saves.
            int finalI = i;
            values[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(finalI, Integer.parseInt(ioMonitor[finalI]), title);
                }
            });

        }
    }

    private void initObserver(){
        valueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known buttons change the value; any other id keeps the previous
                // choice, which is then saved again.
                if (i == voltageBtn.getId()){
                    voltageMonitor = 0;
                } else if (i == zeroVoltageBtn.getId()){
                    voltageMonitor = 1;
                }
                // Both digits are saved together, so the current weight choice is kept unchanged.
                PreferenceUtil.putData(Constants.SP.SP, Constants.SP.ValueMonitor, voltageMonitor*10+weightMonitor);

            }
        });
        weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == grossBtn.getId()){
                    weightMonitor = 0;
                } else if (i == netBtn.getId()){
                    weightMonitor = 1;
                } else if (i == tareBtn.getId()){
                    weightMonitor = 2;
                } else if (i == flowBtn.getId()){
                    weightMonitor = 3;
                }
                // Uses the same packing as the voltage group and keeps the current voltage digit.
                PreferenceUtil.putData(Constants.SP.SP, Constants.SP.ValueMonitor, voltageMonitor*10+weightMonitor);

            }
        });
        // This screen only logs incoming data and updates no view from it.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));

            }
        };
    }

    private void showDialog(int index, int selected, String text){
        // Closes a dialog left over from an earlier tap, so only one is open at a time.
        if (ioSelectDialog != null){
            ioSelectDialog.cancel();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(text);
        dialog.setCancelable(true);

        View v = View.inflate(mActivity, R.layout.dialog_io_monitor_select, null);
        dialog.setView(v);

        //获取控件id
        RecyclerView view = v.findViewById(R.id.input_rv);
        // Options are laid out in two columns.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        view.setItemAnimator(new DefaultItemAnimator());
        view.setLayoutManager(manager);
        view.setNestedScrollingEnabled(false);
        //创建适配器将数据传递给适配器
        adapter = new IOItemAdapter();
        adapter.updateData(Constants.IO_Monitor_Array, index, selected);
        //设置适配器
        view.setAdapter(adapter);

        ioSelectDialog = dialog.create();
        ioSelectDialog.show();
    }

    private class IOItemAdapter extends RecyclerView.Adapter<IOItemAdapter.ViewHolder> {

        private List<String> mList = new ArrayList<>();
        private int lineIndex, valueSelected;

        /**
         * lineIndex holds the line index and valueSelected holds the checked option position.
         */
        public void updateData(String[] array, int index, int selectedItem){
            mList.clear();
            this.lineIndex = index;
            this.valueSelected = selectedItem;
            for (int i = 0; i < array.length; i++) {
                mList.add(array[i]);
                notifyItemChanged(i);
            }
        }

        /**
         * Refreshes the row that was checked, switches to the new line and selection, refreshes
         * the new row and then rebinds every row.
         */
        public void updateIndexAndSelectedItem(int index, int selectedItem){
            notifyItemChanged(this.valueSelected);
            this.lineIndex = index;
            this.valueSelected = selectedItem;
            notifyItemChanged(this.valueSelected);
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_io_monitor_select, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            String valueI = mList.get(position);
            // Option text is resolved from the resource name, as in initValueList.
            int id = getResources().getIdentifier(valueI, "string", mActivity.getPackageName());
            holder.radioButton.setText(getString(id));

            // The checked state is set on every bind because recycled holders keep the state of
            // earlier rows. The listener of the row this holder showed before is dropped first,
            // so setting the state saves nothing.
            holder.radioButton.setOnCheckedChangeListener(null);
            if (position == valueSelected) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            holder.radioButton.setEnabled(true);
            holder.radioButton.setClickable(true);
            // Without an IO board, options 3, 4 and 10 to 13 are disabled and not clickable;
            // because the checked state is set before this, a stored choice can still show as
            // checked on one of them.
            if (!hasIOBoard) {
                List<Integer> positions = Arrays.asList(3,4,10,11,12,13);
                if (positions.contains(position)) {
                    holder.radioButton.setEnabled(false);
                    holder.radioButton.setClickable(false);
                }
            }

            // This listener is attached after setChecked above, so binding does not trigger a
            // save.
            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Bind detaches this listener while setting states, so it fires on user taps. It
                // refreshes the row that was checked, records the tapped position for the edited
                // line, joins all parts with "-", saves them, reloads the labels and closes the
                // dialog.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    LogUtil.d("当前第" + lineIndex + "行，isChecked = > " + isChecked + " position=>" + position);
                    notifyItemChanged(valueSelected);
                    // With "0-1-2-5-6-7", tapping position 9 while editing index 2 stores
                    // "0-1-9-5-6-7".
                    ioMonitor[lineIndex] = String.valueOf(position);

                    StringBuilder stringBuilder = new StringBuilder(ioMonitor.length);
                    for (int i = 0; i < (ioMonitor.length-1); i++) {
                        stringBuilder.append(ioMonitor[i].concat("-"));
                    }
                    // The last part is appended without a dash; the join takes index 5 as the last
                    // part, so it relies on exactly six parts.
                    stringBuilder.append(ioMonitor[5]);
                    LogUtil.d("stringBuilder =>" + stringBuilder.toString());

                    PreferenceUtil.putData(Constants.SP.SP, Constants.SP.IOMonitor, stringBuilder.toString());
                    // Reloading rebuilds ioMonitor from the saved string and attaches the line
                    // click listeners again, so the labels show the new choice.
                    initValueList();
                    ioSelectDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Holds each row's radio button, found once for each inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            final View mView;
            final RadioButton radioButton;

            ViewHolder(View view){
                super(view);
                mView = view;
                radioButton = view.findViewById(R.id.radio);
            }
        }

    }
}

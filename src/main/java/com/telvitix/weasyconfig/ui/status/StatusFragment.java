/*
 * Shows live weighing readings and the functions of the input and output ports on one screen.
 * onCreateView inflates the layout and binds the views, then builds one adapter from the input
 * rows and the output rows. It next marks the export rows by IO-board availability and starts a
 * timer for the in/out status key, and last installs the click handler and the data observer. The
 * observer receives maps keyed by command or port id and sends each entry present to its update
 * method. That method writes into the text views or into the menu objects and asks the adapter to
 * refresh them.
 */
package com.telvitix.weasyconfig.ui.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class StatusFragment extends BaseFragment {

    /**
     * Holds only the submenu entries whose id ends with "_func", filled in initView; initOptBoard
     * and both port update methods walk these lists.
     */
    private List<AppSubMenu> mOutputList, mInputList;
    private InputOutputAdapter mAdapter;

    private AppCompatTextView grossWeight, netWeight, flow, stable_signal, zero_point, gross_weight_mode,
                    grossWeight_unit, netWeight_unit, flow_unit, voltage, more;
    private RecyclerView mRecyclerView;

    /**
     * Read from App on each initOptBoard call; false disables the export rows.
     */
    private boolean hasIOBoard = false;

    public static StatusFragment newInstance() {
        return new StatusFragment();
    }

    /**
     * The calls run in a fixed order: initOptBoard walks the lists and the adapter that initView
     * creates, and initObserver needs the more view found there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        initView(view);
        initOptBoard();
        initObserver();
        return view;
    }

    private void initView(View view){
        grossWeight = view.findViewById(R.id.weight_value);
        grossWeight_unit = view.findViewById(R.id.weight_unit);

        netWeight = view.findViewById(R.id.net_weight_value);
        netWeight_unit = view.findViewById(R.id.net_weight_unit);

        flow = view.findViewById(R.id.flow_value);
        flow_unit = view.findViewById(R.id.flow_unit);

        stable_signal = view.findViewById(R.id.stable_signal);
        zero_point = view.findViewById(R.id.zero_point);
        gross_weight_mode = view.findViewById(R.id.gross_weight_mode);

        voltage = view.findViewById(R.id.voltage);

        // Units are read only here, so they change on screen only when the view is created again;
        // the flow label is the weight unit followed directly by the flow unit, with no separator.
        grossWeight_unit.setText(App.getCurWeightUnit());
        netWeight_unit.setText(App.getCurWeightUnit());
        flow_unit.setText(String.format("%s%s", App.getCurWeightUnit(), App.getCurFlowUnit()));

        Integer pageSeqNo = 3;
        // For both the input and the output port submenus, only entries whose id ends with "_func"
        // are kept.
        mInputList = AppMenuConfig.getSubSubMenu(pageSeqNo,AppMenuConfig.Input_Port).getSubMenus().stream().filter(menu -> menu.getId().endsWith("_func")).collect(Collectors.toList());
        mOutputList = AppMenuConfig.getSubSubMenu(pageSeqNo,AppMenuConfig.Output_Port).getSubMenus().stream().filter(menu -> menu.getId().endsWith("_func")).collect(Collectors.toList());
        mRecyclerView = view.findViewById(R.id.input_output_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setNestedScrollingEnabled(false);

        mAdapter = new InputOutputAdapter(getContext());
        // The input list is set first and the output list is added to it, so one adapter serves
        // both kinds of port.
        mAdapter.setMenuList(mInputList);
        mAdapter.addMenuList(mOutputList);
        mRecyclerView.setAdapter(mAdapter);
        more = view.findViewById(R.id.more);

    }

    /**
     * 设置选配板功能 数据
     */
    private void initOptBoard(){
        // Without an IO board, the export ports are shown disabled rather than removed, so the row
        // positions stay the same; with one, they are enabled again for the controller now connected.
        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);
        // Input export ports are picked by two exact ids, and a matching entry is disabled exactly
        // when no IO board is reported.
        mInputList.forEach(menu -> {
            if (menu.getId().equals(AppMenuConfig.Input_ExPort_1_Func) || menu.getId().equals(AppMenuConfig.Input_ExPort_2_Func)) {
                menu.setDisabled(!hasIOBoard);
                mAdapter.updateMenuData(menu);
            }
        });
        mOutputList.forEach(menu -> {
            // The id must contain "_export_", one digit and an underscore: "a_export_2_func"
            // matches, while "a_export_12_func" does not, because \d takes a single digit that
            // must be followed by "_".
            if (menu.getId().matches(".*\\_export\\_\\d\\_.*")) {
                menu.setDisabled(!hasIOBoard);
                mAdapter.updateMenuData(menu);
            }
        });
        // Runs once per view creation; entries that arrive under the same key are later handled by
        // mAdapter.updateStatus in the observer.
        startTimer();
    }

    private void initObserver(){
        // Opens the status monitor menu level through the activity, using a newly built submenu
        // entry.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSubMenu appSubMenu = new AppSubMenu("", AppMenuConfig.Status_Monitor,
                        "", Constants.DataType_Text, "status", Constants.Third_Level_Menu);
                mActivity.showNavMenuFragment(appSubMenu);
            }
        });
        // Each key is checked on its own and absent keys are skipped, so one map can update any
        // mix of weight, indicator, port and status data, handled in this order.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String weight_indication_and_error = stringStringHashMap.get(CommandConfig.Read_Weight_Indication_And_Error);
                if (weight_indication_and_error != null) {
                    updateIndicationAndErrorData(weight_indication_and_error);
                }
                String realTime_data = stringStringHashMap.get(CommandConfig.Read_RealTime_Data);
                if (realTime_data != null) {
                    updateRealTimeData(realTime_data);
                }
                String change_input_port_data = stringStringHashMap.get(AppMenuConfig.Input_Port);
                if (change_input_port_data != null) {
                    updateInputPortData(change_input_port_data);
                }
                String change_output_port_data = stringStringHashMap.get(AppMenuConfig.Output_Port);
                if (change_output_port_data != null) {
                    updateOutputPortData(change_output_port_data);
                }
                String InOut_Status_Data = stringStringHashMap.get(CommandConfig.Read_InOut_Status_Data);
                if (InOut_Status_Data != null) {
                    mAdapter.updateStatus(InOut_Status_Data);
                }
            }
        };
    }

    private void updateRealTimeData(String dataStr) {
        // The four readings come from the same real-time reply, at offsets 3, 7, 15 and 43, each
        // read with length 2.
        String grossV = CommandReceive.getStringValueFromData(dataStr, 3, 2);
        String netV = CommandReceive.getStringValueFromData(dataStr, 7, 2);
        String flowV = CommandReceive.getStringValueFromData(dataStr, 15, 2);
        String voltageV = CommandReceive.getStringValueFromData(dataStr, 43, 2);
        // Raw values are divided by the current decimal factor before formatting: raw "12345" with
        // a factor of 100 gives the formatted 123.45. A value that does not parse as a number
        // throws NumberFormatException, which nothing here catches.
        grossWeight.setText(App.getCurDecimalFormat().format(Float.parseFloat(grossV)/App.getCurDecimalFactor()));
        netWeight.setText(App.getCurDecimalFormat().format(Float.parseFloat(netV)/App.getCurDecimalFactor()));
        flow.setText(App.getCurDecimalFormat().format(Float.parseFloat(flowV)/App.getCurDecimalFactor()));
        DecimalFormat df = new DecimalFormat("0.0000");
        // Voltage is parsed as an integer, divided by 10000 and shown with four decimals, so raw
        // 25000 shows as "2.5000".
        voltage.setText(df.format(Integer.parseInt(voltageV)/10000f));
    }

    private void updateIndicationAndErrorData(String dataStr) {
        // Tokens 3 and 4 of the whitespace-split reply are joined with no space between them; the
        // reply needs at least five tokens, or the array access throws.
        String[] strings = dataStr.split("\\s+");
        String str = strings[3] + (strings[4]);
        // Each flag is read with CommandReceive.readBitAndOperationResult, here with 1 and below
        // with 2, and a true result shows the checked icon.
        if (CommandReceive.readBitAndOperationResult(str, 1)) {
            stable_signal.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_checked_color), null);
        } else {
            stable_signal.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_unchecked_color), null);
        }
        if (CommandReceive.readBitAndOperationResult(str, 2)) {
            zero_point.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_checked_color), null);
        } else {
            zero_point.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_unchecked_color), null);
        }

        // This flag is the reverse of the two above: a true result for 256 shows the unchecked
        // icon and a false one the checked icon.
        if (CommandReceive.readBitAndOperationResult(str, 256)) {
            gross_weight_mode.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_unchecked_color), null);
        } else {
            gross_weight_mode.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, mActivity.getDrawable(R.drawable.ic_checked_color), null);
        }
    }

    private void updateInputPortData(String dataStr) {
        // An entry whose returned value is empty keeps its old value and display text; otherwise
        // both are replaced and the adapter refreshes that row.
        mInputList.forEach(menu -> {
            Pair<String, String> pair = CommandReceive.readSubMenuDataFromParentMenuData(dataStr, menu, getContext());
            if (!pair.first.isEmpty()) {
                menu.setValue(pair.first);
                menu.setDisplayValue(pair.second);
                mAdapter.updateMenuData(menu);
            }
        });
    }

    private void updateOutputPortData(String dataStr) {
        // The output list follows the same rule as the input ports.
        mOutputList.forEach(menu -> {
            Pair<String, String> pair = CommandReceive.readSubMenuDataFromParentMenuData(dataStr, menu, getContext());
            if (!pair.first.isEmpty()) {
                menu.setValue(pair.first);
                menu.setDisplayValue(pair.second);
                mAdapter.updateMenuData(menu);
            }
        });
    }

    private void startTimer(){
        // The timer is started on the hosting activity, not inside this fragment.
        mActivity.startTimer(CommandConfig.Read_InOut_Status_Data);
    }
}

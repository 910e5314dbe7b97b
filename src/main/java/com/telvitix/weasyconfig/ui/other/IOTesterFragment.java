/*
 * Drives an input/output test screen: a test-mode switch, read-only input indicators and output
 * switches, with a further set of extension ports shown only when the stored Has_IO_Board_Key mode
 * is true. Turning the mode switch or an output switch only sends a write command; the screen
 * changes state when the device's reply reaches btDataObserver. A reply for IO_Test_Switch enables
 * or disables the output switches and starts or stops the repeated read of the input and output
 * status menus, whose replies then refresh the indicators. hasIOBoard, set once at view creation,
 * decides whether extension values are parsed and extension switches enabled.
 */
package com.telvitix.weasyconfig.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.CustomSwitch;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IOTesterFragment extends BaseFragment {
    /**
     * The two status menus handed to the activity for repeated reading while the test mode is on,
     * and taken back from it when the mode goes off.
     */
    private List<AppSubMenu> continuousReadList;
    /**
     * Read from App once in initOptBoard; when true, status parsing also reads the extension
     * positions and enableIOTest enables the four extension switches.
     */
    private boolean hasIOBoard = false;

    private AppCompatCheckedTextView testOff;
    private AppCompatCheckedTextView testOn;
    private AppCompatTextView testTip;

    private CustomSwitch onOffSwitch;

    private CustomSwitch p1Switch;

    private CustomSwitch p2Switch;

    private CustomSwitch p3Switch;

    private CustomSwitch p4Switch;

    private CustomSwitch p5Switch;

    private AppCompatTextView exop1Text;

    private AppCompatTextView exop2Text;

    private AppCompatTextView exop3Text;

    private AppCompatTextView exop4Text;

    private CustomSwitch exp1Switch;

    private CustomSwitch exp2Switch;

    private CustomSwitch exp3Switch;

    private CustomSwitch exp4Switch;

    private AppCompatTextView exp1Text;
    private MaterialCheckBox exp1CheckBox;

    private AppCompatTextView exp2Text;
    private MaterialCheckBox exp2CheckBox;

    private MaterialCheckBox p1CheckBox;

    private MaterialCheckBox p2CheckBox;

    private MaterialCheckBox p3CheckBox;

    public IOTesterFragment() {
        // Built once in the constructor, so startTimer and stopTimer pass the same list object.
        continuousReadList = Arrays.asList(
                AppMenuConfig.getSubSubMenu(5, AppMenuConfig.IO_Test_Input_Status),
                AppMenuConfig.getSubSubMenu(5, AppMenuConfig.IO_Test_Output_Status)
        );
    }

    public static IOTesterFragment newInstance() {
        return new IOTesterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_io_tester, container, false);
        // initView must run first because each later step reads the fields it assigns.
        initView(view);
        initStatus();
        initOptBoard();

        initObserver();
        return view;
    }

    private void initView(View view) {
        testOff = view.findViewById(R.id.testMode_off);
        testOn = view.findViewById(R.id.testMode_on);
        testTip = view.findViewById(R.id.testTip);

        onOffSwitch = view.findViewById(R.id.on_off_switch);

        exp1Text = view.findViewById(R.id.exinput_port_1_text);
        exp2Text = view.findViewById(R.id.exinput_port_2_text);

        p1CheckBox = view.findViewById(R.id.input_port_1_value);
        p2CheckBox = view.findViewById(R.id.input_port_2_value);
        p3CheckBox = view.findViewById(R.id.input_port_3_value);
        exp1CheckBox = view.findViewById(R.id.exinput_port_1_value);
        exp2CheckBox = view.findViewById(R.id.exinput_port_2_value);

        p1Switch = view.findViewById(R.id.output_port_1_switch);
        p2Switch = view.findViewById(R.id.output_port_2_switch);
        p3Switch = view.findViewById(R.id.output_port_3_switch);
        p4Switch = view.findViewById(R.id.output_port_4_switch);
        p5Switch = view.findViewById(R.id.output_port_5_switch);

        exop1Text = view.findViewById(R.id.exoutput_port_1_text);
        exop2Text = view.findViewById(R.id.exoutput_port_2_text);
        exop3Text = view.findViewById(R.id.exoutput_port_3_text);
        exop4Text = view.findViewById(R.id.exoutput_port_4_text);

        exp1Switch = view.findViewById(R.id.exoutput_port_1_switch);
        exp2Switch = view.findViewById(R.id.exoutput_port_2_switch);
        exp3Switch = view.findViewById(R.id.exoutput_port_3_switch);
        exp4Switch = view.findViewById(R.id.exoutput_port_4_switch);
    }

    private void initOptBoard() {
        // This only reveals the extension controls; enabling them waits until a reply turns the
        // test mode on.
        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);
        if (hasIOBoard) {
            enableExBoardTest();
        }
    }

    private void initStatus() {
        // Starts in the test-off state: inputs cannot be toggled by touch and the five main output
        // switches stay disabled until a reply turns the mode on.
        testOn.setChecked(false);
        testOff.setChecked(true);

        p1CheckBox.setClickable(false);
        p2CheckBox.setClickable(false);
        p3CheckBox.setClickable(false);

        p1Switch.setDisabled(true);
        p2Switch.setDisabled(true);
        p3Switch.setDisabled(true);
        p4Switch.setDisabled(true);
        p5Switch.setDisabled(true);
    }

    private void updateInPutStatusData(String data) {
        // Reads length-1 values at offsets 3, 5 and 7 for inputs 1 to 3, and at 9 and 11 for the
        // two extension inputs; a value of 1 checks the box and any other number clears it.
        // Integer.parseInt throws NumberFormatException if an extracted value is not a whole
        // number.
        String status1 = CommandReceive.getStringValueFromData(data, 3, 1);
        String status2 = CommandReceive.getStringValueFromData(data, 5, 1);
        String status3 = CommandReceive.getStringValueFromData(data, 7, 1);
        p1CheckBox.setChecked(Integer.parseInt(status1) == 1);
        p2CheckBox.setChecked(Integer.parseInt(status2) == 1);
        p3CheckBox.setChecked(Integer.parseInt(status3) == 1);
        if (hasIOBoard) {
            String status4 = CommandReceive.getStringValueFromData(data, 9, 1);
            exp1CheckBox.setChecked(Integer.parseInt(status4) == 1);
            String status5 = CommandReceive.getStringValueFromData(data, 11, 1);
            exp2CheckBox.setChecked(Integer.parseInt(status5) == 1);
        }
    }

    private void updateOutPutStatusData(String data) {
        // Output port n is at offset 3 + 2 × (n − 1), so port 5 is at 11 and the extension ports
        // continue at 13, 15, 17 and 19.
        String status1 = CommandReceive.getStringValueFromData(data, 3, 1);
        String status2 = CommandReceive.getStringValueFromData(data, 5, 1);
        String status3 = CommandReceive.getStringValueFromData(data, 7, 1);
        String status4 = CommandReceive.getStringValueFromData(data, 9, 1);
        String status5 = CommandReceive.getStringValueFromData(data, 11, 1);

        p1Switch.setChecked(Integer.parseInt(status1) == 1);
        p2Switch.setChecked(Integer.parseInt(status2) == 1);
        p3Switch.setChecked(Integer.parseInt(status3) == 1);
        p4Switch.setChecked(Integer.parseInt(status4) == 1);
        p5Switch.setChecked(Integer.parseInt(status5) == 1);

        if (hasIOBoard) {
            String status6 = CommandReceive.getStringValueFromData(data, 13, 1);
            String status7 = CommandReceive.getStringValueFromData(data, 15, 1);

            exp1Switch.setChecked(Integer.parseInt(status6) == 1);
            exp2Switch.setChecked(Integer.parseInt(status7) == 1);

            String status8 = CommandReceive.getStringValueFromData(data, 17, 1);
            String status9 = CommandReceive.getStringValueFromData(data, 19, 1);

            exp3Switch.setChecked(Integer.parseInt(status8) == 1);
            exp4Switch.setChecked(Integer.parseInt(status9) == 1);
        }
    }

    private void updateOnOffData(String data) {
        String value = CommandReceive.getStringValueFromData(data, 3, 1);
        // Stores the device's reported mode in App under IO_Test_Switch before changing the
        // screen, so the saved flag follows the reply rather than the local switch tap.
        App.setModbusModes(AppMenuConfig.IO_Test_Switch, 1 == Integer.parseInt(value));
        // A value of 1 enables the outputs and starts the repeated status reads; any other number
        // disables them and stops the reads.
        if (1 == Integer.parseInt(value)) {
            enableIOTest();
        } else {
            disableIOTest();
        }
    }

    private void initObserver() {
        testTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the tooltip for the io_test_turn_on id, anchored to the tip text.
                showTooltips("io_test_turn_on", testTip);
            }
        });
        onOffSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Sends the requested mode to the device without changing the screen; enableIOTest
                // or disableIOTest runs only once the reply reaches the observer.
                AppSubMenu subMenu = AppMenuConfig.getSubSubMenu(5, AppMenuConfig.IO_Test_Switch);
                subMenu.setValue(checked ? "1" : "0");
                mActivity.pushWriteCommand(subMenu);
            }
        });

        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String switchData = stringStringHashMap.get(AppMenuConfig.IO_Test_Switch);
                // The switch key is handled before the status keys, so a single map carrying both
                // enables the test before the statuses are applied. After each key is handled,
                // removeBTResultData is called for it on the view model.
                if (switchData != null) {
                    updateOnOffData(switchData);
                    mViewModel.removeBTResultData(AppMenuConfig.IO_Test_Switch);
                }
                String inStatus = stringStringHashMap.get(AppMenuConfig.IO_Test_Input_Status);
                if (inStatus != null) {
                    updateInPutStatusData(inStatus);
                    mViewModel.removeBTResultData(AppMenuConfig.IO_Test_Input_Status);
                }
                String outStatus = stringStringHashMap.get(AppMenuConfig.IO_Test_Output_Status);
                if (outStatus != null) {
                    updateOutPutStatusData(outStatus);
                    mViewModel.removeBTResultData(AppMenuConfig.IO_Test_Output_Status);
                }
            }
        };
    }

    private void enableIOTest() {
        testOn.setChecked(true);
        testOff.setChecked(false);

        // Each output switch gets a new listener bound to its own menu id, so a toggle writes only
        // that port.
        p1Switch.setDisabled(false);
        p2Switch.setDisabled(false);
        p3Switch.setDisabled(false);
        p4Switch.setDisabled(false);
        p5Switch.setDisabled(false);

        p1Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_Output_P1));
        p2Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_Output_P2));
        p3Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_Output_P3));
        p4Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_Output_P4));
        p5Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_Output_P5));

        // The extra outputs are enabled only with an IO board. disableIOTest disables them again.
        if (hasIOBoard) {
            exp1Switch.setDisabled(false);
            exp2Switch.setDisabled(false);
            exp1Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_EXOutput_P1));
            exp2Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_EXOutput_P2));

            exp3Switch.setDisabled(false);
            exp4Switch.setDisabled(false);
            exp3Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_EXOutput_P3));
            exp4Switch.setOnCheckedChangeListener(new SwitchClickListener(AppMenuConfig.IOTest_EXOutput_P4));
        }
        // Starts the repeated status reads last, after the switches have been enabled.
        startTimer();
    }


    private void disableIOTest() {
        testOn.setChecked(false);
        testOff.setChecked(true);

        p1Switch.setDisabled(true);
        p2Switch.setDisabled(true);
        p3Switch.setDisabled(true);
        p4Switch.setDisabled(true);
        p5Switch.setDisabled(true);
        // The extension switches are disabled here even when hasIOBoard is false, in which case
        // they were never enabled.
        exp1Switch.setDisabled(true);
        exp2Switch.setDisabled(true);
        exp3Switch.setDisabled(true);
        exp4Switch.setDisabled(true);
        stopTimer();
    }

    private void enableExBoardTest() {
        // Hides the six extension-port text views and shows the two extension checkboxes and four
        // extension switches in their place.
        exp1Text.setVisibility(View.GONE);
        exop1Text.setVisibility(View.GONE);
        exop2Text.setVisibility(View.GONE);
        exp2Text.setVisibility(View.GONE);
        exop3Text.setVisibility(View.GONE);
        exop4Text.setVisibility(View.GONE);

        exp1CheckBox.setVisibility(View.VISIBLE);
        exp1Switch.setVisibility(View.VISIBLE);

        exp2Switch.setVisibility(View.VISIBLE);
        exp2CheckBox.setVisibility(View.VISIBLE);

        exp3Switch.setVisibility(View.VISIBLE);
        exp4Switch.setVisibility(View.VISIBLE);
    }

    // Periodically reads the input and output status while the test mode is on
    private void startTimer() {
        // Hands the two status menus to the activity's startTimer, with false as the second
        // argument.
        mActivity.startTimer(continuousReadList, false);
    }

    private void stopTimer() {
        // Asks the activity to remove the same two status menus from reading, so their status
        // updates stop.
        mActivity.removeReadMenus(continuousReadList);
    }

    /**
     * Writes the switch state of one output port: each instance keeps the menu id it was built
     * with and looks it up with getSubSubMenu(5, ...) on every change.
     */
    private class SwitchClickListener implements CustomSwitch.OnCheckedChangeListener {
        String menuId;

        public SwitchClickListener(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onCheckedChanged(boolean checked) {
            AppSubMenu subMenu = AppMenuConfig.getSubSubMenu(5, menuId);
            // A checked switch writes "1" and an unchecked one writes "0", the same encoding the
            // mode switch uses.
            subMenu.setValue(checked ? "1" : "0");
            mActivity.pushWriteCommand(subMenu);
        }
    }
}

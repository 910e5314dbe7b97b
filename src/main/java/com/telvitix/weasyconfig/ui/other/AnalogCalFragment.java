/*
 * Runs a five-point analog output calibration with a connected device, in either current or
 * voltage mode. Tapping a mode radio button sends a mode write through the hosting activity. The
 * device's calibration block arrives in btDataObserver, is cached in dataBuffer, and is parsed by
 * updateBtData into currentMode. currentMode and the user-chosen currentPoint together decide
 * which DA code and measured value are shown, and which AppMenuConfig item the edit dialogs write.
 * Listeners are attached only after initStatus sets the starting checks, so building the screen
 * sends no write.
 */
package com.telvitix.weasyconfig.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

public class AnalogCalFragment extends BaseFragment {

    /**
     * These checked text views mirror the chosen mode on screen. They are separate from the
     * calMode radio buttons and are set by hand in initStatus and in the enable methods.
     */
    private AppCompatCheckedTextView calMode_none;
    private AppCompatCheckedTextView calMode_current;
    private AppCompatCheckedTextView calMode_voltage;

    private RadioGroup calMode;
    private RadioButton close_mode_check;
    private RadioButton current_cal_check;
    private RadioButton voltage_cal_check;

    private RadioGroup pointGroup;
    private RadioButton point_1_check;
    private RadioButton point_2_check;
    private RadioButton point_3_check;
    private RadioButton point_4_check;
    private RadioButton point_5_check;

    private AppCompatTextView current_point_da_code;
    private AppCompatTextView measure_result_title;
    private AppCompatTextView da_value;
    private AppCompatTextView measure_result;

    private AppCompatTextView chooseModeTitle;
    private AppCompatTextView choosePointTitle;


    /**
     * Holds the most recent Analog_Cal block from the device. It is replaced whole on every report
     * and read again by both update methods and by the point listener.
     */
    private StringBuffer dataBuffer = new StringBuffer();

    /**
     * Holds the mode as last reported by the device, not as tapped: 0 is off, 1 is current, 2 is
     * voltage. Only updateBtData assigns a parsed value, and initStatus resets it to 0.
     */
    private int currentMode;
    /**
     * Holds the selected point index, 0 to 4, or -1 when no point is selected. Every display and
     * edit path checks for -1 first.
     */
    private int currentPoint;

    public static AnalogCalFragment newInstance() {
        return new AnalogCalFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analog_cal, container, false);
        initView(view);
        // initStatus runs before initObserver, so its setChecked and clearCheck calls reach no
        // listener and no mode write is sent while the view is built.
        initStatus();
        initObserver();
        return view;
    }

    private void initView(View view) {
        calMode_none = view.findViewById(R.id.calMode_none);
        calMode = view.findViewById(R.id.cal_mode_group);
        calMode_current = view.findViewById(R.id.calMode_current);
        calMode_voltage = view.findViewById(R.id.calMode_voltage);
        close_mode_check = view.findViewById(R.id.close_mode_check);
        current_cal_check = view.findViewById(R.id.current_cal_check);
        voltage_cal_check = view.findViewById(R.id.voltage_cal_check);


        pointGroup = view.findViewById(R.id.point_group);
        point_1_check = view.findViewById(R.id.point_1);
        point_2_check = view.findViewById(R.id.point_2);
        point_3_check = view.findViewById(R.id.point_3);
        point_4_check = view.findViewById(R.id.point_4);
        point_5_check = view.findViewById(R.id.point_5);
        current_point_da_code = view.findViewById(R.id.current_point_da_code);
        measure_result_title = view.findViewById(R.id.measure_result_title);
        da_value = view.findViewById(R.id.da_value);
        measure_result = view.findViewById(R.id.measure_result);
        chooseModeTitle = view.findViewById(R.id.analog_cal_mode_section_title);
        choosePointTitle = view.findViewById(R.id.analog_cal_point_section_title);
    }

    /**
     * When updateBtData calls this after the listeners exist, checking close_mode_check fires the
     * mode listener if another mode was checked. That listener runs turnOffCal, which queues a
     * mode 0 write.
     */
    private void initStatus() {
        currentMode = 0;
        currentPoint = -1;

        calMode_none.setChecked(true);
        calMode_current.setChecked(false);
        calMode_voltage.setChecked(false);

        close_mode_check.setChecked(true);
        pointGroup.clearCheck();

        // Each button is disabled on its own, because disabling a RadioGroup does not disable its
        // child views.
        point_1_check.setEnabled(false);
        point_2_check.setEnabled(false);
        point_3_check.setEnabled(false);
        point_4_check.setEnabled(false);
        point_5_check.setEnabled(false);
        pointGroup.setEnabled(false);
    }

    private void updateBtData() {
        String rawData = dataBuffer.toString();

        // The mode is read with arguments 3 and 1 and must parse as an integer. The App flag for
        // Analog_Cal_Mode is true for any positive mode.
        currentMode = Integer.parseInt(CommandReceive.getStringValueFromData(rawData,3,1));

        App.setModbusModes(AppMenuConfig.Analog_Cal_Mode,currentMode > 0);

        // Modes 1 and 2 only refresh the value views and leave the radio buttons as they are. Mode
        // 0 blanks both values and resets the whole screen. Any other value changes nothing beyond
        // currentMode and the App flag.
        switch (currentMode) {
            case 1:
                updateCurrentValue();
                break;

            case 2:
                updateVoltageValue();
                break;

            case 0:
                da_value.setText("");
                measure_result.setText("");
                initStatus();
                break;
        }
    }

    private void updateCurrentValue() {
        // Nothing is shown until a point is chosen, even when data has already arrived.
        if (currentPoint == -1) return;

        String dac = dataBuffer.toString();

        // The second argument steps by 4 per point: the DA code sits at 5 plus the step and the
        // measurement at 7 plus the step. Point index 0 uses 5 and 7; index 4 uses 21 and 23.
        String daValue = CommandReceive.getStringValueFromData(dac,(5 + 4 * currentPoint),1);
        String measureValue = CommandReceive.getStringValueFromData(dac,(7 + 4 * currentPoint),1);

        // Text is set only when it differs, so repeated identical reports leave the views
        // untouched.
        if (!daValue.equals(da_value.getText().toString())) {
            da_value.setText(daValue);
        }

        // The measurement is an integer in thousandths, so 4005 gives 4.005 followed by
        // Constants.Unit_MilliCurrent.
        float measureOutPut = Integer.parseInt(measureValue) / 1000f;
        String measureResult = new DecimalFormat("0.000").format(measureOutPut);
        measureResult += Constants.Unit_MilliCurrent;

        if (!measureResult.equals(measure_result.getText().toString())) {
            measure_result.setText(measureResult);
        }
    }

    private void updateVoltageValue() {
        if (currentPoint == -1) return;

        String dac = dataBuffer.toString();

        // The voltage points lie 20 further along, after the five current points. Point index 0
        // uses 25 and 27; index 4 uses 41 and 43.
        String daValue = CommandReceive.getStringValueFromData(dac,(5 + 20 + 4 * currentPoint),1);
        String measureValue = CommandReceive.getStringValueFromData(dac,(7 + 20 + 4 * currentPoint),1);

        if (!daValue.equals(da_value.getText().toString())) {
            da_value.setText(daValue);
        }

        // Voltage is in ten-thousandths and shown with four decimals, so 50000 gives 5.0000
        // followed by Constants.Unit_Voltage.
        float measureOutPut = Integer.parseInt(measureValue) / 10000f;
        String measureResult = new DecimalFormat("0.0000").format(measureOutPut);
        measureResult += Constants.Unit_Voltage;

        if (!measureResult.equals(measure_result.getText().toString())) {
            measure_result.setText(measureResult);
        }
    }

    private void initObserver() {

        // Each section title and value label opens a tooltip keyed by its string name.
        chooseModeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips("analog_cal_mode_section_title",chooseModeTitle);
            }
        });

        choosePointTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips("analog_cal_point_section_title",choosePointTitle);
            }
        });

        current_point_da_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips("current_point_da_code",current_point_da_code);
            }
        });

        measure_result_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTooltips("measure_result",measure_result_title);
            }
        });

        calMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // A tap only sends the mode write. currentMode changes later, when updateBtData
                // parses the device's next block.
                if (checkId == current_cal_check.getId()) {
                    enableCurrentCal();
                } else if (checkId == voltage_cal_check.getId()) {
                    enableVoltageCal();
                } else if (checkId == close_mode_check.getId()) {
                    turnOffCal();
                }
            }
        });

        pointGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // clearCheck() in initStatus triggers this with -1, which only clears the point.
                if (checkId == -1) {
                    currentPoint = -1;
                    return;
                } else if (checkId == point_1_check.getId()) {
                    currentPoint = 0;
                } else if (checkId == point_2_check.getId()) {
                    currentPoint = 1;
                } else if (checkId == point_3_check.getId()) {
                    currentPoint = 2;
                } else if (checkId == point_4_check.getId()) {
                    currentPoint = 3;
                } else if (checkId == point_5_check.getId()) {
                    currentPoint = 4;
                }

                // Redraws right away from the last cached block, so the new point's values appear
                // without waiting for another report. The block's mode is not parsed again: after
                // a mode tap it still holds the old mode until the device reports the new one.
                if (currentMode == 1) {
                    updateCurrentValue();
                } else if (currentMode == 2) {
                    updateVoltageValue();
                }
            }
        });

        da_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == 0) {
                    ToastUtil.showShortToast(getContext(),getString(R.string.turn_on_analog_cal_first));
                    return;
                }

                if (currentPoint == -1) {
                    ToastUtil.showShortToast(getContext(),getString(R.string.select_cal_point_first));
                    return;
                }
                // The item is chosen from menu group 5 by mode and point; mode 2, and any other
                // nonzero mode, takes the voltage items. The dialog opens prefilled with the DA
                // code currently on screen.
                AppSubMenu appSubMenu = null;
                if (currentMode == 1) {
                    switch (currentPoint) {
                        case 0:
                         appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_DACode_P1);
                         break;
                        case 1:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_DACode_P2);
                            break;
                        case 2:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_DACode_P3);
                            break;
                        case 3:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_DACode_P4);
                            break;
                        case 4:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_DACode_P5);
                            break;
                    }
                } else {
                    switch (currentPoint) {
                        case 0:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_DACode_P1);
                            break;
                        case 1:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_DACode_P2);
                            break;
                        case 2:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_DACode_P3);
                            break;
                        case 3:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_DACode_P4);
                            break;
                        case 4:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_DACode_P5);
                            break;
                    }
                }

                appSubMenu.setValue(da_value.getText().toString());
                appSubMenu.setDisplayValue(da_value.getText().toString());

                showDialog_Text_Keyboard(appSubMenu);
            }
        });

        measure_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMode == 0) {
                    ToastUtil.showShortToast(getContext(),getString(R.string.turn_on_analog_cal_first));
                    return;
                }

                if (currentPoint == -1) {
                    ToastUtil.showShortToast(getContext(),getString(R.string.select_cal_point_first));
                    return;
                }

                AppSubMenu appSubMenu = null;
                if (currentMode == 1) {
                    switch (currentPoint) {
                        case 0:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_Value_P1);
                            break;
                        case 1:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_Value_P2);
                            break;
                        case 2:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_Value_P3);
                            break;
                        case 3:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_Value_P4);
                            break;
                        case 4:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Cur_Value_P5);
                            break;
                    }
                } else {
                    switch (currentPoint) {
                        case 0:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_Value_P1);
                            break;
                        case 1:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_Value_P2);
                            break;
                        case 2:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_Value_P3);
                            break;
                        case 3:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_Value_P4);
                            break;
                        case 4:
                            appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.AnalogCal_Vol_Value_P5);
                            break;
                    }
                }

                // Removing every non-digit turns the fixed-decimal reading back into the device's
                // integer scale, so 4.005 becomes 4005 and 0.500 becomes 0500. The display value
                // keeps the formatted text with its unit.
                String value =  measure_result.getText().toString().replaceAll("[^0-9]","");
                appSubMenu.setValue(value);
                appSubMenu.setDisplayValue(measure_result.getText().toString());

                showDialog_Text_Keyboard(appSubMenu);
            }
        });

        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));

                // Reports without an Analog_Cal entry are ignored, and the cached block and the
                // views stay unchanged.
                String calDataTemp = stringStringHashMap.get(AppMenuConfig.Analog_Cal);

                if (calDataTemp != null) {
                    // The buffer is emptied and refilled, so it only ever holds the latest block.
                    dataBuffer.delete(0,dataBuffer.length());
                    dataBuffer.setLength(0);
                    dataBuffer.append(calDataTemp);
                    updateBtData();
                }
            }
        };
    }

    /**
     * Only queues the mode 0 write; the screen resets when the device then reports mode 0. Unlike
     * the enable methods, it leaves the view model's cached Analog_Cal result in place.
     */
    private void turnOffCal() {
        AppSubMenu appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.Analog_Cal_Mode);
        appSubMenu.setValue("0");
        mActivity.pushWriteCommand(appSubMenu);
    }

    /**
     * Sets up the screen for current calibration before the device confirms it: it marks the mode,
     * retitles the measurement label and enables the points. The view model's Analog_Cal result is
     * removed before the mode 1 write is queued. A point chosen earlier stays selected and is
     * drawn from the next block.
     */
    private void enableCurrentCal() {
        calMode_none.setChecked(false);
        calMode_current.setChecked(true);
        calMode_voltage.setChecked(false);
        measure_result_title.setText(R.string.measure_result_current);

        pointGroup.setEnabled(true);
        point_1_check.setEnabled(true);
        point_2_check.setEnabled(true);
        point_3_check.setEnabled(true);
        point_4_check.setEnabled(true);
        point_5_check.setEnabled(true);

        AppSubMenu appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.Analog_Cal_Mode);
        appSubMenu.setValue("1");
        mViewModel.removeBTResultData(AppMenuConfig.Analog_Cal);
        mActivity.pushWriteCommand(appSubMenu);
    }

    /**
     * Takes the same steps as enableCurrentCal but for voltage, switching the measurement label to
     * the voltage title and ending with a mode 2 write.
     */
    private void enableVoltageCal() {
        calMode_none.setChecked(false);
        calMode_current.setChecked(false);
        calMode_voltage.setChecked(true);
        measure_result_title.setText(R.string.measure_result_voltage);
        pointGroup.setEnabled(true);
        point_1_check.setEnabled(true);
        point_2_check.setEnabled(true);
        point_3_check.setEnabled(true);
        point_4_check.setEnabled(true);
        point_5_check.setEnabled(true);

        AppSubMenu appSubMenu = AppMenuConfig.getSubSubMenu(5,AppMenuConfig.Analog_Cal_Mode);
        appSubMenu.setValue("2");
        mViewModel.removeBTResultData(AppMenuConfig.Analog_Cal);
        mActivity.pushWriteCommand(appSubMenu);
    }
}

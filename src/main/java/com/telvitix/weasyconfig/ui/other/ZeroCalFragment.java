/*
 * Shows zero-point calibration readings for a load cell and lets the user start an automatic zero
 * calibration or edit a manual zero value. onCreateView loads the error message array and binds
 * the views. initObserver then wires the click handlers and assigns btDataObserver, which routes
 * the zero-calibration response to updateReceivedData and the weight indication/error response to
 * updateIndicationAndErrorData. Error bits that call for recalibration open a yes/no dialog. Its
 * yes button sends the same calibration write as the automatic button, and its no button records
 * the bits in errorData so they stop prompting.
 */
package com.telvitix.weasyconfig.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.CommonDialog;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 手动零点标定
 */

public class ZeroCalFragment extends BaseFragment {

    private AppCompatTextView ifStableTV, loadCell_V, zeroPoint_V, autoCalTV, manualCalTV, manualCal_V;
    private AppCompatButton autoCalBtn;
    private AppCompatImageView manualCal_Img;
    /**
     * Messages are indexed in step with errorMaskList, so the error_code_zero_cal array needs at
     * least five entries.
     */
    private String[] errorArr;
    private CommonDialog reCalDialog;
    /**
     * Error bit string saved when the user declines recalibration; it is only assigned in the
     * dialog's cancel handler, so bits set in it stay suppressed for the life of this fragment
     * instance.
     */
    private String errorData;
    /**
     * Masks for bits 0, 1, 2, 11 and 12 of the error word; the first three lead to the
     * recalibration dialog, the last two to a warning dialog.
     */
    private final List<Integer> errorMaskList = Arrays.asList(0x0001, 0x0002, 0x0004, 0x800, 0x1000);


    public static ZeroCalFragment newInstance() {
        return new ZeroCalFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zero_cal, container, false);
        // Parent number 2 matches the parent used below when looking up the CAL_Zero and
        // Manual_Cal_Zero sub-menus.
        setParentSeqNo(2);
        errorArr = getResources().getStringArray(R.array.error_code_zero_cal);
        initView(view);
        // initView must run first because initObserver attaches listeners to the views it finds.
        initObserver();
        return view;
    }


    private void initView(View view) {
        ifStableTV = view.findViewById(R.id.stable_signal);
        loadCell_V = view.findViewById(R.id.loadCell_voltage);
        zeroPoint_V = view.findViewById(R.id.zero_voltage);
        autoCalTV = view.findViewById(R.id.autoCalTV);
        autoCalBtn = view.findViewById(R.id.autoCalBtn);
        manualCalTV = view.findViewById(R.id.manualCalTV);
        manualCal_V = view.findViewById(R.id.manual_cal);
        manualCal_Img = view.findViewById(R.id.manualCal_Img);
    }


    private void updateReceivedData(String hex) {

        //00 34 00 00 00 7C F1 /03
        String loadCell_hex = CommandReceive.getStringValueFromData(hex, 7, 2);
        // Both readings are 2-item fields taken at offsets 7 and 11; the returned strings go
        // through Integer.parseInt, so they must be decimal digits or a NumberFormatException is
        // thrown.
        String zeroPoint_hex = CommandReceive.getStringValueFromData(hex, 11, 2);

        DecimalFormat df = new DecimalFormat("0.0000");

        // Raw values are scaled by 1/10000 and shown with four decimals, e.g. 12345 becomes
        // 1.2345.
        loadCell_V.setText(df.format(Integer.parseInt(loadCell_hex) / 10000f));
        zeroPoint_V.setText(df.format((Integer.parseInt(zeroPoint_hex) / 10000f)));
        // The manual field shows the zero-point value with the voltage unit appended; its click
        // handlers pass this text, unit included, to the keyboard dialog.
        manualCal_V.setText(df.format((Integer.parseInt(zeroPoint_hex) / 10000f)).concat(getString(R.string.cur_voltage_unit)));
    }

    /***
     * 示值和
     * 错误消息
     */
    void updateIndicationAndErrorData(String hex) {
        //000D 0000 000740  0040 00  FC10

        String[] arr = hex.split("\\s+");
        // The response is split on whitespace and needs at least seven tokens; tokens 3 and 4 form
        // the status word and tokens 5 and 6 the error word, each as a concatenated hex string.
        String statusBits = arr[3].concat(arr[4]);//状态指示标志
        String errorBits = arr[5].concat(arr[6]);//错误代码标志
        // The stable indicator tests the status word against mask 1: green text when the test
        // passes, red otherwise.
        if (CommandReceive.readBitAndOperationResult(statusBits, 1)) {
            ifStableTV.setTextColor(Color.parseColor("#46964d"));
        } else {
            ifStableTV.setTextColor(Color.RED);
        }

        /**
         *
         * bit0:A/D
         * 转换故障,询问
         * A/D
         * 芯片故障,参考总阵信号(负信号)
         * bit1:Last
         * time
         * start
         * cal,needs
         * cal，< b0 & b2 = fault >
         * bit2:Need
         * Cal,one
         * start
         * cal
         * bit11:A/D
         * 转换中
         * bit12:系统饱和(接近AD 的阈值而导致转换不准确)
         **/
        for (int i = 0; i < errorMaskList.size(); i++) {
            // Each set error bit is reported unless the user already declined it: when errorData
            // holds bits, a bit also set there is skipped.
            int mask = errorMaskList.get(i);
            if (CommandReceive.readBitAndOperationResult(errorBits, mask)) {
                if (errorData != null && errorData.length() > 0) {
                    if (!CommandReceive.readBitAndOperationResult(errorData, mask)) {
                        String msg = errorArr[i];
                        // Indices 3 and 4 (bits 11 and 12) only warn; indices 0 to 2 offer
                        // recalibration.
                        if (i > 2) {
                            mActivity.showWarningDialog(msg, true);
                        } else {
                            // showReCalDialog ignores calls while a dialog is open, so with
                            // several recalibration bits set only the first message in mask order
                            // is shown.
                            showReCalDialog(msg, errorBits);
                        }
                    }

                } else {
                    String msg = errorArr[i];
                    if (i > 2) {
                        mActivity.showWarningDialog(msg, true);
                    } else {
                        showReCalDialog(msg, errorBits);
                    }
                }
            }
        }

    }


    private void initObserver() {
        autoCalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTooltips(AppMenuConfig.CAL_Zero, autoCalTV);
            }
        });

        manualCalTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTooltips(AppMenuConfig.Manual_Cal_Zero, manualCalTV);
            }
        });


        // Assigns the inherited observer field; the map may carry either key or both, and each one
        // present is handled on its own.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(@Nullable HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String zeroCalData = stringStringHashMap.get(AppMenuConfig.Zero_Calibration);
                String weightIndicationAndError = stringStringHashMap.get(CommandConfig.Read_Weight_Indication_And_Error);
                if (zeroCalData != null) {
                    updateReceivedData(zeroCalData);
                }

                if (weightIndicationAndError != null) {
                    updateIndicationAndErrorData(weightIndicationAndError);
                }
            }
        };

        autoCalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The write goes out only when ifRemoteEditAllowed passes for "22x": value "01" is
                // set on the CAL_Zero entry under parent 2 and queued with pushWriteCommand.
                boolean updateAllowed = ifRemoteEditAllowed("22x");
                if (updateAllowed) {
                    AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.CAL_Zero);
                    subSubMenu.setValue("01");
                    mActivity.pushWriteCommand(subSubMenu);
                }

            }
        });

        manualCal_V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown text, unit included, becomes both the value and the display value of
                // the Manual_Cal_Zero entry before the text keyboard dialog opens.
                String valueWithUnit = manualCal_V.getText().toString();
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Manual_Cal_Zero);
                subSubMenu.setValue(valueWithUnit);
                subSubMenu.setDisplayValue(valueWithUnit);
                showDialog_Text_Keyboard(subSubMenu);
            }
        });

        manualCal_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the value text, so tapping the image opens the same dialog.
                String valueWithUnit = manualCal_V.getText().toString();
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Manual_Cal_Zero);
                subSubMenu.setValue(valueWithUnit);
                subSubMenu.setDisplayValue(valueWithUnit);
                showDialog_Text_Keyboard(subSubMenu);
            }
        });
    }



    private void showReCalDialog(String msg, final String dataBits) {
        // Only one recalibration dialog exists at a time; messages arriving while it is open are
        // dropped, not queued.
        if (reCalDialog != null && reCalDialog.isShowing()) {
            return;
        }
        reCalDialog = new CommonDialog.Builder(getContext())
                .view(R.layout.dialog_common)
                .style(R.style.CommonDialog)
                .setTitle(R.id.txt_message, getString(R.string.notice_text))
                .setMessage(R.id.txt_content, msg)
                .setMessage(R.id.txt_sure, getString(R.string.yes_text))
                .setMessage(R.id.txt_cancel, getString(R.string.no_text))
                .addViewOnClick(R.id.txt_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Yes repeats the automatic calibration write under the same permission
                        // check, then dismisses whether or not the write was allowed.
                        boolean updateAllowed = ifRemoteEditAllowed("22x");
                        if (updateAllowed) {
                            AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.CAL_Zero);
                            subSubMenu.setValue("01");
                            mActivity.pushWriteCommand(subSubMenu);
                        }
                        reCalDialog.dismiss();
                    }
                })
                .addViewOnClick(R.id.txt_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No stores the whole error word shown with this dialog, so every bit set
                        // in it, not only the one that raised the dialog, is skipped later.
                        errorData = dataBits;
                        reCalDialog.dismiss();
                    }
                }).build();
        reCalDialog.show();
    }

}

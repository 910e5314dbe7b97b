/*
 * Runs a five-step weight calibration screen in which the points must be done in order and only
 * one point is enabled at a time, starting with point 1. The observer built in initObserver reads
 * a result map from the view model. The calibration response refreshes the load cell value and the
 * five stored reference values. The indication response sets the stable label's color and raises a
 * warning for each newly set error bit. A point's "true" completion flag moves the screen on to
 * the next point, and the fifth wraps back to the first. Each point's button opens a value entry
 * dialog for that point's menu item.
 */
package com.telvitix.weasyconfig.ui.other;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WeightCalFragment extends BaseFragment {
    // Status word bit masks, in the same order as the error_code_weight_cal messages
    private final List<Integer> errorMaskList = Arrays.asList(0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800, 0x1000);
    private AppCompatCheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    private AppCompatTextView point1_seqNo, point2_seqNo, point3_seqNo, point4_seqNo, point5_seqNo;
    private AppCompatTextView point1_TV, point2_TV, point3_TV, point4_TV, point5_TV;
    private AppCompatTextView ifStableTV, loadCell_V, curRef_V;

    private AppCompatButton point1_Btn, point2_Btn, point3_Btn, point4_Btn, point5_Btn;
    /**
     * Status word from the previous indication response; it stays null until the first one
     * arrives, so at that point every set error bit counts as new.
     */
    private String errorData;
    private String[] errorArr;

    /**
     * Formatted reference values for points 1 to 5, refreshed on each calibration response; they
     * stay null until the first response, so the first showCalPoint(1) sets a null text.
     */
    private String curRefV_1, curRefV_2, curRefV_3, curRefV_4, curRefV_5;

    public WeightCalFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments, since its state comes entirely from observed data.
     */
    public static WeightCalFragment newInstance() {
        return new WeightCalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weight_cal, container, false);
        // The sequence number 2 matches the parent index that performWeightCal passes to
        // AppMenuConfig.getSubSubMenu.
        setParentSeqNo(2);

        // Loaded before initObserver so that the observer can index error messages as soon as data
        // arrives.
        errorArr = getResources().getStringArray(R.array.error_code_weight_cal);

        initView(view);
        initObserver();
        return view;
    }

    private void initView(View view) {
        ifStableTV = view.findViewById(R.id.stable_signal);
        loadCell_V = view.findViewById(R.id.loadCell_voltage);
        curRef_V = view.findViewById(R.id.cur_voltage);

        checkBox1 = view.findViewById(R.id.checkbox1);
        point1_seqNo = view.findViewById(R.id.seqNo_231);
        point1_TV = view.findViewById(R.id.calPoint1_TV);
        point1_Btn = view.findViewById(R.id.calPoint1_btn);
        checkBox2 = view.findViewById(R.id.checkbox2);
        point2_seqNo = view.findViewById(R.id.seqNo_232);
        point2_TV = view.findViewById(R.id.calPoint2_TV);
        point2_Btn = view.findViewById(R.id.calPoint2_btn);
        checkBox3 = view.findViewById(R.id.checkbox3);
        point3_seqNo = view.findViewById(R.id.seqNo_233);
        point3_TV = view.findViewById(R.id.calPoint3_TV);
        point3_Btn = view.findViewById(R.id.calPoint3_btn);
        checkBox4 = view.findViewById(R.id.checkbox4);
        point4_seqNo = view.findViewById(R.id.seqNo_234);
        point4_TV = view.findViewById(R.id.calPoint4_TV);
        point4_Btn = view.findViewById(R.id.calPoint4_btn);
        checkBox5 = view.findViewById(R.id.checkbox5);
        point5_seqNo = view.findViewById(R.id.seqNo_235);
        point5_TV = view.findViewById(R.id.calPoint5_TV);
        point5_Btn = view.findViewById(R.id.calPoint5_btn);

        // Starts the sequence at point 1: its controls are enabled and points 2 to 5 are grayed
        // out.
        showCalPoint(1);
    }

    // Values are read at fixed offsets of the response and scaled by 1/10000
    private void updateReceivedData(String strData) {
        // Four fixed decimals, so a raw 12345 divided by 10000 shows as 1.2345 and a raw 5 shows
        // as 0.0005.
        DecimalFormat df = new DecimalFormat("0.0000");
        // Integer.parseInt throws NumberFormatException if the extracted field is not a plain
        // decimal integer, so a malformed response ends this update here.
        String per10000_str = CommandReceive.getStringValueFromData(strData, 7, 2);
        // The cast to float happens before the division; without it, integer division would drop
        // the fraction, making 12345/10000 equal 1.
        loadCell_V.setText(df.format((float) Integer.parseInt(per10000_str)/10000));

        // The five reference fields sit 4 positions apart, at offsets 15 to 31.
        String b1 = CommandReceive.getStringValueFromData(strData, 15, 2);
        String b2 = CommandReceive.getStringValueFromData(strData, 19, 2);
        String b3 = CommandReceive.getStringValueFromData(strData, 23, 2);
        String b4 = CommandReceive.getStringValueFromData(strData, 27, 2);
        String b5 = CommandReceive.getStringValueFromData(strData, 31, 2);


        curRefV_1 = df.format((float) Integer.parseInt(b1)/10000);
        curRefV_2 = df.format((float) Integer.parseInt(b2)/10000);
        curRefV_3 = df.format((float) Integer.parseInt(b3)/10000);
        curRefV_4 = df.format((float) Integer.parseInt(b4)/10000);
        curRefV_5 = df.format((float) Integer.parseInt(b5)/10000);

        // Only the first checked box, in order 1 to 5, chooses the value shown. If none is
        // checked, curRef_V keeps its old text.
        if (checkBox1.isChecked()) {
            curRef_V.setText(curRefV_1);
        } else if (checkBox2.isChecked()) {
            curRef_V.setText(curRefV_2);
        } else if (checkBox3.isChecked()) {
            curRef_V.setText(curRefV_3);
        } else if (checkBox4.isChecked()) {
            curRef_V.setText(curRefV_4);
        } else if (checkBox5.isChecked()) {
            curRef_V.setText(curRefV_5);
        }
    }

    /**
     * Takes a whitespace-separated response and treats tokens 3 and 4 as the indication word and
     * tokens 5 and 6 as the status word. For example, tokens "00" and "02" at 3 and 4 give the
     * indication "0002". A response with fewer than seven tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    void updateIndicationAndErrorData(String strData) {
        String[] s = strData.split("\\s+");

        String indications = s[3]+s[4];
        String status = s[5]+s[6];
        // Mask 1 of the indication word picks the label color: the fixed color when the test
        // holds, red otherwise.
        if (CommandReceive.readBitAndOperationResult(indications, 1)) {
            ifStableTV.setTextColor(Color.parseColor("#46964d"));
        } else {
            ifStableTV.setTextColor(Color.RED);
        }

        // Checks each mask against the status word and shows a warning only when the bit is set
        // now and was not set in the previous status. A fault that persists therefore raises its
        // dialog once, not on every response.
        for (int i = 0; i < errorMaskList.size(); i++) {
            int k = errorMaskList.get(i);
            if (CommandReceive.readBitAndOperationResult(status, k)) {
                // A null or empty previous status means there is nothing to compare against, so
                // any set bit shows its message.
                if ((errorData != null)&&(errorData.length()>0)) {
                    if (!CommandReceive.readBitAndOperationResult(errorData, k)) {
                        String error = errorArr[i];
                        mActivity.showWarningDialog(error, true);
                    }
                } else {
                    String error = errorArr[i];
                    mActivity.showWarningDialog(error, true);
                }
            }
        }
        // Saved after the loop so that the comparisons above used the previous response, not this
        // one.
        errorData = status;
    }

    private void initObserver() {
        // Tapping a point's label shows the tooltip for that point's menu key.
        point1_TV.setOnClickListener(view -> showTooltips(AppMenuConfig.Weight_Cal_Point_1, point1_TV));
        point2_TV.setOnClickListener(view -> showTooltips(AppMenuConfig.Weight_Cal_Point_2, point2_TV));
        point3_TV.setOnClickListener(view -> showTooltips(AppMenuConfig.Weight_Cal_Point_3, point3_TV));
        point4_TV.setOnClickListener(view -> showTooltips(AppMenuConfig.Weight_Cal_Point_4, point4_TV));
        point5_TV.setOnClickListener(view -> showTooltips(AppMenuConfig.Weight_Cal_Point_5, point5_TV));

        // Each button passes its fixed point number to performWeightCal.
        point1_Btn.setOnClickListener(view -> performWeightCal(1));
        point2_Btn.setOnClickListener(view -> performWeightCal(2));
        point3_Btn.setOnClickListener(view -> performWeightCal(3));
        point4_Btn.setOnClickListener(view -> performWeightCal(4));
        point5_Btn.setOnClickListener(view -> performWeightCal(5));

        checkBox1.setOnCheckedChangeListener((buttonView, isChecked) -> checkBox1.setChecked(isChecked));
        checkBox2.setOnCheckedChangeListener((buttonView, isChecked) -> checkBox2.setChecked(isChecked));
        checkBox3.setOnCheckedChangeListener((buttonView, isChecked) -> checkBox3.setChecked(isChecked));
        checkBox4.setOnCheckedChangeListener((buttonView, isChecked) -> checkBox4.setChecked(isChecked));
        checkBox5.setOnCheckedChangeListener((buttonView, isChecked) -> checkBox5.setChecked(isChecked));

        // Assigned to the inherited observer field. Each key is handled on its own, so one map can
        // update the values, the indication and the completion state together.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
            LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
            String wt_cal = stringStringHashMap.get(AppMenuConfig.Weight_Calibration);
            String ind = stringStringHashMap.get(CommandConfig.Read_Weight_Indication_And_Error);
            String p1 = stringStringHashMap.get(AppMenuConfig.Weight_Cal_Point_1);
            String p2 = stringStringHashMap.get(AppMenuConfig.Weight_Cal_Point_2);
            String p3 = stringStringHashMap.get(AppMenuConfig.Weight_Cal_Point_3);
            String p4 = stringStringHashMap.get(AppMenuConfig.Weight_Cal_Point_4);
            String p5 = stringStringHashMap.get(AppMenuConfig.Weight_Cal_Point_5);

            // A missing key is skipped, so a map that carries only some responses changes only the
            // matching parts of the screen.
            if (wt_cal != null) {
                updateReceivedData(wt_cal);
            }

            if (ind != null) {
                updateIndicationAndErrorData(ind);
            }

            // The completion flag is removed before advancing so that a later map still holding
            // the same entry does not advance the sequence again. If several flags are "true" in
            // one map, they are handled in order 1 to 5 and the last showCalPoint call decides the
            // state.
            if ((p1 != null) && (p1.equals("true"))) {
                mViewModel.removeBTResultData(AppMenuConfig.Weight_Cal_Point_1);
                showCalPoint(2);
            }

            if ((p2 != null) && (p2.equals("true"))) {
                mViewModel.removeBTResultData(AppMenuConfig.Weight_Cal_Point_2);
                showCalPoint(3);
            }

            if ((p3 != null) && (p3.equals("true"))) {
                mViewModel.removeBTResultData(AppMenuConfig.Weight_Cal_Point_3);
                showCalPoint(4);
            }

            if ((p4 != null) && (p4.equals("true"))) {
                mViewModel.removeBTResultData(AppMenuConfig.Weight_Cal_Point_4);
                showCalPoint(5);
            }

            // Finishing point 5 shows the completion toast and resets the screen to point 1 for a
            // new run.
            if ((p5 != null) && (p5.equals("true"))) {
                mViewModel.removeBTResultData(AppMenuConfig.Weight_Cal_Point_5);
                ToastUtil.showShortToast(getContext(), getString(R.string.cal_finish));
                showCalPoint(1);
            }
        }
        };

    }

    /**
     * Shows the stored reference value for the chosen point, enables that point and disables the
     * other four. A value outside 1 to 5 matches no case and changes nothing.
     */
    private void showCalPoint(int point) {
        switch (point) {
            case 1:
                // The reference text is set before the checkbox states change, from the value
                // cached by the last calibration response.
                curRef_V.setText(curRefV_1);
                enablePoint(1);
                disablePoint(2);
                disablePoint(3);
                disablePoint(4);
                disablePoint(5);
                break;
            case 2:
                curRef_V.setText(curRefV_2);
                enablePoint(2);
                disablePoint(1);
                disablePoint(3);
                disablePoint(4);
                disablePoint(5);
                break;
            case 3:
                curRef_V.setText(curRefV_3);
                enablePoint(3);
                disablePoint(1);
                disablePoint(2);
                disablePoint(4);
                disablePoint(5);
                break;
            case 4:
                curRef_V.setText(curRefV_4);
                enablePoint(4);
                disablePoint(1);
                disablePoint(2);
                disablePoint(3);
                disablePoint(5);
                break;
            case 5:
                curRef_V.setText(curRefV_5);
                enablePoint(5);
                disablePoint(1);
                disablePoint(2);
                disablePoint(3);
                disablePoint(4);
                break;
        }
    }

    /**
     * Unchecks and locks the point's checkbox, grays its number and label, and disables its
     * button, so the point cannot be run out of order.
     */
    private void disablePoint(int point) {
        switch (point) {
            case 1:
                checkBox1.setChecked(false);
                checkBox1.setClickable(false);
                point1_seqNo.setTextColor(mActivity.getColor(R.color.LTGray));
                point1_TV.setTextColor(mActivity.getColor(R.color.LTGray));
                point1_Btn.setEnabled(false);
                break;
            case 2:
                checkBox2.setChecked(false);
                checkBox2.setClickable(false);
                point2_seqNo.setTextColor(mActivity.getColor(R.color.LTGray));
                point2_TV.setTextColor(mActivity.getColor(R.color.LTGray));
                point2_Btn.setEnabled(false);
                break;
            case 3:
                checkBox3.setChecked(false);
                checkBox3.setClickable(false);
                point3_seqNo.setTextColor(mActivity.getColor(R.color.LTGray));
                point3_TV.setTextColor(mActivity.getColor(R.color.LTGray));
                point3_Btn.setEnabled(false);
                break;
            case 4:
                checkBox4.setChecked(false);
                checkBox4.setClickable(false);
                point4_seqNo.setTextColor(mActivity.getColor(R.color.LTGray));
                point4_TV.setTextColor(mActivity.getColor(R.color.LTGray));
                point4_Btn.setEnabled(false);
                break;
            case 5:
                checkBox5.setChecked(false);
                checkBox5.setClickable(false);
                point5_seqNo.setTextColor(mActivity.getColor(R.color.LTGray));
                point5_TV.setTextColor(mActivity.getColor(R.color.LTGray));
                point5_Btn.setEnabled(false);
                break;
        }
    }

    /**
     * Makes the point's checkbox clickable and checked, sets its number and label to the normal
     * font color, and enables its button.
     */
    private void enablePoint(int point) {
        switch (point) {
            case 1:
                checkBox1.setClickable(true);
                checkBox1.setChecked(true);
                point1_seqNo.setTextColor(mActivity.getColor(R.color.fontBlack));
                point1_TV.setTextColor(mActivity.getColor(R.color.fontBlack));
                point1_Btn.setEnabled(true);
            case 2:
                checkBox2.setChecked(true);
                checkBox2.setClickable(true);
                point2_seqNo.setTextColor(mActivity.getColor(R.color.fontBlack));
                point2_TV.setTextColor(mActivity.getColor(R.color.fontBlack));
                point2_Btn.setEnabled(true);
                break;
            case 3:
                checkBox3.setChecked(true);
                checkBox3.setClickable(true);
                point3_seqNo.setTextColor(mActivity.getColor(R.color.fontBlack));
                point3_TV.setTextColor(mActivity.getColor(R.color.fontBlack));
                point3_Btn.setEnabled(true);
                break;
            case 4:
                checkBox4.setChecked(true);
                checkBox4.setClickable(true);
                point4_seqNo.setTextColor(mActivity.getColor(R.color.fontBlack));
                point4_TV.setTextColor(mActivity.getColor(R.color.fontBlack));
                point4_Btn.setEnabled(true);
                break;
            case 5:
                checkBox5.setChecked(true);
                checkBox5.setClickable(true);
                point5_seqNo.setTextColor(mActivity.getColor(R.color.fontBlack));
                point5_TV.setTextColor(mActivity.getColor(R.color.fontBlack));
                point5_Btn.setEnabled(true);
                break;
        }
    }

    /**
     * Opens the value entry dialog for the chosen point, after the remote edit check for the "23x"
     * key passes.
     */
    private void performWeightCal(int point) {
        if (!ifRemoteEditAllowed("23x")) {
            return;
        }

        // Stays null for any point outside 1 to 5, and then no dialog is opened.
        AppSubMenu item = null;
        switch (point) {
            case 1:
                // Parent index 2 matches the sequence number set in onCreateView.
                item = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Weight_Cal_Point_1);
                break;
            case 2:
                item = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Weight_Cal_Point_2);
                break;
            case 3:
                item = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Weight_Cal_Point_3);
                break;
            case 4:
                item = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Weight_Cal_Point_4);
                break;
            case 5:
                item = AppMenuConfig.getSubSubMenu(2, AppMenuConfig.Weight_Cal_Point_5);
                break;
            default:
                break;
        }

        if (item != null) {
            // Both the value and the display value are reset to "0" before the dialog opens, so it
            // starts from zero and not from a previous entry.
            item.setValue("0");
            item.setDisplayValue("0");
            showDialog_Text_Keyboard(item);
        }
    }

}

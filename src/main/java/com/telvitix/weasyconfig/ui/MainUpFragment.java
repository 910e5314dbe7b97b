/*
 * Shows live scale readings: stable and zero indicators, gross or net mode, weight and flow with
 * their units, and warning dialogs for device error bits. An observer, stored in the inherited
 * btDataObserver field, reads the map of received results, and each key present runs its own
 * update method. Weight parameters set a decimal format and factor, which are stored here and in
 * App and then used to scale raw weight and flow. Error words are compared with the previous
 * update, so a warning appears only when a bit turns on.
 */
package com.telvitix.weasyconfig.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainUpFragment extends BaseFragment {


  private AppCompatTextView stable_signal;
  private AppCompatTextView zero_point;
  private AppCompatTextView weight_mode;
  private AppCompatTextView weight_unit;
  private AppCompatTextView weight;
  private AppCompatTextView flow_unit;
  private AppCompatTextView flow;

  /**
   * Starts with no decimals and is replaced by updateWeightParams; it must agree with App's
   * decimal factor, or values show with the wrong precision.
   */
  private DecimalFormat decimalFormat = new DecimalFormat("0");

  // 使用 Arrays.asList() 方法创建一个固定大小的列表
  private List<Integer> weightMaskList =
          Arrays.asList(
                  0X0010, // 过载
                  0X0020, // range
                  0X0040, // CFG
                  0x0080, // NV
                  0x0400 // Weighing_Module_Error
          );

  /**
   * Order matters: a mask's index picks its message, here as error_code2_<index> and for
   * weightMaskList as entry i of R.array.weight_error; e.g. 0x0004 is index 2 and shows
   * error_code2_2.
   */
  private List<Integer> error2MaskList =
      Arrays.asList(
          0x0001, // WR
          0x0002, // HEPA
          0x0004, // BUS
          0x0008, // BAT1Over
          0x0010, // AIn_1_Over
          0x0020, // AIn_2_Over
          0x0040, // AOut_1_Over
          0x0080, // AOut_2_Over
          0x0100, // EROM_Param
          0x0200, // EROM_State
          0x0400, // EROM_Cal
          0x0800, // EROM_Power
          0x1000 // Weg_Param
          );

  /**
   * Status words from the previous update, kept so a bit that was already set does not warn again;
   * null before the first update.
   */
  private String errorString_weight;
  private String errorString_error2;
  private String[] weightErrorArr;

  public static MainUpFragment newInstance() {
    return new MainUpFragment();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.main_up_fragment, container, false);
    initView(view);
    initObserver();
    return view;
  }

  void initView(View view) {
    weight_mode = view.findViewById(R.id.weight_mode);
    stable_signal = view.findViewById(R.id.stable_signal);
    zero_point = view.findViewById(R.id.zero_point);

    weight_unit = view.findViewById(R.id.weight_unit);
    weight = view.findViewById(R.id.weight);

    flow_unit = view.findViewById(R.id.flow_unit);
    flow = view.findViewById(R.id.flow);
  }

  /**
   * Expects at least nine whitespace-separated tokens, or ArrayIndexOutOfBoundsException is
   * thrown. Tokens 3 and 4 joined form the indication and error word, and tokens 7 and 8 form the
   * second error word.
   */
  void updateIndicationAndErrorData(String receivedData) {

    String[] result = receivedData.split("\\s+");

    String Weight_Indication_And_Error = result[3].concat(result[4]);
    String Error2_Status = result[7].concat(result[8]);

    int StableSignal = 0x0001;
    int ZeroPoint = 0x0002;

    // 稳定状态位
    boolean isStable = CommandReceive.readBitAndOperationResult(Weight_Indication_And_Error, StableSignal);
    // Green when the bit is set and red otherwise; the zero-point indicator below follows the same
    // rule.
    if (isStable) {
      stable_signal.setTextColor(Color.parseColor("#46964d"));
    } else {
      stable_signal.setTextColor(Color.RED);
    }

    // 零点状态位
    boolean isZeroPoint = CommandReceive.readBitAndOperationResult(Weight_Indication_And_Error, ZeroPoint);
    if (isZeroPoint) {
      zero_point.setTextColor(Color.parseColor("#46964d"));
    } else {
      zero_point.setTextColor(Color.RED);
    }

    // 总重还是净重
    boolean Gross_Net_Weight =
        CommandReceive.readBitAndOperationResult(Weight_Indication_And_Error, 0X0100);
    // Bit 0x0100 set means net weight; clear means gross weight.
    if (Gross_Net_Weight) {
      weight_mode.setText(R.string.net_weight);
    } else {
      weight_mode.setText(R.string.gross_weight);
    }

    // A set bit warns only when there is no previous word or the bit was clear in it; e.g. 0x0010
    // set in two updates in a row shows one dialog.
    for (int i = 0; i < weightMaskList.size(); i++) {
      int mask = weightMaskList.get(i);
      boolean actualError =
              CommandReceive.readBitAndOperationResult(Weight_Indication_And_Error, mask);

      if (actualError) {
        if (errorString_weight == null || errorString_weight.length() <= 0) {
          String msg = weightErrorArr[i];
          mActivity.showWarningDialog(msg, true);
        } else {
          // 仅在上一次数据中没有该错误时才提示
          boolean hasLastError =
                  CommandReceive.readBitAndOperationResult(errorString_weight, mask);
          if (!hasLastError) {
            String msg = weightErrorArr[i];
            mActivity.showWarningDialog(msg, true);
          }
        }
      }
    }
    // Saved only after every mask is checked, so all comparisons above use the word from the
    // previous call.
    errorString_weight = Weight_Indication_And_Error;

    // Same rising-edge rule as the weight word, but the message string is looked up by the mask's
    // index and must exist, or getString throws.
    error2MaskList.forEach(
        value -> {
          boolean actualError2 =
                  CommandReceive.readBitAndOperationResult(Error2_Status, value);
          if (actualError2) {
            if (errorString_error2 == null || errorString_error2.length() <= 0) {
              int errorIndex = error2MaskList.indexOf(value);
              String errorStr = "error_code2_".concat(String.valueOf(errorIndex));
              int stringId =
                      getResources()
                              .getIdentifier(errorStr, "string", mActivity.getPackageName());
              String msg = getString(stringId);
              mActivity.showWarningDialog(msg, true);
            } else {
              // 仅在上一次数据中没有该错误时才提示
              boolean hasLastError2 =
                      CommandReceive.readBitAndOperationResult(errorString_error2, value);
              if (!hasLastError2) {
                int errorIndex = error2MaskList.indexOf(value);
                String errorStr = "error_code2_".concat(String.valueOf(errorIndex));
                int stringId =
                        getResources()
                                .getIdentifier(errorStr, "string", mActivity.getPackageName());
                String msg = getString(stringId);
                mActivity.showWarningDialog(msg, true);
              }
            }
          }
        });

    errorString_error2 = Error2_Status;
  }

  /**
   * Reads four two-length fields at offsets 3, 7, 11 and 15 and stores unit, decimal format and
   * factor, division and full scale in App for the rest of the app.
   */
  void updateWeightParams(String receivedData) {

    String Weight_unit_value = CommandReceive.getStringValueFromData(receivedData, 3, 2);
    String Decimal_point_value = CommandReceive.getStringValueFromData(receivedData, 7, 2);
    String Division_value = CommandReceive.getStringValueFromData(receivedData, 11, 2);
    String Total_range_value = CommandReceive.getStringValueFromData(receivedData, 15, 2);

    // The unit code names a string resource, weight_unit_<code>; a code with no such resource
    // makes getString throw.
    String weightUnitStr = "weight_unit_".concat(Weight_unit_value);
    int stringId = getResources().getIdentifier(weightUnitStr, "string", mActivity.getPackageName());
    String unitStr = getString(stringId);

    App.setCurWeightUnit(unitStr);
    weight_unit.setText(unitStr);

    // Device codes 0 to 4 shift up by one, and any other code becomes -1, which the next switch
    // treats like code 0.
    switch (Decimal_point_value) {
      case "0":
        Decimal_point_value = "1";
        break;
      case "1":
        Decimal_point_value = "2";
        break;
      case "2":
        Decimal_point_value = "3";
        break;
      case "3":
        Decimal_point_value = "4";
        break;
      case "4":
        Decimal_point_value = "5";
        break;
        default:
          Decimal_point_value = "-1";
          break;
    }

    // Shifted value n gives n-1 decimals and a factor of 10^(n-1); e.g. code "2" becomes "3",
    // giving format "0.00" and factor 100, so raw 12345 shows as 123.45.
    switch (Decimal_point_value) {
      case "2":
        decimalFormat = new DecimalFormat("0.0");
        App.setCurDecimalFactor(10F);
        break;
      case "3":
        decimalFormat = new DecimalFormat("0.00");
        App.setCurDecimalFactor(100F);
        break;
      case "4":
        decimalFormat = new DecimalFormat("0.000");
        App.setCurDecimalFactor(1000F);

        break;
      case "5":
        decimalFormat = new DecimalFormat("0.0000");
        App.setCurDecimalFactor(10000F);
        break;
      default:
        decimalFormat = new DecimalFormat("0");
        App.setCurDecimalFactor(1F);
        break;
    }

    App.setCurDecimalFormat(decimalFormat);

    // The division resource must hold a plain integer, or parseInt throws NumberFormatException.
    String divisionStr = "weight_division_".concat(Division_value);
    int divisionId = getResources().getIdentifier(divisionStr, "string", mActivity.getPackageName());
    String division = getString(divisionId);
    App.setCurDivision(Integer.parseInt(division));

    App.setCurFullScale(Integer.parseInt(Total_range_value));
  }

  void updateFlowUnit(String receivedData) {

    // The label is the last stored weight unit followed by the flow unit text.
    String unitStr = CommandReceive.readFlowUnit(receivedData,getContext());
    flow_unit.setText(String.format("%s%s", App.getCurWeightUnit(), unitStr));
  }

  void updateDisplayedData(String receivedData) {

    String Dislpayed_Weight = CommandReceive.getStringValueFromData(receivedData, 3, 2);
    // Raw reading divided by the current factor; e.g. raw 500 with factor 10 and format "0.0"
    // shows "50.0".
    float _weight_ = Float.parseFloat(Dislpayed_Weight) / App.getCurDecimalFactor();
    weight.setText(decimalFormat.format(_weight_));
  }

  void updateRealTimeData(String receivedData) {

    // Flow comes from offset 15 of its reply and uses the same factor and format as weight.
    String RealTime_Data = CommandReceive.getStringValueFromData(receivedData, 15, 2);
    float _flow_ = Float.parseFloat(RealTime_Data) / App.getCurDecimalFactor();
    flow.setText(decimalFormat.format(_flow_));
  }

  private void updateOptBoardData(String receivedData) {

    String optionalBoard1 = CommandReceive.getStringValueFromData(receivedData, 3, 1);
    String optionalBoard2 = CommandReceive.getStringValueFromData(receivedData, 5, 1);

    App.setCurOptionalBoard(1, optionalBoard1);
    App.setCurOptionalBoard(2, optionalBoard2);

    // 根据可选板卡类型设置相关配置
    boolean isIoBoard = Integer.parseInt(optionalBoard1) == 2;
    App.setModbusModes(Constants.Has_IO_Board_Key, isIoBoard);
    App.setModbusModes(AppMenuConfig.Com2_Setting, Integer.parseInt(optionalBoard1) == Constants.Has_Com2_Setting);

    // 组合板卡配置
    App.setModbusModes(Constants.IO_Board_2_Standard, Integer.parseInt(optionalBoard2) == 1);
  }

  void initObserver() {

    // Loaded before the observer is built, because updateIndicationAndErrorData indexes into it.
    weightErrorArr = getResources().getStringArray(R.array.weight_error);
    btDataObserver =
        new Observer<HashMap<String, String>>() {
          @Override
          public void onChanged(HashMap<String, String> stringStringHashMap) {

            LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));

            String Weight_Indication_And_Error =
                stringStringHashMap.get(CommandConfig.Read_Weight_Indication_And_Error);
            String weight_parameters = stringStringHashMap.get(AppMenuConfig.Weight_Parameters);
            String flow_unit = stringStringHashMap.get(AppMenuConfig.Flow_Unit);
            String Dislpayed_Weight = stringStringHashMap.get(CommandConfig.Read_Dislpayed_Weight);
            String RealTime_Data = stringStringHashMap.get(CommandConfig.Read_RealTime_Data);
            String Device_Optional_Board = stringStringHashMap.get(AppMenuConfig.Device_Optional_Board);
            String Coil_Base_Protection = stringStringHashMap.get(CommandConfig.Read_Coil_Base_Protection);

            if (Weight_Indication_And_Error != null) {
              // 称量指示和错误状态
              updateIndicationAndErrorData(Weight_Indication_And_Error);
            }
            // Handled before weight and flow, so when parameters and readings arrive in the same
            // change, the new factor already applies to the readings.
            if (weight_parameters != null) {
              // 读取称量单位 , 小数点
              updateWeightParams(weight_parameters);
            }
            if (flow_unit != null) {
              // 流量单位
              updateFlowUnit(flow_unit);
            }
            if (Dislpayed_Weight != null) {
              // 显示的总重或者净重的
              updateDisplayedData(Dislpayed_Weight);
            }
            if (RealTime_Data != null) {
              // 实时流量
              updateRealTimeData(RealTime_Data);
            }
            if (Coil_Base_Protection != null) {
              updateProtectionData(Coil_Base_Protection);
            }
            if (Device_Optional_Board != null) {
              // 可选板卡
              updateOptBoardData(Device_Optional_Board);
            }
          }
        };
  }
}

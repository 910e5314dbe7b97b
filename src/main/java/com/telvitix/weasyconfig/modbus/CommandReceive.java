/*
 * Decodes Modbus read responses, given as whitespace-separated hex byte tokens, into decimal
 * values and display labels. The third token is read as a byte count, and data starts at the
 * fourth. Most readers call getStringValueFromData, which joins the bytes of one or more two-byte
 * registers and returns a signed decimal string. The menu readers then map that string to display
 * text, mostly by building a string resource name from a prefix or the menu id plus the value. A
 * menu's command parameter is a comma-separated list: its second field is the length in registers,
 * and its third is the register offset inside a parent response. Some readers write decoded state
 * into App (the flow unit label, mode flags), while others format with the weight unit and decimal
 * settings App already holds.
 */
package com.telvitix.weasyconfig.modbus;

import android.content.Context;

import androidx.core.util.Pair;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static and keep no state of their own; any shared state lives in App.
 */
public class CommandReceive {

    /**
     * Reads two registers (four bytes) from the first data token as the unit code, looks up the
     * label flow_unit_<code>, and stores it in App as the current flow unit before returning it. A
     * code of 3, for example, looks up flow_unit_3.
     */
    public static String readFlowUnit(final String ReceivedData, Context context) {
        String result = getStringValueFromData(ReceivedData, 3, 2);
        int id = context.getResources().getIdentifier("flow_unit_".concat(result), "string", context.getPackageName());
        // An unknown unit code has no resource (id 0) and shows the empty-value label.
        String innerResult = context.getString(id == 0?R.string.empty_value_name:id);
        App.setCurFlowUnit(innerResult);
        return innerResult;
    }

    /**
     * Same mask test as readBitAndOperationResult, returned as 1 or 0 instead of a boolean.
     */
    public static int readBitResult(final String inputData,final int mask) {
        return readBitAndOperationResult(inputData, mask) ? 1 : 0;
    }

    /**
     * True only when every bit of mask is set in the hex input: for input "0005", mask 4 gives
     * true, while mask 6 gives false because 5 & 6 is 4. A mask of 0 always gives true.
     */
    public static boolean readBitAndOperationResult(final String inputData,final int mask) {
        int middleValue = Integer.parseInt(inputData, 16);
        return (middleValue & mask) == mask;
    }

    public static String readASCCodeData(final String ReceivedData) {
        StringBuilder middleResult = new StringBuilder();

        String[] splitData = ReceivedData.split("\\s+");
        // The byte count in the third token, halved, is the number of characters: a count of 08
        // reads four characters from tokens 3 to 10.
        int len = Integer.parseInt(splitData[2], 16) / 2;
        // each character is built from two consecutive hex bytes
        for (int i = 0; i < len; i++) {
            // The first token of each pair is the high byte, so "00 41" gives 0x0041, the
            // character A.
            int value = Integer.parseInt(splitData[3 + i*2] + splitData[3 + 1 + i*2], 16);
            char dataChar = (char) value;
            middleResult.append(dataChar);
        }

        return middleResult.toString() ;
    }

    /**
     * Reads a value starting at the first data token, with its length in registers taken from the
     * second command parameter field. Returns the decimal string together with its display text.
     * Menus without a case below get an empty display text.
     */
    public static Pair<String,String> readCommonMenuData(final String ReceivedData, final AppSubMenu subMenu, Context context){
        String[] commandParameters = subMenu.getCommandParameter().split(",");
        int parameterLength = Integer.parseInt(commandParameters[1]);
        String result = getStringValueFromData(ReceivedData, 3,  parameterLength);
        String innerResult = "";

        switch (subMenu.getId()){
            case AppMenuConfig.Input_Range:
            case AppMenuConfig.Transmitter_Language:
                // The resource is named after the menu id and the value, such as <menu id>_2 for a
                // value of 2.
                int id = context.getResources().getIdentifier(subMenu.getId().concat("_").concat(result), "string", context.getPackageName());
                innerResult = context.getString(id);
                break;
            case AppMenuConfig.App_Mode:
                // Sets the App_Mode flag in App to true only when the value equals the comparator
                // mode constant.
                App.setModbusModes(AppMenuConfig.App_Mode, Constants.AppMode_Comparator == Integer.parseInt(result)?true:false);
                innerResult = context.getString(context.getResources().getIdentifier("app_mode_".concat(result), "string", context.getPackageName()));
                break ;
            case AppMenuConfig.Correct_Coef:
                DecimalFormat df = new DecimalFormat("0.00000");
                // The raw value is divided by 100000 and shown with five places, so 98500 shows as
                // 0.98500.
                innerResult = df.format(Integer.parseInt(result)/100000.0f);
                break ;
            default:
                break;

        }
        return new Pair<>(result, innerResult);
    }

    /**
     * Reads one value out of a response that holds a whole parent menu's registers. The register
     * offset from the third parameter field becomes the token index offset*2+3, which skips the
     * three header tokens. With second and third fields 2 and 4, it reads tokens 11 to 14.
     */
    public static Pair<String,String> readSubMenuDataFromParentMenuData(final String ReceivedData, final AppSubMenu subMenu, Context context){
        String[] commandParameter = subMenu.getCommandParameter().split(",");
        int commandStartIndex = Integer.parseInt(commandParameter[2])*2 + 3;
        String[] splitData = subMenu.getCommandParameter().split(",");
        int commandDataLength = Integer.parseInt(splitData[1]);
        String innerResult = "";
        // IP settings skip the length field and always take four registers, one per address part.
        if (subMenu.getId().matches(".*ip_config$")) {
            return getIPString(ReceivedData, commandStartIndex);
        }
        String result = getStringValueFromData(ReceivedData, commandStartIndex, commandDataLength);

        // Fetched from App before the switch, so the scaled cases below depend on the format and
        // factor App holds when this runs.
        DecimalFormat curDecimalFormat = App.getCurDecimalFormat();
        switch (subMenu.getId()){
            case AppMenuConfig.PwrOn_Zero:
            case AppMenuConfig.Zero_Range:
                innerResult = result.concat(Constants.Unit_Percentage);
                break;
            case AppMenuConfig.Weight_Division:
                int id = context.getResources().getIdentifier("weight_division_".concat(result), "string", context.getPackageName());
                innerResult = context.getString(id);
                break;
            case AppMenuConfig.Weight_Unit:
                // The display text is the unit App currently holds; the decoded value is only
                // returned as the first element.
                innerResult = App.getCurWeightUnit();
                break ;
            case AppMenuConfig.NetCom_Protocol:
                // Records in App whether the received protocol value equals the Modbus protocol
                // constant.
                App.setModbusModes(AppMenuConfig.NetCom_Protocol, Constants.NetCom_Protocol_Modbus == Integer.parseInt(result)?true:false);
                innerResult = context.getString(context.getResources().getIdentifier("net_com_protocol_".concat(result), "string", context.getPackageName()));
                break ;
            case AppMenuConfig.Analog_Type:
                // Sets two flags: whether the value is among the user-mode analog types, and,
                // under the key with _Current appended, whether it equals the current-mode type.
                App.setModbusModes(AppMenuConfig.Analog_Type, Constants.Analog_Type_UserMode.contains(result));
                App.setModbusModes(AppMenuConfig.Analog_Type.concat("_Current"), Constants.Analog_Type_CurrentMode.equals(result));
                innerResult = context.getString(context.getResources().getIdentifier("analog_type_".concat(result), "string", context.getPackageName()));
                break ;
            case AppMenuConfig.Flow_Unit:
                // Uses the long unit label flow_unit_<code>_long, unlike readFlowUnit; an unknown
                // code shows the empty-value label.
                int flowUnitId = context.getResources().getIdentifier("flow_unit_".concat(result).concat("_long"), "string", context.getPackageName());
                innerResult = context.getString(flowUnitId == 0?R.string.empty_value_name:flowUnitId);
                break ;
            case AppMenuConfig.Input_Port_1_Func:
            case AppMenuConfig.Input_Port_2_Func:
            case AppMenuConfig.Input_Port_3_Func:
            case AppMenuConfig.Input_ExPort_1_Func:
            case AppMenuConfig.Input_ExPort_2_Func:
                innerResult = context.getString(context.getResources().getIdentifier("input_func_".concat(result), "string", context.getPackageName()));
                break ;
            case AppMenuConfig.Output_Port_1_Func:
            case AppMenuConfig.Output_Port_2_Func:
            case AppMenuConfig.Output_Port_3_Func:
            case AppMenuConfig.Output_Port_4_Func:
            case AppMenuConfig.Output_Port_5_Func:
            case AppMenuConfig.Output_ExPort_1_Func:
            case AppMenuConfig.Output_ExPort_2_Func:
            case AppMenuConfig.Output_ExPort_3_Func:
            case AppMenuConfig.Output_ExPort_4_Func:
                innerResult = context.getString(context.getResources().getIdentifier("output_func_".concat(result), "string", context.getPackageName()));
                break ;
            case AppMenuConfig.Max_Flow:
            case AppMenuConfig.Comp_Value1:
            case AppMenuConfig.Comp_Value2:
            case AppMenuConfig.LC_Capacity:
                // Divided by the current decimal factor and shown in the current decimal format,
                // both taken from App.
                innerResult = curDecimalFormat.format(Integer.parseInt(result)/App.getCurDecimalFactor());
                break;
            case AppMenuConfig.TrZero_Range:
            case AppMenuConfig.Stab_Range:
            case AppMenuConfig.Adv_Filter:
                innerResult = result.concat(Constants.Unit_D);
                break;
            case AppMenuConfig.Stab_Timer:
            case AppMenuConfig.TrZero_Timer:
                // Milliseconds shown as seconds with three places: 1500 becomes 1.500 followed by
                // the seconds unit.
                innerResult = String.format("%.3f", Integer.parseInt(result)/1000.0f).concat(Constants.Unit_Seconds);
                break;
            case AppMenuConfig.Preset_Tare:
                // Unlike the scaled values above, the tare is formatted as read, without the
                // decimal factor, and the current weight unit is appended.
                innerResult = curDecimalFormat.format(Float.parseFloat(result)).concat(App.getCurWeightUnit());
                break;
            case AppMenuConfig.NetCom_SendGap:
            case AppMenuConfig.True_Judge_Time:
            case AppMenuConfig.False_Hold_Time:
            case AppMenuConfig.Com_Setting_SendGap:
                innerResult = result.concat(Constants.Unit_MilliSeconds);
                break;
            case AppMenuConfig.Sample_Window:
                innerResult = String.format("%.3f", Integer.parseInt(result)/1000.0f).concat(Constants.Unit_Seconds);
                break;
            case AppMenuConfig.LC_Sensitivity:
                DecimalFormat df = new DecimalFormat("0.0000");
                // Divided by 10000 and shown with four places, so 20000 becomes 2.0000.
                innerResult = df.format(Integer.parseInt(result)/10000.0f);
                break ;
            case AppMenuConfig.Weight_Decimal:
            case AppMenuConfig.Sample_Range:
            case AppMenuConfig.Digit_Filter:
            case AppMenuConfig.Analog_Link_Data:
            case AppMenuConfig.Comp_Mode:
            case AppMenuConfig.On_Condition:
            case AppMenuConfig.Off_Condition:
            case AppMenuConfig.Com_Setting_BaudRate:
            case AppMenuConfig.Com_Setting_Protocol:
            case AppMenuConfig.Com_Setting_DataFormat:
            case AppMenuConfig.Com_Setting_DwordFormat:
            case AppMenuConfig.Com1_Setting_SerialMode:
            case AppMenuConfig.NetCom_DWordFormat:
            case AppMenuConfig.Print_Content:
            case AppMenuConfig.Print_Language:
            case AppMenuConfig.NetSign_Cor:
                // The label resource is <menu id>_<value>; a value without such a resource shows
                // the empty-value label.
                int labelId = context.getResources().getIdentifier(subMenu.getId().concat("_").concat(result), "string", context.getPackageName());
                innerResult = context.getString(labelId == 0?R.string.empty_value_name:labelId);
                break;
            default:
                // Any other menu shows the decoded decimal number unchanged.
                innerResult = result;
                break;
        }

        return new Pair<>(result, innerResult);
    }

    /**
     * Joins length*2 byte tokens starting at commandStartIndex into one hex string and returns it
     * as a signed decimal string. For tokens "00 00 01 F4" with length 2, the hex is 000001F4 and
     * the result is 500. The token list must reach commandStartIndex+length*2, or subList throws.
     */
    public static String getStringValueFromData(final String ReceivedData, final int commandStartIndex, final int length){
        List<String> dataSplit = Arrays.asList(ReceivedData.split("\\s+")).subList(commandStartIndex,commandStartIndex+length*2);
        StringBuilder builder = new StringBuilder();
        for (String s:dataSplit){
            builder.append(s);
        }
        // Upper-cased so that lower-case f bytes also match the check below.
        String result = builder.toString().toUpperCase();
        // A two-register value is a 32-bit two's complement int, so one from 80000000 up is
        // negative; a one-register value is unsigned (0 to 65535), as DA codes and ports need.
        if (result.matches("^F+.*")) {
            return Integer.toString(new BigInteger(result, 16).intValue());
        } else {
            return Integer.toString((int) Long.parseLong(result, 16));
        }
    }

    /**
     * Reads six registers from the first data token and joins their values as lower-case hex with
     * dashes. Each group is a whole register with leading zeros dropped, so "00 1A" becomes 1a and
     * "0A 0B" becomes a0b.
     */
    public static String getMacAddressFromData(final String receivedData){
        String[] splitData = receivedData.split("\\s+");
        StringBuffer resultStr = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            int value = Integer.parseInt(splitData[3 + i*2] + splitData[3 + 1 + i*2], 16);
            String hexString = Integer.toHexString(value);
            resultStr.append(hexString);
            if (i < 5) {
                resultStr.append("-");
            }
        }
        return resultStr.toString();
    }

    /**
     * Takes four registers from startIndex, one per address part. It returns the dotted raw hex
     * text and the dotted decimal text. A part read as "00 C0" appears as 00C0 in the first string
     * and as 192 in the second.
     */
    private static Pair<String,String> getIPString(String data,int startIndex){
        String[] splitData = data.split("\\s+");
        String ip_1 = splitData[startIndex].concat(splitData[startIndex + 1]);
        String ip_2 = splitData[startIndex + 2].concat(splitData[startIndex + 3]);
        String ip_3 = splitData[startIndex + 4].concat(splitData[startIndex + 5]);
        String ip_4 = splitData[startIndex + 6].concat(splitData[startIndex + 7]);
        String ip_str = ip_1.concat(".")
                .concat(ip_2)
                .concat(".")
                .concat(ip_3)
                .concat(".")
                .concat(ip_4);
        String result = Integer.toString(Integer.parseInt(ip_1,16))
                .concat(".")
                .concat(Integer.toString(Integer.parseInt(ip_2,16)))
                .concat(".")
                .concat(Integer.toString(Integer.parseInt(ip_3,16)))
                .concat(".")
                .concat(Integer.toString(Integer.parseInt(ip_4,16)));
        return new Pair<>(ip_str,result);
    }
}

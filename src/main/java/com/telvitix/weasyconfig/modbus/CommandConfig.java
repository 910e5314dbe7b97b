/*
 * Builds Modbus-style request frames for the weighing device as hex strings, which
 * CRC16.getSendBuf turns into bytes for sending. The constructor maps a fixed page or command id
 * to a preset register window, fills a CommandSend with it and encodes the frame once. The two
 * static builders instead read the window from an AppSubMenu's "start,count" parameter, so one
 * builds reads and the other writes for any menu item. Every path starts with Constants.DeviceId
 * and a function-code constant, and uppercases the hex before encoding.
 */
package com.telvitix.weasyconfig.modbus;

import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.nio.charset.StandardCharsets;

public class CommandConfig {

    /**
     * Encoded frame, built once at the end of the constructor; later changes to commandSend do not
     * reach it.
     */
    private byte[] commandByteArray;
    /**
     * Holds device id, function code, start address and register count as separate two-digit hex
     * bytes, high byte first.
     */
    private CommandSend commandSend;

    /**
     * Ids for reads that do not belong to a menu page; the switch in the constructor matches on
     * the string values, not on the constant names.
     */
    public static final String Read_RealTime_Data = "RealTime_Data";
    public static final String Read_Dislpayed_Weight = "Dislpayed_Weight";
    public static final String Read_Weight_Indication_And_Error = "Weight_Indication_And_Error";
    public static final String Read_Coil_Base_Protection = "Coil_Base_Protection";
    public static final String Read_InOut_Status_Data = "InOut_Status_Data";

    /**
     * Each case sets a start address and count as high and low hex bytes, e.g. Read_RealTime_Data
     * gives start 0x0012 (register 18) and count 0x0018 (24 registers). Every case label must be a
     * distinct compile-time constant, so an AppMenuConfig id that equals another label stops the
     * class compiling.
     */
    public CommandConfig(String id){
        commandByteArray = new byte[0];
        commandSend = new CommandSend();
        // Device id and read-registers function code are set before the switch, so every case
        // below only supplies the window; only the coil case changes the function code.
        commandSend.setDeviceId(Constants.DeviceId);
        commandSend.setCommandNo(Constants.CommandNo_ReadRegisters);

        switch (id){
            //get real time data from host
            case Read_RealTime_Data:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("12");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("18");
                break;
            //get current displayed weight
            case Read_Dislpayed_Weight:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("00");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("02");
                break;
            case Read_Weight_Indication_And_Error:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("04");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("03");
                break;
            //get 11 coil values starting at address 0x01F4
            case Read_Coil_Base_Protection:
                // The only case that changes the function code, so this id alone produces a
                // read-coils frame.
                commandSend.setCommandNo(Constants.CommandNo_ReadCoils);
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("F4");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0B");
                break;
            //get state of input and output
            case Read_InOut_Status_Data:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("5A");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("04");
                break;
            //receive base settings
            case AppMenuConfig.Basic_Page:
                // 0x64 with 0x1E (30) registers spans 0x64 to 0x81, which covers the
                // Zero_Operation, Tare_Operation, Stab_And_Trzero and Filter_And_Sample windows
                // back to back (6+8+8+6 registers).
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("64");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("1E");
                break;
            //receive base settings
            case AppMenuConfig.Weight_Cal_Page:
                // 0xC8 with 0x26 (38) registers spans 0xC8 to 0xED, covering Weight_Parameters,
                // the calibration windows at 0xD0 and 0xE0 and the flow windows at 0xE8 and 0xEC.
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("C8");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("26");
                break;
            //receive base settings and extra settings
            case "application_page_1":
                // 0x12E with 0x42 (66) registers covers Input_Port (0x12E, 30 registers) and
                // Output_Port (0x14C, 36 registers), which meet exactly at 0x14C.
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("2E");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("42");
                break;
            //receive base settings and extra settings
            case "application_page_2":
                // 0x1F4 with 0xA0 (160) registers reaches 0x293, covering all eight
                // Comp_Parameters windows, the last of which ends at 0x28D.
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("F4");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("A0");
                break;

            case AppMenuConfig.Weight_Parameters:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("C8");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("08");
                break;
            case AppMenuConfig.Flow_Unit:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("EC");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("02");
                break;
            case AppMenuConfig.Zero_Operation:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("64");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Tare_Operation:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("6A");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("08");
                break;
            case AppMenuConfig.Stab_And_Trzero:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("72");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("08");
                break;
            case AppMenuConfig.Filter_And_Sample:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("7A");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Theory_Calibration:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("E0");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Flow_Parameters:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("E8");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.NetCom_Setting:
                commandSend.setStartAddressH("1F");
                commandSend.setStartAddressL("A4");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0C");
                break;
            case AppMenuConfig.Analog_Comm:
                commandSend.setStartAddressH("1F");
                commandSend.setStartAddressL("D6");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            // Zero_Calibration and Weight_Calibration share start 0xD0; the first reads 6
            // registers, the second 0x10 (16).
            case AppMenuConfig.Zero_Calibration:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("D0");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Weight_Calibration:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("D0");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("10");
                break;
            case AppMenuConfig.Input_Port:
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("2E");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("1E");
                break;
            case AppMenuConfig.Output_Port:
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("4C");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("24");
                break;
            // The eight Comp_Parameters windows are 0x14 (20) registers apart and each reads 0x0E
            // (14): 0x1F4, 0x208, 0x21C and so on up to 0x280.
            case AppMenuConfig.Comp_Parameters_1:
                commandSend.setStartAddressH("01");
                commandSend.setStartAddressL("F4");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_2:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("08");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_3:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("1C");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_4:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("30");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_5:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("44");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_6:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("58");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_7:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("6C");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Comp_Parameters_8:
                commandSend.setStartAddressH("02");
                commandSend.setStartAddressL("80");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("0E");
                break;
            case AppMenuConfig.Com0_Setting:
                commandSend.setStartAddressH("1F");
                commandSend.setStartAddressL("40");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Com1_Setting:
                commandSend.setStartAddressH("1F");
                commandSend.setStartAddressL("54");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("07");
                break;
            case AppMenuConfig.Com2_Setting:
                commandSend.setStartAddressH("1F");
                commandSend.setStartAddressL("68");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Print_And_Format:
                commandSend.setStartAddressH("20");
                commandSend.setStartAddressL("08");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("05");
                break;
            case AppMenuConfig.IO_Tester:
                commandSend.setStartAddressH("20");
                commandSend.setStartAddressL("6C");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("06");
                break;
            case AppMenuConfig.Analog_Cal:
                commandSend.setStartAddressH("20");
                commandSend.setStartAddressL("D0");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("15");
                break;
            case AppMenuConfig.Device_Optional_Board:
                commandSend.setStartAddressH("27");
                commandSend.setStartAddressL("38");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("02");
                break;
            // An id with no case gets the same window as Read_Dislpayed_Weight (start 0, two
            // registers) rather than an error, so a misspelled id still yields a valid-looking
            // frame.
            default:
                commandSend.setStartAddressH("00");
                commandSend.setStartAddressL("00");
                commandSend.setDataCountH("00");
                commandSend.setDataCountL("02");
                break;
        }

        // Uppercased like the static builders, so CRC16.getSendBuf always gets one letter case
        // whatever case Constants or CommandSend use.
        String commandString = commandSend.getCommandSend();
        LogUtil.d("commandString = "+commandString.toUpperCase());
        commandByteArray = CRC16.getSendBuf(commandString.toUpperCase());
    }

    /**
     * Returns the live object; editing it afterwards does not rebuild commandByteArray.
     */
    public CommandSend getCommandSend() {
        return commandSend;
    }

    /**
     * Returns the same array on every call rather than a copy.
     */
    public byte[] getCommandByteArray() {
        return commandByteArray;
    }

    /**
     * commandParameter holds decimal "start,count"; both are parsed as base 10 and written as four
     * hex digits, e.g. "300,14" gives "012c" and "000e". A parameter with no comma throws
     * ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException. %04x pads
     * but does not truncate, so values above 65535 give a longer field.
     */
    public static byte[] getReadCommandByte(AppSubMenu commandBean){
        String startAddress = commandBean.getCommandParameter().split(",")[0];
        String dataCount = commandBean.getCommandParameter().split(",")[1];
        // %x yields lowercase hex, which the uppercase call below normalizes before encoding.
        String commandString = Constants.DeviceId+Constants.CommandNo_ReadRegisters+String.format("%04x",Integer.parseInt(startAddress))
                +String.format("%04x",Integer.parseInt(dataCount));
        LogUtil.d("commandString = "+commandString.toUpperCase());
        return CRC16.getSendBuf(commandString.toUpperCase());
    }

    /**
     * Chooses between a multi-register write and a single-register write by the declared register
     * count, then formats getValue() according to the menu id. The parameter is parsed as in
     * getReadCommandByte, with the same exceptions on a missing comma or non-numeric text.
     */
    public static byte[] getWriteCommandByte(AppSubMenu commandBean){
        String startAddress = commandBean.getCommandParameter().split(",")[0];
        String dataCount = commandBean.getCommandParameter().split(",")[1];
        String data = commandBean.getValue();
        String commandString;
        // A count of 1, 0 or below takes the single-register branch, which writes only the value
        // and no count field.
        if (Integer.parseInt(dataCount)>1){
            String dataString;
            switch (commandBean.getId()){
                case AppMenuConfig.IP_Config:
                case AppMenuConfig.Dest_IP_Config:
                    // each "-"-separated segment is written as one register
                    dataString = "";
                    // Each segment becomes one four-digit register, e.g. segments 192, 168, 1 and
                    // 10 give "00c000a80001000a"; a non-numeric segment throws
                    // NumberFormatException.
                    for (String segment : data.split(Constants.MultiCommandDataDelimiter)){
                        dataString = dataString.concat(String.format("%04x",Integer.parseInt(segment)));
                    }
                    break;
                case "print_line_content_edit_0":
                case "print_line_content_edit_1":
                case "print_line_content_edit_2":
                case "print_line_content_edit_3":
                    // Print line text is sent one byte per character (ISO-8859-1), each in its own
                    // register, as readASCCodeData reads it back; so four characters fill the four
                    // registers that dataCount declares.
                    dataString = CRC16.getHLBufHexStr(data.getBytes(StandardCharsets.ISO_8859_1));
                    break;
                default:
                    // Any other multi-register value is one int as eight hex digits (four bytes,
                    // two registers), e.g. "1000" gives "000003e8"; the digits are the same
                    // whatever dataCount says.
                    dataString = String.format("%08x",Integer.parseInt(data));
                    break;
            }
            // Layout after device id and function code: start address (4 digits), register count
            // (4 digits), byte count as count*2 in two digits, then the data; e.g. start 200 and
            // count 2 give "00c8" "0002" "04".
            commandString = Constants.DeviceId+Constants.CommandNo_WriteRegisters+String.format("%04x",Integer.parseInt(startAddress))
                    +String.format("%04x",Integer.parseInt(dataCount))
                    +String.format("%02x",Integer.parseInt(dataCount)*2)
                    +dataString;
        }else{
            // Only address and value are sent, e.g. start 100 and value "5" give "0064" "0005";
            // the value must parse as a decimal int.
            commandString = Constants.DeviceId+Constants.CommandNo_WriteSingleRegisters+String.format("%04x",Integer.parseInt(startAddress))
                    +String.format("%04x",Integer.parseInt(data));
        }
        // Lowercase from %x is uppercased here before CRC16.getSendBuf encodes the frame, as in
        // the other two paths.
        LogUtil.d("commandString = "+commandString.toUpperCase());
        return CRC16.getSendBuf(commandString.toUpperCase());
    }
}

/*
 * Builds the app's fixed settings menu once and answers lookups into it. String constants give
 * every page, group and setting an ID. Static lists of AppSubMenu attach to each ID a code, a
 * numeric string, an input kind, a parent ID, a menu level and sometimes a DigitsSetting limit,
 * and some lists are nested inside parent entries. getInstance creates the single AppMenuConfig,
 * then initMainMenus fills seven pages and initSubMenus maps each page number to its entries. The
 * static getters all go through getInstance, so the first lookup triggers construction, and
 * getSubSubMenu and getParentSubMenu then walk those lists by ID.
 */
package com.telvitix.weasyconfig;

import com.telvitix.weasyconfig.data.bean.AppMenu;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.bean.DigitsSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * APP主菜单和子菜单
 */
public class AppMenuConfig {
    /**
     * Set in getInstance before the menus are filled, and read by every static getter below
     * through getInstance, which is synchronized, so no caller sees the instance before both menus
     * are filled.
     */
    private static AppMenuConfig instance;
    /**
     * Seven pages in display order, built by initMainMenus as a fixed-size Arrays.asList list.
     * getMainMenuBySeqNo relies on the page with seq number n sitting at index n - 1, so the order
     * here and the numbers given to the pages must stay in step.
     */
    private List<AppMenu> mainMenus;
    /**
     * Maps a page seq number to the entries on that page. The keys 1 to 7 match the seq numbers in
     * mainMenus, page 6 maps to an empty list, and any other key gives null from get. The lists
     * are double-brace ArrayList subclasses, so they are growable and callers share them.
     */
    private HashMap<Integer, List<AppSubMenu>> subMenus;

    /**
     * Private, so getInstance is the only way to obtain an instance. The constructor sets nothing,
     * which leaves both menu fields null until initMainMenus and initSubMenus run.
     */
    private AppMenuConfig() {
    }

    /**
     * Lazily builds the singleton while holding the class lock, so concurrent first callers cannot
     * build two copies. Both init methods write through the static field rather than taking a
     * parameter, so the assignment must come before them; if the order were swapped they would
     * throw NullPointerException on instance. Later calls skip the block and return the same
     * object.
     */
    public static synchronized AppMenuConfig getInstance() {
        if (instance == null) {
            instance = new AppMenuConfig();
            initMainMenus();
            // initSubMenus reads the static final submenu lists declared below. Class
            // initialization has finished before any outside call to this method can run, so those
            // lists already exist here.
            initSubMenus();
        }
        return instance;
    }

    /* 菜单ID */
    public static final String Basic_Page = "basic_page";
    /**
     * Page IDs. Besides naming each page, initMainMenus derives each page's icon name from them as
     * ic_ plus the value, so renaming a value also changes the icon name that is requested.
     */
    public static final String Weight_Cal_Page = "weight_cal_page";
    public static final String Application_Page = "application_page";
    public static final String Data_Trans_Page = "data_trans_page";
    public static final String Maintenance_Page = "maintenance_page";
    public static final String Monitoring_Page = "monitoring_page";
    public static final String System_Info_Page = "system_info_page";

    /* 称重参数设置ID */
    public static final String Zero_Operation = "zero_operation";
    /**
     * Group IDs. Each one is passed both to its group entry in initSubMenus and as the parent
     * argument of every entry in that group's list, so the two uses must stay equal.
     */
    public static final String Tare_Operation = "tare_operation";
    public static final String Stab_And_Trzero = "stab_and_trzero";
    public static final String Filter_And_Sample = "filter_and_sample";
    public static final String Input_Range = "input_range";
    public static final String Weight_Parameters = "weight_parameters";
    public static final String Zero_Calibration = "zero_calibration";
    public static final String Weight_Calibration = "weight_calibration";
    public static final String Theory_Calibration = "theory_calibration";
    public static final String Correct_Coef = "correct_coef";
    public static final String Flow_Parameters = "flow_parameters";
    public static final String App_Mode = "app_mode";
    public static final String Input_Port = "input_port";
    public static final String Output_Port = "output_port";
    public static final String Comp_Parameters = "comp_parameters";
    public static final String IP_Config="ip_config";
    public static final String Dest_IP_Config = "dest_ip_config";

    /**
     * Transmitter_Language is placed straight on page 5 in initSubMenus as a second-level entry
     * with no child list.
     */
    public static final String Transmitter_Language = "transmitter_language";
    public static final String Password_Confirm = "password_confirm";
    public static final String Status_Monitor = "status_monitor";
    public static final String Status_Monitor_Target = "status_monitor_target";

    /* 系统信息ID */
    public static final String Device_SN = "Device_SN";
    /**
     * Unlike the lower-case IDs elsewhere, each system-info value spells out its constant's name
     * with mixed case, so any code that matches these IDs as strings must use exactly that case.
     */
    public static final String Device_Mac_Address = "Device_Mac_Address";
    public static final String Device_BT_Address = "Device_BT_Address";
    public static final String Device_SoftWare_Info = "Device_SoftWare_Info";
    public static final String Device_Manufacture_Code = "Device_Manufacture_Code";
    public static final String Device_Optional_Board = "Device_Optional_Board";

    /* 称重基本参数设定ID */
    public static final String PwrOn_Zero = "pwr_on_zero"; //开机零点
    /**
     * Setting IDs for the basic-parameter page, grouped in the same way as the zero, tare,
     * stability and filter lists that use them.
     */
    public static final String Remote_Zero = "remote_zero"; //远程置零
    public static final String Zero_Range = "zero_range"; //置零范围

    public static final String Remote_Tare = "remote_tare"; //远程皮重
    public static final String Tare_Record = "tare_record"; //皮重记录
    public static final String Preset_Tare = "preset_tare"; //预置皮重

    public static final String Stab_Range = "stab_range"; //稳定范围
    public static final String Stab_Timer = "stab_timer"; //稳定时间
    public static final String TrZero_Range = "trzero_range"; //零位跟踪范围
    public static final String TrZero_Timer = "trzero_timer"; //零位跟踪时间

    public static final String Digit_Filter = "digit_filter"; //数字滤波
    public static final String Adv_Filter = "adv_filter"; //高级滤波系数
    public static final String Sample_Range = "sample_range"; //采样范围

    /**
     * Weight-parameter IDs used in weight_parameters. Three open bottom-sheet choices and the
     * full-scale value is a keyboard field.
     */
    public static final String Weight_Unit = "weight_unit"; //重量单位
    public static final String Weight_Decimal = "weight_decimal"; //小数位数
    public static final String Weight_Division = "weight_division"; //分度值
    public static final String Weight_FullScale = "weight_full_scale"; //满量程

    /**
     * Analog output IDs. The four level IDs in the middle also make up RequestAnalogType, in this
     * order.
     */
    public static final String Analog_Type = "analog_type"; //模拟量输出类型
    public static final String Analog_Min_Out = "analog_min_out"; //模拟量输出4mA值
    public static final String Analog_Zero_Out = "analog_zero_out"; //模拟量输出零点
    public static final String Analog_Full_Out = "analog_full_out"; //模拟量输出满度
    public static final String Analog_Max_Out = "analog_max_out"; //模拟量输出20mA值
    public static final String Analog_Link_Data = "analog_link_data"; //模拟量输出联动数据

    public static final String CAL_Zero = "cal_zero"; //重量标定的零点
    public static final String Manual_Cal_Zero = "manual_cal_zero";  //手动输入零点

    /**
     * Five calibration-point IDs. In weight_calibration each one carries a two-part numeric string
     * and the same DigitsSetting(0, 999999).
     */
    public static final String Weight_Cal_Point_1 ="cal_point_1"; //称重标定点1
    public static final String Weight_Cal_Point_2 ="cal_point_2"; //称重标定点2
    public static final String Weight_Cal_Point_3 ="cal_point_3"; //称重标定点3
    public static final String Weight_Cal_Point_4 ="cal_point_4"; //称重标定点4
    public static final String Weight_Cal_Point_5 ="cal_point_5"; //称重标定点5

    /**
     * Theory-calibration IDs used in theory_calibration. NetSign_Cor sits in tare_operation
     * instead, as a radio dialog.
     */
    public static final String LC_Sensitivity ="lc_sensitivity"; //传感器灵敏度
    public static final String LC_Capacity ="lc_capacity"; //传感器容量
    public static final String Use_Theory_Calibration = "use_theory_calibration"; //使用理论标定
    public static final String NetSign_Cor ="netsign_cor"; //标网标定

    public static final String Sample_Window ="sample_window"; //采样时间窗口
    public static final String Max_Flow ="max_flow"; //最大流速
    public static final String Flow_Unit ="flow_unit"; //流量单位

    /**
     * The three on-board inputs and the two extension inputs each get a function, a detect-mode
     * and a debounce-time ID. input_port lists them in that order for each port.
     */
    public static final String Input_Port_1_Func ="input_port_1_func"; //输入信号1功能
    public static final String Input_Port_2_Func ="input_port_2_func"; //输入信号2功能
    public static final String Input_Port_3_Func ="input_port_3_func"; //输入信号3功能
    public static final String Input_Port_1_Detect_Mode ="input_port_1_detect_mode"; //输入信号1监测模式
    public static final String Input_Port_2_Detect_Mode ="input_port_2_detect_mode"; //输入信号2监测模式
    public static final String Input_Port_3_Detect_Mode ="input_port_3_detect_mode"; //输入信号3监测模式
    public static final String Input_Port_1_Debounce_Time ="input_port_1_debounce_time"; //输入信号1消抖时间
    public static final String Input_Port_2_Debounce_Time ="input_port_2_debounce_time"; //输入信号2消抖时间
    public static final String Input_Port_3_Debounce_Time ="input_port_3_debounce_time"; //输入信号3消抖时间
    public static final String Input_ExPort_1_Func ="input_export_1_func"; //扩展输入信号1功能
    public static final String Input_ExPort_2_Func ="input_export_2_func"; //扩展输入信号2功能
    public static final String Input_ExPort_1_Detect_Mode ="input_export_1_detect_mode"; //扩展输入信号1监测模式
    public static final String Input_ExPort_2_Detect_Mode ="input_export_2_detect_mode"; //扩展输入信号2监测模式
    public static final String Input_ExPort_1_Debounce_Time ="input_export_1_debounce_time"; //扩展输入信号1消抖时间
    public static final String Input_ExPort_2_Debounce_Time ="input_export_2_debounce_time"; //扩展输入信号2消抖时间
    /**
     * The five on-board outputs and the four extension outputs each get a function ID and a
     * detect-mode ID, and output_port pairs them for each port.
     */
    public static final String Output_Port_1_Func ="output_port_1_func";//输出信号1功能
    public static final String Output_Port_2_Func ="output_port_2_func";//输出信号2功能
    public static final String Output_Port_3_Func ="output_port_3_func";//输出信号3功能
    public static final String Output_Port_4_Func ="output_port_4_func";//输出信号4功能
    public static final String Output_Port_5_Func ="output_port_5_func";//输出信号5功能
    public static final String Output_Port_1_Detect_Mode= "output_port_1_detect_mode"; //输出信号1检测方式
    public static final String Output_Port_2_Detect_Mode= "output_port_2_detect_mode"; //输出信号2检测方式
    public static final String Output_Port_3_Detect_Mode= "output_port_3_detect_mode"; //输出信号3检测方式
    public static final String Output_Port_4_Detect_Mode= "output_port_4_detect_mode"; //输出信号4检测方式
    public static final String Output_Port_5_Detect_Mode= "output_port_5_detect_mode"; //输出信号5检测方式
    public static final String Output_ExPort_1_Func ="output_export_1_func";//扩展输出信号1功能
    public static final String Output_ExPort_2_Func ="output_export_2_func";//扩展输出信号2功能
    public static final String Output_ExPort_3_Func ="output_export_3_func";//扩展输出信号3功能
    public static final String Output_ExPort_4_Func ="output_export_4_func";//扩展输出信号4功能
    public static final String Output_ExPort_1_Detect_Mode ="output_export_1_detect_mode";//扩展输出信号1检测方式
    public static final String Output_ExPort_2_Detect_Mode ="output_export_2_detect_mode";//扩展输出信号2检测方式
    public static final String Output_ExPort_3_Detect_Mode ="output_export_3_detect_mode";//扩展输出信号3检测方式
    public static final String Output_ExPort_4_Detect_Mode ="output_export_4_detect_mode";//扩展输出信号4检测方式

    /**
     * Comparison setting IDs. The same seven values are reused in every one of the eight
     * comparison blocks, comp_parameters_1 to comp_parameters_8, so each value appears eight times
     * across those lists and an ID search cannot tell the blocks apart by these alone.
     */
    public static final String Comp_Mode = "comp_mode"; //比较功能
    public static final String Comp_Value1 = "comp_value1"; //参照值1
    public static final String Comp_Value2 = "comp_value2"; //参照值2
    public static final String On_Condition = "on_condition"; //ON的条件
    public static final String True_Judge_Time = "true_judge_time"; //TRUE时间判定
    public static final String Off_Condition = "off_condition"; //OFF的条件
    public static final String False_Hold_Time = "false_hold_time"; //FALSE时间保持
    /**
     * Group IDs for the eight comparison blocks. Each names one entry of comp_parameters and is
     * the parent argument of every entry in its block.
     */
    public static final String Comp_Parameters_1 = "comp_parameters_1"; //比较参数1
    public static final String Comp_Parameters_2 = "comp_parameters_2"; //比较参数2
    public static final String Comp_Parameters_3 = "comp_parameters_3"; //比较参数3
    public static final String Comp_Parameters_4 = "comp_parameters_4"; //比较参数4
    public static final String Comp_Parameters_5 = "comp_parameters_5"; //比较参数5
    public static final String Comp_Parameters_6 = "comp_parameters_6"; //比较参数6
    public static final String Comp_Parameters_7 = "comp_parameters_7"; //比较参数7
    public static final String Comp_Parameters_8 = "comp_parameters_8"; //比较参数8
    /* 传输与维护ID */
    public static final String Com_Setting = "com_setting"; //通讯端口设定
    /**
     * Per-port group IDs. They are the three children of com_setting, which are built without
     * child lists of their own.
     */
    public static final String Com0_Setting = "com0_setting"; //通讯端口设定
    public static final String Com1_Setting = "com1_setting"; //通讯端口设定
    public static final String Com2_Setting = "com2_setting"; //通讯端口设定
    public static final String Com1_Setting_SerialMode = "com1_setting_serialMode"; //串口连接模式
    public static final String Com_Setting_ID = "com_setting_id"; //终端号
    public static final String Com_Setting_BaudRate = "com_setting_baudRate"; //波特率
    public static final String Com_Setting_Protocol = "com_setting_protocol"; //通讯协议
    public static final String Com_Setting_DataFormat = "com_setting_dataFormat"; //数据格式
    public static final String Com_Setting_DwordFormat = "com_setting_dwordFormat"; //双字节格式
    public static final String Com_Setting_SendGap = "com_setting_sendGap"; //连续发送间隔
    /**
     * Ethernet group ID and three of its setting IDs. Together with Dest_IP_Config and
     * Socket_Config, these three settings also form RequestStandardIOBoard_2.
     */
    public static final String NetCom_Setting = "net_com_setting"; //以太网通讯端口设定
    public static final String NetCom_Protocol = "net_com_protocol"; //以太网通讯协议
    public static final String NetCom_DWordFormat = "net_com_dwordFormat"; //以太网双字节格式
    public static final String NetCom_SendGap = "net_com_send_gap"; //以太网连续发送间隔
    public static final String Socket_Config="socket_config";

    /**
     * Group ID for the analog output settings on page 4, which hold the analog_comm list.
     */
    public static final String Analog_Comm = "analog_comm"; //模拟量输出设置


    /**
     * Print group ID and its settings, listed in print_and_format.
     */
    public static final String Print_And_Format = "print_and_format"; //打印格式
    public static final String Print_PreView = "print_preview"; //模拟打印
    public static final String Print_HeaderLines = "print_header_lines"; //打印头空行数
    public static final String Print_EndLines = "print_end_lines"; //打印尾空行数
    public static final String Print_Ticket_Gap = "print_ticket_gap"; //单车记录间隔
    public static final String Print_Content = "print_content"; //打印组件
    public static final String Print_Language = "print_language"; //打印语言
    public static final String Print_Line_Content = "print_line_content"; //打印组件行数设置
    /**
     * A format pattern rather than a fixed ID. String.format(Print_Line_Content_Edit, 3) yields
     * print_line_content_edit_3, which gives a separate ID for each line number.
     */
    public static final String Print_Line_Content_Edit = "print_line_content_edit_%d"; //打印组件行编辑
    public static final String Print_Line_Number_Edit = "print_line_number_edit"; //打印组件行列数编辑

    /**
     * IO test group ID plus the switch and the two status IDs listed first in io_test.
     */
    public static final String IO_Tester = "io_tester"; //输入输出测试
    public static final String IO_Test_Switch = "io_test_switch"; //输入输出测试开关
    public static final String IO_Test_Input_Status = "io_test_input_status"; //物理量输入状态
    public static final String IO_Test_Output_Status = "io_test_output_status"; //物理量输出状态

    /**
     * Nine output-point IDs, five on-board and four extension. They match the nine entries that
     * follow IO_Test_Output_Status in io_test.
     */
    public static final String IOTest_Output_P1 = "iotest_output_p1"; //物理输出点P1
    public static final String IOTest_Output_P2 = "iotest_output_p2"; //物理输出点P2
    public static final String IOTest_Output_P3 = "iotest_output_p3"; //物理输出点P3
    public static final String IOTest_Output_P4 = "iotest_output_p4"; //物理输出点P4
    public static final String IOTest_Output_P5 = "iotest_output_p5"; //物理输出点P5
    public static final String IOTest_EXOutput_P1 = "iotest_exoutput_p1"; //扩展物理输出点P1
    public static final String IOTest_EXOutput_P2 = "iotest_exoutput_p2"; //扩展物理输出点P2
    public static final String IOTest_EXOutput_P3 = "iotest_exoutput_p3"; //扩展物理输出点P3
    public static final String IOTest_EXOutput_P4 = "iotest_exoutput_p4"; //扩展物理输出点P4

    public static final String Analog_Cal = "analog_cal"; //模拟量输出校准
    public static final String Analog_Cal_Mode = "analog_cal_mode"; //电流信号输出类型
    /**
     * Current calibration IDs for points P1 to P5, each with a code and a value. analog_cal
     * interleaves them as code P1, value P1, code P2 and so on, then repeats the same pattern for
     * voltage.
     */
    public static final String AnalogCal_Cur_DACode_P1 = "analog_cal_current_da_p1"; //电流信号输出点P1的code值
    public static final String AnalogCal_Cur_DACode_P2 = "analog_cal_current_da_p2"; //电流信号输出点P2的code值
    public static final String AnalogCal_Cur_DACode_P3 = "analog_cal_current_da_p3"; //电流信号输出点P3的code值
    public static final String AnalogCal_Cur_DACode_P4 = "analog_cal_current_da_p4"; //电流信号输出点P4的code值
    public static final String AnalogCal_Cur_DACode_P5 = "analog_cal_current_da_p5"; //电流信号输出点P5的code值
    public static final String AnalogCal_Cur_Value_P1 = "analog_cal_current_value_p1"; //电流信号输出点P1的值
    public static final String AnalogCal_Cur_Value_P2 = "analog_cal_current_value_p2"; //电流信号输出点P2的值
    public static final String AnalogCal_Cur_Value_P3 = "analog_cal_current_value_p3"; //电流信号输出点P3的值
    public static final String AnalogCal_Cur_Value_P4 = "analog_cal_current_value_p4"; //电流信号输出点P4的值
    public static final String AnalogCal_Cur_Value_P5 = "analog_cal_current_value_p5"; //电流信号输出点P5的值

    /**
     * Voltage calibration IDs, laid out the same way as the current ones.
     */
    public static final String AnalogCal_Vol_DACode_P1 = "analog_cal_voltage_da_p1"; //电压信号输出点P1的code值
    public static final String AnalogCal_Vol_DACode_P2 = "analog_cal_voltage_da_p2"; //电压信号输出点P2的code值
    public static final String AnalogCal_Vol_DACode_P3 = "analog_cal_voltage_da_p3"; //电压信号输出点P3的code值
    public static final String AnalogCal_Vol_DACode_P4 = "analog_cal_voltage_da_p4"; //电压信号输出点P4的code值
    public static final String AnalogCal_Vol_DACode_P5 = "analog_cal_voltage_da_p5"; //电压信号输出点P5的code值
    public static final String AnalogCal_Vol_Value_P1 = "analog_cal_voltage_value_p1"; //电压信号输出点P1的值
    public static final String AnalogCal_Vol_Value_P2 = "analog_cal_voltage_value_p2"; //电压信号输出点P2的值
    public static final String AnalogCal_Vol_Value_P3 = "analog_cal_voltage_value_p3"; //电压信号输出点P3的值
    public static final String AnalogCal_Vol_Value_P4 = "analog_cal_voltage_value_p4"; //电压信号输出点P4的值
    public static final String AnalogCal_Vol_Value_P5 = "analog_cal_voltage_value_p5"; //电压信号输出点P5的值

    /**
     * Reset group ID and its three actions, each a button entry in reset_manager.
     */
    public static final String Reset_Manager = "reset_manager";
    public static final String Reset_DA_Cal = "reset_da_cal";
    public static final String Reset_Partly = "reset_partly";
    public static final String Reset_Fully = "reset_full";


    /**
     * The four analog output-level IDs, in the same order as their entries 4521 to 4524 in
     * analog_comm. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException while set still changes the shared list.
     */
    public static final List<String> RequestAnalogType = Arrays.asList(Analog_Min_Out, Analog_Zero_Out, Analog_Full_Out, Analog_Max_Out);
    /**
     * Five of the six ethernet setting IDs from net_com_setting, in their list order, with
     * IP_Config not included. It is fixed-size like RequestAnalogType.
     */
    public static final List<String> RequestStandardIOBoard_2= Arrays.asList(NetCom_Protocol,NetCom_DWordFormat,NetCom_SendGap,Dest_IP_Config,Socket_Config);

    /* 称重基本参数设定子菜单 */
    private static final List<AppSubMenu> zero_operation = Arrays.asList(
            new AppSubMenu("111", PwrOn_Zero, "100,2,0", Constants.DataType_Text, Zero_Operation, Constants.Third_Level_Menu, new DigitsSetting(0, 99)),
            new AppSubMenu("112", Remote_Zero, "102,2,2", Constants.DataType_Switch, Zero_Operation, Constants.Third_Level_Menu),
            new AppSubMenu("113", Zero_Range, "104,2,4", Constants.DataType_Text, Zero_Operation, Constants.Third_Level_Menu, new DigitsSetting(0, 99)));


    /**
     * Four tare settings. The numeric strings carry on from zero_operation, whose last is 104, by
     * starting at 106. Within each group the first number rises by the middle one and the third is
     * the first minus the group's starting number: 106,2,0 is followed by 108,2,2.
     */
    private static final List<AppSubMenu> tare_operation = Arrays.asList(
            new AppSubMenu("121", Remote_Tare, "106,2,0", Constants.DataType_Switch, Tare_Operation, Constants.Third_Level_Menu),
            new AppSubMenu("122", Tare_Record, "108,2,2", Constants.DataType_Switch, Tare_Operation, Constants.Third_Level_Menu),
            new AppSubMenu("123", NetSign_Cor, "110,2,4", Constants.DataType_Dialog_Radio, Tare_Operation, Constants.Third_Level_Menu),
            new AppSubMenu("124", Preset_Tare, "112,2,6", Constants.DataType_Text, Tare_Operation, Constants.Third_Level_Menu, new DigitsSetting(0, true, 1, false)));


    /**
     * Stability and zero-tracking settings. The two timers get their own DecimalFormat("0.000"),
     * which prints 1.5 as 1.500, and the two ranges are plain 0 to 99.
     */
    private static final List<AppSubMenu> stab_and_trzero = Arrays.asList(
            new AppSubMenu("131", Stab_Range, "114,2,0", Constants.DataType_Text, Stab_And_Trzero, Constants.Third_Level_Menu, new DigitsSetting(0, 99)),
            new AppSubMenu("132", Stab_Timer, "116,2,2", Constants.DataType_Text, Stab_And_Trzero, Constants.Third_Level_Menu, new DigitsSetting(1, 5000, new DecimalFormat("0.000"))),
            new AppSubMenu("133", TrZero_Range, "118,2,4", Constants.DataType_Text, Stab_And_Trzero, Constants.Third_Level_Menu, new DigitsSetting(0, 99)),
            new AppSubMenu("134", TrZero_Timer, "120,2,6", Constants.DataType_Text, Stab_And_Trzero, Constants.Third_Level_Menu, new DigitsSetting(1, 5000, new DecimalFormat("0.000"))));
    /**
     * Filter and sample settings. The two bottom-sheet choices carry no DigitsSetting, and the
     * text field Adv_Filter is limited to 0 to 99.
     */
    private static final List<AppSubMenu> filter_and_sample = Arrays.asList(
            new AppSubMenu("141", Digit_Filter, "122,2,0", Constants.DataType_Dialog_BottomSheet, Filter_And_Sample, Constants.Third_Level_Menu),
            new AppSubMenu("142", Adv_Filter, "124,2,2", Constants.DataType_Text, Filter_And_Sample, Constants.Third_Level_Menu, new DigitsSetting(0, 99)),
            new AppSubMenu("143", Sample_Range, "126,2,4", Constants.DataType_Dialog_BottomSheet, Filter_And_Sample, Constants.Third_Level_Menu));
    /* 称重参数设置子菜单 */
    private static final List<AppSubMenu> weight_parameters = Arrays.asList(
            new AppSubMenu("211", Weight_Unit, "200,2,0", Constants.DataType_Dialog_BottomSheet, Weight_Parameters, Constants.Third_Level_Menu),
            new AppSubMenu("212", Weight_Decimal, "202,2,2", Constants.DataType_Dialog_BottomSheet, Weight_Parameters, Constants.Third_Level_Menu),
            new AppSubMenu("213", Weight_Division, "204,2,4", Constants.DataType_Dialog_BottomSheet, Weight_Parameters, Constants.Third_Level_Menu),
            new AppSubMenu("214", Weight_FullScale, "206,2,6", Constants.DataType_Text_Keyboard, Weight_Parameters, Constants.Third_Level_Menu, new DigitsSetting(0, true)));


    /**
     * Zero calibration: a button entry, then a keyboard field from 0 to 150000 with
     * DecimalFormat("0.0000"), so 12.5 shows as 12.5000. initSubMenus attaches this list using the
     * constructor form that takes the page ID before the list.
     */
    private static final List<AppSubMenu> zero_calibration = Arrays.asList(
            new AppSubMenu("221", CAL_Zero, "210,2,2", Constants.DataType_Button, Zero_Calibration, Constants.Third_Level_Menu),
            new AppSubMenu("222", Manual_Cal_Zero, "212,2,4", Constants.DataType_Text_Keyboard, Zero_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 150000, new DecimalFormat("0.0000"))));
    /**
     * Calibration points. Point 1 opens a select dialog and points 2 to 5 are switches, and all
     * share the 0 to 999999 limit. Each numeric string has two numbers, stepping by 2 from 214 to
     * 222.
     */
    private static final List<AppSubMenu> weight_calibration = Arrays.asList(
            new AppSubMenu("231", Weight_Cal_Point_1, "214,2", Constants.DataType_Dialog_Select, Weight_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999)),
            new AppSubMenu("232", Weight_Cal_Point_2, "216,2", Constants.DataType_Switch, Weight_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999)),
            new AppSubMenu("233", Weight_Cal_Point_3, "218,2", Constants.DataType_Switch, Weight_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999)),
            new AppSubMenu("234", Weight_Cal_Point_4, "220,2", Constants.DataType_Switch, Weight_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999)),
            new AppSubMenu("235", Weight_Cal_Point_5, "222,2", Constants.DataType_Switch, Weight_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999)));


    /**
     * Theory calibration: sensitivity formatted to four decimals with an upper bound of 39999,
     * capacity using the four-argument DigitsSetting, and a switch to turn the mode on.
     */
    private static final List<AppSubMenu> theory_calibration = Arrays.asList(
            new AppSubMenu("241", LC_Sensitivity, "224,2,0", Constants.DataType_Text_Keyboard, Theory_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 39999, new DecimalFormat("0.0000"))),
            new AppSubMenu("242", LC_Capacity, "226,2,2", Constants.DataType_Text_Keyboard, Theory_Calibration, Constants.Third_Level_Menu, new DigitsSetting(0, 999999, true, false)),
            new AppSubMenu("243", Use_Theory_Calibration, "228,2,4", Constants.DataType_Switch, Theory_Calibration, Constants.Third_Level_Menu));

    /**
     * Flow settings. Sample_Window is bounded 1000 to 60000 and printed with three decimals,
     * Max_Flow uses the four-argument DigitsSetting, and the unit is a bottom-sheet choice.
     */
    private static final List<AppSubMenu> flow_parameters = Arrays.asList(
            new AppSubMenu("261", Sample_Window, "232,2,0", Constants.DataType_Text_Keyboard, Flow_Parameters, Constants.Third_Level_Menu, new DigitsSetting(1000, 60000, new DecimalFormat("0.000"))),
            new AppSubMenu("262", Max_Flow, "234,2,2", Constants.DataType_Text_Keyboard, Flow_Parameters, Constants.Third_Level_Menu, new DigitsSetting(0, 999999, true, false)),
            new AppSubMenu("263", Flow_Unit, "236,2,4", Constants.DataType_Dialog_BottomSheet, Flow_Parameters, Constants.Third_Level_Menu));
    /**
     * Fifteen input entries, three for each of five ports. The code's third digit steps per port
     * (3211, 3221 up to 3251) and the fourth digit steps per setting. The first number of each
     * string rises by 2 from 302 to 330, and the third number is that first number minus 302.
     */
    private static final List<AppSubMenu> input_port = Arrays.asList(
            new AppSubMenu("3211", Input_Port_1_Func, "302,2,0", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3212", Input_Port_1_Detect_Mode, "304,2,2", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3213", Input_Port_1_Debounce_Time, "306,2,4", Constants.DataType_Text_Keyboard, Input_Port, Constants.Third_Level_Menu, new DigitsSetting(0, 200)),
            new AppSubMenu("3221", Input_Port_2_Func, "308,2,6", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3222", Input_Port_2_Detect_Mode, "310,2,8", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3223", Input_Port_2_Debounce_Time, "312,2,10", Constants.DataType_Text_Keyboard, Input_Port, Constants.Third_Level_Menu, new DigitsSetting(0, 200)),
            new AppSubMenu("3231", Input_Port_3_Func, "314,2,12", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3232", Input_Port_3_Detect_Mode, "316,2,14", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3233", Input_Port_3_Debounce_Time, "318,2,16", Constants.DataType_Text_Keyboard, Input_Port, Constants.Third_Level_Menu, new DigitsSetting(0, 200)),
            new AppSubMenu("3241", Input_ExPort_1_Func, "320,2,18", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3242", Input_ExPort_1_Detect_Mode, "322,2,20", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3243", Input_ExPort_1_Debounce_Time, "324,2,22", Constants.DataType_Text_Keyboard, Input_Port, Constants.Third_Level_Menu, new DigitsSetting(0, 200)),
            new AppSubMenu("3251", Input_ExPort_2_Func, "326,2,24", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3252", Input_ExPort_2_Detect_Mode, "328,2,26", Constants.DataType_Dialog_BottomSheet, Input_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3253", Input_ExPort_2_Debounce_Time, "330,2,28", Constants.DataType_Text_Keyboard, Input_Port, Constants.Third_Level_Menu, new DigitsSetting(0, 200)));
    /**
     * Eighteen output entries, two for each of nine ports, with codes 3311 to 3392. The first
     * numbers step by 2 from 332 to 366, continuing straight after input_port's last value of 330,
     * and the third is the first minus 332.
     */
    private static final List<AppSubMenu> output_port = Arrays.asList(
            new AppSubMenu("3311", Output_Port_1_Func, "332,2,0", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3312", Output_Port_1_Detect_Mode, "334,2,2", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3321", Output_Port_2_Func, "336,2,4", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3322", Output_Port_2_Detect_Mode, "338,2,6", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3331", Output_Port_3_Func, "340,2,8", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3332", Output_Port_3_Detect_Mode, "342,2,10", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3341", Output_Port_4_Func, "344,2,12", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3342", Output_Port_4_Detect_Mode, "346,2,14", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3351", Output_Port_5_Func, "348,2,16", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3352", Output_Port_5_Detect_Mode, "350,2,18", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3361", Output_ExPort_1_Func, "352,2,20", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3362", Output_ExPort_1_Detect_Mode, "354,2,22", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3371", Output_ExPort_2_Func, "356,2,24", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3372", Output_ExPort_2_Detect_Mode, "358,2,26", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3381", Output_ExPort_3_Func, "360,2,28", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3382", Output_ExPort_3_Detect_Mode, "362,2,30", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3391", Output_ExPort_4_Func, "364,2,32", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu),
            new AppSubMenu("3392", Output_ExPort_4_Detect_Mode, "366,2,34", Constants.DataType_Dialog_BottomSheet, Output_Port, Constants.Third_Level_Menu));

    /**
     * Block 1 of eight comparison blocks with the same layout. The blocks differ only in their
     * codes (34n1 to 34n7 for block n), their parent ID and their numeric strings, whose first
     * number starts at 500 + 20 × (n - 1). Both reference values accept -999999 to 999999, and the
     * two time fields accept 0 to 50000.
     */
    private static final List<AppSubMenu> comp_parameters_1 = Arrays.asList(
        new AppSubMenu("3411", Comp_Mode, "500,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_1, Constants.Third_Level_Menu),
        new AppSubMenu("3412", Comp_Value1, "502,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_1, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
        new AppSubMenu("3413", Comp_Value2, "504,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_1, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
        new AppSubMenu("3414", On_Condition, "506,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_1, Constants.Third_Level_Menu),
        new AppSubMenu("3415", True_Judge_Time, "508,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_1, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
        new AppSubMenu("3416", Off_Condition, "510,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_1, Constants.Third_Level_Menu),
        new AppSubMenu("3417", False_Hold_Time, "512,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_1, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 2. The k-th entry, counting from 0, has first number 520 + 2k, so False_Hold_Time at k
     * = 6 gets 532. The parent argument Comp_Parameters_2 matches the comp_parameters entry that
     * holds this list.
     */
    private static final List<AppSubMenu> comp_parameters_2 = Arrays.asList(
    new AppSubMenu("3421", Comp_Mode, "520,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_2, Constants.Third_Level_Menu),
    new AppSubMenu("3422", Comp_Value1, "522,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_2, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
    new AppSubMenu("3423", Comp_Value2, "524,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_2, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
    new AppSubMenu("3424", On_Condition, "526,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_2, Constants.Third_Level_Menu),
    new AppSubMenu("3425", True_Judge_Time, "528,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_2, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
    new AppSubMenu("3426", Off_Condition, "530,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_2, Constants.Third_Level_Menu),
    new AppSubMenu("3427", False_Hold_Time, "532,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_2, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 3, starting at 540 = 500 + 20 × 2, with codes 3431 to 3437.
     */
    private static final List<AppSubMenu> comp_parameters_3 = Arrays.asList(
            new AppSubMenu("3431", Comp_Mode, "540,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_3, Constants.Third_Level_Menu),
            new AppSubMenu("3432", Comp_Value1, "542,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_3, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3433", Comp_Value2, "544,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_3, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3434", On_Condition, "546,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_3, Constants.Third_Level_Menu),
            new AppSubMenu("3435", True_Judge_Time, "548,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_3, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3436", Off_Condition, "550,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_3, Constants.Third_Level_Menu),
            new AppSubMenu("3437", False_Hold_Time, "552,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_3, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 4, starting at 560, with codes 3441 to 3447.
     */
    private static final List<AppSubMenu> comp_parameters_4 = Arrays.asList(
            new AppSubMenu("3441", Comp_Mode, "560,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_4, Constants.Third_Level_Menu),
            new AppSubMenu("3442", Comp_Value1, "562,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_4, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3443", Comp_Value2, "564,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_4, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3444", On_Condition, "566,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_4, Constants.Third_Level_Menu),
            new AppSubMenu("3445", True_Judge_Time, "568,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_4, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3446", Off_Condition, "570,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_4, Constants.Third_Level_Menu),
            new AppSubMenu("3447", False_Hold_Time, "572,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_4, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 5, starting at 580, with codes 3451 to 3457.
     */
    private static final List<AppSubMenu> comp_parameters_5 = Arrays.asList(
            new AppSubMenu("3451", Comp_Mode, "580,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_5, Constants.Third_Level_Menu),
            new AppSubMenu("3452", Comp_Value1, "582,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_5, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3453", Comp_Value2, "584,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_5, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3454", On_Condition, "586,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_5, Constants.Third_Level_Menu),
            new AppSubMenu("3455", True_Judge_Time, "588,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_5, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3456", Off_Condition, "590,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_5, Constants.Third_Level_Menu),
            new AppSubMenu("3457", False_Hold_Time, "592,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_5, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 6, starting at 600, with codes 3461 to 3467.
     */
    private static final List<AppSubMenu> comp_parameters_6 = Arrays.asList(
            new AppSubMenu("3461", Comp_Mode, "600,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_6, Constants.Third_Level_Menu),
            new AppSubMenu("3462", Comp_Value1, "602,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_6, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3463", Comp_Value2, "604,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_6, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3464", On_Condition, "606,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_6, Constants.Third_Level_Menu),
            new AppSubMenu("3465", True_Judge_Time, "608,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_6, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3466", Off_Condition, "610,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_6, Constants.Third_Level_Menu),
            new AppSubMenu("3467", False_Hold_Time, "612,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_6, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 7, starting at 620, with codes 3471 to 3477.
     */
    private static final List<AppSubMenu> comp_parameters_7 = Arrays.asList(
            new AppSubMenu("3471", Comp_Mode, "620,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_7, Constants.Third_Level_Menu),
            new AppSubMenu("3472", Comp_Value1, "622,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_7, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3473", Comp_Value2, "624,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_7, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3474", On_Condition, "626,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_7, Constants.Third_Level_Menu),
            new AppSubMenu("3475", True_Judge_Time, "628,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_7, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3476", Off_Condition, "630,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_7, Constants.Third_Level_Menu),
            new AppSubMenu("3477", False_Hold_Time, "632,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_7, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * Block 8 ends the series: it starts at 640 = 500 + 20 × 7, and its last entry is at 652.
     */
    private static final List<AppSubMenu> comp_parameters_8 = Arrays.asList(
            new AppSubMenu("3481", Comp_Mode, "640,2,0", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_8, Constants.Third_Level_Menu),
            new AppSubMenu("3482", Comp_Value1, "642,2,2", Constants.DataType_Text_Keyboard, Comp_Parameters_8, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3483", Comp_Value2, "644,2,4", Constants.DataType_Text_Keyboard, Comp_Parameters_8, Constants.Third_Level_Menu, new DigitsSetting(-999999, 999999, true, true)),
            new AppSubMenu("3484", On_Condition, "646,2,6", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_8, Constants.Third_Level_Menu),
            new AppSubMenu("3485", True_Judge_Time, "648,2,8", Constants.DataType_Text_Keyboard, Comp_Parameters_8, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)),
            new AppSubMenu("3486", Off_Condition, "650,2,10", Constants.DataType_Dialog_BottomSheet, Comp_Parameters_8, Constants.Third_Level_Menu),
            new AppSubMenu("3487", False_Hold_Time, "652,2,12", Constants.DataType_Text_Keyboard, Comp_Parameters_8, Constants.Third_Level_Menu, new DigitsSetting(0, 50000)));

    /**
     * A third level of nesting. Each entry here holds one comparison block as its children, and
     * this list is itself the child list of the 34xx entry on page 3. getSubSubMenu and
     * getParentSubMenu search only one level below a page's entries, so they reach these eight
     * block entries but not the settings inside the blocks.
     */
    private static final List<AppSubMenu> comp_parameters = Arrays.asList(
            new AppSubMenu("341x", Comp_Parameters_1, Comp_Parameters, comp_parameters_1),
            new AppSubMenu("342x", Comp_Parameters_2, Comp_Parameters, comp_parameters_2),
            new AppSubMenu("343x", Comp_Parameters_3, Comp_Parameters, comp_parameters_3),
            new AppSubMenu("344x", Comp_Parameters_4, Comp_Parameters, comp_parameters_4),
            new AppSubMenu("345x", Comp_Parameters_5, Comp_Parameters, comp_parameters_5),
            new AppSubMenu("346x", Comp_Parameters_6, Comp_Parameters, comp_parameters_6),
            new AppSubMenu("347x", Comp_Parameters_7, Comp_Parameters, comp_parameters_7),
            new AppSubMenu("348x", Comp_Parameters_8, Comp_Parameters, comp_parameters_8));
    /* 传输与维护子菜单 */

    private static final List<AppSubMenu>com_setting = Arrays.asList(
            new AppSubMenu("41xx", Com0_Setting, Com_Setting),
            new AppSubMenu("42xx", Com1_Setting, Com_Setting),
            new AppSubMenu("43xx", Com2_Setting, Com_Setting));
    /**
     * The six serial-port settings, kept as a public list rather than under any one port. Every
     * numeric string here is left blank and every code ends in x. The entries' parent argument is
     * the shared Com_Setting ID, not a per-port ID.
     */
    public static final List<AppSubMenu>com_setting_which = Arrays.asList(
            new AppSubMenu("411x", Com_Setting_ID, "", Constants.DataType_Text_Keyboard, Com_Setting, Constants.Third_Level_Menu, new DigitsSetting(0, 99999)),
            new AppSubMenu("412x", Com_Setting_BaudRate, "", Constants.DataType_Dialog_BottomSheet, Com_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("413x", Com_Setting_Protocol, "", Constants.DataType_Dialog_BottomSheet, Com_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("414x", Com_Setting_DataFormat, "", Constants.DataType_Dialog_BottomSheet, Com_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("415x", Com_Setting_DwordFormat, "" , Constants.DataType_Dialog_Radio, Com_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("416x", Com_Setting_SendGap,"", Constants.DataType_Text_Keyboard, Com_Setting, Constants.Third_Level_Menu, new DigitsSetting(0, 1000))
    );

    /**
     * Six ethernet settings. Each string's first number equals the previous first number plus the
     * previous middle one, and the third number is the first minus 8100: 8103,4,3 is followed by
     * 8107,4,7 and then 8111,1,11. The socket value is limited to 0 to 65535.
     */
    private static final List<AppSubMenu> net_com_setting = Arrays.asList(
            new AppSubMenu("441x", NetCom_Protocol, "8100,1,0", Constants.DataType_Dialog_BottomSheet, NetCom_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("442x", NetCom_DWordFormat, "8101,1,1", Constants.DataType_Dialog_Radio, NetCom_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("443x", NetCom_SendGap, "8102,1,2", Constants.DataType_Text_Keyboard, NetCom_Setting, Constants.Third_Level_Menu, new DigitsSetting(0, 1000)),
            new AppSubMenu("444x", IP_Config, "8103,4,3", Constants.DataType_Text_IP, NetCom_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("445x", Dest_IP_Config, "8107,4,7", Constants.DataType_Text_IP, NetCom_Setting, Constants.Third_Level_Menu),
            new AppSubMenu("446x", Socket_Config, "8111,1,11", Constants.DataType_Text_Keyboard, NetCom_Setting, Constants.Third_Level_Menu, new DigitsSetting(0, 65535))

    );

    /**
     * Analog output settings: the type, the four levels (codes 4521 to 4524, the same IDs as
     * RequestAnalogType, each limited to 0 to 10000) and the link data. The first numbers run from
     * 8150 to 8155, and the third is the first minus 8150.
     */
    private static final List<AppSubMenu> analog_comm = Arrays.asList(
            new AppSubMenu("451x", Analog_Type, "8150,1,0", Constants.DataType_Dialog_Radio, Analog_Comm, Constants.Third_Level_Menu),
            new AppSubMenu("4521", Analog_Min_Out, "8151,1,1", Constants.DataType_Text_Keyboard, Analog_Comm, Constants.Third_Level_Menu, new DigitsSetting(0, 10000)),
            new AppSubMenu("4522", Analog_Zero_Out, "8152,1,2", Constants.DataType_Text_Keyboard, Analog_Comm, Constants.Third_Level_Menu, new DigitsSetting(0, 10000)),
            new AppSubMenu("4523", Analog_Full_Out, "8153,1,3", Constants.DataType_Text_Keyboard, Analog_Comm, Constants.Third_Level_Menu, new DigitsSetting(0, 10000)),
            new AppSubMenu("4524", Analog_Max_Out, "8154,1,4", Constants.DataType_Text_Keyboard, Analog_Comm, Constants.Third_Level_Menu, new DigitsSetting(0, 10000)),
            new AppSubMenu("453x", Analog_Link_Data, "8155,1,5", Constants.DataType_Dialog_Radio, Analog_Comm, Constants.Third_Level_Menu));

    /**
     * Public print-format list. Print_Content pairs a bottom-sheet dialog with DigitsSetting(0,
     * 6), and Print_Language uses the DataType_Language kind, as Transmitter_Language does.
     */
    public static final List<AppSubMenu> print_and_format = Arrays.asList(
            new AppSubMenu("461x", Print_HeaderLines, "8200,1,0", Constants.DataType_Text_Keyboard, Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 4)),
            new AppSubMenu("462x", Print_EndLines, "8201,1,1", Constants.DataType_Text_Keyboard, Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 4)),
            new AppSubMenu("463x", Print_Ticket_Gap, "8202,1,2", Constants.DataType_Text_Keyboard, Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 99)),
            new AppSubMenu("464x", Print_Content, "8203,1,3", Constants.DataType_Dialog_BottomSheet, Print_And_Format, Constants.Third_Level_Menu, new DigitsSetting(0, 6)),
            new AppSubMenu("465x", Print_Language, "8204,1,4", Constants.DataType_Language, Print_And_Format, Constants.Third_Level_Menu));

    /**
     * IO test entries, all in one flat list. The switch and the input status share the code 521x.
     * The output status, with middle number 9, starts at 8350, the same first number as
     * IOTest_Output_P1. The nine point entries then take 8350 to 8358, one each, since 8350 + 9 -
     * 1 = 8358. The status rows are second level and the point rows third level.
     */
    private static final List<AppSubMenu> io_test = Arrays.asList(
            new AppSubMenu("521x", IO_Test_Switch, "8300,1,0", Constants.DataType_Switch, IO_Tester, Constants.Second_Level_Menu),
            new AppSubMenu("521x", IO_Test_Input_Status, "8301,5", Constants.DataType_Text, IO_Tester, Constants.Second_Level_Menu),
            new AppSubMenu("522x", IO_Test_Output_Status, "8350,9", Constants.DataType_Text, IO_Tester, Constants.Second_Level_Menu),
            new AppSubMenu("5221", IOTest_Output_P1, "8350,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5222", IOTest_Output_P2, "8351,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5223", IOTest_Output_P3, "8352,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5224", IOTest_Output_P4, "8353,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5225", IOTest_Output_P5, "8354,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5226", IOTest_EXOutput_P1, "8355,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5227", IOTest_EXOutput_P2, "8356,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5228", IOTest_EXOutput_P3, "8357,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu),
            new AppSubMenu("5229", IOTest_EXOutput_P4, "8358,1", Constants.DataType_Text, IO_Tester, Constants.Third_Level_Menu));

    /**
     * Calibration mode, then twenty point entries. The last two digits of each code match those of
     * its string's first number, so 5612 pairs with 8412. Current values use three decimals up to
     * 24000, voltage values use four decimals up to 10000, and every DA code runs from 0 to 65535.
     * The mode entry has the same code, 56xx, as its group entry on page 5.
     */
    private static final List<AppSubMenu> analog_cal = Arrays.asList(
            new AppSubMenu("56xx", Analog_Cal_Mode, "8400,1", Constants.DataType_Dialog_Radio, Analog_Cal, Constants.Third_Level_Menu),
            new AppSubMenu("5601", AnalogCal_Cur_DACode_P1, "8401,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5602", AnalogCal_Cur_Value_P1, "8402,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 24000, new DecimalFormat("0.000"))),
            new AppSubMenu("5603", AnalogCal_Cur_DACode_P2, "8403,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5604", AnalogCal_Cur_Value_P2, "8404,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 24000, new DecimalFormat("0.000"))),
            new AppSubMenu("5605", AnalogCal_Cur_DACode_P3, "8405,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5606", AnalogCal_Cur_Value_P3, "8406,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 24000, new DecimalFormat("0.000"))),
            new AppSubMenu("5607", AnalogCal_Cur_DACode_P4, "8407,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5608", AnalogCal_Cur_Value_P4, "8408,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 24000, new DecimalFormat("0.000"))),
            new AppSubMenu("5609", AnalogCal_Cur_DACode_P5, "8409,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5610", AnalogCal_Cur_Value_P5, "8410,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 24000, new DecimalFormat("0.000"))),
            new AppSubMenu("5611", AnalogCal_Vol_DACode_P1, "8411,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5612", AnalogCal_Vol_Value_P1, "8412,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 10000, new DecimalFormat("0.0000"))),
            new AppSubMenu("5613", AnalogCal_Vol_DACode_P2, "8413,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5614", AnalogCal_Vol_Value_P2, "8414,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 10000, new DecimalFormat("0.0000"))),
            new AppSubMenu("5615", AnalogCal_Vol_DACode_P3, "8415,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5616", AnalogCal_Vol_Value_P3, "8416,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 10000, new DecimalFormat("0.0000"))),
            new AppSubMenu("5617", AnalogCal_Vol_DACode_P4, "8417,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5618", AnalogCal_Vol_Value_P4, "8418,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 10000, new DecimalFormat("0.0000"))),
            new AppSubMenu("5619", AnalogCal_Vol_DACode_P5, "8419,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 65535)),
            new AppSubMenu("5620", AnalogCal_Vol_Value_P5, "8420,1", Constants.DataType_Text, Analog_Cal, Constants.Third_Level_Menu, new DigitsSetting(0, 10000, new DecimalFormat("0.0000"))));

    /**
     * Three reset buttons. Their first numbers are 8905, 8901 and 8900, so they do not follow the
     * list order.
     */
    private static final List<AppSubMenu> reset_manager = Arrays.asList(
            new AppSubMenu("581x", Reset_DA_Cal, "8905,1", Constants.DataType_Button, Reset_Manager, Constants.Third_Level_Menu),
            new AppSubMenu("582x", Reset_Partly, "8901,1", Constants.DataType_Button, Reset_Manager, Constants.Third_Level_Menu),
            new AppSubMenu("583x", Reset_Fully, "8900,1", Constants.DataType_Button, Reset_Manager, Constants.Third_Level_Menu));

    /**
     * Fills mainMenus with seven pages numbered 1 to 7. Each icon name is ic_ plus the page ID, so
     * Basic_Page gives ic_basic_page. The method writes through instance, so it must run after
     * getInstance has set that field.
     */
    private static void initMainMenus() {
        instance.mainMenus = Arrays.asList(
            new AppMenu( 1, Basic_Page, String.format("ic_%s", Basic_Page)), //称重参数设定
            new AppMenu( 2, Weight_Cal_Page, String.format("ic_%s", Weight_Cal_Page)), //称重标定
            new AppMenu( 3, Application_Page, String.format("ic_%s", Application_Page)), //应用设置
            new AppMenu( 4, Data_Trans_Page, String.format("ic_%s", Data_Trans_Page)), //数据传输
            new AppMenu( 5, Maintenance_Page, String.format("ic_%s", Maintenance_Page)), //维护管理
            new AppMenu( 6, Monitoring_Page, String.format("ic_%s", Monitoring_Page)), //监测界面
            new AppMenu( 7, System_Info_Page, String.format("ic_%s", System_Info_Page))//系统信息
        );
    }

    private static void initSubMenus() {
        // Double-brace initialization: the map and each list are anonymous subclasses filled in
        // their instance initializers. Because this method is static, those classes hold no
        // reference to an enclosing object. The keys 1 to 7 line up with the seq numbers in
        // mainMenus, so a page's seq number also serves as its key here.
        instance.subMenus = new HashMap<Integer, List<AppSubMenu>>() {
            {
                put(1, new ArrayList<AppSubMenu>() {
                    {
                        // Four-argument form with the child list before the page ID. Other entries
                        // pass the page ID before the list. The two orders call different
                        // constructors, so keep the order of whichever form is copied.
                        add(new AppSubMenu("11x", Zero_Operation, zero_operation, Basic_Page));
                        add(new AppSubMenu("12x", Tare_Operation, tare_operation, Basic_Page));
                        add(new AppSubMenu("13x", Stab_And_Trzero, stab_and_trzero, Basic_Page));
                        add(new AppSubMenu("14x", Filter_And_Sample, filter_and_sample, Basic_Page));
                        // A setting placed directly on the page: a second-level entry with its own
                        // numeric string and no child list, so the lookups match it at the top
                        // level.
                        add(new AppSubMenu("15x", Input_Range, "128,2", Constants.DataType_Dialog_BottomSheet, Basic_Page, Constants.Second_Level_Menu));
                    }
                });
                put(2, new ArrayList<AppSubMenu>() {
                    {
                        add(new AppSubMenu("21x", Weight_Parameters, weight_parameters, Weight_Cal_Page));
                        // Same kind of group as the entries around it, built with the page ID
                        // placed before the child list.
                        add(new AppSubMenu("22x", Zero_Calibration, Weight_Cal_Page, zero_calibration));
                        add(new AppSubMenu("23x", Weight_Calibration, Weight_Cal_Page, weight_calibration));
                        add(new AppSubMenu("24x", Theory_Calibration, theory_calibration, Weight_Cal_Page));
                        // A page-level keyboard setting limited to 0 to 999999 and printed with
                        // five decimals, so 1.2 shows as 1.20000.
                        add(new AppSubMenu("25x", Correct_Coef, "230,2", Constants.DataType_Text_Keyboard, Weight_Cal_Page, Constants.Second_Level_Menu, new DigitsSetting(0, 999999, new DecimalFormat("0.00000"))));
                        add(new AppSubMenu("26x", Flow_Parameters, flow_parameters, Weight_Cal_Page));
                    }
                });
                put(3, new ArrayList<AppSubMenu>() {
                    {
                        add(new AppSubMenu("31xx", App_Mode, "300,2", Constants.DataType_Dialog_BottomSheet, Application_Page, Constants.Second_Level_Menu));
                        // Input_Port, Output_Port and Comp_Parameters use the page-then-list
                        // constructor. Under Comp_Parameters, the children are block entries whose
                        // own children hold the actual settings.
                        add(new AppSubMenu("32xx", Input_Port, Application_Page, input_port));
                        add(new AppSubMenu("33xx", Output_Port, Application_Page, output_port));
                        add(new AppSubMenu("34xx", Comp_Parameters, Application_Page, comp_parameters));
                    }
                });
                put(4, new ArrayList<AppSubMenu>() {
                    {
                        // The serial group's children are the three port entries from com_setting.
                        add(new AppSubMenu("4xxx", Com_Setting, com_setting, Data_Trans_Page));
                        add(new AppSubMenu("44xx", NetCom_Setting, net_com_setting, Data_Trans_Page));

                        add(new AppSubMenu("45xx", Analog_Comm, analog_comm, Data_Trans_Page));
                        add(new AppSubMenu("46xx", Print_And_Format, Data_Trans_Page, print_and_format));
                    }
                });
                put(5, new ArrayList<AppSubMenu>() {
                    {
                        // Language and the three groups on the maintenance page. Analog_Cal and
                        // IO_Tester use the page-then-list form, and Reset_Manager uses the
                        // list-then-page form.
                        add(new AppSubMenu("51xx", Transmitter_Language, "8280,1", Constants.DataType_Language, Maintenance_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("52xx", IO_Tester, Maintenance_Page, io_test));
                        add(new AppSubMenu("56xx", Analog_Cal, Maintenance_Page, analog_cal));
                        add(new AppSubMenu("58xx", Reset_Manager, reset_manager, Maintenance_Page));
                    }
                });
                // Page 6 has no entries, so getSubMenus(6) returns an empty list rather than null,
                // and getSubSubMenu(6, ...) returns null without touching any entry.
                put(6, new ArrayList<AppSubMenu>() {
                });
                put(7, new ArrayList<AppSubMenu>() {
                    {
                        // System-info rows are second-level text entries with no child list, and
                        // each string has only two numbers, such as 10004,13.
                        add(new AppSubMenu("711", Device_SN, "10004,13", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("721", Device_Mac_Address, "10100,6", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("731", Device_BT_Address, "10112,6", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("741", Device_SoftWare_Info, "10000,4", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("751", Device_Manufacture_Code, "10017,12", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                        add(new AppSubMenu("761", Device_Optional_Board, "10040,2", Constants.DataType_Text, System_Info_Page, Constants.Second_Level_Menu));
                    }
                });
            }
        };
    }

    /**
     * Returns the shared fixed-size list itself rather than a copy, so a set on it changes the
     * menus that every caller sees.
     */
    public static List<AppMenu> getMainMenus() {
        return getInstance().mainMenus;
    }

    /**
     * Turns a 1-based seq number into a list index: seqNo 3 reads index 2, the Application_Page
     * entry. A value of 0, or anything above 7, throws IndexOutOfBoundsException.
     */
    public static AppMenu getMainMenuBySeqNo(int seqNo) {
        return getMainMenus().get(seqNo - 1);
    }

    /**
     * Returns the page's live list, or null for any key outside 1 to 7. A null menuId also returns
     * null, because HashMap allows a null-key lookup.
     */
    public static List<AppSubMenu> getSubMenus(Integer menuId) {
        return getInstance().subMenus.get(menuId);
    }

    /**
     * Finds an entry by ID among a page's entries and one level of their children. A match on a
     * page entry ends the search at once. A match inside a child list only ends the inner loop, so
     * a later page entry that matches, or a later child that matches, replaces it. An unknown page
     * makes getSubMenus return null, and the loop then throws NullPointerException. A null id
     * throws on id.equals.
     */
    public static AppSubMenu getSubSubMenu(Integer menuId, String id) {
        AppSubMenu subM = null;
        // Walks the page's entries in their initSubMenus order, which sets which match wins when
        // an ID repeats.
        for (AppSubMenu sub : getSubMenus(menuId)) {
            if (id.equals(sub.getId()) || sub.getMenuType() == Constants.MenuType_Func && id.equals(sub.getId())) {
                subM = sub;
                break;
            }
            // 类型为2的菜单不查找其子菜单
            if (sub.getMenuType() != Constants.MenuType_Func && sub.getSubMenus() != null) {
                for (AppSubMenu s : sub.getSubMenus()) {
                    if (id.equals(s.getId())) {
                        subM = s;
                        // This break leaves only the inner loop, so the outer loop goes on to the
                        // next page entry with subM already set.
                        break;
                    }
                }
            }
        }
        // null when neither the page's entries nor their direct children carry the ID.
        return subM;
    }
    /**
     * Despite its name, returns the entry whose getId equals id, not that entry's parent. It scans
     * every page in the map's iteration order, checking each page entry and then, through a
     * stream, that entry's direct children. Deeper levels, such as the settings inside the
     * comparison blocks, are not searched.
     */
    public static AppSubMenu getParentSubMenu(String id){
        AppSubMenu result=null;
       // The breaks below leave only the loop over one page's list, so the scan continues with the
       // next map entry. A match there replaces an earlier one, so the result is the last match in
       // iteration order, or null if there is none.
       for(Map.Entry<Integer,List<AppSubMenu>> entry:getInstance().subMenus.entrySet()){
           List<AppSubMenu> subMenuList=entry.getValue();
           for(AppSubMenu subMenu :subMenuList){
               // Here getId() is the receiver of equals, so a null id simply fails to match
               // instead of throwing, unlike in getSubSubMenu.
               if(subMenu.getId().equals(id)){
                   result=subMenu;
                   break;
               }
               // Page entries built without a child list are skipped here, so only groups are
               // searched one level down.
               if(subMenu.getSubMenus()!=null){
                   // findAny on a sequential stream. If several children share the ID, the Stream
                   // contract does not fix which one is returned.
                   Optional<AppSubMenu>first=subMenu.getSubMenus().stream().filter(sm->sm.getId().equals(id)).findAny();
                   if(first.isPresent()){
                       result=first.get();
                       break;
                   }
               }
           }
       }
        // null when no page entry, and no direct child of one, carries the ID.
        return result;
    }
}

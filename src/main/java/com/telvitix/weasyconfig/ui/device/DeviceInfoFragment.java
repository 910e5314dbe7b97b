/*
 * Shows a connected device's identity and firmware details. The observer built in initObserver
 * receives a map of raw response strings keyed by AppMenuConfig device keys. Each entry present in
 * the map is decoded through CommandReceive and written into one of six text views. The views are
 * looked up in initView before the observer exists, because every update method writes straight
 * into them. Decoding the optional-board entry also stores the two board codes and two mode flags
 * in App's shared state.
 */
package com.telvitix.weasyconfig.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.modbus.CommandReceive;

import java.util.HashMap;

public class DeviceInfoFragment extends BaseFragment {

    private AppCompatTextView mSerialNumberTV;
    private AppCompatTextView mMacAddressTV;
    private AppCompatTextView mBtMacAddressTV;
    private AppCompatTextView mSoftwareInfoTV;
    private AppCompatTextView mManufactureCodeTV;
    private AppCompatTextView mOptionalBoardInfoTV;

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devie_info, container, false);
        // initView must run before initObserver, because the observer's update methods write to
        // the view fields it fills, and those fields stay null until then.
        initView(view);
        initObserver();
        return view;
    }

    void initView(View view) {
        mSerialNumberTV = view.findViewById(R.id.serial_number);
        mMacAddressTV = view.findViewById(R.id.mac_address);
        mBtMacAddressTV = view.findViewById(R.id.bt_mac_address);
        mSoftwareInfoTV = view.findViewById(R.id.software_info);
        mManufactureCodeTV = view.findViewById(R.id.manufacture_code);
        mOptionalBoardInfoTV = view.findViewById(R.id.optional_board_info);
    }

    /**
     * The serial number arrives as character-coded data and is decoded whole by readASCCodeData,
     * with no offset or length argument.
     */
    void updateSNData(String data) {
        String SN = CommandReceive.readASCCodeData(data);
        mSerialNumberTV.setText(SN);
    }

    //更新mac地址
    void updateMacData(String data) {
        // The network address and the Bluetooth address use the same decoder; only the target view
        // differs.
        String macAddress = CommandReceive.getMacAddressFromData(data);
        mMacAddressTV.setText(macAddress);
    }

    void updateBTMacData(String data) {
        String macAddress = CommandReceive.getMacAddressFromData(data);
        mBtMacAddressTV.setText(macAddress);
    }

    //更新软件版本信息
    void updateSWInfoData(String data) {
        // The version is read as a six-digit string and split into pairs, e.g. "10203" is padded
        // to "010203" and shown as "01.02.03", and "203" to "000203" ("00.02.03").
        String rawVersionCode = CommandReceive.getStringValueFromData(data,3,2);
        while (rawVersionCode.length()  < 6)
            rawVersionCode = "0" + rawVersionCode;

        String versionCode = rawVersionCode.substring(0,2) + ".";
        versionCode += rawVersionCode.substring(2,4) + ".";
        versionCode += rawVersionCode.substring(4,6);

        // The revision and build-time fields are read with the second arguments 7 and 9, each with
        // 1 as the third, and are shown without padding.
        String revisionCode = CommandReceive.getStringValueFromData(data,7,1);

        String rawTimeCode = CommandReceive.getStringValueFromData(data,9,1);
        String timeCode;
        // The time code is three or four digits. Four digits such as 1203 become 03/12 by swapping
        // the halves. Three digits such as 315 take the first digit as a one-digit leading part
        // and become 15/03.
        if (rawTimeCode.length() < 4)
            timeCode = rawTimeCode.substring(1,3) + "/0" + rawTimeCode.substring(0,1);
        else
            timeCode = rawTimeCode.substring(2,4) + "/" + rawTimeCode.substring(0,2);

        // For example, time 1203, revision 5 and version 10203 give 03/12/5 Ver. 01.02.03.
        String info = timeCode + "/" + revisionCode + " Ver. " + versionCode;
        mSoftwareInfoTV.setText(info);
    }

    //更新厂商代码
    void updateMCData(String data) {
        String MC = CommandReceive.readASCCodeData(data);
        mManufactureCodeTV.setText(MC);
    }

    //更新可选板信息
    void updateOPTData(String data) {
        // Each board slot is read with 1 as the third argument; the second arguments 3 and 5
        // select slot 1 and slot 2.
        String optionalBoard1 = CommandReceive.getStringValueFromData(data,3,1);
        String optionalBoard2 = CommandReceive.getStringValueFromData(data,5,1);

        // The raw codes are stored as strings in App under slot numbers 1 and 2 before anything
        // parses them as integers.
        App.setCurOptionalBoard(1,optionalBoard1);
        App.setCurOptionalBoard(2,optionalBoard2);

        // Both flags depend only on slot 1. The Com2 setting flag is set when its code equals
        // Constants.Has_Com2_Setting, and the IO board flag when it equals 2. Each flag is cleared
        // otherwise, so every report refreshes both.
        App.setModbusModes(AppMenuConfig.Com2_Setting,Integer.parseInt(optionalBoard1) == Constants.Has_Com2_Setting);
        App.setModbusModes(Constants.Has_IO_Board_Key,Integer.parseInt(optionalBoard1) == 2);

        // The label is found by building a resource name from the code, so code 2 in slot 1 looks
        // up optional_board_1_info_2. getIdentifier returns 0 when no such string exists, so every
        // reported code needs a matching string resource.
        int board1Id = getResources().getIdentifier("optional_board_1_info_"+optionalBoard1,"string",getContext().getPackageName());
        int board2Id = getResources().getIdentifier("optional_board_2_info_"+optionalBoard2,"string",getContext().getPackageName());


        // The shown text reads as 1. followed by the slot 1 label, then 2. followed by the slot 2
        // label.
        String optionalBoard = "1." + getString(board1Id);
        optionalBoard += " 2." + getString(board2Id);

        mOptionalBoardInfoTV.setText(optionalBoard);
    }

    void initObserver() {
        // A notification may carry any subset of the six keys. Only the keys present update their
        // views, and the views for absent keys keep their last text.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                String SN = stringStringHashMap.get(AppMenuConfig.Device_SN);
                String macAddress = stringStringHashMap.get(AppMenuConfig.Device_Mac_Address);
                String btMac = stringStringHashMap.get(AppMenuConfig.Device_BT_Address);
                String softWareInfo = stringStringHashMap.get(AppMenuConfig.Device_SoftWare_Info);
                String manufactureCode = stringStringHashMap.get(AppMenuConfig.Device_Manufacture_Code);
                String optionalBoard = stringStringHashMap.get(AppMenuConfig.Device_Optional_Board);

                if (SN != null) {
                    updateSNData(SN);
                }

                if (macAddress != null) {
                    updateMacData(macAddress);
                }

                if (btMac != null) {
                    updateBTMacData(btMac);
                }

                if (softWareInfo != null) {
                    updateSWInfoData(softWareInfo);
                }

                if (manufactureCode != null) {
                    updateMCData(manufactureCode);
                }

                if (optionalBoard != null) {
                    updateOPTData(optionalBoard);
                }
            }
        };
    }

}

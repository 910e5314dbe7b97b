/*
 * Shows and edits the settings of three input ports and two expansion input ports, each with a
 * function, a detection mode and a debounce time. onCreateView binds the views, then initOptBoard
 * and initObserver attach click listeners and build the data observer. The observer hands each
 * Input_Port string to updateReceivedData, which cuts fifteen fields out of it, caches them in
 * hashMap by menu id and writes the labels. The click listeners read that cache to seed a
 * bottom-sheet or keyboard editor, but only when the App_Mode flag is set. The expansion ports are
 * shown and editable only when the IO board flag read at view creation is set.
 */
package com.telvitix.weasyconfig.ui.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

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
import com.telvitix.weasyconfig.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 输入端口
 */
public class InputPortFragment extends BaseFragment {

    /**
     * Value and label text views, one trio per setting, for ports p1 to p3 and expansion ports
     * exp1 and exp2. The value views are filled from received data, and the label views are
     * collected into nameList.
     */
    private AppCompatTextView
            portFunc_name_p1, portFunc_value_p1, detectMode_name_p1, detectMode_value_p1, debounceTime_name_p1, debounceTime_value_p1,
            portFunc_name_p2, portFunc_value_p2, detectMode_name_p2, detectMode_value_p2, debounceTime_name_p2, debounceTime_value_p2,
            portFunc_name_p3, portFunc_value_p3, detectMode_name_p3, detectMode_value_p3, debounceTime_name_p3, debounceTime_value_p3,
            portFunc_name_exp1, portFunc_value_exp1, detectMode_name_exp1, detectMode_value_exp1, debounceTime_name_exp1, debounceTime_value_exp1,
            portFunc_name_exp2, portFunc_value_exp2, detectMode_name_exp2, detectMode_value_exp2, debounceTime_name_exp2, debounceTime_value_exp2;
    /**
     * Image views beside each value. Each one gets the same kind of listener as its value view,
     * and for an absent expansion board they are switched to a cancel icon with no listener.
     */
    private AppCompatImageView
            portFunc_img_p1, detectMode_img_p1, debounceTime_img_p1,
            portFunc_img_p2, detectMode_img_p2, debounceTime_img_p2,
            portFunc_img_p3, detectMode_img_p3, debounceTime_img_p3,
            portFunc_img_exp1, detectMode_img_exp1, debounceTime_img_exp1,
            portFunc_img_exp2, detectMode_img_exp2, debounceTime_img_exp2;

    /**
     * Holds only the label views of the view created last. Each one gets a tooltip click listener
     * in initObserver.
     */
    private List<AppCompatTextView> nameList = new ArrayList<>();
    /**
     * Last values received from the device, keyed by AppMenuConfig menu ids. It stays empty until
     * the first Input_Port frame arrives, so lookups have to tolerate a missing key. It belongs to
     * the fragment rather than the view, so it keeps its values when the view is recreated.
     */
    private HashMap<String, String> hashMap = new HashMap<>();
    /**
     * Read once per view creation in initOptBoard. updateReceivedData checks it to decide whether
     * expansion values reach the screen.
     */
    private boolean hasIOBoard = false;

    public static InputPortFragment newInstance() {
        return new InputPortFragment();
    }

    /**
     * Order matters: initView must bind every field before initOptBoard and initObserver call
     * methods on them. The 3 given to setParentSeqNo is the same section number the click
     * listeners pass to AppMenuConfig.getSubSubMenu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_input_port, container, false);
        //设置通讯序号
        setParentSeqNo(3);
        initView(view);
        initOptBoard();
        initObserver();
        return view;
    }

    /**
     * Binds all forty-five views by id. Later steps call methods on these fields without null
     * checks, so every id has to exist in fragment_input_port.
     */
    private void initView(View view) {

        portFunc_name_p1 = view.findViewById(R.id.portFunc_name_p1);
        portFunc_value_p1 = view.findViewById(R.id.portFunc_value_p1);
        portFunc_img_p1 = view.findViewById(R.id.portFunc_img_p1);

        detectMode_name_p1 = view.findViewById(R.id.detectMode_name_p1);
        detectMode_value_p1 = view.findViewById(R.id.detectMode_value_p1);
        detectMode_img_p1 = view.findViewById(R.id.detectMode_img_p1);

        debounceTime_name_p1 = view.findViewById(R.id.debounceTime_name_p1);
        debounceTime_value_p1 = view.findViewById(R.id.debounceTime_value_p1);
        debounceTime_img_p1 = view.findViewById(R.id.debounceTime_img_p1);


        portFunc_name_p2 = view.findViewById(R.id.portFunc_name_p2);
        portFunc_value_p2 = view.findViewById(R.id.portFunc_value_p2);
        portFunc_img_p2 = view.findViewById(R.id.portFunc_img_p2);

        detectMode_name_p2 = view.findViewById(R.id.detectMode_name_p2);
        detectMode_value_p2 = view.findViewById(R.id.detectMode_value_p2);
        detectMode_img_p2 = view.findViewById(R.id.detectMode_img_p2);

        debounceTime_name_p2 = view.findViewById(R.id.debounceTime_name_p2);
        debounceTime_value_p2 = view.findViewById(R.id.debounceTime_value_p2);
        debounceTime_img_p2 = view.findViewById(R.id.debounceTime_img_p2);


        portFunc_name_p3 = view.findViewById(R.id.portFunc_name_p3);
        portFunc_value_p3 = view.findViewById(R.id.portFunc_value_p3);
        portFunc_img_p3 = view.findViewById(R.id.portFunc_img_p3);

        detectMode_name_p3 = view.findViewById(R.id.detectMode_name_p3);
        detectMode_value_p3 = view.findViewById(R.id.detectMode_value_p3);
        detectMode_img_p3 = view.findViewById(R.id.detectMode_img_p3);

        debounceTime_name_p3 = view.findViewById(R.id.debounceTime_name_p3);
        debounceTime_value_p3 = view.findViewById(R.id.debounceTime_value_p3);
        debounceTime_img_p3 = view.findViewById(R.id.debounceTime_img_p3);


        portFunc_name_exp1 = view.findViewById(R.id.portFunc_name_exp1);
        portFunc_value_exp1 = view.findViewById(R.id.portFunc_value_exp1);
        portFunc_img_exp1 = view.findViewById(R.id.portFunc_img_exp1);

        detectMode_name_exp1 = view.findViewById(R.id.detectMode_name_exp1);
        detectMode_value_exp1 = view.findViewById(R.id.detectMode_value_exp1);
        detectMode_img_exp1 = view.findViewById(R.id.detectMode_img_exp1);

        debounceTime_name_exp1 = view.findViewById(R.id.debounceTime_name_exp1);
        debounceTime_value_exp1 = view.findViewById(R.id.debounceTime_value_exp1);
        debounceTime_img_exp1 = view.findViewById(R.id.debounceTime_img_exp1);


        portFunc_name_exp2 = view.findViewById(R.id.portFunc_name_exp2);
        portFunc_value_exp2 = view.findViewById(R.id.portFunc_value_exp2);
        portFunc_img_exp2 = view.findViewById(R.id.portFunc_img_exp2);

        detectMode_name_exp2 = view.findViewById(R.id.detectMode_name_exp2);
        detectMode_value_exp2 = view.findViewById(R.id.detectMode_value_exp2);
        detectMode_img_exp2 = view.findViewById(R.id.detectMode_img_exp2);

        debounceTime_name_exp2 = view.findViewById(R.id.debounceTime_name_exp2);
        debounceTime_value_exp2 = view.findViewById(R.id.debounceTime_value_exp2);
        debounceTime_img_exp2 = view.findViewById(R.id.debounceTime_img_exp2);

        // The list is a fragment field that outlives each view, so it is cleared first to stop it
        // growing on every onCreateView.
        nameList.clear();
        nameList.addAll(Arrays.asList(portFunc_name_p1, detectMode_name_p1, debounceTime_name_p1,
                portFunc_name_p2, detectMode_name_p2, debounceTime_name_p2,
                portFunc_name_p3, detectMode_name_p3, debounceTime_name_p3,
                portFunc_name_exp1, detectMode_name_exp1, debounceTime_name_exp1,
                portFunc_name_exp2, detectMode_name_exp2, debounceTime_name_exp2)
        );

    }


    /**
     * Either wires the two expansion ports like the main ones or blanks them out. With the board
     * present, the first display comes from hashMap with "0" as the default. On a fresh fragment
     * each port therefore shows the resources named input_func_0 and detect_mode_0 and a time of 0
     * with the millisecond unit until data arrives. If the fragment kept earlier values, those are
     * shown instead.
     */
    private void initOptBoard() {
        //有IO扩展板
        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);
        if (hasIOBoard) {
            // The value view and its image get separate listener instances for the same menu id,
            // so a tap on either opens the same editor.
            portFunc_value_exp1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_ExPort_1_Func));
            portFunc_img_exp1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_ExPort_1_Func));
            detectMode_value_exp1.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_ExPort_1_Detect_Mode));
            detectMode_img_exp1.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_ExPort_1_Detect_Mode));
            debounceTime_value_exp1.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_ExPort_1_Debounce_Time));
            debounceTime_img_exp1.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_ExPort_1_Debounce_Time));

            String portFunc_export_1 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_1_Func, "0");
            String detectMode_export_1 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_1_Detect_Mode, "0");
            String debounceTime_export_1 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_1_Debounce_Time, "0");

            // The string resource is found by name built from the value: a value of "2" looks up
            // input_func_2 in this app's package. Each function or mode value the device can send
            // therefore needs a matching string resource.
            portFunc_value_exp1.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_export_1), "string", getActivity().getPackageName())));
            detectMode_value_exp1.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_export_1), "string", getActivity().getPackageName())));
            debounceTime_value_exp1.setText(debounceTime_export_1.concat(Constants.Unit_MilliSeconds));

            portFunc_value_exp2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_ExPort_2_Func));
            portFunc_img_exp2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_ExPort_2_Func));
            detectMode_value_exp2.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_ExPort_2_Detect_Mode));
            detectMode_img_exp2.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_ExPort_2_Detect_Mode));
            debounceTime_value_exp2.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_ExPort_2_Debounce_Time));
            debounceTime_img_exp2.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_ExPort_2_Debounce_Time));

            String portFunc_export_2 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_2_Func, "0");
            String detectMode_export_2 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_2_Detect_Mode, "0");
            String debounceTime_export_2 = hashMap.getOrDefault(AppMenuConfig.Input_ExPort_2_Debounce_Time, "0");

            portFunc_value_exp2.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_export_2), "string", getActivity().getPackageName())));
            detectMode_value_exp2.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_export_2), "string", getActivity().getPackageName())));
            debounceTime_value_exp2.setText(debounceTime_export_2.concat(Constants.Unit_MilliSeconds));
        }
        //未安装IO扩展板
        else {
            // Without the board, every value and image view of both expansion ports loses its
            // listener and shows the not-installed text or cancel icon, so these settings cannot
            // be opened for editing here.
            portFunc_value_exp1.setOnClickListener(null);
            portFunc_value_exp1.setText(R.string.not_installed);
            portFunc_img_exp1.setOnClickListener(null);
            portFunc_img_exp1.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp1.setOnClickListener(null);
            detectMode_value_exp1.setText(R.string.not_installed);
            detectMode_img_exp1.setOnClickListener(null);
            detectMode_img_exp1.setImageResource(R.drawable.ic_baseline_cancel_24);
            debounceTime_value_exp1.setOnClickListener(null);
            debounceTime_value_exp1.setText(R.string.not_installed);
            debounceTime_img_exp1.setOnClickListener(null);
            debounceTime_img_exp1.setImageResource(R.drawable.ic_baseline_cancel_24);

            portFunc_value_exp2.setOnClickListener(null);
            portFunc_value_exp2.setText(R.string.not_installed);
            portFunc_img_exp2.setOnClickListener(null);
            portFunc_img_exp2.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp2.setOnClickListener(null);
            detectMode_value_exp2.setText(R.string.not_installed);
            detectMode_img_exp2.setOnClickListener(null);
            detectMode_img_exp2.setImageResource(R.drawable.ic_baseline_cancel_24);
            debounceTime_value_exp2.setOnClickListener(null);
            debounceTime_value_exp2.setText(R.string.not_installed);
            debounceTime_img_exp2.setOnClickListener(null);
            debounceTime_img_exp2.setImageResource(R.drawable.ic_baseline_cancel_24);
        }
    }


    /**
     * Each field is read with length 2 at offsets that start at 3 and step by 4, in the order
     * function, mode, time. Port 1 uses 3, 7 and 11, port 2 uses 15, 19 and 23, and port 3 uses
     * 27, 31 and 35. Expansion port 1 uses 39, 43 and 47, and expansion port 2 uses 51, 55 and 59.
     * Each offset is written out by hand, so moving one field means keeping this stride
     * everywhere.
     */
    private void updateReceivedData(String str) {

        //Functon
        String portFunc_P1_Data = CommandReceive.getStringValueFromData(str, 3, 2);
        //Mode
        String detectMode_P1_Data = CommandReceive.getStringValueFromData(str, 7, 2);
        //Time
        String debounceTime_P1_Data = CommandReceive.getStringValueFromData(str, 11, 2);
        //Func
        String portFunc_P2_Data = CommandReceive.getStringValueFromData(str, 15, 2);
        //Mode
        String detectMode_P2_Data = CommandReceive.getStringValueFromData(str, 19, 2);
        //Time
        String debounceTime_P2_Data = CommandReceive.getStringValueFromData(str, 23, 2);
        //func
        String portFunc_P3_Data = CommandReceive.getStringValueFromData(str, 27, 2);
        //Mode
        String detectMode_P3_Data = CommandReceive.getStringValueFromData(str, 31, 2);
        //Time
        String debounceTime_P3_Data = CommandReceive.getStringValueFromData(str, 35, 2);

        // Cached before display so the click listeners open their editors with the value the
        // device last reported.
        hashMap.put(AppMenuConfig.Input_Port_1_Func, portFunc_P1_Data);
        hashMap.put(AppMenuConfig.Input_Port_2_Func, portFunc_P2_Data);
        hashMap.put(AppMenuConfig.Input_Port_3_Func, portFunc_P3_Data);

        hashMap.put(AppMenuConfig.Input_Port_1_Detect_Mode, detectMode_P1_Data);
        hashMap.put(AppMenuConfig.Input_Port_2_Detect_Mode, detectMode_P2_Data);
        hashMap.put(AppMenuConfig.Input_Port_3_Detect_Mode, detectMode_P3_Data);

        hashMap.put(AppMenuConfig.Input_Port_1_Debounce_Time, debounceTime_P1_Data);
        hashMap.put(AppMenuConfig.Input_Port_2_Debounce_Time, debounceTime_P2_Data);
        hashMap.put(AppMenuConfig.Input_Port_3_Debounce_Time, debounceTime_P3_Data);

        // Function and mode go through the name-based resource lookup. Debounce time is shown raw
        // with Constants.Unit_MilliSeconds appended, so "20" is displayed as 20 followed by that
        // unit.
        portFunc_value_p1.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_P1_Data), "string", getActivity().getPackageName())));
        detectMode_value_p1.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_P1_Data), "string", getActivity().getPackageName())));
        debounceTime_value_p1.setText(debounceTime_P1_Data.concat(Constants.Unit_MilliSeconds));

        portFunc_value_p2.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_P2_Data), "string", getActivity().getPackageName())));
        detectMode_value_p2.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_P2_Data), "string", getActivity().getPackageName())));
        debounceTime_value_p2.setText(debounceTime_P2_Data.concat(Constants.Unit_MilliSeconds));

        portFunc_value_p3.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_P3_Data), "string", getActivity().getPackageName())));
        detectMode_value_p3.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_P3_Data), "string", getActivity().getPackageName())));
        debounceTime_value_p3.setText(debounceTime_P3_Data.concat(Constants.Unit_MilliSeconds));


        //扩展板输入端口1
        //Functon
        String portFunc_export_1 = CommandReceive.getStringValueFromData(str, 39, 2);
        //Mode
        String detectMode_export_1 = CommandReceive.getStringValueFromData(str, 43, 2);
        //Time
        String debounceTime_export_1 = CommandReceive.getStringValueFromData(str, 47, 2);

        // Expansion values are cached even without an IO board, so after one frame hashMap holds
        // all fifteen keys. Only the display further down depends on hasIOBoard.
        hashMap.put(AppMenuConfig.Input_ExPort_1_Func, portFunc_export_1);
        hashMap.put(AppMenuConfig.Input_ExPort_1_Detect_Mode, detectMode_export_1);
        hashMap.put(AppMenuConfig.Input_ExPort_1_Debounce_Time, debounceTime_export_1);

        //扩展板输入端口2
        //Functon
        String portFunc_export_2 = CommandReceive.getStringValueFromData(str, 51, 2);
        //Mode
        String detectMode_export_2 = CommandReceive.getStringValueFromData(str, 55, 2);
        //Time
        String debounceTime_export_2 = CommandReceive.getStringValueFromData(str, 59, 2);

        hashMap.put(AppMenuConfig.Input_ExPort_2_Func, portFunc_export_2);
        hashMap.put(AppMenuConfig.Input_ExPort_2_Detect_Mode, detectMode_export_2);
        hashMap.put(AppMenuConfig.Input_ExPort_2_Debounce_Time, debounceTime_export_2);

        // With an IO board the expansion ports show the device's values, as ports 1 to 3 do.
        if (hasIOBoard) {
            portFunc_value_exp1.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_export_1), "string", getActivity().getPackageName())));
            detectMode_value_exp1.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_export_1), "string", getActivity().getPackageName())));
            debounceTime_value_exp1.setText(debounceTime_export_1.concat(Constants.Unit_MilliSeconds));

            portFunc_value_exp2.setText(getString(getResources().getIdentifier("input_func_".concat(portFunc_export_2), "string", getActivity().getPackageName())));
            detectMode_value_exp2.setText(getString(getResources().getIdentifier("detect_mode_".concat(detectMode_export_2), "string", getActivity().getPackageName())));
            debounceTime_value_exp2.setText(debounceTime_export_2.concat(Constants.Unit_MilliSeconds));
        }

    }

    /**
     * Attaches editors to the three main ports only. The expansion ports received theirs, or had
     * them removed, in initOptBoard.
     */
    private void initObserver() {
        portFunc_value_p1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_1_Func));
        portFunc_img_p1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_1_Func));

        portFunc_value_p2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_2_Func));
        portFunc_img_p2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_2_Func));

        portFunc_value_p3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_3_Func));
        portFunc_img_p3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Input_Port_3_Func));

        detectMode_value_p1.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_1_Detect_Mode));
        detectMode_img_p1.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_1_Detect_Mode));

        detectMode_value_p2.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_2_Detect_Mode));
        detectMode_img_p2.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_2_Detect_Mode));

        detectMode_value_p3.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_3_Detect_Mode));
        detectMode_img_p3.setOnClickListener(new detectModeClickListener(AppMenuConfig.Input_Port_3_Detect_Mode));

        debounceTime_value_p1.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_1_Debounce_Time));
        debounceTime_img_p1.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_1_Debounce_Time));

        debounceTime_value_p2.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_2_Debounce_Time));
        debounceTime_img_p2.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_2_Debounce_Time));

        debounceTime_value_p3.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_3_Debounce_Time));
        debounceTime_img_p3.setOnClickListener(new debounceTimeClickListener(AppMenuConfig.Input_Port_3_Debounce_Time));

        // Each label builds a tooltip key from its own resource entry name. portFunc_name_p1
        // becomes port_func, and detectMode_name_p2 becomes detect_mode. debounceTime_name_exp1
        // becomes debounce_time because the lazy .*? also matches the "ex" before p1. All five
        // ports therefore share three tooltip keys, and the expansion labels get tooltips even
        // when no board is installed.
        nameList.forEach(nameView -> nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String unitName_value = getResources().getResourceEntryName(nameView.getId()).replaceAll("Func_name_.*?p\\d", "_func").replaceAll("Mode_name_.*?p\\d", "_mode").replaceAll("Time_name_.*?p\\d", "_time");
                showTooltips(unitName_value, nameView);
            }
        }));

        // A frame map can carry Input_Port, the base protection coil value, or both. Each value
        // that is present goes to its own handler and a missing key is skipped, so a frame without
        // Input_Port leaves the port views unchanged.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String inputPort = stringStringHashMap.get(AppMenuConfig.Input_Port);
                String baseProtection = stringStringHashMap.get(CommandConfig.Read_Coil_Base_Protection);
                if (inputPort != null) updateReceivedData(inputPort);
                if (baseProtection != null) updateProtectionData(baseProtection);

            }
        };
    }


    //端口功能
    private class PortFuncClickListener implements View.OnClickListener {
        /**
         * Menu id of the setting this listener edits. It selects both the AppSubMenu entry and the
         * hashMap value given to the editor.
         */
        String menuId;

        public PortFuncClickListener(String menuId) {
            this.menuId = menuId;
        }

        /**
         * When the App_Mode flag is false, only a toast appears and nothing opens. Otherwise the
         * entry for this id under section 3 is fetched and given the cached value, which is null
         * before the first frame. That entry is then passed to the bottom-sheet picker.
         */
        @Override
        public void onClick(View v) {
            if (!App.getModbusModes(AppMenuConfig.App_Mode)) {
                ToastUtil.showShortToast(getContext(), getString(R.string.notAllowed_AppMode_Programmer));
            } else {
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(3, menuId);
                subSubMenu.setValue(hashMap.get(menuId));
                showDialog_BottomSheet(subSubMenu);
            }
        }
    }


    /**
     * Same gate and bottom-sheet path as PortFuncClickListener. Only the detect-mode menu ids
     * passed in differ.
     */
    private class detectModeClickListener implements View.OnClickListener {
        String menuId;

        public detectModeClickListener(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View v) {
            if (!App.getModbusModes(AppMenuConfig.App_Mode)) {
                ToastUtil.showShortToast(getContext(), getString(R.string.notAllowed_AppMode_Programmer));
            } else {
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(3, menuId);
                subSubMenu.setValue(hashMap.get(menuId));
                showDialog_BottomSheet(subSubMenu);
            }
        }
    }


    /**
     * Same App_Mode gate as the other listeners, but the value is edited through a text keyboard
     * rather than a bottom sheet. It also receives a display value that carries the unit.
     */
    private class debounceTimeClickListener implements View.OnClickListener {
        String menuId;

        public debounceTimeClickListener(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View v) {

            if (!App.getModbusModes(AppMenuConfig.App_Mode)) {
                ToastUtil.showShortToast(getContext(), getString(R.string.notAllowed_AppMode_Programmer));
            } else {
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(3, menuId);
                // The raw cached value, such as "50", stays the entry's value, while the display
                // value becomes "50" followed by the millisecond unit.
                subSubMenu.setValue(hashMap.get(menuId));
                // Before any frame the value is null, and the keyboard shows its empty-value
                // error instead of opening.
                subSubMenu.setDisplayValue(hashMap.getOrDefault(menuId, "").concat(Constants.Unit_MilliSeconds));
                showDialog_Text_Keyboard(subSubMenu);
            }
        }
    }


}

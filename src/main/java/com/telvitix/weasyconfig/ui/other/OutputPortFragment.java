/*
 * Shows and edits the output-port settings of a connected device: five main ports and four
 * expansion ports, each with a function value and a detect-mode value. onCreateView binds the
 * views, then uses a stored flag to decide whether the expansion rows are live or marked not
 * installed, then wires click handlers and builds the data observer. When the observer receives a
 * map holding the output-port string, updateReceivedData cuts it into fields of length 2, keeps
 * each field in hashMap under its menu id and shows a localized label for it. Tapping a value or
 * icon opens a bottom-sheet editor prefilled from hashMap, but only when the app mode flag allows
 * it. Tapping a name label shows a tooltip.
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

public class OutputPortFragment extends BaseFragment {

    /**
     * Each port has six views: a name label, a value text and an icon for its function, and the
     * same three for its detect mode. The p1 to p5 fields are the main ports.
     */
    private AppCompatTextView portFunc_name_p1, portFunc_value_p1;
    private AppCompatImageView portFunc_img_p1;
    private AppCompatTextView detectMode_name_p1, detectMode_value_p1;
    private AppCompatImageView detectMode_img_p1;
    private AppCompatTextView portFunc_name_p2, portFunc_value_p2;
    private AppCompatImageView portFunc_img_p2;
    private AppCompatTextView detectMode_name_p2, detectMode_value_p2;
    private AppCompatImageView detectMode_img_p2;
    private AppCompatTextView portFunc_name_p3, portFunc_value_p3;
    private AppCompatImageView portFunc_img_p3;
    private AppCompatTextView detectMode_name_p3, detectMode_value_p3;
    private AppCompatImageView detectMode_img_p3;
    private AppCompatTextView portFunc_name_p4, portFunc_value_p4;
    private AppCompatImageView portFunc_img_p4;
    private AppCompatTextView detectMode_name_p4, detectMode_value_p4;
    private AppCompatImageView detectMode_img_p4;
    private AppCompatTextView portFunc_name_p5, portFunc_value_p5;
    private AppCompatImageView portFunc_img_p5;
    private AppCompatTextView detectMode_name_p5, detectMode_value_p5;
    private AppCompatImageView detectMode_img_p5;

    /**
     * Expansion-port views are filled with data only when hasIOBoard is true. Otherwise
     * initOptBoard marks them not installed and gives them no click handlers.
     */
    private AppCompatTextView portFunc_name_exp1, portFunc_value_exp1;
    private AppCompatImageView portFunc_img_exp1;
    private AppCompatTextView detectMode_name_exp1, detectMode_value_exp1;
    private AppCompatImageView detectMode_img_exp1;
    private AppCompatTextView portFunc_name_exp2, portFunc_value_exp2;
    private AppCompatImageView portFunc_img_exp2;
    private AppCompatTextView detectMode_name_exp2, detectMode_value_exp2;
    private AppCompatImageView detectMode_img_exp2;
    private AppCompatTextView portFunc_name_exp3, portFunc_value_exp3;
    private AppCompatImageView portFunc_img_exp3;
    private AppCompatTextView detectMode_name_exp3, detectMode_value_exp3;
    private AppCompatImageView detectMode_img_exp3;
    private AppCompatTextView portFunc_name_exp4, portFunc_value_exp4;
    private AppCompatImageView portFunc_img_exp4;
    private AppCompatTextView detectMode_name_exp4, detectMode_value_exp4;
    private AppCompatImageView detectMode_img_exp4;

    /**
     * Read once per onCreateView in initOptBoard and then checked by updateReceivedData. A change
     * to the stored flag while the view exists is not picked up until the view is created again.
     */
    private boolean hasIOBoard = false;

    /**
     * Only the name labels of the view created last, in the fixed order port 1 to 5 then
     * expansion 1 to 4, function before mode. Each label gets a TooltipClickListener.
     */
    private List<AppCompatTextView> nameList = new ArrayList<>();

    /**
     * Holds the last received raw value for each port setting, keyed by its AppMenuConfig menu id,
     * and the click listeners read it to prefill the editor. Entries are overwritten on every
     * update and never removed. Expansion keys are written only when hasIOBoard is true, so before
     * the first update, or for expansion ports without a board, get returns null.
     */
    private HashMap<String,String> hashMap = new HashMap<>();

    public static OutputPortFragment newInstance() {
        return new OutputPortFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View root = inflater.inflate(R.layout.fragment_output_port, container, false);
        // The click listeners pass the same 3 to AppMenuConfig.getSubSubMenu.
        this.setParentSeqNo(3);
        // initView must run first, because initOptBoard and initObserver use the view fields and
        // nameList that it fills.
        initView(root);
        // 初始化扩展板相关，看是否显示还是 default
        initOptBoard();
        // Runs after initOptBoard and wires only the main-port value clicks, since the expansion
        // clicks are wired, or left unwired, there.
        initObserver();

        return root;
    }


    /**
     * findViewById returns null for an id that fragment_output_port does not contain, and the
     * later setText or setOnClickListener calls would then fail, so every id looked up here must
     * exist in that layout.
     */
    private void initView(View view) {
        portFunc_name_p1 = view.findViewById(R.id.portFunc_name_p1);
        portFunc_value_p1 = view.findViewById(R.id.portFunc_value_p1);
        portFunc_img_p1 = view.findViewById(R.id.portFunc_img_p1);
        detectMode_name_p1 = view.findViewById(R.id.detectMode_name_p1);
        detectMode_value_p1 = view.findViewById(R.id.detectMode_value_p1);
        detectMode_img_p1 = view.findViewById(R.id.detectMode_img_p1);
        portFunc_name_p2 = view.findViewById(R.id.portFunc_name_p2);
        portFunc_value_p2 = view.findViewById(R.id.portFunc_value_p2);
        portFunc_img_p2 = view.findViewById(R.id.portFunc_img_p2);
        detectMode_name_p2 = view.findViewById(R.id.detectMode_name_p2);
        detectMode_value_p2 = view.findViewById(R.id.detectMode_value_p2);
        detectMode_img_p2 = view.findViewById(R.id.detectMode_img_p2);
        portFunc_name_p3 = view.findViewById(R.id.portFunc_name_p3);
        portFunc_value_p3 = view.findViewById(R.id.portFunc_value_p3);
        portFunc_img_p3 = view.findViewById(R.id.portFunc_img_p3);
        detectMode_name_p3 = view.findViewById(R.id.detectMode_name_p3);
        detectMode_value_p3 = view.findViewById(R.id.detectMode_value_p3);
        detectMode_img_p3 = view.findViewById(R.id.detectMode_img_p3);
        portFunc_name_p4 = view.findViewById(R.id.portFunc_name_p4);
        portFunc_value_p4 = view.findViewById(R.id.portFunc_value_p4);
        portFunc_img_p4 = view.findViewById(R.id.portFunc_img_p4);
        detectMode_name_p4 = view.findViewById(R.id.detectMode_name_p4);
        detectMode_value_p4 = view.findViewById(R.id.detectMode_value_p4);
        detectMode_img_p4 = view.findViewById(R.id.detectMode_img_p4);
        portFunc_name_p5 = view.findViewById(R.id.portFunc_name_p5);
        portFunc_value_p5 = view.findViewById(R.id.portFunc_value_p5);
        portFunc_img_p5 = view.findViewById(R.id.portFunc_img_p5);
        detectMode_name_p5 = view.findViewById(R.id.detectMode_name_p5);
        detectMode_value_p5 = view.findViewById(R.id.detectMode_value_p5);
        detectMode_img_p5 = view.findViewById(R.id.detectMode_img_p5);

        portFunc_name_exp1 = view.findViewById(R.id.portFunc_name_exp1);
        portFunc_value_exp1 = view.findViewById(R.id.portFunc_value_exp1);
        portFunc_img_exp1 = view.findViewById(R.id.portFunc_img_exp1);
        detectMode_name_exp1 = view.findViewById(R.id.detectMode_name_exp1);
        detectMode_value_exp1 = view.findViewById(R.id.detectMode_value_exp1);
        detectMode_img_exp1 = view.findViewById(R.id.detectMode_img_exp1);
        portFunc_name_exp2 = view.findViewById(R.id.portFunc_name_exp2);
        portFunc_value_exp2 = view.findViewById(R.id.portFunc_value_exp2);
        portFunc_img_exp2 = view.findViewById(R.id.portFunc_img_exp2);
        detectMode_name_exp2 = view.findViewById(R.id.detectMode_name_exp2);
        detectMode_value_exp2 = view.findViewById(R.id.detectMode_value_exp2);
        detectMode_img_exp2 = view.findViewById(R.id.detectMode_img_exp2);
        portFunc_name_exp3 = view.findViewById(R.id.portFunc_name_exp3);
        portFunc_value_exp3 = view.findViewById(R.id.portFunc_value_exp3);
        portFunc_img_exp3 = view.findViewById(R.id.portFunc_img_exp3);
        detectMode_name_exp3 = view.findViewById(R.id.detectMode_name_exp3);
        detectMode_value_exp3 = view.findViewById(R.id.detectMode_value_exp3);
        detectMode_img_exp3 = view.findViewById(R.id.detectMode_img_exp3);
        portFunc_name_exp4 = view.findViewById(R.id.portFunc_name_exp4);
        portFunc_value_exp4 = view.findViewById(R.id.portFunc_value_exp4);
        portFunc_img_exp4 = view.findViewById(R.id.portFunc_img_exp4);
        detectMode_name_exp4 = view.findViewById(R.id.detectMode_name_exp4);
        detectMode_value_exp4 = view.findViewById(R.id.detectMode_value_exp4);
        detectMode_img_exp4 = view.findViewById(R.id.detectMode_img_exp4);

        nameList.clear();
        // This order is the order in which initObserver attaches tooltip listeners.
        // TooltipClickListener derives its key from each view's id, not from its position in the
        // list.
        nameList.addAll(Arrays.asList(new AppCompatTextView[]{portFunc_name_p1,
                detectMode_name_p1,
                portFunc_name_p2,
                detectMode_name_p2,
                portFunc_name_p3,
                detectMode_name_p3,
                portFunc_name_p4,
                detectMode_name_p4,
                portFunc_name_p5,
                detectMode_name_p5,
                portFunc_name_exp1,
                detectMode_name_exp1,
                portFunc_name_exp2,
                detectMode_name_exp2,
                portFunc_name_exp3,
                detectMode_name_exp3,
                portFunc_name_exp4,
                detectMode_name_exp4,
        }));
    }

    /**
     * Decides whether expansion ports 1 to 4 are usable. Without a board, each expansion value
     * text shows not_installed, each icon shows a cancel image, and none gets a click listener
     * here. With a board, they get the same listener types as the main ports, keyed by the ExPort
     * menu ids.
     */
    private void initOptBoard() {
        hasIOBoard = App.getModbusModes(Constants.Has_IO_Board_Key);
        if (!hasIOBoard) {
            portFunc_value_exp1.setText(R.string.not_installed);
            portFunc_img_exp1.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp1.setText(R.string.not_installed);
            detectMode_img_exp1.setImageResource(R.drawable.ic_baseline_cancel_24);

            portFunc_value_exp2.setText(R.string.not_installed);
            portFunc_img_exp2.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp2.setText(R.string.not_installed);
            detectMode_img_exp2.setImageResource(R.drawable.ic_baseline_cancel_24);

            portFunc_value_exp3.setText(R.string.not_installed);
            portFunc_img_exp3.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp3.setText(R.string.not_installed);
            detectMode_img_exp3.setImageResource(R.drawable.ic_baseline_cancel_24);

            portFunc_value_exp4.setText(R.string.not_installed);
            portFunc_img_exp4.setImageResource(R.drawable.ic_baseline_cancel_24);
            detectMode_value_exp4.setText(R.string.not_installed);
            detectMode_img_exp4.setImageResource(R.drawable.ic_baseline_cancel_24);

        }else{
            // The value text and its icon share one menu id, so a tap on either opens the same
            // editor.
            portFunc_value_exp1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_1_Func));
            portFunc_img_exp1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_1_Func));
            detectMode_value_exp1.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_1_Detect_Mode));
            detectMode_img_exp1.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_1_Detect_Mode));

            portFunc_value_exp2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_2_Func));
            portFunc_img_exp2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_2_Func));
            detectMode_value_exp2.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_2_Detect_Mode));
            detectMode_img_exp2.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_2_Detect_Mode));

            portFunc_value_exp3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_3_Func));
            portFunc_img_exp3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_3_Func));
            detectMode_value_exp3.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_3_Detect_Mode));
            detectMode_img_exp3.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_3_Detect_Mode));

            portFunc_value_exp4.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_4_Func));
            portFunc_img_exp4.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_ExPort_4_Func));
            detectMode_value_exp4.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_4_Detect_Mode));
            detectMode_img_exp4.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_ExPort_4_Detect_Mode));
        }
    }

    /**
     * Each setting is read with length 2, and the offsets step by 4. For main port n, the function
     * is at 3 + 8·(n−1) and the detect mode at 7 + 8·(n−1), so port 3's function is at 19 and port
     * 5's mode is at 39. Expansion ports continue the same pattern from 43, so expansion 4's mode
     * is at 71. The string must reach far enough for the offsets that are read.
     */
    private void updateReceivedData(String output_port) {
        String p1FuncVal = CommandReceive.getStringValueFromData(output_port, 3, 2);
        String p1ModeVal = CommandReceive.getStringValueFromData(output_port, 7, 2);
        String p2FuncVal = CommandReceive.getStringValueFromData(output_port, 11, 2);
        String p2ModeVal = CommandReceive.getStringValueFromData(output_port, 15, 2);
        String p3FuncVal = CommandReceive.getStringValueFromData(output_port, 19, 2);
        String p3ModeVal = CommandReceive.getStringValueFromData(output_port, 23, 2);
        String p4FuncVal = CommandReceive.getStringValueFromData(output_port, 27, 2);
        String p4ModeVal = CommandReceive.getStringValueFromData(output_port, 31, 2);
        String p5FuncVal = CommandReceive.getStringValueFromData(output_port, 35, 2);
        String p5ModeVal = CommandReceive.getStringValueFromData(output_port, 39, 2);

        // Stored before the labels are set, so a later tap prefills the editor with the raw field
        // value rather than the displayed text.
        hashMap.put(AppMenuConfig.Output_Port_1_Func,p1FuncVal);
        hashMap.put(AppMenuConfig.Output_Port_2_Func,p2FuncVal);
        hashMap.put(AppMenuConfig.Output_Port_3_Func,p3FuncVal);
        hashMap.put(AppMenuConfig.Output_Port_4_Func,p4FuncVal);
        hashMap.put(AppMenuConfig.Output_Port_5_Func,p5FuncVal);
        hashMap.put(AppMenuConfig.Output_Port_1_Detect_Mode,p1ModeVal);
        hashMap.put(AppMenuConfig.Output_Port_2_Detect_Mode,p2ModeVal);
        hashMap.put(AppMenuConfig.Output_Port_3_Detect_Mode,p3ModeVal);
        hashMap.put(AppMenuConfig.Output_Port_4_Detect_Mode,p4ModeVal);
        hashMap.put(AppMenuConfig.Output_Port_5_Detect_Mode,p5ModeVal);

        // The raw value picks the label resource by name, so a function value 02 would look up
        // output_func_02 in this package. Every value the device can send needs such a string
        // resource, because getIdentifier returns 0 for an unknown name and getString(0) throws.
        // getActivity() must be non-null, so this works only while the fragment is attached.
        portFunc_value_p1.setText(getString(getResources().getIdentifier("output_func_".concat(p1FuncVal), "string", getActivity().getPackageName())));
        // Detect modes are looked up the same way with the detect_mode_ prefix.
        detectMode_value_p1.setText(getString(getResources().getIdentifier("detect_mode_".concat(p1ModeVal), "string", getActivity().getPackageName())));
        portFunc_value_p2.setText(getString(getResources().getIdentifier("output_func_".concat(p2FuncVal), "string", getActivity().getPackageName())));
        detectMode_value_p2.setText(getString(getResources().getIdentifier("detect_mode_".concat(p2ModeVal), "string", getActivity().getPackageName())));
        portFunc_value_p3.setText(getString(getResources().getIdentifier("output_func_".concat(p3FuncVal), "string", getActivity().getPackageName())));
        detectMode_value_p3.setText(getString(getResources().getIdentifier("detect_mode_".concat(p3ModeVal), "string", getActivity().getPackageName())));
        portFunc_value_p4.setText(getString(getResources().getIdentifier("output_func_".concat(p4FuncVal), "string", getActivity().getPackageName())));
        detectMode_value_p4.setText(getString(getResources().getIdentifier("detect_mode_".concat(p4ModeVal), "string", getActivity().getPackageName())));
        portFunc_value_p5.setText(getString(getResources().getIdentifier("output_func_".concat(p5FuncVal), "string", getActivity().getPackageName())));
        detectMode_value_p5.setText(getString(getResources().getIdentifier("detect_mode_".concat(p5ModeVal), "string", getActivity().getPackageName())));

        // Expansion fields are parsed only with a board. Otherwise their views keep the
        // not_installed text from initOptBoard, and their hashMap entries stay unset.
        if(hasIOBoard){
            // Expansion 1 starts at 43, right after port 5's mode at 39, keeping the step of 4.
            String exp1FuncVal = CommandReceive.getStringValueFromData(output_port, 43, 2);
            String exp1ModeVal = CommandReceive.getStringValueFromData(output_port, 47, 2);
            String exp2FuncVal = CommandReceive.getStringValueFromData(output_port, 51, 2);
            String exp2ModeVal = CommandReceive.getStringValueFromData(output_port, 55, 2);

            hashMap.put(AppMenuConfig.Output_ExPort_1_Func,exp1FuncVal);
            hashMap.put(AppMenuConfig.Output_ExPort_2_Func,exp2FuncVal);
            hashMap.put(AppMenuConfig.Output_ExPort_1_Detect_Mode,exp1ModeVal);
            hashMap.put(AppMenuConfig.Output_ExPort_2_Detect_Mode,exp2ModeVal);

            portFunc_value_exp1.setText(getString(getResources().getIdentifier("output_func_".concat(exp1FuncVal), "string", getActivity().getPackageName())));
            detectMode_value_exp1.setText(getString(getResources().getIdentifier("detect_mode_".concat(exp1ModeVal), "string", getActivity().getPackageName())));
            portFunc_value_exp2.setText(getString(getResources().getIdentifier("output_func_".concat(exp2FuncVal), "string", getActivity().getPackageName())));
            detectMode_value_exp2.setText(getString(getResources().getIdentifier("detect_mode_".concat(exp2ModeVal), "string", getActivity().getPackageName())));

            // Expansions 3 and 4 follow at offsets 59 to 71 and are stored and shown the same way
            // as expansions 1 and 2.
            String exp3FuncVal = CommandReceive.getStringValueFromData(output_port, 59, 2);
            String exp3ModeVal = CommandReceive.getStringValueFromData(output_port, 63, 2);
            String exp4FuncVal = CommandReceive.getStringValueFromData(output_port, 67, 2);
            String exp4ModeVal = CommandReceive.getStringValueFromData(output_port, 71, 2);

            hashMap.put(AppMenuConfig.Output_ExPort_3_Func,exp3FuncVal);
            hashMap.put(AppMenuConfig.Output_ExPort_4_Func,exp4FuncVal);
            hashMap.put(AppMenuConfig.Output_ExPort_3_Detect_Mode,exp3ModeVal);
            hashMap.put(AppMenuConfig.Output_ExPort_4_Detect_Mode,exp4ModeVal);

            portFunc_value_exp3.setText(getString(getResources().getIdentifier("output_func_".concat(exp3FuncVal), "string", getActivity().getPackageName())));
            detectMode_value_exp3.setText(getString(getResources().getIdentifier("detect_mode_".concat(exp3ModeVal), "string", getActivity().getPackageName())));
            portFunc_value_exp4.setText(getString(getResources().getIdentifier("output_func_".concat(exp4FuncVal), "string", getActivity().getPackageName())));
            detectMode_value_exp4.setText(getString(getResources().getIdentifier("detect_mode_".concat(exp4ModeVal), "string", getActivity().getPackageName())));

        }
    }

    /**
     * Wires the main-port value and icon clicks, a tooltip listener on every name label, and the
     * data observer. The observer is only built and assigned to the inherited btDataObserver here;
     * this method does not register it.
     */
    private void initObserver() {
        portFunc_value_p1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_1_Func));
        portFunc_img_p1.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_1_Func));
        portFunc_value_p2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_2_Func));
        portFunc_img_p2.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_2_Func));
        portFunc_value_p3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_3_Func));
        portFunc_img_p3.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_3_Func));
        portFunc_value_p4.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_4_Func));
        portFunc_img_p4.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_4_Func));
        portFunc_value_p5.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_5_Func));
        portFunc_img_p5.setOnClickListener(new PortFuncClickListener(AppMenuConfig.Output_Port_5_Func));
        detectMode_value_p1.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_1_Detect_Mode));
        detectMode_img_p1.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_1_Detect_Mode));
        detectMode_value_p2.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_2_Detect_Mode));
        detectMode_img_p2.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_2_Detect_Mode));
        detectMode_value_p3.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_3_Detect_Mode));
        detectMode_img_p3.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_3_Detect_Mode));
        detectMode_value_p4.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_4_Detect_Mode));
        detectMode_img_p4.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_4_Detect_Mode));
        detectMode_value_p5.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_5_Detect_Mode));
        detectMode_img_p5.setOnClickListener(new DetectModeClickListener(AppMenuConfig.Output_Port_5_Detect_Mode));

        // Each label gets its own listener holding that label, because the tooltip key comes from
        // the label's id.
        nameList.forEach((view) -> {
            view.setOnClickListener(new TooltipClickListener(this,view));
        });

        // Either key may be absent from the map, and each present key is handled on its own, so
        // one update may refresh the ports, the protection data, both or neither.
        btDataObserver = new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                // Logs the whole received map, serialized by GsonUtil, on every update.
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                String output_port = stringStringHashMap.get(AppMenuConfig.Output_Port);
                // The coil protection data arrives under a CommandConfig key, while the port data
                // uses an AppMenuConfig key.
                String Coil_Base_Protection = stringStringHashMap.get(CommandConfig.Read_Coil_Base_Protection);

                if (output_port != null) {
                    updateReceivedData(output_port);
                }
                if (Coil_Base_Protection != null) {
                    updateProtectionData(Coil_Base_Protection);
                }
            }
        };
    }

    /**
     * Opens the editor for one port-function setting, identified by menuId. It behaves exactly
     * like DetectModeClickListener; the two types only separate function taps from mode taps.
     */
    private class PortFuncClickListener implements View.OnClickListener {
        String menuId;

        public PortFuncClickListener(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View view) {
            // Editing is allowed only when App.getModbusModes(App_Mode) is true. Otherwise a toast
            // with notAllowed_AppMode_Programmer is shown and no editor opens.
            if(App.getModbusModes(AppMenuConfig.App_Mode)){
                // Looks up the menu item with the same 3 used in setParentSeqNo and prefills it
                // with the last raw value from hashMap. That value is null if no data has arrived
                // for menuId yet.
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(3, menuId);
                subSubMenu.setValue(hashMap.get(menuId));
                showDialog_BottomSheet(subSubMenu);
            }else{
                ToastUtil.showShortToast(getContext(),getString(R.string.notAllowed_AppMode_Programmer));
            }
        }
    }

    /**
     * Follows the same flow as PortFuncClickListener but is used for the detect-mode value and
     * icon.
     */
    private class DetectModeClickListener implements View.OnClickListener {
        String menuId;

        public DetectModeClickListener(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View view) {
            if(App.getModbusModes(AppMenuConfig.App_Mode)){
                AppSubMenu subSubMenu = AppMenuConfig.getSubSubMenu(3, menuId);
                subSubMenu.setValue(hashMap.get(menuId));
                showDialog_BottomSheet(subSubMenu);
            }else{
                ToastUtil.showShortToast(getContext(),getString(R.string.notAllowed_AppMode_Programmer));
            }
        }
    }
}

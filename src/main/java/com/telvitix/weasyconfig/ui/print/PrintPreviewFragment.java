/*
 * Fills a list preview of a print layout from device replies, the first time print-and-format data
 * arrives. onCreateView builds the RecyclerView and its PreViewAdapter, then sets up the observer.
 * The observer gets one map of raw replies. It pulls fields out of the print-and-format reply and
 * sends line counts, language and content source to the adapter. It then picks readings from
 * real-time data according to the source, and finally sends up to eight decoded line contents. The
 * menuData field makes sure this work happens once.
 */
package com.telvitix.weasyconfig.ui.print;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;

import java.util.HashMap;

public class PrintPreviewFragment extends BaseFragment {

    private PreViewAdapter mAdapter;
    /**
     * Holds the first non-null print-and-format reply. While it is empty the observer processes
     * the map. Once it is set, every later emission is skipped, so the preview is filled once per
     * fragment instance.
     */
    private String menuData = "";

    public static PrintPreviewFragment newInstance() {
        return new PrintPreviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        var view = inflater.inflate(R.layout.fragment_print_preview, container, false);
        initView(view);
        // initView runs first, so mAdapter is already set before the observer that writes to it
        // exists.
        initObserver();

        return view;
    }

    private void initView(View view){
        RecyclerView rvPreview = view.findViewById(R.id.rv_preview);
        rvPreview.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPreview.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new PreViewAdapter(getContext());
        rvPreview.setAdapter(mAdapter);
    }

    private void initObserver(){
        // The observer is stored in btDataObserver, a field inherited from BaseFragment. It
        // receives a map from menu or command keys to their raw reply strings.
        btDataObserver = (Observer<HashMap<String, String>>) stringStringHashMap -> {
            LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
            var print_and_format = stringStringHashMap.get(AppMenuConfig.Print_And_Format);
            if(print_and_format != null){
                if(menuData.isEmpty()) {
                    menuData = print_and_format;
                    // Five one-unit fields at positions 3, 5, 7, 9 and 11 of the same reply give,
                    // in order, sub-line count, total line count, print-when setting, source and
                    // language.
                    String subLinesS = CommandReceive.getStringValueFromData(print_and_format, 3, 1);
                    String totalLinesS = CommandReceive.getStringValueFromData(print_and_format, 5, 1);
                    String printWhenS = CommandReceive.getStringValueFromData(print_and_format, 7, 1);
                    String sourceS = CommandReceive.getStringValueFromData(print_and_format, 9, 1);
                    String languageS = CommandReceive.getStringValueFromData(print_and_format, 11, 1);

                    // The three values are parsed as decimal ints, so text that is not a number
                    // throws NumberFormatException before anything reaches the adapter.
                    mAdapter.updateLineCounts(Integer.parseInt(subLinesS), Integer.parseInt(totalLinesS), Integer.parseInt(printWhenS));

                    // The language text is passed on only when the whole string is one character
                    // from the class [0,1]; anything else is sent as "0".
                    if(languageS.matches("^[0,1]$"))   mAdapter.setLanguage(languageS);
                    else mAdapter.setLanguage("0");

                    // A source of 0 to 6 is passed on as is, otherwise "0" is sent. The switch
                    // below parses sourceS itself, so a value such as 9 also lands in its default
                    // branch.
                    if (sourceS.matches("^[0-6]$")) mAdapter.setContentType(sourceS);
                    else mAdapter.setContentType("0");

                    // Real-time data comes from the same map emission; the source decides which of
                    // its readings are shown.
                    String realTimeData = stringStringHashMap.get(CommandConfig.Read_RealTime_Data);

                    // Offsets in realTimeData are 3 for gross, 7 for net, 11 for tare and 15 for
                    // flow, each two units long. Source 1 shows gross, 2 net, 3 flow, 4 net and
                    // tare, 5 gross and flow, 6 gross, net and flow, and any other value the
                    // displayed weight.
                    switch (Integer.parseInt(sourceS)){
                        case 1:
                            String gsW_hexS = CommandReceive.getStringValueFromData(realTimeData, 3, 2);
                            // Each reading is parsed as a float, divided by the current decimal
                            // factor and formatted with the current decimal format, then the
                            // weight unit is appended. For example, text 12345 with a factor of
                            // 100 gives 123.45, plus the unit when the format keeps two decimals.
                            String gsW = App.getCurDecimalFormat().format(Float.parseFloat(gsW_hexS) / App.getCurDecimalFactor());

                            mAdapter.updateGrossWeight(gsW.concat(App.getCurWeightUnit()));
                            break;
                        case 2:
                            String noW_hexS = CommandReceive.getStringValueFromData(realTimeData, 7, 2);
                            var noW = App.getCurDecimalFormat().format(Float.parseFloat(noW_hexS) / App.getCurDecimalFactor());
                            mAdapter.updateNetWeight(noW.concat(App.getCurWeightUnit()));
                            break;
                        case 3:
                            var fL_hexS = CommandReceive.getStringValueFromData(realTimeData, 15, 2);
                            var fL = App.getCurDecimalFormat().format(Float.parseFloat(fL_hexS) / App.getCurDecimalFactor());

                            // Flow gets the weight unit followed directly by the flow unit, with
                            // no separator.
                            mAdapter.updateFlow(fL.concat(String.format("%s%s",App.getCurWeightUnit(), App.getCurFlowUnit())));
                            break;
                        case 4:
                            var noW1_hexS = CommandReceive.getStringValueFromData(realTimeData, 7, 2);
                            var noW1 = App.getCurDecimalFormat().format(Float.parseFloat(noW1_hexS) / App.getCurDecimalFactor());
                            mAdapter.updateNetWeight(noW1.concat(App.getCurWeightUnit()));

                            var taW_hexS = CommandReceive.getStringValueFromData(realTimeData, 11, 2);
                            var taW = App.getCurDecimalFormat().format(Float.parseFloat(taW_hexS) / App.getCurDecimalFactor());

                            mAdapter.updateTareWeight(taW.concat(App.getCurWeightUnit()));
                            break;
                        case 5:
                            var gsW1_hexS = CommandReceive.getStringValueFromData(realTimeData, 3, 2);
                            var gsW1 = App.getCurDecimalFormat().format(Float.parseFloat(gsW1_hexS) / App.getCurDecimalFactor());
                            mAdapter.updateGrossWeight(gsW1.concat(App.getCurWeightUnit()));

                            var fL1_hexS = CommandReceive.getStringValueFromData(realTimeData, 15, 2);
                            var fL1 = App.getCurDecimalFormat().format(Float.parseFloat(fL1_hexS) / App.getCurDecimalFactor());

                            mAdapter.updateFlow(fL1.concat(String.format("%s%s",App.getCurWeightUnit(), App.getCurFlowUnit())));
                            break;
                        case 6:
                            var gsW2_hexS = CommandReceive.getStringValueFromData(realTimeData, 3, 2);
                            var gsW2 = App.getCurDecimalFormat().format(Float.parseFloat(gsW2_hexS) / App.getCurDecimalFactor());
                            mAdapter.updateGrossWeight(gsW2.concat(App.getCurWeightUnit()));

                            var noW2_hexS = CommandReceive.getStringValueFromData(realTimeData, 7, 2);
                            var noW2 = App.getCurDecimalFormat().format(Float.parseFloat(noW2_hexS) / App.getCurDecimalFactor());
                            mAdapter.updateNetWeight(noW2.concat(App.getCurWeightUnit()));

                            var fL2_hexS = CommandReceive.getStringValueFromData(realTimeData, 15, 2);
                            var fL2 = App.getCurDecimalFormat().format(Float.parseFloat(fL2_hexS) / App.getCurDecimalFactor());

                            mAdapter.updateFlow(fL2.concat(String.format("%s%s",App.getCurWeightUnit(), App.getCurFlowUnit())));
                            break;
                        default:
                            // Displayed weight comes from its own reply, not from realTimeData;
                            // when that reply is absent only the unit is shown.
                            var displayed_weight = stringStringHashMap.get(CommandConfig.Read_Dislpayed_Weight);
                            var dW = "";

                            if(displayed_weight != null) {
                                var dW_Hex = CommandReceive.getStringValueFromData(displayed_weight, 3, 2);
                                dW = App.getCurDecimalFormat().format(Float.parseFloat(dW_Hex) / App.getCurDecimalFactor());
                            }
                            mAdapter.updateDisplayWeight(dW.concat(App.getCurWeightUnit()));
                            break;
                    }

                    // Line contents sit under keys made of Print_Line_Content plus _1 to _8. Each
                    // present entry is decoded through readASCCodeData and sent to the line of the
                    // same number, while missing lines are not sent at all.
                    var lc1 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_1"));
                    var lc2 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_2"));
                    var lc3 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_3"));
                    var lc4 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_4"));
                    var lc5 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_5"));
                    var lc6 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_6"));
                    var lc7 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_7"));
                    var lc8 = stringStringHashMap.get(AppMenuConfig.Print_Line_Content.concat("_8"));

                    if(lc1 != null)   mAdapter.updateLineInfo(1, CommandReceive.readASCCodeData(lc1));
                    if(lc2 != null)   mAdapter.updateLineInfo(2, CommandReceive.readASCCodeData(lc2));
                    if(lc3 != null)   mAdapter.updateLineInfo(3, CommandReceive.readASCCodeData(lc3));
                    if(lc4 != null)   mAdapter.updateLineInfo(4, CommandReceive.readASCCodeData(lc4));
                    if(lc5 != null)   mAdapter.updateLineInfo(5, CommandReceive.readASCCodeData(lc5));
                    if(lc6 != null)   mAdapter.updateLineInfo(6, CommandReceive.readASCCodeData(lc6));
                    if(lc7 != null)   mAdapter.updateLineInfo(7, CommandReceive.readASCCodeData(lc7));
                    if(lc8 != null)   mAdapter.updateLineInfo(8, CommandReceive.readASCCodeData(lc8));
                }
            }
        };
    }

}

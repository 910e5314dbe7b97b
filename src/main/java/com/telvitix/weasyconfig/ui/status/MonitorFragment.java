/*
 * Shows live readings as charts. One two-line chart plots a chosen voltage on the left axis and a
 * chosen weight value on the right axis, and six stepped charts each plot one IO bit, beside a
 * two-column list that names each IO point. onCreateView reads these choices from preferences,
 * builds the views and empty data sets, assigns btDataObserver and starts the activity timer. When
 * the observed map of BT results holds a real-time or IO status reading, its text is parsed and
 * appended as the next point on the matching chart. Entry i of ioMonitor drives both charts[i] and
 * row i of the list.
 */
package com.telvitix.weasyconfig.ui.status;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.Constants;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.base.BaseFragment;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.modbus.CommandConfig;
import com.telvitix.weasyconfig.modbus.CommandReceive;
import com.telvitix.weasyconfig.utils.ConvertUtils;
import com.telvitix.weasyconfig.utils.GsonUtil;
import com.telvitix.weasyconfig.utils.LogUtil;
import com.telvitix.weasyconfig.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonitorFragment extends BaseFragment implements OnChartValueSelectedListener
{
    /**
     * Two-line chart. Data set 0 holds voltage on the left axis and data set 1 holds weight on the
     * right axis, in the order built by initValueChart.
     */
    private LineChart monitorChart;
    private AppCompatTextView targetSelectTV;
    private AppCompatTextView less;
    private RecyclerView mRecyclerView;
    private IOAdapter mAdapter;

    /**
     * The six IO charts, filled in the same order as io_chart_1 to io_chart_6. updateIOData pairs
     * charts[i] with ioMonitor[i].
     */
    private final LineChart[] charts = new LineChart[6];
    /**
     * Index into Constants.Voltage_Monitor_Array. Option 1 selects zeroVoltage in
     * updateMonitorData.
     */
    private int voltageMonitor;
    /**
     * Index into Constants.Weight_Monitor_Array. Options 1 to 3 select net, tare and flow, and any
     * other option selects gross.
     */
    private int weightMonitor;
    /**
     * Keys given as decimal index strings into Constants.IO_Monitor_Array, one per IO chart and
     * list row.
     */
    private String[] ioMonitor;

    public static MonitorFragment newInstance() {
        return new MonitorFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_montior, container, false);
        // The stored integer packs two options. The tens digit is the voltage choice and the units
        // digit is the weight choice, so 13 gives voltageMonitor 1 and weightMonitor 3. The
        // default 0 selects option 0 for both.
        Integer value = PreferenceUtil.getData(Constants.SP.SP, Constants.SP.ValueMonitor, Integer.class, 0);
        voltageMonitor = (value / 10) % 10;
        weightMonitor = value % 10;
        // The default "0-1-2-5-6-7" splits into six keys, one for each IO chart.
        ioMonitor = PreferenceUtil.getData(
                Constants.SP.SP,
                Constants.SP.IOMonitor,
                String.class,
                "0-1-2-5-6-7"
        ).split("-");
        // initView must run first, because the chart setup and the listeners use the views that it
        // looks up.
        initView(view);
        initValueChart();
        initIOCharts();
        initObserver();
        startTimer();
        return view;
    }

    private void initView(View view) {
        monitorChart = view.findViewById(R.id.monitor_chart);
        charts[0] = view.findViewById(R.id.io_chart_1);
        charts[1] = view.findViewById(R.id.io_chart_2);
        charts[2] = view.findViewById(R.id.io_chart_3);
        charts[3] = view.findViewById(R.id.io_chart_4);
        charts[4] = view.findViewById(R.id.io_chart_5);
        charts[5] = view.findViewById(R.id.io_chart_6);
        targetSelectTV = view.findViewById(R.id.select_target);
        less = view.findViewById(R.id.less);

        mRecyclerView = view.findViewById(R.id.io_rv);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new IOAdapter();
        // Labels are built from the same keys that updateIOData uses to pick bits, so row i always
        // names the point shown on charts[i].
        mAdapter.setKeyList(ioMonitor);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initValueChart() {
        monitorChart.setOnChartValueSelectedListener(this);

        monitorChart.getDescription().setEnabled(false);
        monitorChart.setTouchEnabled(true);
        // enable scaling and dragging
        monitorChart.setDragDecelerationFrictionCoef(0.9f);
        monitorChart.setDragEnabled(true);
        monitorChart.setScaleEnabled(true);
        monitorChart.setDrawGridBackground(false);
        monitorChart.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        monitorChart.setPinchZoom(false);
        monitorChart.setBackgroundColor(Color.TRANSPARENT);

        // Plays a one-second reveal along X.
        monitorChart.animateX(1000);

        ArrayList<Entry> values1 = new ArrayList<Entry>();
        ArrayList<Entry> values2 = new ArrayList<Entry>();

        // The option index picks a resource name, which is turned into a string id for the legend
        // label. If no resource has that name, getIdentifier returns 0, and getString then throws.
        final int voltageNo = getResources().getIdentifier(Constants.Voltage_Monitor_Array[voltageMonitor], "string", mActivity.getPackageName());
        LineDataSet set1 = new LineDataSet(values1, getString(voltageNo));

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.GRAY);
        set1.setCircleColor(Color.GRAY);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.GRAY);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);

        final int weightNo = getResources().getIdentifier(Constants.Weight_Monitor_Array[weightMonitor], "string", mActivity.getPackageName());
        LineDataSet set2 = new LineDataSet(values2, getString(weightNo));

        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setColor(Color.LTGRAY);
        set2.setCircleColor(Color.LTGRAY);
        set2.setLineWidth(2f);
        set2.setCircleRadius(3f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.LTGRAY);
        set2.setDrawCircleHole(false);
        set2.setHighLightColor(Color.rgb(244, 117, 117));

        // create a data object with the data sets
        LineData data = new LineData(set1, set2);
        data.setDrawValues(false);

        // set data
        monitorChart.setData(data);

        final Legend legend = monitorChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setTextColor(mActivity.getColor(R.color.red_5000));
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        XAxis xAxis = monitorChart.getXAxis();
        xAxis.setEnabled(false);

        YAxis leftAxis = monitorChart.getAxisLeft();
        leftAxis.setTextColor(mActivity.getColor(R.color.colorPrimary));
        // The axes start at the tiny range 0 to 0.001, and updateMonitorData widens them as values
        // arrive. A first voltage of 1.2345 exceeds 0.001, so the left maximum becomes 2.469.
        leftAxis.setAxisMaximum(0.001f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setSpaceBottom(20);
        leftAxis.setSpaceTop(30);

        YAxis rightAxis = monitorChart.getAxisRight();
        rightAxis.setTextColor(mActivity.getColor(R.color.blue_500));
        rightAxis.setAxisMaximum(0.001f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setInverted(false);
        rightAxis.setSpaceBottom(20);
        rightAxis.setSpaceTop(30);
        rightAxis.setCenterAxisLabels(true);
    }

    private void initIOCharts() {
        for (LineChart chart : charts) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            LineDataSet set = new LineDataSet(values, "io monitor");
            set.setLineWidth(1.75f);
            set.setCircleRadius(1f);
            set.setCircleHoleRadius(1f);
            set.setColor(Color.BLACK);
            set.setCircleColor(Color.BLACK);
            set.setHighLightColor(Color.BLACK);
            set.setDrawValues(false);
            // Stepped mode draws flat levels with vertical jumps, which fits values that switch
            // between on and off.
            set.setMode(LineDataSet.Mode.STEPPED);

            // Each chart gets its own data set, for the IO point that it shows.
            LineData data = new LineData(set);

            chart.getDescription().setEnabled(false);
            chart.setDrawGridBackground(false);
            chart.setTouchEnabled(true);
            chart.setDragEnabled(true);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);
            chart.setBackgroundColor(Color.TRANSPARENT);
            // Insets the plot area horizontally and leaves no top or bottom margin, because every
            // axis and the legend are disabled below.
            chart.setViewPortOffsets(10, 0, -10, 0);

            chart.setData(data);
            chart.getLegend().setEnabled(false);
            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);
            chart.getXAxis().setEnabled(false);

            // animate calls invalidate()...
            chart.animateX(1000);
        }
    }

    private void initObserver() {
        targetSelectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AppSubMenu subMenu = new AppSubMenu("", AppMenuConfig.Status_Monitor_Target, "", Constants.DataType_Text, AppMenuConfig.Status_Monitor, Constants.Third_Level_Menu);
                mActivity.showNavMenuFragment(subMenu);
            }
        });
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mActivity.popBackToFragment(StatusFragment.newInstance());
            }
        });
        // The observer is only assigned here, to the field used by the base class. This class does
        // not register it with any LiveData itself.
        btDataObserver = new Observer<HashMap<String, String>>()
        {
            @Override
            public void onChanged(@Nullable HashMap<String, String> stringStringHashMap)
            {
                LogUtil.d("stringStringHashMap =" + GsonUtil.ser(stringStringHashMap));
                //根据FunctionCode解析BT数据
                String data;
                // The real-time key is checked first and the IO status key second. Both can be
                // handled in one callback when the map holds both.
                data = stringStringHashMap.get(CommandConfig.Read_RealTime_Data);
                if (data != null)
                {
                    // The key is removed from the view model before the chart is updated.
                    mViewModel.removeBTResultData(CommandConfig.Read_RealTime_Data);
                    // 实时监视数据
                    LogUtil.d("charts", "receive Read_RealTime_Data time = " + SystemClock.currentThreadTimeMillis());
                    updateMonitorData(data);
                }

                data = stringStringHashMap.get(CommandConfig.Read_InOut_Status_Data);
                if (data != null)
                {
                    mViewModel.removeBTResultData(CommandConfig.Read_InOut_Status_Data);
                    updateIOData(data);
                }
            }
        };
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {}

    private synchronized void updateMonitorData(String data) {
        // Each field is taken from a fixed position in the response string, each with length 2.
        // The strings must parse as numbers below, or parseInt or parseFloat throws
        // NumberFormatException.
        final String grossWeight = CommandReceive.getStringValueFromData(data, 3, 2);
        final String netWeight = CommandReceive.getStringValueFromData(data, 7, 2);
        final String tareWeight = CommandReceive.getStringValueFromData(data, 11, 2);
        final String flow = CommandReceive.getStringValueFromData(data, 15, 2);
        final String voltage = CommandReceive.getStringValueFromData(data, 43, 2);
        final String zeroVoltage = CommandReceive.getStringValueFromData(data, 47, 2);
        // Returns without change until initValueChart has attached the two data sets.
        if (monitorChart.getData() == null || monitorChart.getData().getDataSetCount() == 0) {
            return;
        }
        LineDataSet set1 = (LineDataSet) monitorChart.getData().getDataSetByIndex(0);
        LineDataSet set2 = (LineDataSet) monitorChart.getData().getDataSetByIndex(1);
        // Voltage values are raw integers scaled by 10000, for example 12345 gives 1.2345. Option
        // 1 plots zeroVoltage and any other value plots voltage.
        float val1 = voltageMonitor == 1 ? (float) Integer.parseInt(zeroVoltage) / 10000 : (float) Integer.parseInt(voltage) / 10000;
        float val2;
        switch (weightMonitor)
        {
            case 1:
                // Weight values are divided by the current decimal factor from App; an unmatched
                // option falls through to grossWeight.
                val2 = Float.parseFloat(netWeight) / App.getCurDecimalFactor();
                break;
            case 2:
                val2 = Float.parseFloat(tareWeight) / App.getCurDecimalFactor();
                break;
            case 3:
                val2 = Float.parseFloat(flow) / App.getCurDecimalFactor();
                break;
            default:
                val2 = Float.parseFloat(grossWeight) / App.getCurDecimalFactor();
                break;
        }

        // The x position is the entry count before the add, so points land at 0, 1, 2 and so on,
        // one per reading. Both sets are appended together and normally keep the same count.
        final int xValue1 = set1.getEntryCount();
        final int xValue2 = set2.getEntryCount();

        set1.addEntry(new Entry(xValue1, val1));
        set2.addEntry(new Entry(xValue2, val2));

        LogUtil.d("charts => xValue1 = ", String.valueOf(xValue1));
        LogUtil.d("charts => xValue2 = ", String.valueOf(xValue2));
        LogUtil.d("charts => val1 = ", String.valueOf(val1));
        LogUtil.d("charts => val2 = ", String.valueOf(val2));

        final YAxis leftAxis = monitorChart.getAxisLeft();
        final YAxis rightAxis = monitorChart.getAxisRight();
        final float leftMin = leftAxis.getAxisMinimum();
        final float leftMax = leftAxis.getAxisMaximum();
        final float rightMin = rightAxis.getAxisMinimum();
        final float rightMax = rightAxis.getAxisMaximum();

        // Axes only grow and never shrink back. A new maximum is set to twice the value on the
        // left and 110% on the right. The minimum starts at 0, so only a negative value lowers
        // it, and it takes the same factor, away from zero.
        if (val1 > leftMax) leftAxis.setAxisMaximum(val1 * 2);
        if (val1 < leftMin) leftAxis.setAxisMinimum(val1 * 2);

        if (val2 > rightMax) rightAxis.setAxisMaximum(val2 * 1.1f);
        if (val2 < rightMin) rightAxis.setAxisMinimum(val2 * 1.1f);

        LogUtil.d("charts", "update chart time = " + SystemClock.currentThreadTimeMillis());
        // Once there are more than Monitor_XAxis_Length points, the window is limited to that
        // width and scrolled to show the newest points. When x is Monitor_XAxis_Length + 5, the
        // view starts at x = 5.
        if(xValue1 > Constants.Monitor_XAxis_Length || xValue2 > Constants.Monitor_XAxis_Length) {
            final int xValue = Math.max(xValue1, xValue2);
            monitorChart.setVisibleXRangeMaximum(Constants.Monitor_XAxis_Length);
            monitorChart.moveViewToX(xValue - Constants.Monitor_XAxis_Length);
        }
        // The data object recomputes its bounds first, then the chart recomputes its axes and
        // viewport from them.
        monitorChart.getData().notifyDataChanged();
        monitorChart.notifyDataSetChanged();
    }

    private synchronized void updateIOData(String data) {
        // The response text is split on runs of whitespace. Tokens 5 and 6 are joined into the
        // output string and tokens 7 and 8 into the input string. With fewer than nine tokens,
        // this throws ArrayIndexOutOfBoundsException.
        final String[] tokens = data.split("\\s+");
        final String output = tokens[5] + tokens[6];
        final String input = tokens[7] + tokens[8];
        // One point is appended per configured key. charts holds six entries, matching the six
        // keys of the default list.
        for (int i = 0; i < ioMonitor.length; i++) {
            final int monitor = Integer.parseInt(ioMonitor[i]);
            LineChart chart = charts[i];
            // This returns from the whole method, not just this iteration, so no later chart gets
            // a point in this call either.
            if (chart.getData() == null || chart.getData().getDataSetCount() == 0) return;

            float val = 0;
            // Key 0 and any unlisted key read output mask 1. Keys 1 to 4 read output masks 2, 4, 8
            // and 16, and keys 5 to 13 read input masks 1 to 256, each a single bit. For example,
            // key 6 reads input mask 2.
            switch (monitor) {
                case 1:
                    val = CommandReceive.readBitResult(output, 2);
                    break;
                case 2:
                    val = CommandReceive.readBitResult(output, 4);
                    break;
                case 3:
                    val = CommandReceive.readBitResult(output, 8);
                    break;
                case 4:
                    val = CommandReceive.readBitResult(output, 16);
                    break;
                case 5:
                    val = CommandReceive.readBitResult(input, 1);
                    break;
                case 6:
                    val = CommandReceive.readBitResult(input, 2);
                    break;
                case 7:
                    val = CommandReceive.readBitResult(input, 4);
                    break;
                case 8:
                    val = CommandReceive.readBitResult(input, 8);
                    break;
                case 9:
                    val = CommandReceive.readBitResult(input, 16);
                    break;
                case 10:
                    val = CommandReceive.readBitResult(input, 32);
                    break;
                case 11:
                    val = CommandReceive.readBitResult(input, 64);
                    break;
                case 12:
                    val = CommandReceive.readBitResult(input, 128);
                    break;
                case 13:
                    val = CommandReceive.readBitResult(input, 256);
                    break;
                case 0:
                default:
                    val = CommandReceive.readBitResult(output, 1);
                    break;
            }

            LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
            // The x position is the entry count before the add, as in updateMonitorData. The same
            // rule then limits and scrolls the window once the count passes Monitor_XAxis_Length.
            int xValue = set.getEntryCount();
            set.addEntry(new Entry(xValue, val));

            if(xValue > Constants.Monitor_XAxis_Length) {
                chart.setVisibleXRangeMaximum(Constants.Monitor_XAxis_Length);
                chart.moveViewToX(xValue - Constants.Monitor_XAxis_Length);
            }

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
    }

    private void startTimer() {
        // Only the IO status command is passed to the activity timer here. Real-time readings
        // reach this fragment through the same observer.
        mActivity.startTimer(CommandConfig.Read_InOut_Status_Data);
    }

    /**
     * Shows one label per configured IO key. Each key is mapped through Constants.IO_Monitor_Array
     * to a string resource name.
     */
    private class IOAdapter extends RecyclerView.Adapter<IOAdapter.ViewHolder> {
        private List<String> mList = new ArrayList<>();
        public void setKeyList(String[] keys) {
            mList.clear();
            for (String key : keys) {
                // A key such as "5" must be a decimal index within IO_Monitor_Array. Otherwise
                // parseInt or the array access throws.
                mList.add(Constants.IO_Monitor_Array[Integer.parseInt(key)]);
                notifyItemChanged(mList.size());
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_print_preview_headend, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final String key = mList.get(position);
            // getDimension returns pixels, and converting back to dp recovers the plain number, 12
            // for a 12dp resource. setTextSize(float) reads that number as sp.
            final float size = getResources().getDimension(R.dimen.dp12);
            final int textSize = ConvertUtils.px2dp(getContext(), size);
            holder.text.setTextSize(textSize);
            holder.text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // A key with no matching string resource gives id 0, and getString then throws.
            final int stringId = getResources().getIdentifier(key, "string", mActivity.getPackageName());
            // Row numbers start at 1, so position 0 is labelled as IO 1 and matches charts[0].
            holder.text.setText(String.format(getString(R.string.monitor_io_no), position + 1, getString(stringId)));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Caches the text view so that onBindViewHolder does not look it up on every bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final AppCompatTextView text;

            ViewHolder(View view) {
                super(view);
                mView = view;
                text = view.findViewById(R.id.line_text);
            }
        }
    }
}

/*
 * Opens the monitoring and system-information pages of the main menu under Robolectric. It checks
 * what they show against a SimulatedController's registers and which read frames they send.
 * device() fills in the readings, status word, port functions and board register; each test then
 * logs in, taps a menu row with openPage and waits with waitForReads. The wait is needed because
 * the pages poll from a java.util.Timer that runs on real time, and only the answers reach the
 * views. The status page leads to the monitor through "more", the monitor leads to target
 * selection, and title or "less" lead back; target choices are kept in the "GM" shared
 * preferences, where the monitor reads them.
 */
package com.telvitix.weasyconfig.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.telvitix.weasyconfig.AppFlow;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.StartingActivity;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.telvitix.weasyconfig.ui.MainActivity;
import com.telvitix.weasyconfig.ui.device.DeviceInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Main menu pages 6 (status, monitor, target selection) and 7 (system information). */
@RunWith(RobolectricTestRunner.class)
public class StatusPagesTest {

    /**
     * Reads four registers from 0x5A, that is 90 to 93, which cover the input bits at 91 and the
     * output bits at 92.
     */
    private static final String READ_IN_OUT = "01 03 00 5A 00 04";
    /**
     * Reads 24 registers from 0x12, that is 18 to 41. These span gross (18), net (20), flow (24),
     * load cell (38) and zero voltage (40).
     */
    private static final String READ_REAL_TIME = "01 03 00 12 00 18";
    /**
     * Zero-based child positions in the main menu: 5 is the sixth row and 6 the seventh.
     */
    private static final int MONITORING_PAGE = 5;
    private static final int SYSTEM_INFO_PAGE = 6;

    /** Taps a row of the main menu, as the user opens a page. */
    private static Fragment openPage(MainActivity main, int row) {
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // Measuring and laying out the menu at 1080 by 1920 makes RecyclerView create its row
        // views, so getChildAt can find the row.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        menu.getChildAt(row).performClick();
        AppFlow.idle(200);
        // Returns whatever fragment now sits in down_container, and callers check its type.
        return page(main);
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.down_container);
    }

    private static void click(View view) {
        view.performClick();
        // Gives the click 300 ms of looper time to change the page or open a dialog.
        AppFlow.idle(300);
    }

    /** A finger tap (down, up): unlike performClick, a disabled view ignores it. */
    private static void tap(View view) {
        // Both events share one down time, with the up event 50 ms later, so the view sees a
        // single gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppFlow.idle(200);
    }

    private static int count(SimulatedController device, String request) {
        // Counts over all frames ever received, so callers take a count first and compare with it
        // later.
        return (int) device.getReceivedFrames().stream().filter(f -> f.startsWith(request)).count();
    }

    /**
     * Lets the app poll until the device has answered {@code more} further requests of one kind.
     * The pages queue their periodic reads from a java.util.Timer, which runs on real time.
     */
    private static void waitForReads(SimulatedController device, String request, int more) {
        // Example: with 3 reads so far and more = 1, it waits for a fourth. It runs at most 200
        // rounds of 100 ms looper time and 20 ms real sleep.
        int target = count(device, request) + more;
        for (int i = 0; i < 200 && count(device, request) < target; i++) {
            AppFlow.idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails here, naming the request, if the reads never came.
        assertTrue("no further " + request, count(device, request) >= target);
        // A last 200 ms lets the reply be posted to the views.
        AppFlow.idle(200);
    }

    private static View row(RecyclerView list, int position) {
        // An exact width with an unspecified height (spec 0) lays out every row, so
        // findViewHolderForAdapterPosition finds a holder for any position, including rows that
        // would be off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int endIcon(View root, int id) {
        // Index 2 of the relative compound drawables is the end drawable, and the shadow gives the
        // resource it was created from.
        return shadowOf(((TextView) root.findViewById(id)).getCompoundDrawablesRelative()[2]).getCreatedFromResId();
    }

    private static int portIcon(View row) {
        // Index 0 is the start drawable: the port's checked, unchecked or cancel mark.
        return shadowOf(((TextView) row.findViewById(R.id.item_func)).getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private static LineDataSet set(View page, int chart, int index) {
        // On monitor_chart, set 0 is the left-axis choice and set 1 the right-axis choice; each IO
        // chart has a single set at 0.
        return ((LineChart) page.findViewById(chart)).getData().getDataSetByIndex(index);
    }

    private static void assertOnly(float expected, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        // An empty set would pass the loop below, so at least one point is required.
        assertFalse(entries.isEmpty());
        for (int i = 0; i < entries.size(); i++) {
            // Each X must equal its position, so points run 0, 1, 2 with no gaps, and each Y must
            // match within 1e-4.
            assertEquals(i, entries.get(i).getX(), 0f);
            assertEquals(expected, entries.get(i).getY(), 1e-4f);
        }
    }

    /** Controller with readings, IO states and port functions; board 1 is a COM2 board, no IO board. */
    private static SimulatedController device() {
        SimulatedController device = AppFlow.device();
        device.setRegister32(236, 1); // flow unit: per minute
        device.setRegister32(18, 12345); // gross
        device.setRegister32(20, 10000); // net
        device.setRegister32(24, -25); // flow
        device.setRegister32(38, 12345); // load cell
        device.setRegister32(40, 5000); // zero voltage
        device.setRegister(4, 0x0002); // zero, not stable, gross mode
        // 1 here means a COM2 board and no IO board, so the expansion ports show as not installed.
        device.setRegister(10040, 1);
        // Input functions for P1, P2, P3, EX1 and EX2 go to 302, 308, 314, 320 and 326, six
        // registers apart. The page reads them as 30 registers from 0x12E (302).
        int[] inputs = {3, 1, 0, 5, 5};
        for (int k = 0; k < inputs.length; k++) {
            device.setRegister32(302 + 6 * k, inputs[k]);
        }
        // Output functions for P1 to P5 and EX1 to EX4 go to 332 through 364, four registers
        // apart. The page reads them as 36 registers from 0x14C (332).
        int[] outputs = {2, 14, 0, 7, 1, 9, 9, 9, 9};
        for (int k = 0; k < outputs.length; k++) {
            device.setRegister32(332 + 4 * k, outputs[k]);
        }
        return device;
    }

    @Test
    public void statusPageShowsLiveReadingsAndEachPortsFunctionAndState() {
        SimulatedController device = device();
        // 0b01101 sets bits 0, 2 and 3, that is P1, P3 and EX1; EX1 still shows as not installed.
        device.setRegister(91, 0b00101 | 0b01000); // inputs P1, P3 and EX1 on
        // 0b100010010 sets bits 1, 4 and 8, that is outputs P2, P5 and EX4.
        device.setRegister(92, 0b000010010 | 0b100000000); // outputs P2, P5 and EX4 on
        MainActivity main = AppFlow.login();
        int inOutBefore = count(device, READ_IN_OUT);
        Fragment status = openPage(main, MONITORING_PAGE);
        assertTrue(status instanceof StatusFragment);
        assertEquals(main.getString(R.string.monitoring_page), AppFlow.text(main.findViewById(R.id.toolbar), R.id.title));
        // The upper container's fragment is hidden while this page shows.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.up_container).isHidden());
        waitForReads(device, READ_IN_OUT, 1);
        assertTrue(count(device, READ_IN_OUT) > inOutBefore);
        // These are the function reads for inputs (from 302, 30 registers) and outputs (from 332,
        // 36 registers).
        assertTrue(device.getReceivedFrames().stream().anyMatch(f -> f.startsWith("01 03 01 2E 00 1E")));
        assertTrue(device.getReceivedFrames().stream().anyMatch(f -> f.startsWith("01 03 01 4C 00 24")));

        View view = status.getView();
        String kg = main.getString(R.string.weight_unit_0);
        // Readings show with one decimal place: 12345 as 1234.5, 10000 as 1000.0 and -25 as -2.5.
        // The load cell value 12345 shows with four, as 1.2345.
        assertEquals("1234.5", AppFlow.text(view, R.id.weight_value));
        assertEquals("1000.0", AppFlow.text(view, R.id.net_weight_value));
        assertEquals("-2.5", AppFlow.text(view, R.id.flow_value));
        assertEquals(kg, AppFlow.text(view, R.id.weight_unit));
        assertEquals(kg, AppFlow.text(view, R.id.net_weight_unit));
        // The flow unit is the weight unit followed by flow_unit_1, from register 236 set to 1.
        assertEquals(kg + main.getString(R.string.flow_unit_1), AppFlow.text(view, R.id.flow_unit));
        assertEquals("1.2345", AppFlow.text(view, R.id.voltage));
        assertEquals(R.drawable.ic_unchecked_color, endIcon(view, R.id.stable_signal));
        assertEquals(R.drawable.ic_checked_color, endIcon(view, R.id.zero_point));
        assertEquals(R.drawable.ic_checked_color, endIcon(view, R.id.gross_weight_mode));

        // Five inputs then nine outputs; the expansion ports are "not installed" without an IO board.
        String[] ports = {"input_port_1", "input_port_2", "input_port_3", "input_export_1", "input_export_2",
                "output_port_1", "output_port_2", "output_port_3", "output_port_4", "output_port_5",
                "output_export_1", "output_export_2", "output_export_3", "output_export_4"};
        // null marks an expansion port; with no IO board it must show not_installed and the cancel
        // icon.
        String[] functions = {"input_func_3", "input_func_1", "input_func_0", null, null,
                "output_func_2", "output_func_14", "output_func_0", "output_func_7", "output_func_1", null, null, null, null};
        // One on state per row, from registers 91 and 92 above; the values for null rows are not
        // checked.
        boolean[] on = {true, false, true, false, false, false, true, false, false, true, false, false, false, false};
        RecyclerView list = view.findViewById(R.id.input_output_rv);
        // Fourteen rows: five inputs, then nine outputs.
        assertEquals(14, list.getAdapter().getItemCount());
        for (int i = 0; i < ports.length; i++) {
            View row = row(list, i);
            // Port names are looked up by resource name at run time.
            int name = main.getResources().getIdentifier(ports[i], "string", main.getPackageName());
            assertEquals(main.getString(name), AppFlow.text(row, R.id.item_port));
            if (functions[i] == null) {
                assertEquals(ports[i], main.getString(R.string.not_installed), AppFlow.text(row, R.id.port_func));
                assertEquals(ports[i], R.drawable.ic_baseline_cancel_24, portIcon(row));
            } else {
                int function = main.getResources().getIdentifier(functions[i], "string", main.getPackageName());
                assertEquals(ports[i], main.getString(function), AppFlow.text(row, R.id.port_func));
                assertEquals(ports[i], on[i] ? R.drawable.ic_checked_color : R.drawable.ic_unchecked_color, portIcon(row));
            }
        }

        // The marks follow the device.
        device.setRegister(91, 0b00010); // only input P2 on
        device.setRegister(92, 0b000000001); // only output P1 on
        device.setRegister(4, 0x0101); // stable, not zero, net mode
        device.setRegister32(18, -500);
        waitForReads(device, READ_IN_OUT, 1);
        // The new gross of -500 shows as -50.0.
        assertEquals("-50.0", AppFlow.text(view, R.id.weight_value));
        assertEquals(R.drawable.ic_checked_color, endIcon(view, R.id.stable_signal));
        assertEquals(R.drawable.ic_unchecked_color, endIcon(view, R.id.zero_point));
        assertEquals(R.drawable.ic_unchecked_color, endIcon(view, R.id.gross_weight_mode));
        // Register 91 = 0b00010 leaves only input P2 on, and register 92 = 1 leaves only output P1
        // on.
        boolean[] nowOn = {false, true, false, false, false, true, false, false, false, false, false, false, false, false};
        for (int i = 0; i < ports.length; i++) {
            int icon = functions[i] == null ? R.drawable.ic_baseline_cancel_24
                    : nowOn[i] ? R.drawable.ic_checked_color : R.drawable.ic_unchecked_color;
            assertEquals(ports[i], icon, portIcon(row(list, i)));
        }

        // input P1 on and off again before one layout pass: the later state is shown
        InputOutputAdapter adapter = (InputOutputAdapter) list.getAdapter();
        // Each string is a read reply for registers 90 to 93: byte count 08, then 0000, 0003, 0001
        // and 0000. Register 91 holds 3 (P1 and P2) in the first reply and 2 (P2 only) in the
        // second.
        adapter.updateStatus("01 03 08 00 00 00 03 00 01 00 00");
        adapter.updateStatus("01 03 08 00 00 00 02 00 01 00 00");
        // Row 0 is input P1, and it follows the second reply.
        assertEquals(R.drawable.ic_unchecked_color, portIcon(row(list, 0)));
    }

    @Test
    public void aSecondControllersExpansionPortsFollowItsOwnIOBoard() {
        // The first controller keeps 1 in 10040, so it has no IO board.
        device(); // no IO board
        SimulatedController second = AppFlow.controller("GMT-5678", "00:11:22:33:44:66");
        // 2 in 10040 gives the second controller an IO board.
        second.setRegister(10040, 2);
        second.setRegister32(320, 5); // input EX1
        second.setRegister32(352, 7); // output EX1
        // One StartingActivity is reused, so the same app logs into each controller in turn by its
        // code.
        StartingActivity starting = AppFlow.start();
        MainActivity main = AppFlow.login(starting, "1234");
        RecyclerView list = openPage(main, MONITORING_PAGE).getView().findViewById(R.id.input_output_rv);
        // Row 3 is input EX1, which is not installed on the first controller.
        assertEquals(main.getString(R.string.not_installed), AppFlow.text(row(list, 3), R.id.port_func));
        main.findViewById(R.id.device_name).performClick();
        AppFlow.idle(100);

        main = AppFlow.login(starting, "5678");
        openPage(main, MONITORING_PAGE);
        // The wait is on the second controller's frames, since that controller is now connected.
        waitForReads(second, READ_IN_OUT, 1);
        list = page(main).getView().findViewById(R.id.input_output_rv);
        // Row 3 (input EX1) shows function 5 and row 10 (output EX1) shows function 7, from
        // registers 320 and 352 of the second controller.
        assertEquals(main.getString(R.string.input_func_5), AppFlow.text(row(list, 3), R.id.port_func));
        assertEquals(main.getString(R.string.output_func_7), AppFlow.text(row(list, 10), R.id.port_func));
    }

    @Test
    public void monitorPlotsEachRealTimeReplyAndEachIOChartItsOwnPoint() {
        SimulatedController device = device();
        device.setRegister(91, 0b00010); // input P2 on
        device.setRegister(92, 0b00100); // output P3 on
        MainActivity main = AppFlow.login();
        Fragment status = openPage(main, MONITORING_PAGE);
        // Counted before the monitor opens, so the replies since then can be compared with the
        // points plotted.
        int realTimeBefore = count(device, READ_REAL_TIME);
        click(status.getView().findViewById(R.id.more));
        Fragment monitor = page(main);
        assertTrue(monitor instanceof MonitorFragment);
        // Waiting for two IO reads lets the monitor run a few polling rounds.
        waitForReads(device, READ_IN_OUT, 2);

        // Default choices: load cell voltage (left axis) and gross weight (right axis).
        View view = monitor.getView();
        LineDataSet voltage = set(view, R.id.monitor_chart, 0);
        LineDataSet weight = set(view, R.id.monitor_chart, 1);
        assertEquals(main.getString(R.string.loadCell_voltage), voltage.getLabel());
        assertEquals(YAxis.AxisDependency.LEFT, voltage.getAxisDependency());
        assertEquals(main.getString(R.string.gross_weight), weight.getLabel());
        assertEquals(YAxis.AxisDependency.RIGHT, weight.getAxisDependency());
        // Every voltage point is 1.2345 and every weight point 1234.5.
        assertOnly(1.2345f, voltage);
        assertOnly(1234.5f, weight);
        int replies = count(device, READ_REAL_TIME) - realTimeBefore;
        // One point per real-time reply, within one either way, since a reply may still be in
        // flight when counted.
        assertTrue(voltage.getEntryCount() + " points for " + replies + " replies",
                Math.abs(voltage.getEntryCount() - replies) <= 1);
        // A gross of 20000 must show as 2000.0 on the last point once two more real-time reads are
        // answered.
        device.setRegister32(18, 20000);
        waitForReads(device, READ_REAL_TIME, 2);
        assertEquals(2000f, weight.getEntries().get(weight.getEntryCount() - 1).getY(), 1e-4f);
        // Both series gain a point on the same reply.
        assertEquals(voltage.getEntryCount(), weight.getEntryCount());

        // Default IO points: input P1, P2, P3 and output P1, P2, P3, each on its own chart.
        int[] charts = {R.id.io_chart_1, R.id.io_chart_2, R.id.io_chart_3, R.id.io_chart_4, R.id.io_chart_5, R.id.io_chart_6};
        // From register 91 = 0b00010 (input P2) and register 92 = 0b00100 (output P3), charts 2
        // and 6 plot 1 and the rest plot 0.
        float[] expected = {0, 1, 0, 0, 0, 1};
        for (int i = 0; i < charts.length; i++) {
            assertOnly(expected[i], set(view, charts[i], 0));
        }
        // Each chart holds its own data set object; the charts do not share one.
        assertNotSame(set(view, charts[0], 0), set(view, charts[1], 0));
        RecyclerView labels = view.findViewById(R.id.io_rv);
        // Row 5 labels the sixth point, output P3, with the number 6.
        assertEquals(String.format(main.getString(R.string.monitor_io_no), 6, main.getString(R.string.output_port_3)),
                AppFlow.text(row(labels, 5), R.id.line_text));

        click(view.findViewById(R.id.select_target));
        assertTrue(page(main) instanceof TargetSelectFragment);
        // The title tap returns from target selection to the monitor.
        click(main.findViewById(R.id.title));
        assertTrue(page(main) instanceof MonitorFragment);
        // "less" leads from the monitor back to the status page.
        click(page(main).getView().findViewById(R.id.less));
        assertTrue(page(main) instanceof StatusFragment);
        AppFlow.idle(500);
        // The status page shows the gross of 20000 set earlier as 2000.0.
        assertEquals("2000.0", AppFlow.text(page(main).getView(), R.id.weight_value));
    }

    @Test
    public void targetSelectionIsSavedAndUsedByTheMonitorAndExpansionPointsNeedAnIOBoard() {
        SimulatedController device = device();
        device.setRegister(91, 0b00010); // input P2 on
        device.setRegister(92, 0b10000); // output P5 on
        MainActivity main = AppFlow.login();
        Fragment status = openPage(main, MONITORING_PAGE);
        click(status.getView().findViewById(R.id.more));
        click(page(main).getView().findViewById(R.id.select_target));
        Fragment target = page(main);
        assertTrue(target instanceof TargetSelectFragment);
        assertEquals(main.getString(R.string.status_monitor_target), AppFlow.text(main.findViewById(R.id.toolbar), R.id.title));
        View view = target.getView();
        // The defaults are voltage on the left axis, gross weight on the right and input P1 for IO
        // point 1.
        assertTrue(((android.widget.RadioButton) view.findViewById(R.id.voltage)).isChecked());
        assertTrue(((android.widget.RadioButton) view.findViewById(R.id.gross_weight)).isChecked());
        assertEquals(main.getString(R.string.input_port_1), AppFlow.text(view, R.id.line_value_1));

        click(view.findViewById(R.id.zero_voltage));
        click(view.findViewById(R.id.flow));
        SharedPreferences gm = main.getSharedPreferences("GM", Context.MODE_PRIVATE);
        // Picking zero voltage and flow stores 13 under "ValueMonitor" right away.
        assertEquals(13, gm.getInt("ValueMonitor", -1));

        click(view.findViewById(R.id.line_value_1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView options = dialog.findViewById(R.id.input_rv);
        // Fourteen options, the same ports as the status list.
        assertEquals(14, options.getAdapter().getItemCount());
        // scrolling the options down and back rebinds rows into holders of other options: that
        // saves nothing, and each option keeps its own state
        AppFlow.scrollDownAndBack(options);
        AppFlow.idle(300);
        assertTrue(dialog.isShowing());
        // The scroll saved no choice.
        assertFalse(gm.contains("IOMonitor"));
        for (int position = 0; position < 14; position++) {
            // Positions 3, 4 and 10 to 13 are the expansion ports, disabled without an IO board;
            // every other position is enabled.
            assertEquals(String.valueOf(position), !List.of(3, 4, 10, 11, 12, 13).contains(position), row(options, position).isEnabled());
        }
        // A finger tap on a disabled row does nothing: nothing is saved and the dialog stays open.
        tap(row(options, 10)); // output EX1: no IO board
        assertTrue(dialog.isShowing());
        assertFalse(gm.contains("IOMonitor"));
        tap(row(options, 9)); // output P5
        assertFalse(dialog.isShowing());
        // Option 9 (output P5) replaces the first IO point. The other points keep their default
        // positions 1, 2, 5, 6 and 7 (input P2, P3 and output P1, P2, P3), and the positions are
        // joined with "-".
        assertEquals("9-1-2-5-6-7", gm.getString("IOMonitor", null));
        assertEquals(main.getString(R.string.output_port_5), AppFlow.text(view, R.id.line_value_1));

        // Back on the monitor, the new choices are plotted.
        click(main.findViewById(R.id.title));
        Fragment monitor = page(main);
        assertTrue(monitor instanceof MonitorFragment);
        // One IO read lets the monitor plot with the new choices.
        waitForReads(device, READ_IN_OUT, 1);
        View chart = monitor.getView();
        assertEquals(main.getString(R.string.loadCell_rzero_voltage), set(chart, R.id.monitor_chart, 0).getLabel());
        assertEquals(main.getString(R.string.flow), set(chart, R.id.monitor_chart, 1).getLabel());
        // The zero voltage of 5000 shows as 0.5 and the flow of -25 as -2.5.
        assertOnly(0.5f, set(chart, R.id.monitor_chart, 0));
        assertOnly(-2.5f, set(chart, R.id.monitor_chart, 1));
        // IO chart 1 now plots output P5, which register 92 = 0b10000 turns on.
        assertOnly(1f, set(chart, R.id.io_chart_1, 0));
        assertOnly(0f, set(chart, R.id.io_chart_6, 0)); // output P3
        assertEquals(String.format(main.getString(R.string.monitor_io_no), 1, main.getString(R.string.output_port_5)),
                AppFlow.text(row(chart.findViewById(R.id.io_rv), 0), R.id.line_text));
    }

    @Test
    public void systemInformationShowsTheDevicesIdentityAndBoards() {
        SimulatedController device = AppFlow.device();
        device.setText(10004, "GM2024A123456");
        // Six bytes each, written one per register at 10100 to 10105 and at 10112 to 10117.
        int[] ethernet = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E};
        int[] bluetooth = {0xAC, 0x23, 0x3F, 0x01, 0x02, 0xFF};
        for (int i = 0; i < 6; i++) {
            device.setRegister(10100 + i, ethernet[i]);
            device.setRegister(10112 + i, bluetooth[i]);
        }
        device.setRegister32(10000, 203); // version 00.02.03
        device.setRegister(10002, 5); // revision
        device.setRegister(10003, 1203); // date code
        device.setText(10017, "TELVITIX0001");
        device.setRegister(10040, 2); // IO board
        device.setRegister(10041, 3);
        MainActivity main = AppFlow.login();
        Fragment info = openPage(main, SYSTEM_INFO_PAGE);
        assertTrue(info instanceof DeviceInfoFragment);
        assertEquals(main.getString(R.string.system_info_page), AppFlow.text(main.findViewById(R.id.toolbar), R.id.title));
        // 0x2738 is 10040, and two registers cover both board registers, 10040 and 10041.
        waitForReads(device, "01 03 27 38 00 02", 1);
        // These are reads of 10004 (13 registers), 10100 and 10112 (6 each), 10000 (4 registers,
        // version through date code) and 10017 (12); each must have been sent at least once.
        for (String request : new String[]{"01 03 27 14 00 0D", "01 03 27 74 00 06", "01 03 27 80 00 06",
                "01 03 27 10 00 04", "01 03 27 21 00 0C"}) {
            assertTrue(request, count(device, request) > 0);
        }

        View view = info.getView();
        assertEquals("GM2024A123456", AppFlow.text(view, R.id.serial_number));
        // Each byte shows as lower-case hex without a leading zero, joined with "-": 0x00 as 0 and
        // 0x01 as 1.
        assertEquals("0-1a-2b-3c-4d-5e", AppFlow.text(view, R.id.mac_address));
        assertEquals("ac-23-3f-1-2-ff", AppFlow.text(view, R.id.bt_mac_address));
        // The date code 1203 shows as "03/12", revision 5 follows it, and version 203 shows as
        // "00.02.03".
        assertEquals("03/12/5 Ver. 00.02.03", AppFlow.text(view, R.id.software_info));
        assertEquals("TELVITIX0001", AppFlow.text(view, R.id.manufacture_code));
        // Register 10040 = 2 picks optional_board_1_info_2 and 10041 = 3 picks
        // optional_board_2_info_3, numbered "1." and "2.".
        assertEquals("1." + main.getString(R.string.optional_board_1_info_2) + " 2." + main.getString(R.string.optional_board_2_info_3),
                AppFlow.text(view, R.id.optional_board_info));
    }
}

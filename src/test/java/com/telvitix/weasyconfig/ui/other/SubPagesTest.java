/*
 * Robolectric tests that log into the app against a simulated controller, preset its registers,
 * and open sub-pages by tapping rows in the menu lists. Each test then drives the pages as a user
 * would, through keypad dialogs, bottom sheets, switches and the back key. It checks both the text
 * the pages show and the values written back to the controller's registers. The helpers at the end
 * share one pattern: tap, then let the app run with AppFlow.settle or idle. nextPoll also waits
 * real time, because the poll timer does not follow the Robolectric clock. After each test, the
 * analog calibration and IO test modes are reset so the next test starts with neither on.
 */
package com.telvitix.weasyconfig.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppFlow;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.StartingActivity;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.telvitix.weasyconfig.ui.MainActivity;
import com.telvitix.weasyconfig.ui.common.CommonFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sub-pages opened from the page rows, driven as the user does against the simulated controller. */
@RunWith(RobolectricTestRunner.class)
public class SubPagesTest {

    @Test
    public void zeroCalibrationShowsTheValuesAndWritesAutoAndManualZero() {
        // Registers are preset before login so the page's first reads return them. The page shows
        // the 32-bit values with four decimals: 12345 becomes "1.2345" and 678 becomes "0.0678".
        SimulatedController device = AppFlow.device();
        device.setRegister32(210, 12345);
        device.setRegister32(212, 678);
        MainActivity main = login();
        openSubPage(main, 2, R.string.zero_calibration);
        assertEquals("1.2345", shown(main, R.id.loadCell_voltage));
        assertEquals("0.0678", shown(main, R.id.zero_voltage));
        assertEquals("0.0678" + main.getString(R.string.cur_voltage_unit), shown(main, R.id.manual_cal));

        // Auto zero is expected to write 1 to register 210 and toast operation_success formatted
        // with the cal_zero name.
        main.findViewById(R.id.autoCalBtn).performClick();
        AppFlow.settle(500);
        assertEquals(1, device.getRegister32(210));
        assertEquals(String.format(main.getString(R.string.operation_success), main.getString(R.string.cal_zero)),
                ShadowToast.getTextOfLatestToast());

        // The keypad has six boxes here, so 15000 is typed as "015000" and must land unchanged in
        // register 212.
        main.findViewById(R.id.manual_cal).performClick();
        keypad("015000");
        assertEquals(15000, device.getRegister32(212));

        // With 210 cleared and 0x0004 set in register 5, the next reply raises a recalibration
        // dialog whose text is entry 2 of error_code_zero_cal. Confirming it writes 1 to register
        // 210 again.
        device.setRegister32(210, 0);
        device.setRegister(5, 0x0004);
        AppFlow.settle(500);
        Dialog recal = ShadowDialog.getLatestDialog();
        assertEquals(main.getResources().getStringArray(R.array.error_code_zero_cal)[2],
                AppFlow.text(recal.getWindow().getDecorView(), R.id.txt_content));
        recal.findViewById(R.id.txt_sure).performClick();
        AppFlow.settle(500);
        assertEquals(1, device.getRegister32(210));
    }

    @Test
    public void weightCalibrationWritesTheFivePointsInTurnAndThenFinishes() {
        // The point registers are 212 + 2 × point, so point 1 uses 214 and point 2 uses 216. The
        // shown voltage starts as 214's 1000, read as "0.1000".
        SimulatedController device = AppFlow.device();
        device.setRegister32(214, 1000);
        device.setRegister32(216, 2000);
        MainActivity main = login();
        openSubPage(main, 2, R.string.weight_calibration);
        assertEquals("0.1000", shown(main, R.id.cur_voltage));
        int[] buttons = {R.id.calPoint1_btn, R.id.calPoint2_btn, R.id.calPoint3_btn, R.id.calPoint4_btn, R.id.calPoint5_btn};
        // Each point must be enabled, accept its value, then disable itself and enable the next.
        // point % 5 wraps, so after point 5 the point 1 button is expected enabled again. For
        // point 3, "000300" is typed and 300 goes to register 218.
        for (int point = 1; point <= 5; point++) {
            View button = main.findViewById(buttons[point - 1]);
            assertTrue("point " + point, button.isEnabled());
            button.performClick();
            keypad(String.format("%06d", 100 * point));
            assertEquals(100 * point, device.getRegister32(212 + 2 * point));
            assertFalse("point " + point, button.isEnabled());
            assertTrue("after point " + point, main.findViewById(buttons[point % 5]).isEnabled());
            // Once point 1 is written, the shown voltage switches to 216's preset 2000, read as
            // "0.2000".
            if (point == 1) {
                assertEquals("0.2000", shown(main, R.id.cur_voltage));
            }
        }
        assertEquals(main.getString(R.string.cal_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analogCalibrationWritesTheModeAndThePointValuesAndHoldsThePageWhileOn() {
        // 8405 is shown as a plain integer and 8406 in mA with three decimals, so 12000 reads
        // "12.000mA".
        SimulatedController device = AppFlow.device();
        device.setRegister(8405, 30000);
        device.setRegister(8406, 12000);
        MainActivity main = login();
        openSubPage(main, 5, R.string.analog_cal);
        assertFalse(main.findViewById(R.id.point_3).isEnabled());

        // point_3 is tapped right after the mode tap, before any reply carries mode 1. After
        // settling, the mode write and the point's values are still expected to arrive.
        betweenPolls(device);
        main.findViewById(R.id.current_cal_check).performClick();
        main.findViewById(R.id.point_3).performClick(); // before the device reports the new mode
        AppFlow.settle(1500);
        assertEquals(1, device.getRegister(8400));
        assertEquals("30000", shown(main, R.id.da_value));
        assertEquals("12.000mA", shown(main, R.id.measure_result));

        // Each keypad write goes straight to its register. The page shows the new values only
        // after the next poll, when 12345 reads "12.345mA".
        main.findViewById(R.id.da_value).performClick();
        keypad("31000");
        main.findViewById(R.id.measure_result).performClick();
        keypad("12345");
        assertEquals(31000, device.getRegister(8405));
        assertEquals(12345, device.getRegister(8406));
        nextPoll();
        assertEquals("31000", shown(main, R.id.da_value));
        assertEquals("12.345mA", shown(main, R.id.measure_result));

        // While calibration is on, back only raises a dialog asking to turn it off, and the page
        // stays AnalogCalFragment.
        back(main);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.turn_off_analog_cal_before_exit)));
        assertTrue(page(main) instanceof AnalogCalFragment);

        // Turning the mode off must write 0 to 8400. Only then does back leave for the maintenance
        // page.
        betweenPolls(device);
        main.findViewById(R.id.close_mode_check).performClick();
        AppFlow.settle(1500);
        assertEquals(0, device.getRegister(8400));
        back(main);
        assertEquals(main.getString(R.string.maintenance_page), shown(main, R.id.title));
    }

    @Test
    public void ioTestSwitchesTheOutputsAndPollsOnlyWhileOn() {
        // The output switches stay disabled until the IO test is switched on. With 8302 at 1,
        // input 2 is expected checked and input 1 unchecked.
        SimulatedController device = AppFlow.device();
        device.setRegister(10040, 2); // IO board
        device.setRegister(8302, 1);
        device.setRegister(8352, 1);
        MainActivity main = login();
        openSubPage(main, 5, R.string.io_tester);
        assertFalse(main.findViewById(R.id.output_port_1_switch).isEnabled());

        main.findViewById(R.id.on_off_switch).performClick();
        AppFlow.settle(1500);
        assertEquals(1, device.getRegister(8300));
        assertTrue(main.findViewById(R.id.output_port_1_switch).isEnabled());
        assertFalse(((CompoundButton) main.findViewById(R.id.input_port_1_value)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.input_port_2_value)).isChecked());
        // Each tap flips its output register: 8350 goes from 0 to 1, 8352 from its preset 1 to 0,
        // and 8355 for extended output 1 from 0 to 1.
        main.findViewById(R.id.output_port_1_switch).performClick();
        main.findViewById(R.id.output_port_3_switch).performClick();
        main.findViewById(R.id.exoutput_port_1_switch).performClick();
        AppFlow.settle(500);
        assertEquals(1, device.getRegister(8350));
        assertEquals(1, device.getRegister(8355));
        assertEquals(0, device.getRegister(8352));
        // While the test is on, each poll tick adds at least one read of the block whose frame
        // starts "20 6D 00 05".
        int polls = reads(device, "20 6D 00 05");
        nextPoll();
        assertTrue(reads(device, "20 6D 00 05") > polls);

        back(main);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.turn_off_io_test_before_exit)));
        assertTrue(page(main) instanceof IOTesterFragment);

        // Switching off writes 0 to 8300 and disables every output. A tap on the disabled extended
        // output 2 leaves 8356 at 0, and the read count no longer grows across a poll.
        main.findViewById(R.id.on_off_switch).performClick();
        AppFlow.settle(1500);
        assertEquals(0, device.getRegister(8300));
        assertFalse(main.findViewById(R.id.output_port_1_switch).isEnabled());
        assertFalse(main.findViewById(R.id.exoutput_port_2_switch).isEnabled());
        main.findViewById(R.id.exoutput_port_2_switch).performClick();
        polls = reads(device, "20 6D 00 05");
        nextPoll();
        assertEquals(polls, reads(device, "20 6D 00 05"));
        assertEquals(0, device.getRegister(8356));
        back(main);
        assertEquals(main.getString(R.string.maintenance_page), shown(main, R.id.title));
    }

    @Test
    public void inputPortsShowTheDeviceSettingsWithAnIoBoardAndEditThemInProgrammerMode() {
        // Register 300 at 0 is the mode the other tests treat as programmer mode. Port p1 takes
        // function, detect mode and debounce from 302, 304 and 306, extension port 1 takes them
        // from 320 to 324, and extension port 2 takes its function from 326.
        SimulatedController device = AppFlow.device();
        device.setRegister(10040, 2);
        device.setRegister32(300, 0);
        device.setRegister32(302, 5);
        device.setRegister32(304, 1);
        device.setRegister32(306, 50);
        device.setRegister32(320, 2);
        device.setRegister32(322, 1);
        device.setRegister32(324, 120);
        device.setRegister32(326, 7);
        MainActivity main = login();
        // Page 3 is opened by hand, and only 25 idle steps pass, so the debounce tap below lands
        // before the settings are read.
        listed(main.findViewById(R.id.rv_menu)).get(2).performClick();
        AppFlow.settle(1500);
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.input_port)).performClick();
        AppFlow.idle(25);
        // a debounce time tapped before the device's settings are in has no value to edit yet
        main.findViewById(R.id.debounceTime_value_p1).performClick();
        AppFlow.idle(10);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.empty_value_error)));
        ShadowDialog.getLatestDialog().dismiss();
        AppFlow.settle(1500);
        assertEquals(main.getString(R.string.input_func_5), shown(main, R.id.portFunc_value_p1));
        assertEquals(main.getString(R.string.detect_mode_1), shown(main, R.id.detectMode_value_p1));
        assertEquals("50ms", shown(main, R.id.debounceTime_value_p1));
        assertEquals(main.getString(R.string.input_func_2), shown(main, R.id.portFunc_value_exp1));
        assertEquals(main.getString(R.string.detect_mode_1), shown(main, R.id.detectMode_value_exp1));
        assertEquals("120ms", shown(main, R.id.debounceTime_value_exp1));
        assertEquals(main.getString(R.string.input_func_7), shown(main, R.id.portFunc_value_exp2));

        // In programmer mode, the sheet pick writes function 8 to 320 and the keypad writes 75 to
        // 306. Both show only after the next poll.
        main.findViewById(R.id.portFunc_value_exp1).performClick();
        pick(main, 8);
        assertEquals(8, device.getRegister32(320));
        main.findViewById(R.id.debounceTime_value_p1).performClick();
        keypad("075");
        assertEquals(75, device.getRegister32(306));
        nextPoll();
        assertEquals(main.getString(R.string.input_func_8), shown(main, R.id.portFunc_value_exp1));
        assertEquals("75ms", shown(main, R.id.debounceTime_value_p1));
    }

    @Test
    public void outputPortsWithoutAnIoBoardShowNotInstalledAndRefuseEditsOutsideProgrammerMode() {
        // Register 300 at 1 makes the page refuse edits. Output p1 reads 332 and 334, and p5's
        // function is at 348, four registers per port. With no board in 10040, the extension cells
        // show not_installed.
        SimulatedController device = AppFlow.device();
        device.setRegister32(300, 1);
        device.setRegister32(332, 3);
        device.setRegister32(334, 1);
        device.setRegister32(348, 14);
        MainActivity main = login();
        openSubPage(main, 3, R.string.output_port);
        assertEquals(main.getString(R.string.output_func_3), shown(main, R.id.portFunc_value_p1));
        assertEquals(main.getString(R.string.detect_mode_1), shown(main, R.id.detectMode_value_p1));
        assertEquals(main.getString(R.string.output_func_14), shown(main, R.id.portFunc_value_p5));
        assertEquals(main.getString(R.string.not_installed), shown(main, R.id.portFunc_value_exp1));
        assertEquals(main.getString(R.string.not_installed), shown(main, R.id.detectMode_value_exp4));

        // The refusal is a toast, and no bottom sheet tagged "dialog" is opened.
        main.findViewById(R.id.portFunc_value_p1).performClick();
        AppFlow.settle(300);
        assertEquals(main.getString(R.string.notAllowed_AppMode_Programmer), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

        // The title tap returns to the page menu, where the page reads register 300 again. After
        // it turns 0, p2's detect mode sheet writes to 338, which is 334 + 4.
        main.findViewById(R.id.title).performClick();
        device.setRegister32(300, 0);
        AppFlow.settle(1500);
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.output_port)).performClick();
        AppFlow.settle(1500);
        main.findViewById(R.id.detectMode_value_p2).performClick();
        pick(main, 1);
        assertEquals(1, device.getRegister32(338));
    }

    @Test
    public void comparatorParametersAreRefusedInOperatorModeAndShownAndEditedOtherwise() {
        // Group 1 reads mode, value, on condition and judge time from 500, 502, 506 and 508. The
        // value is shown with one decimal, so -1234 reads "-123.4".
        SimulatedController device = AppFlow.device();
        device.setRegister32(300, 1);
        device.setRegister32(500, 2);
        device.setRegister32(502, -1234);
        device.setRegister32(506, 1);
        device.setRegister32(508, 1500);
        MainActivity main = login();
        openSubPage(main, 3, R.string.comp_parameters);
        assertEquals(main.getString(R.string.notAllowed_AppMode_Programmer), ShadowToast.getTextOfLatestToast());
        // The refused row tap leaves the page menu, a CommonFragment, in place.
        assertTrue(page(main) instanceof CommonFragment);

        // Picking option 0 on the app_mode row writes 0 to register 300, which unlocks the
        // comparator page.
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.app_mode)).findViewById(R.id.item_value).performClick();
        pick(main, 0);
        assertEquals(0, device.getRegister32(300));
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.comp_parameters)).performClick();
        AppFlow.settle(1500);
        List<View> groups = listed(main.findViewById(R.id.rv_comp));
        assertEquals(8, groups.size());
        View first = groups.get(0);
        assertEquals(main.getString(R.string.comp_parameters_1), AppFlow.text(first, R.id.title_section));
        assertEquals(main.getString(R.string.comp_mode_2), AppFlow.text(first, R.id.value_comp_mode));
        assertEquals("-123.4", AppFlow.text(first, R.id.value_comp_value1));
        assertEquals(main.getString(R.string.on_condition_1), AppFlow.text(first, R.id.value_on_condition));
        assertEquals("1500ms", AppFlow.text(first, R.id.value_true_judge_time));
        // Group 2 has mode 0, so its value cell is hidden. Later, setting group 1 to mode 0 hides
        // its value the same way.
        assertEquals(View.INVISIBLE, groups.get(1).findViewById(R.id.value_comp_value1).getVisibility());

        // The first cell takes the sign and has no input_editText, so keypad skips it. After the
        // minus, "002505" fills the six digit boxes and -2505 is written to 502. Measuring the
        // list at 120 wide and scrolling 2000 each way recycles the cells, and the minus must
        // survive that.
        first.findViewById(R.id.value_comp_value1).performClick();
        // minus, then the cells scrolled out of sight and back before the digits are typed
        RecyclerView cells = ShadowDialog.getLatestDialog().findViewById(R.id.input_rv);
        listed(cells).get(0).findViewById(R.id.input_tv).performClick();
        cells.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 120, 200);
        cells.scrollBy(2000, 0);
        cells.scrollBy(-2000, 0);
        assertEquals("-", AppFlow.text(cells.findViewHolderForAdapterPosition(0).itemView, R.id.input_tv));
        keypad("002505");
        assertEquals(-2505, device.getRegister32(502));
        first.findViewById(R.id.value_comp_mode).performClick();
        pick(main, 0);
        assertEquals(0, device.getRegister32(500));
        nextPoll();
        assertEquals(View.INVISIBLE, listed(main.findViewById(R.id.rv_comp)).get(0).findViewById(R.id.value_comp_value1).getVisibility());
    }

    @Test
    public void aRefusedComparatorTapLeavesPageThreeReadingTheApplicationMode() {
        // With page 3 still open, the next poll reads the new mode, so the same row then opens
        // CompParametersFragment.
        SimulatedController device = AppFlow.device();
        device.setRegister32(300, 1);
        MainActivity main = login();
        openSubPage(main, 3, R.string.comp_parameters);
        assertEquals(main.getString(R.string.notAllowed_AppMode_Programmer), ShadowToast.getTextOfLatestToast());

        device.setRegister32(300, 0); // switched to programmer mode on the controller
        nextPoll();
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.comp_parameters)).performClick();
        AppFlow.settle(1500);
        assertTrue(page(main) instanceof CompParametersFragment);
    }

    @Test
    public void comTwoFollowsTheOptionalBoardOfTheControllerNowConnected() {
        // Two controllers are set up: the default one reports 10040 as 2, and the second reports
        // 1. Each login goes to one of them in turn.
        AppFlow.device().setRegister(10040, 2); // IO board: no COM2
        AppFlow.controller("GMT-5678", "00:11:22:33:44:66").setRegister(10040, 1); // COM2 board
        StartingActivity starting = AppFlow.start();
        for (String name : new String[]{"1234", "5678"}) {
            MainActivity main = AppFlow.login(starting, name);
            // Frames are paused only while the data pages are open, for the reason given at
            // login().
            ShadowChoreographer.setPaused(true);
            listed(main.findViewById(R.id.rv_menu)).get(3).performClick();
            AppFlow.settle(1500);
            rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.com_setting))
                    .findViewById(R.id.item_right_icon).performClick();
            AppFlow.settle(300);
            View com2 = rowNamed(main.findViewById(R.id.rv_sub), main.getString(R.string.com2_setting));
            // The COM2 arrow is expected visible only on the second controller. The assertion
            // message names the controller.
            assertEquals(name, name.equals("5678") ? View.VISIBLE : View.INVISIBLE, com2.findViewById(R.id.item_right_icon).getVisibility());
            ShadowChoreographer.setPaused(false); // the scanner's login runs with frames, as in AppFlow.login
            // Tapping the device name leaves for the scanner, so the next pass of the loop can log
            // in to the other controller.
            main.findViewById(R.id.device_name).performClick();
            AppFlow.settle(300);
        }
    }

    @Test
    public void comSettingsOfTheThreePortsAreReadAndWrittenAtTheirOwnRegisters() {
        // The three ports have blocks at 8000, 8020 and 8040: the id is at the base and the
        // baud-rate option at base + 1. For port k the id is 11 + k and the baud rate starts at
        // option 3.
        SimulatedController device = AppFlow.device();
        device.setRegister(10040, 1);
        int[] bases = {8000, 8020, 8040};
        for (int k = 0; k < 3; k++) {
            device.setRegister(bases[k], 11 + k);
            device.setRegister(bases[k] + 1, 3);
        }
        MainActivity main = login();
        int[] names = {R.string.com0_setting, R.string.com1_setting, R.string.com2_setting};
        listed(main.findViewById(R.id.rv_menu)).get(3).performClick();
        AppFlow.settle(1500);
        for (int k = 0; k < 3; k++) {
            rowNamed(main.findViewById(R.id.rv_menu), main.getString(R.string.com_setting))
                    .findViewById(R.id.item_right_icon).performClick();
            AppFlow.settle(300);
            View port = rowNamed(main.findViewById(R.id.rv_sub), main.getString(names[k]));
            port.findViewById(R.id.item_right_icon).performClick();
            AppFlow.settle(1500);
            RecyclerView rows = main.findViewById(R.id.rv_comp);
            // Port 1's page is expected to list seven rows, and the other two ports six.
            assertEquals(k == 1 ? 7 : 6, listed(rows).size());
            assertEquals(String.valueOf(11 + k), AppFlow.text(rowNamed(rows, main.getString(R.string.com_setting_id)), R.id.item_value));
            View baud = rowNamed(rows, main.getString(R.string.com_setting_baudRate));
            assertEquals(main.getString(R.string.com_setting_baudRate_3), AppFlow.text(baud, R.id.item_value));
            if (k == 1) { // another port's page made beside this one leaves this one's rows alone
                main.getSupportFragmentManager().beginTransaction().add(ComSettingFragment.newInstance("com2_setting"), "beside").commitNow();
            }
            baud.findViewById(R.id.item_value).performClick();
            // Option 5 + k goes to base + 1, so for port 2, 7 lands in 8041. After the next poll
            // the row shows the string named com_setting_baudRate_7.
            pick(main, 5 + k);
            assertEquals(5 + k, device.getRegister(bases[k] + 1));
            nextPoll();
            assertEquals(main.getString(main.getResources().getIdentifier("com_setting_baudRate_" + (5 + k), "string", main.getPackageName())),
                    AppFlow.text(rowNamed(main.findViewById(R.id.rv_comp), main.getString(R.string.com_setting_baudRate)), R.id.item_value));
            // The title tap goes back to the data page, so the next pass can open the next port
            // from the same menu row.
            main.findViewById(R.id.title).performClick();
            AppFlow.settle(1500);
            assertEquals(main.getString(R.string.data_trans_page), shown(main, R.id.title));
        }
    }

    /** The next test starts as a new app would: no calibration or IO test left on by a failed one. */
    @After
    public void nothingLeftOn() {
        // The two modes are reset here even when the test failed midway.
        App.setModbusModes("analog_cal_mode", false);
        App.setModbusModes("io_test_switch", false);
    }

    // ---- how the user gets around ----

    /**
     * AppFlow.login, then frames wait for the clock instead of pushing it on: some pages restart
     * item animations on every reply, and an unpaused Choreographer advances the clock for each
     * frame it schedules, so idleFor would never reach its end.
     */
    private static MainActivity login() {
        // The Choreographer is paused only after AppFlow.login returns, so the login itself still
        // runs with frames.
        MainActivity main = AppFlow.login();
        ShadowChoreographer.setPaused(true);
        return main;
    }

    /** Main menu row of page {@code seqNo}, then the page row named {@code row}. */
    private static void openSubPage(MainActivity main, int seqNo, int row) {
        // seqNo counts from 1, while list positions count from 0.
        listed(main.findViewById(R.id.rv_menu)).get(seqNo - 1).performClick();
        AppFlow.settle(1500);
        rowNamed(main.findViewById(R.id.rv_menu), main.getString(row)).performClick();
        AppFlow.settle(1500);
    }

    /**
     * Waits until no poll of the analog block is on its way. A poll answered after a mode tap
     * still holds the old mode (back to off, the page writes 0 again) and takes the place of the
     * read the tap queued: the page cannot tell that block from a fresh one.
     */
    private static void betweenPolls(SimulatedController device) {
        // Reads the last frame the device received on each pass, so at least one frame must
        // already exist. While that frame is the analog block read, the loop settles 100 more and
        // checks again.
        while (device.getReceivedFrames().get(device.getReceivedCount() - 1).startsWith("01 03 20 D0 00 15")) {
            AppFlow.settle(100);
        }
    }

    /** Waits for the next tick of the app's one-second poll timer, which runs on real time. */
    private static void nextPoll() {
        try {
            // Sleeping 1100 ms, just over the one-second period, lets at least one tick fall due
            // before settle runs the app.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        AppFlow.settle(1000);
    }

    private static void back(MainActivity main) {
        // The back key is sent straight to onKeyDown, so the activity's own back handling decides
        // whether to leave or to raise a dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.settle(300);
    }

    private static Fragment page(MainActivity main) {
        // The current sub-page is whatever fragment sits in down_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.down_container);
    }

    /** Taps the option at {@code position} in the open bottom sheet. */
    private static void pick(MainActivity main, int position) {
        // The short settle lets the sheet fragment attach before it is looked up by the "dialog"
        // tag.
        AppFlow.settle(100);
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("dialog");
        listed(sheet.getView().findViewById(R.id.list_rv)).get(position).findViewById(R.id.checkbox).performClick();
        AppFlow.settle(500);
    }

    /** How many FC03 reads of the given start and count ("20 6D 00 05") the device has answered. */
    private static int reads(SimulatedController device, String startAndCount) {
        int n = 0;
        for (String frame : device.getReceivedFrames()) {
            // Only frames starting with "01 03 " count, so reads of the same block with any other
            // prefix are left out.
            if (frame.startsWith("01 03 " + startAndCount)) {
                n++;
            }
        }
        return n;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> found = new ArrayList<>();
        // Gathers all text in the dialog window, so a message can be found without knowing which
        // view holds it.
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        // A TextView is collected and not searched further; only ViewGroups are descended, depth
        // first in child order.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String shown(MainActivity main, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (View row : listed(list)) {
            TextView title = row.findViewById(R.id.item_name);
            // Rows without an item_name view are skipped, and the first row whose name matches
            // wins.
            if (title != null && name.equals(title.getText().toString())) {
                return row;
            }
        }
        // A missing row fails the test and names the row that was sought.
        throw new AssertionError("no row " + name);
    }

    /** The row shown for each adapter position (change animations keep old rows attached too). */
    private static List<View> listed(RecyclerView list) {
        // Laying the list out 20000 tall gives every adapter position a view holder, even
        // positions that a real screen would scroll out of view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position's holder must be bound after the layout; if it is not, this call
            // throws NullPointerException.
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Types the digits into the open keypad dialog, one box each, and presses OK. */
    private static void keypad(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int next = 0;
        // Cells without input_editText, such as the sign cell, are skipped. Each box takes the
        // next single character, so "075" fills three boxes.
        for (View cell : listed(dialog.findViewById(R.id.input_rv))) {
            TextView box = cell.findViewById(R.id.input_editText);
            if (box != null) {
                box.setText(digits.substring(next, ++next));
            }
        }
        // Fewer boxes than digits fails here. More boxes than digits throws earlier, inside
        // substring.
        assertEquals(digits.length(), next);
        dialog.findViewById(R.id.okBtn).performClick();
        AppFlow.settle(500);
    }
}

/*
 * Drives the backup screen through its views under Robolectric: listing stored backups, and taking
 * a backup by reading every block from a SimulatedController. It also covers restoring with writes
 * that skip protected pages and absent boards, deleting, and leaving by the device icon or name.
 * Each test gets a connected device from AppFlow and opens the screen from MainActivity with
 * openBackUp. Device traffic runs on the main looper while Room work runs on the disk-IO thread
 * and posts back through LiveData, so results are waited for with until, awaitUi or awaitRows.
 * saved reads stored settings back through BackUpViewModel.startRestore.
 */
package com.telvitix.weasyconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.AppFlow;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.entity.SettingEntity;
import com.telvitix.weasyconfig.host.AndroidHost;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The backup screen as the user drives it, against the simulated controller and the real Room
 * database (a process-wide singleton, emptied before each test).
 */
@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {

    /**
     * The same address the simulated link reports, since rows backed up through the app show it
     * too.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void setUp() throws InterruptedException {
        // Clearing runs on the disk-IO executor like the other database writes, and drainDiskIO
        // waits for it, so no test sees rows left by an earlier one.
        App.getAppExecutors().diskIO().execute(() -> App.getDatabase().clearAllTables());
        drainDiskIO();
    }

    @Test
    public void listShowsEachStoredBackupWithItsStatusOrTheEmptyView() throws Exception {
        // Only the connected device and login are needed here; the backups below are stored
        // straight through a view model, not read from the device.
        AppFlow.device();
        BackUpActivity backUp = openBackUp(AppFlow.login());
        awaitUi(() -> backUp.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, backUp.findViewById(R.id.rv_backup).getVisibility());

        BackUpViewModel store = new BackUpViewModel();
        // The first backup is started and then finished; the second is only started, so it keeps
        // the unfinished status.
        store.startOrFinishBackup("GMT-1234", ADDRESS, true);
        store.startOrFinishBackup("GMT-1234", ADDRESS, false);
        drainDiskIO(); // the next id is taken after finishing
        store.startOrFinishBackup("GMC-0042", "00:11:22:33:44:66", true);
        drainDiskIO();

        // Index 1 is the finished status and index 0 the unfinished one, matching the checked and
        // unchecked icons asserted below.
        String[] status = backUp.getResources().getStringArray(R.array.backupStatus);
        // Rows appear in insertion order: the finished backup first, then the unfinished one.
        List<View> rows = awaitRows(backUp, status[1], status[0]);
        // The name column shows the part after the dash, so "GMT-1234" appears as "1234" and
        // "GMC-0042" as "0042".
        assertRow(rows.get(0), "1234", ADDRESS, status[1]);
        assertRow(rows.get(1), "0042", "00:11:22:33:44:66", status[0]);
        assertEquals(R.drawable.ic_checked_color, statusIcon(rows.get(0)));
        assertEquals(R.drawable.ic_unchecked_color, statusIcon(rows.get(1)));
        assertEquals(View.VISIBLE, backUp.findViewById(R.id.rv_backup).getVisibility());
        assertEquals(View.INVISIBLE, backUp.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void backupReadsEveryBlockIntoAFinishedBackupTwiceInOneVisit() throws Exception {
        SimulatedController device = AppFlow.device();
        device.setRegister(10040, 1);           // optional board 1: COM2 board
        device.setRegister32(100, 10);          // pwr_on_zero (page 1)
        device.setRegister32(226, 5000);        // lc_capacity (page 2)
        device.setRegister32(302, 3);           // input_port_1_func (page 3)
        device.setRegister32(542, -1234);       // comparator 3, value 1
        device.setRegister(8021, 4);            // COM1 baud rate
        device.setRegister(8045, 300);          // COM2 send gap
        device.setRegister(8153, 9000);         // analog_full_out (page 4)
        device.setRegister(8200, 2);            // two print header lines
        device.setText(8206, "HEADER LINE  ONE");
        BackUpActivity backUp = openBackUp(AppFlow.login());

        // A second run in the same visit must give a second finished backup with the same
        // settings, so whatever the first run leaves behind must not block or alter it.
        for (int run = 1; run <= 2; run++) {
            Dialog progress = startBackUp(backUp);
            String start = backUp.getString(R.string.start_text);
            assertEquals(start, AppFlow.text(progress.getWindow().getDecorView(), R.id.progressText));
            // The start text is replaced once the first block has been read.
            until(() -> !start.equals(progressText(progress)));
            // 14 entries of pages 1-4, 8 comparator groups, 3 COM ports; the print lines come later
            assertEquals(String.format(backUp.getString(R.string.backup_showing_text), 1, 25,
                    backUp.getString(R.string.tare_operation)), progressText(progress));
            // After the last block the dialog shows the finish text, then closes on its own within
            // a second.
            until(() -> backUp.getString(R.string.finish_text).equals(progressText(progress)));
            AppFlow.idle(1000);
            assertFalse(progress.isShowing());
        }

        String completed = backUp.getResources().getStringArray(R.array.backupStatus)[1];
        // Both rows are finished backups of the same device.
        List<View> rows = awaitRows(backUp, completed, completed);
        assertRow(rows.get(0), "1234", ADDRESS, completed);
        assertRow(rows.get(1), "1234", ADDRESS, completed);

        // The settings of backup 2, keyed by menu id. Each register set above comes back with its
        // command parameter, and the comparator's negative value stays signed.
        Map<String, SettingEntity> saved = saved(2);
        assertSaved(saved, "pwr_on_zero", "100,2,0", "10");
        assertSaved(saved, "lc_capacity", "226,2,2", "5000");
        assertSaved(saved, "input_port_1_func", "302,2,0", "3");
        assertSaved(saved, "comp3_comp_value1", "542,2,2", "-1234");
        assertSaved(saved, "com1_setting_baudRate", "8021,1,1", "4");
        assertSaved(saved, "com2_setting_sendGap", "8045,1,5", "300");
        assertSaved(saved, "analog_full_out", "8153,1,3", "9000");
        assertSaved(saved, "print_header_lines", "8200,1,0", "2");
        // The 16-character header is saved four registers per entry: 8206 holds "HEAD", and 8218,
        // twelve registers on, holds the last four characters " ONE".
        assertSaved(saved, "1_1_print_line_content", "8206,4", "HEAD");
        assertSaved(saved, "2_4_print_line_content", "8218,4", " ONE");
        // With register 8200 set to 2, eight print-line entries are saved.
        assertEquals(8, saved.keySet().stream().filter(id -> id.endsWith("_print_line_content")).count());
        // Both backups saved exactly the same menu ids.
        assertEquals(saved.keySet(), saved(1).keySet());

        // The comparator page still finds AppMenuConfig's own ids.
        for (AppSubMenu group : AppMenuConfig.getSubSubMenu(3, "comp_parameters").getSubMenus()) {
            // Saved ids carry a comparator prefix such as comp3_, yet after two backups each
            // group's first and seventh children still have their plain ids.
            assertEquals("comp_mode", group.getSubMenus().get(0).getId());
            assertEquals("false_hold_time", group.getSubMenus().get(6).getId());
        }
    }

    @Test
    public void restoreWritesTheSavedValuesBackSkippingProtectedPagesAndMissingBoards() throws Exception {
        SimulatedController device = AppFlow.device();
        device.setCoil(500, false);             // basic page: remote edit off
        device.setRegister(10040, 1);           // board 1 = COM2 board, so no IO exports
        device.setRegister32(100, 10);          // pwr_on_zero (page 1)
        device.setRegister32(200, 1);           // weight_unit (page 2)
        device.setRegister32(302, 3);           // input_port_1_func (page 3)
        device.setRegister32(320, 2);           // input_export_1_func (IO board only)
        device.setRegister32(562, -1234);       // comparator 4, value 1
        // Register and value pairs for COM settings. Each is overwritten with 9 after the backup
        // and expected back after the restore.
        int[][] com = {{8000, 5}, {8001, 1}, {8020, 17}, {8021, 2}, {8026, 1}, {8040, 27}, {8041, 3}};
        for (int[] register : com) {
            device.setRegister(register[0], register[1]);
        }
        device.setRegister(8200, 1);
        device.setText(8206, "HEADER LINE  ONE");
        BackUpActivity backUp = openBackUp(AppFlow.login());
        // First a backup of the original values, run until the finish text shows.
        Dialog backupProgress = startBackUp(backUp);
        until(() -> backUp.getString(R.string.finish_text).equals(progressText(backupProgress)));
        AppFlow.idle(1000);

        // Every value changes after the backup, so the restore's effect can be seen.
        device.setRegister32(100, 20);
        device.setRegister32(200, 2);
        device.setRegister32(302, 6);
        device.setRegister32(320, 5);
        device.setRegister32(562, 777);
        for (int[] register : com) {
            device.setRegister(register[0], 9);
        }
        // 8205 is not set before the backup; it is changed to 9 here, and the restore must bring
        // it to 1.
        device.setRegister(8205, 9);
        device.setText(8206, "xxxxxxxxxxxxxxxx");

        // The backup just taken is the only row, and it is finished.
        View row = awaitRows(backUp, backUp.getResources().getStringArray(R.array.backupStatus)[1]).get(0);
        // A finished backup offers restore and then delete.
        assertEquals(List.of(backUp.getString(R.string.restore_text), backUp.getString(R.string.delete_text)), menuTexts(row));
        tapMenu(row, backUp.getString(R.string.restore_text));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Board 1 is described by its COM2 info string and board 2 by the no-board string, both
        // after the board heading.
        String boards = backUp.getString(R.string.optional_board_info) + "1." + backUp.getString(R.string.optional_board_1_info_1)
                + " 2." + backUp.getString(R.string.optional_board_2_info_0);
        // The confirmation lists each page's remote-edit permission and then the boards. The basic
        // page is shown as not allowed because coil 500 is off.
        assertEquals(String.format(backUp.getString(R.string.restore_content_text),
                backUp.getString(R.string.notAllowed_RemoteEdit_BasicPage),
                backUp.getString(R.string.allowed_RemoteCal_Weight_And_Cal_Page),
                backUp.getString(R.string.allowed_RemoteEdit_ApplicationPage),
                backUp.getString(R.string.allowed_RemoteEdit_Data_Trans_Page), boards),
                AppFlow.text(confirm.getWindow().getDecorView(), R.id.txt_content));
        confirm.findViewById(R.id.txt_sure).performClick();
        // The progress dialog replaces the confirmation once the restore begins, which needs a
        // query posted from another thread.
        awaitUi(() -> ShadowDialog.getLatestDialog() != confirm);
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> backUp.getString(R.string.restore_finish_text).equals(progressText(progress)));

        // Register 100 belongs to the basic page, whose edit coil is off, so it keeps the 20 set
        // after the backup.
        assertEquals(20, device.getRegister32(100));        // protected page left alone
        assertEquals(5, device.getRegister32(320));         // export of a board the device lacks
        // Values on allowed pages, including the comparator's signed value, are written back.
        assertEquals(1, device.getRegister32(200));
        assertEquals(3, device.getRegister32(302));
        assertEquals(-1234, device.getRegister32(562));
        for (int[] register : com) {
            assertEquals("register " + register[0], register[1], device.getRegister(register[0]));
        }
        // 8205 and the header text come back as they were saved.
        assertEquals(1, device.getRegister(8205));
        assertEquals("HEADER LINE  ONE", device.getText(8206, 16));
        // Like the backup dialog, the restore dialog closes on its own shortly after finishing.
        AppFlow.idle(1000);
        assertFalse(progress.isShowing());
    }

    @Test
    public void deleteRemovesTheBackupAndItsSettingsFromTheList() throws Exception {
        // Both backups here are stored straight through the view model with one zero_range setting
        // each; the second is never finished.
        AppFlow.device();
        BackUpViewModel store = new BackUpViewModel();
        AppSubMenu zeroRange = new AppSubMenu("113", "zero_range", "104,2,4", 11, "", 3);
        zeroRange.setValue("50");
        store.startOrFinishBackup("GMT-1234", ADDRESS, true);
        store.saveSettings(zeroRange);
        store.startOrFinishBackup("GMT-1234", ADDRESS, false);
        drainDiskIO(); // the next id is taken after finishing
        store.startOrFinishBackup("GMT-1234", ADDRESS, true);
        store.saveSettings(zeroRange);
        drainDiskIO();
        BackUpActivity backUp = openBackUp(AppFlow.login());

        String[] status = backUp.getResources().getStringArray(R.array.backupStatus);
        List<View> rows = awaitRows(backUp, status[1], status[0]);
        String delete = backUp.getString(R.string.delete_text);
        assertEquals(List.of(delete), menuTexts(rows.get(1)));   // unfinished: delete only
        tapMenu(rows.get(1), delete);
        // Deleting the unfinished backup leaves only the finished one.
        assertRow(awaitRows(backUp, status[1]).get(0), "1234", ADDRESS, status[1]);
        // Backup 2's settings were deleted along with it.
        assertTrue(saved(2).isEmpty());

        // Deleting the last row brings back the empty view and removes backup 1's settings too.
        tapMenu(awaitRows(backUp, status[1]).get(0), delete);
        awaitUi(() -> backUp.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, backUp.findViewById(R.id.rv_backup).getVisibility());
        assertTrue(saved(1).isEmpty());
    }

    @Test
    public void deviceIconReturnsToTheMainScreenOnTheSameLinkAndTheNameToTheScanner() throws Exception {
        SimulatedController device = AppFlow.device();
        BackUpActivity backUp = openBackUp(AppFlow.login());
        // The header shows the device name after its dash, as the list does.
        assertEquals("1234", AppFlow.text(backUp.getWindow().getDecorView(), R.id.device_name));

        backUp.findViewById(R.id.device_img).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(backUp.getString(R.string.back_to_main), AppFlow.text(confirm.getWindow().getDecorView(), R.id.txt_content));
        confirm.findViewById(R.id.txt_sure).performClick();
        // Confirming finishes the backup screen and hands over to MainActivity.
        assertTrue(backUp.isFinishing());
        // A weight set now must be read by the new main screen: 4321 shows as 432.1.
        device.setRegister32(0, 4321);
        MainActivity main = AndroidHost.startNext(backUp);
        AppFlow.idle(3000);
        assertEquals("432.1", AppFlow.text(main.findViewById(R.id.up_container), R.id.weight));
        // The service still reports state 2 after the switch of screens.
        assertEquals(2, AppFlow.service.getConnectedState());

        BackUpActivity again = openBackUp(main);
        // Tapping the name instead finishes the screen, starts no activity, and the service state
        // drops to 0.
        again.findViewById(R.id.device_name).performClick();
        AppFlow.idle(100);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(0, AppFlow.service.getConnectedState());
    }

    /** The device icon on the main screen, confirmed: the backup screen on the same link. */
    private static BackUpActivity openBackUp(MainActivity main) {
        // Confirming the dialog the icon opens makes the main screen finish and start the backup
        // screen.
        main.findViewById(R.id.device_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_sure).performClick();
        assertTrue(main.isFinishing());
        BackUpActivity backUp = AndroidHost.startNext(main);
        // The 100 ms idle lets the new screen run its posted start-up work before it is used.
        AppFlow.idle(100);
        return backUp;
    }

    /** The floating button, confirmed: returns the progress dialog. */
    private static Dialog startBackUp(BackUpActivity backUp) {
        backUp.findViewById(R.id.fab).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must show the backup prompt before it is accepted.
        assertEquals(backUp.getString(R.string.backup_content), AppFlow.text(confirm.getWindow().getDecorView(), R.id.txt_content));
        confirm.findViewById(R.id.txt_sure).performClick();
        // Once the confirmation is accepted, the newest dialog is the progress dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String progressText(Dialog progress) {
        return AppFlow.text(progress.getWindow().getDecorView(), R.id.progressText);
    }

    /** The rows of the backup list, once their status texts are {@code statuses}. */
    private static List<View> awaitRows(BackUpActivity backUp, String... statuses) throws InterruptedException {
        RecyclerView list = backUp.findViewById(R.id.rv_backup);
        List<View> rows = new ArrayList<>();
        awaitUi(() -> {
            // RecyclerView only makes row views during a layout pass, so each poll measures and
            // lays out the list at a fixed 1080x1920 before reading its children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Rows are gathered afresh on each poll, so a list from an earlier pass is never
            // returned.
            rows.clear();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
                shown.add(AppFlow.text(list.getChildAt(i), R.id.backup_status));
            }
            // Matches only when the list is visible and the statuses equal the given ones in order
            // and number; two finished rows need exactly two rows.
            return list.getVisibility() == View.VISIBLE && shown.equals(List.of(statuses));
        });
        return rows;
    }

    private static void assertRow(View row, String name, String address, String status) {
        assertEquals(name, AppFlow.text(row, R.id.device_name));
        assertEquals(address, AppFlow.text(row, R.id.device_address));
        assertTrue(AppFlow.text(row, R.id.backup_time).matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}"));
        assertEquals(status, AppFlow.text(row, R.id.backup_status));
    }

    private static int statusIcon(View row) {
        TextView status = row.findViewById(R.id.backup_status);
        // Index 2 of the relative compound drawables is the end drawable, and the Robolectric
        // shadow reports the resource it was made from.
        return shadowOf(status.getCompoundDrawablesRelative()[2]).getCreatedFromResId();
    }

    /** The texts of the row's right swipe menu, as SwipeRecyclerView built it. */
    private static List<String> menuTexts(View row) {
        // Child 2 of the SwipeMenuLayout is taken as the right menu; the last child of each item
        // holds its text.
        ViewGroup menu = (ViewGroup) ((SwipeMenuLayout) row).getChildAt(2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) menu.getChildAt(i);
            texts.add(((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString());
        }
        return texts;
    }

    /** Swipes the row open and taps the menu item with that text. */
    private static void tapMenu(View row, String text) {
        SwipeMenuLayout layout = (SwipeMenuLayout) row;
        // The menu opens with an animation, hence the 300 ms idle before an item is clicked.
        layout.smoothOpenRightMenu();
        AppFlow.idle(300);
        ViewGroup menu = (ViewGroup) layout.getChildAt(2);
        // The item is found by the position of its text in menuTexts.
        menu.getChildAt(menuTexts(row).indexOf(text)).performClick();
        AppFlow.idle(100);
    }

    /** The saved settings of backup {@code id} by menu id. */
    private static Map<String, SettingEntity> saved(int id) {
        Map<String, SettingEntity> byId = new HashMap<>();
        // startRestore gives the backup's settings as an Rx stream, and blockingFirst waits at
        // most 10 s for the first list. A later setting with the same menu id replaces an earlier
        // one in the map.
        for (SettingEntity setting : new BackUpViewModel().startRestore(id).timeout(10, TimeUnit.SECONDS).blockingFirst()) {
            byId.put(setting.getMenuId(), setting);
        }
        return byId;
    }

    private static void assertSaved(Map<String, SettingEntity> saved, String menuId, String commandParameter, String value) {
        SettingEntity setting = saved.get(menuId);
        // The menu id is the failure message. When the setting is absent, this assertion fails
        // before the next line reads it.
        assertEquals(menuId, commandParameter, setting == null ? null : setting.getCommandParameter());
        assertEquals(menuId, value, setting.getMenuValue());
    }

    /** Waits until every task queued on the single disk-IO thread so far has run. */
    private static void drainDiskIO() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind all earlier work on the single thread, so its countdown
        // means all of that work has run.
        App.getAppExecutors().diskIO().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Runs the device traffic: the main looper in 10 ms steps, each followed by the disk-IO
     * thread's queue, until done (60 s of real time at most).
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The limit is 60 s because a whole backup or restore takes many request and reply rounds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // Each step advances the main looper 10 ms and then waits for disk writes, because
            // progress depends on both.
            AppFlow.idle(10);
            drainDiskIO();
        }
    }

    /** For results that other threads post (Room LiveData, the restore's query): 10 s at most. */
    private static void awaitUi(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            AppFlow.idle(10);
            // A real sleep gives other threads time to post, and the next looper idle delivers
            // what they posted.
            Thread.sleep(10);
        }
    }
}

/*
 * Drives settings pages 1 to 5 under Robolectric against a SimulatedController: opening pages from
 * the main menu, expanding groups, and checking shown values and the Modbus frames each editor
 * sends. Pages poll the device from a real-time timer, so helpers mix looper idling with real
 * sleeps. Rows are found by their visible name text, and then their value, switch, button or icon
 * views are used. Writes are checked either as frames in the device's received log after a count
 * taken before the action, or as register values read from the simulator.
 */
package com.telvitix.weasyconfig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppFlow;
import com.telvitix.weasyconfig.AppMenuConfig;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.StartingActivity;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.host.SimulatedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Settings pages 1-5 (CommonFragment, CommonAdapter, CommonSubAdapter) and their editors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsPagesTest {

    /**
     * Request prefixes without CRC: start 0x64 (100) for six registers is the zero_operation
     * group's read, and 0x72 (114) for eight is stab_and_trzero's. Counting them shows which
     * groups are being polled.
     */
    private static final String READ_ZERO_OPERATION = "01 03 00 64 00 06";
    private static final String READ_STAB_AND_TRZERO = "01 03 00 72 00 08";

    /** Taps the page at {@code index} of the main menu and waits for its first reads. */
    private static void openPage(MainActivity main, int index) {
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // The index is the page's position in the main menu list, and the 1.5 s idle covers the
        // first reads.
        menu.getChildAt(index).performClick();
        AppFlow.idle(1500);
    }

    /**
     * Waits (10 s at most) until {@code done}. Pages are polled from a java.util.Timer, every
     * second of real time, so real time passes too.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus a 30 ms real sleep. It returns quietly on
        // timeout, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppFlow.idle(100);
            Thread.sleep(30);
        }
    }

    /** The row named {@code name} shows {@code expected}, once the device has been read again. */
    private static void assertShows(MainActivity main, int name, String expected) throws InterruptedException {
        idleUntil(() -> expected.equals(value(main, name)));
        // Repeats the check so that a timeout fails with the value actually shown.
        assertEquals(expected, value(main, name));
    }

    private static void expand(MainActivity main, int group) {
        // The right icon toggles the group; opening one group collapses the one that was open, as
        // the last test relies on.
        row(main, group).findViewById(R.id.item_right_icon).performClick();
        AppFlow.idle(1500);
    }

    private static List<View> all(View root, int id) {
        return AppFlow.views(root, id, false);
    }

    private static List<String> texts(View root, int id) {
        // Only shown views count, so hidden rows add no text.
        return all(root, id).stream().filter(View::isShown)
                .map(view -> ((TextView) view).getText().toString()).collect(Collectors.toList());
    }

    /** Every text shown in a dialog. */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Walks the decor view depth first, so texts come in view order.
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The row (name, value, switch, button, icon) whose name reads {@code name}. */
    private static View row(MainActivity main, int name) {
        return row(main, main.getString(name));
    }

    private static View row(MainActivity main, String name) {
        for (View view : all(main.getWindow().getDecorView(), R.id.item_name)) {
            // Only shown rows are matched, so a hidden view with the same name is skipped.
            if (view.isShown() && name.contentEquals(((TextView) view).getText())) {
                // The name's parent is the row holding the value, switch, button and icon.
                return (View) view.getParent();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String value(MainActivity main, int name) {
        return value(main, main.getString(name));
    }

    private static String value(MainActivity main, String name) {
        return AppFlow.text(row(main, name), R.id.item_value);
    }

    /** Write frames (FC06, FC10) the device received from frame {@code from} on. */
    private static List<String> writes(SimulatedController device, int from) {
        // from is a frame count taken before the action, so only frames received since then are
        // checked.
        List<String> frames = device.getReceivedFrames();
        // Frames are text beginning with address 01 and function 06 or 10.
        return frames.subList(from, frames.size()).stream()
                .filter(frame -> frame.startsWith("01 06") || frame.startsWith("01 10")).collect(Collectors.toList());
    }

    private static long count(SimulatedController device, String prefix) {
        return device.getReceivedFrames().stream().filter(frame -> frame.startsWith(prefix)).count();
    }

    private static void assertSaved(MainActivity main, int name) {
        // Each editor reports success with a toast naming the setting.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.operation_success, main.getString(name))));
    }

    /** Opens the toolbar's "more" pop-up and returns its list of entries. */
    private static ListView more(MainActivity main) {
        main.findViewById(R.id.more).performClick();
        AppFlow.idle(100);
        // The pop-up has no id to find it by, so the ListView is picked out of its content view by
        // type.
        return (ListView) all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                View.NO_ID).stream().filter(view -> view instanceof ListView).findFirst().orElseThrow();
    }

    private static List<String> titles(ListView popup) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) popup.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Taps the entry titled {@code title} of the toolbar's "more" pop-up. */
    private static void tapMore(MainActivity main, String title) {
        ListView popup = more(main);
        // Titles are matched by text, and a missing title fails with the whole list in the
        // message.
        int position = titles(popup).indexOf(title);
        assertTrue(titles(popup) + " lacks " + title, position >= 0);
        popup.performItemClick(null, position, position);
        AppFlow.idle(100);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aPageShowsItsRowsAndValuesAndAnExpandedGroupShowsItsChildren() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        // Two-register values: 128 for input_range, 100 for pwr_on_zero, 104 for zero_range, 114
        // for stab_range and 116 for stab_timer, as the rows below show.
        device.setRegister32(128, 2);
        device.setRegister32(100, 5);
        device.setRegister32(104, 20);
        device.setRegister32(114, 3);
        device.setRegister32(116, 1500);
        MainActivity main = AppFlow.login();
        openPage(main, 0);

        assertEquals(main.getString(R.string.basic_page), title(main));
        // The basic page lists its five groups in menu order.
        assertEquals(List.of(main.getString(R.string.zero_operation), main.getString(R.string.tare_operation),
                main.getString(R.string.stab_and_trzero), main.getString(R.string.filter_and_sample),
                main.getString(R.string.input_range)), texts(main.findViewById(R.id.rv_menu), R.id.item_name));
        // The value 2 shows as its label input_range_2.
        assertShows(main, R.string.input_range, main.getString(R.string.input_range_2));

        expand(main, R.string.zero_operation);
        // 5 shows as "5%", and stab_timer's 1500 shows as "1.500s".
        assertShows(main, R.string.pwr_on_zero, "5%");
        assertEquals("20%", value(main, R.string.zero_range));

        expand(main, R.string.stab_and_trzero);
        assertShows(main, R.string.stab_range, "3d");
        assertEquals("1.500s", value(main, R.string.stab_timer));
    }

    /** Every row and child of pages 1-5 is named, and every value shown found its label. */
    @Test
    public void everyRowOfPagesOneToFiveIsNamedAndShowsItsValue() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        // every row enabled: COM2 board, standard IO board 2, Ethernet protocol 1, current output
        device.setRegister(10040, 1);
        device.setRegister(10041, 1);
        device.setRegister(8100, 1);
        device.setRegister(8150, 3);
        MainActivity main = AppFlow.login();
        // For each page the row names must match AppMenuConfig's items, each name resolved as the
        // string resource named by the item's id.
        for (int page = 1; page <= 5; page++) {
            openPage(main, page - 1);
            List<AppSubMenu> rows = AppMenuConfig.getSubMenus(page);
            assertEquals(names(main, rows), texts(main.findViewById(R.id.rv_menu), R.id.item_name));
            assertShowValues(main, rows);
            for (AppSubMenu group : rows) {
                // Items of menu type 0 are handled as groups: the icon expands them, and their
                // children appear in the rv_sub list beside the row.
                if (group.getMenuType() == 0) {
                    row(main, name(main, group)).findViewById(R.id.item_right_icon).performClick();
                    View children = ((View) row(main, name(main, group)).getParent()).findViewById(R.id.rv_sub);
                    idleUntil(() -> !texts(children, R.id.item_name).isEmpty());
                    assertEquals(names(main, group.getSubMenus()), texts(children, R.id.item_name));
                    assertShowValues(main, group.getSubMenus());
                }
            }
            main.findViewById(R.id.title).performClick(); // back to the menu
            AppFlow.idle(500);
        }
    }

    private static String name(MainActivity main, AppSubMenu item) {
        // getIdentifier returns 0 when no string has that name, and getString(0) throws, so an
        // unnamed item fails the test.
        return main.getString(main.getResources().getIdentifier(item.getId(), "string", main.getPackageName()));
    }

    private static List<String> names(MainActivity main, List<AppSubMenu> items) {
        return items.stream().map(item -> name(main, item)).collect(Collectors.toList());
    }

    /** Each setting of {@code items} that shows a value shows one, once read. */
    private static void assertShowValues(MainActivity main, List<AppSubMenu> items) throws InterruptedException {
        // Only items of menu type 2 with a data type below 31 or equal to 99 are required to show
        // a value; other types are not checked.
        List<String> settings = names(main, items.stream().filter(item -> item.getMenuType() == 2
                && (item.getDataType() < 31 || item.getDataType() == 99)).collect(Collectors.toList()));
        // Waits for every such value to become non-empty, then names any value still empty in the
        // failure.
        idleUntil(() -> settings.stream().noneMatch(setting -> value(main, setting).isEmpty()));
        for (String setting : settings) {
            assertNotEquals(setting, "", value(main, setting));
        }
    }

    @Test
    public void basicPageEditorsWriteTheDeviceAndShowTheValueReadBack() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        device.setRegister32(100, 5);
        MainActivity main = AppFlow.login();
        openPage(main, 0);
        expand(main, R.string.zero_operation);
        // Frames received before the edit are left out of writes.
        int from = device.getReceivedCount();

        // digit keypad: a two-register value goes out as FC10
        row(main, R.string.pwr_on_zero).findViewById(R.id.item_value).performClick();
        AppFlow.idle(100);
        AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pwr_on_zero keypad has two digit fields; 1 and 2 make 12.
        List<View> digits = all(keypad.getWindow().getDecorView(), R.id.input_editText);
        assertEquals(2, digits.size());
        ((TextView) digits.get(0)).setText("1");
        ((TextView) digits.get(1)).setText("2");
        keypad.findViewById(R.id.okBtn).performClick();
        AppFlow.idle(1500);
        // The last six characters, a space and the two CRC bytes, are cut off. What remains is
        // start 0x64 (100), two registers, four bytes and the value 0x0C (12).
        assertEquals(List.of("01 10 00 64 00 02 04 00 00 00 0C"), writes(device, from).stream()
                .map(frame -> frame.substring(0, frame.length() - 6)).collect(Collectors.toList()));
        assertEquals(12, device.getRegister32(100));
        assertShows(main, R.string.pwr_on_zero, "12%");
        assertSaved(main, R.string.pwr_on_zero);

        // switch row
        ShadowToast.reset();
        row(main, R.string.remote_zero).findViewById(R.id.item_switch).performClick();
        AppFlow.idle(1500);
        // Turning the switch on writes 1 into register 102.
        assertEquals(1, device.getRegister32(102));
        // the group's re-read updates the row in place, still with no value text beside the switch
        assertEquals(View.GONE, row(main, R.string.remote_zero).findViewById(R.id.item_value).getVisibility());
        assertSaved(main, R.string.remote_zero);

        // radio list: writes the chosen option and shows its label after the re-read
        expand(main, R.string.tare_operation);
        row(main, R.string.netsign_cor).findViewById(R.id.item_value).performClick();
        AppFlow.idle(100);
        AlertDialog radio = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(radio).contains(main.getString(R.string.netsign_cor_setting)));
        // Picking position 2 writes 2 into register 110.
        radio.getListView().performItemClick(null, 2, 2);
        AppFlow.idle(1500);
        assertEquals(2, device.getRegister32(110));
        assertShows(main, R.string.netsign_cor, main.getString(R.string.netsign_cor_2));
        assertSaved(main, R.string.netsign_cor);
    }

    @Test
    public void bottomSheetWritesTheKeyOfThePickedOption() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        MainActivity main = AppFlow.login();
        openPage(main, 1);
        expand(main, R.string.weight_parameters);
        assertShows(main, R.string.weight_division, "1");

        row(main, R.string.weight_division).findViewById(R.id.item_value).performClick();
        AppFlow.idle(500);
        // The bottom sheet is a DialogFragment shown under the tag "dialog".
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        View list = sheet.getDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.weight_division_setting, main.getString(R.string.weight_parameters)),
                AppFlow.text(list, R.id.title));

        // scrolling the nine options down and back rebinds the chosen one into a row used before:
        // that picks nothing
        RecyclerView optionList = list.findViewById(R.id.list_rv);
        int from = device.getReceivedCount();
        // Scrolling rebinds the option rows, and none of that may send a write or close the sheet.
        AppFlow.scrollDownAndBack(optionList);
        AppFlow.idle(1500);
        assertTrue(sheet.getDialog().isShowing());
        assertEquals(List.of(), writes(device, from));
        // A fresh layout pass brings the option rows back before they are searched.
        optionList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        optionList.layout(0, 0, 1080, 1920);

        List<View> options = all(list, R.id.text);
        int ten = texts(list, R.id.text).indexOf("10");
        ((View) options.get(ten).getParent()).findViewById(R.id.checkbox).performClick();
        AppFlow.idle(1500);

        // The picked option's key, 10, is written to register 204 and read back into the row.
        assertEquals(10, device.getRegister32(204));
        assertShows(main, R.string.weight_division, "10");
        assertSaved(main, R.string.weight_division);
    }

    @Test
    public void ipDialogWritesOneOctetPerRegister() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        device.setRegister(10041, 1); // standard IO board 2: the Ethernet rows are enabled
        MainActivity main = AppFlow.login();
        openPage(main, 3);
        expand(main, R.string.net_com_setting);
        // Four zero registers show as 0.0.0.0.
        assertShows(main, R.string.ip_config, "0.0.0.0");

        row(main, R.string.ip_config).findViewById(R.id.item_value).performClick();
        AppFlow.idle(100);
        Dialog ip = ShadowDialog.getLatestDialog();
        ((TextView) ip.findViewById(R.id.ip_1)).setText("192");
        ((TextView) ip.findViewById(R.id.ip_2)).setText("168");
        ((TextView) ip.findViewById(R.id.ip_3)).setText("1");
        ((TextView) ip.findViewById(R.id.ip_4)).setText("10");
        ip.findViewById(R.id.okBtn).performClick();
        AppFlow.idle(1500);

        // Registers 8103 to 8106 each hold one octet.
        assertEquals(List.of(192, 168, 1, 10), List.of(device.getRegister(8103), device.getRegister(8104),
                device.getRegister(8105), device.getRegister(8106)));
        assertShows(main, R.string.ip_config, "192.168.1.10");
        assertSaved(main, R.string.ip_config);
    }

    @Test
    public void keypadRefusesAValueOutOfRangeAndWritesNothing() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        device.setRegister32(116, 1500);
        MainActivity main = AppFlow.login();
        openPage(main, 0);
        expand(main, R.string.stab_and_trzero);
        int from = device.getReceivedCount();

        row(main, R.string.stab_timer).findViewById(R.id.item_value).performClick();
        AppFlow.idle(100);
        AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every digit field set to 9 gives 9.999s, above the 5.000s maximum; the error names the
        // value, the maximum and the minimum.
        for (View digit : all(keypad.getWindow().getDecorView(), R.id.input_editText)) {
            ((TextView) digit).setText("9");
        }
        keypad.findViewById(R.id.okBtn).performClick();
        AppFlow.idle(1500);

        assertEquals(List.of(main.getString(R.string.input_error, "9.999s", "5.000s", "0.001s")),
                texts(keypad.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        // The keypad stays open for a correction, and nothing reaches the device.
        assertTrue(keypad.isShowing());
        assertEquals(List.of(), writes(device, from));
        assertEquals(1500, device.getRegister32(116));
    }

    @Test
    public void anEditIsRefusedWhileThePagesEditCoilIsOff() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        device.setCoil(500, false); // basic page: remote edit not allowed
        MainActivity main = AppFlow.login();
        openPage(main, 0);
        expand(main, R.string.zero_operation);
        int from = device.getReceivedCount();

        // While coil 500 is off, tapping the value shows the page's not-allowed message instead of
        // an editor.
        row(main, R.string.pwr_on_zero).findViewById(R.id.item_value).performClick();
        AppFlow.idle(1500);

        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.notAllowed_RemoteEdit_BasicPage)));
        assertEquals(List.of(), writes(device, from));
    }

    @Test
    public void resetsAskFirstThenWriteOneToTheResetRegister() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        MainActivity main = AppFlow.login();
        openPage(main, 0);

        // toolbar "more" on the basic page: reset this page
        tapMore(main, main.getString(R.string.layout_reset_basic_page));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.reset_content, main.getString(R.string.basic_page)),
                AppFlow.text(confirm.getWindow().getDecorView(), R.id.txt_content));
        // The basic page's reset register is 8903, and confirming writes 1 to it.
        assertEquals(0, device.getRegister(8903));
        confirm.findViewById(R.id.txt_sure).performClick();
        AppFlow.idle(1000);
        assertEquals(1, device.getRegister(8903));
        assertEquals(main.getString(R.string.reset_success, main.getString(R.string.reset_basic_page)),
                ShadowToast.getTextOfLatestToast());

        // toolbar "more": jump to the maintenance page, where reset_manager's buttons reset
        assertFalse(titles(more(main)).contains(main.getString(R.string.basic_page)));
        tapMore(main, main.getString(R.string.maintenance_page));
        AppFlow.idle(1000);
        assertEquals(main.getString(R.string.maintenance_page), title(main));
        expand(main, R.string.reset_manager);
        // Each reset row has a button; reset_da_cal's confirmation shows its longer text, and
        // accepting writes 1 to 8905.
        row(main, R.string.reset_da_cal).findViewById(R.id.item_button).performClick();
        AppFlow.idle(100);
        confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.reset_content_long, main.getString(R.string.reset_da_cal),
                main.getString(R.string.reset_da_cal_content)), AppFlow.text(confirm.getWindow().getDecorView(), R.id.txt_content));
        confirm.findViewById(R.id.txt_sure).performClick();
        AppFlow.idle(1000);
        assertEquals(1, device.getRegister(8905));
        assertEquals(main.getString(R.string.reset_success, main.getString(R.string.reset_da_cal)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowsNameShowsItsTip() throws InterruptedException {
        AppFlow.device();
        MainActivity main = AppFlow.login();
        openPage(main, 0);
        // Tapping the name, not the value, opens a tooltip pop-up holding the setting's tips
        // string.
        row(main, R.string.input_range).findViewById(R.id.item_name).performClick();
        AppFlow.idle(100);
        assertEquals(main.getString(R.string.input_range_tips), tip());

        expand(main, R.string.zero_operation);
        // Child rows inside an expanded group show their tips too.
        row(main, R.string.remote_zero).findViewById(R.id.item_name).performClick();
        AppFlow.idle(100);
        assertEquals(main.getString(R.string.remote_zero_tips), tip());
    }

    private static String tip() {
        return AppFlow.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                R.id.tooltip_info);
    }

    /** Mend of MainActivity.startTimer: restarting with curList itself doubled it. */
    @Test
    public void afterPauseAndResumeACollapsedGroupIsNoLongerPolled() throws InterruptedException {
        SimulatedController device = AppFlow.device();
        // Here the activity is built through its own ActivityController, so pause and resume can
        // be driven.
        StartingActivity starting = AppFlow.start();
        AppFlow.typePassword(AppFlow.connect(starting, "1234"), String.valueOf(AppFlow.PASSWORD));
        Intent next = shadowOf(starting).getNextStartedActivity();
        // MainActivity is started from the intent StartingActivity sent after the password.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        AppFlow.idle(3000);
        openPage(main, 0);
        expand(main, R.string.zero_operation);

        // Pausing and resuming restarts the polling.
        controller.pause();
        AppFlow.idle(100);
        controller.resume();
        AppFlow.idle(500);
        expand(main, R.string.stab_and_trzero); // collapses zero_operation
        // Lets polling settle on the newly opened group before counting.
        pollFor(1500);

        long zero = count(device, READ_ZERO_OPERATION);
        long stab = count(device, READ_STAB_AND_TRZERO);
        pollFor(2500);
        // Over 2.5 s of real time the collapsed group gets no new reads, while the open group
        // keeps being read.
        assertEquals(zero, count(device, READ_ZERO_OPERATION));
        assertNotEquals(stab, count(device, READ_STAB_AND_TRZERO));
    }

    /** Lets real time pass too, for the 1 s polling timer. */
    private static void pollFor(long millis) throws InterruptedException {
        // A wall-clock loop of 50 ms looper steps and 20 ms real sleeps, so the timer's real-time
        // ticks get to run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppFlow.idle(50);
            Thread.sleep(20);
        }
    }
}

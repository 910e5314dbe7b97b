/*
 * Drives the print-format page and its preview under Robolectric against a SimulatedController,
 * and checks both what the screen shows and which frames reach the device. Each test builds the
 * device with device(), logs in through AppFlow and opens the page from the main menu. It then
 * polls the looper with idleUntil or pass, because the page reads its lines from a Timer that runs
 * on real time. Frames are compared as spaced hex strings: reads start "01 03", writes start "01
 * 06" or "01 10", and writes() trims each frame's last two bytes so the expected frames can leave
 * them out. openPrintPage must set loggedIn before writes(device, loggedIn) means anything.
 */
package com.telvitix.weasyconfig.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitix.weasyconfig.AppFlow;
import com.telvitix.weasyconfig.R;
import com.telvitix.weasyconfig.host.SimulatedController;
import com.telvitix.weasyconfig.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Print format page (46xx, PrintAndFormatFragment) and print preview (PrintPreviewFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PrintFormatTest {

    /**
     * Sixteen characters, which matches the sixteen registers (0x10) that READ_LINE_TEXT asks for.
     * device() puts it at 8206, and each line the page reads shows it, so a row showing it means
     * that line has been read.
     */
    private static final String LINE = "HELLO WORLD 1234";
    /**
     * Reads one register at 0x200D, that is 8205. The page writes this register to pick the line
     * it is about to read or edit.
     */
    private static final String READ_LINE_NUMBER = "01 03 20 0D 00 01";
    /**
     * Reads sixteen registers from 0x200E, that is 8206, where device() puts the line text.
     */
    private static final String READ_LINE_TEXT = "01 03 20 0E 00 10";

    /** One header line, one footer line, gap 2, gross content, English; every line holds LINE. */
    private static SimulatedController device() {
        SimulatedController device = AppFlow.device();
        // Registers 8200 to 8204 are 0x2008 to 0x200C in hex. The tests below expect the page to
        // write the footer count to 0x2009, content to 0x200B and language to 0x200C, matching
        // 8201, 8203 and 8204 here.
        device.setRegister(8200, 1);
        device.setRegister(8201, 1);
        device.setRegister(8202, 2);
        device.setRegister(8203, 1);
        device.setRegister(8204, 0);
        device.setText(8206, LINE);
        return device;
    }

    /** Frames the device had received once logged in. */
    private int loggedIn;

    /** Opens the print page and waits for the line sweep. */
    private MainActivity openPrintPage(SimulatedController device) throws InterruptedException {
        MainActivity main = AppFlow.login();
        // Taken before the page opens, so writes(device, loggedIn) sees only the frames the print
        // page itself sends.
        loggedIn = device.getReceivedCount();
        tapPrintRow(main);
        // The footer is swept after the header, so waiting for the footer row to show LINE means
        // both lists are loaded.
        idleUntil(() -> lines(main, R.id.rv_end).contains(LINE));
        return main;
    }

    /** Main menu row 4 (data transfer), then its print_and_format row. */
    private static void tapPrintRow(MainActivity main) {
        ((RecyclerView) main.findViewById(R.id.rv_menu)).getChildAt(3).performClick();
        // Gives the data-transfer page time to build its rows before row() searches for
        // print_and_format; without it row() would throw.
        AppFlow.idle(1500);
        ((View) row(main, main.getString(R.string.print_and_format)).getParent()).findViewById(R.id.item_right_icon).performClick();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of 100 ms looper time and 10 ms real sleep. If the rounds run out
        // it returns quietly, and the caller's next assertions report the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            AppFlow.idle(100);
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the looper and in real time, so the page's Timer keeps posting. */
    private static void pass(int millis) throws InterruptedException {
        // Runs millis / 100 rounds, so pass(3000) runs 30 rounds and anything under 100 runs none.
        // The real sleep lets the page's Timer fire between looper steps.
        for (int i = 0; i < millis / 100; i++) {
            AppFlow.idle(100);
            Thread.sleep(10);
        }
    }

    private static List<View> all(View root, int id) {
        return AppFlow.views(root, id, true);
    }

    private static List<String> texts(View root, int id) {
        // Casts every match to TextView, so callers only pass ids of text views.
        return all(root, id).stream().map(view -> ((TextView) view).getText().toString()).collect(Collectors.toList());
    }

    /** The texts of the line rows in the header (rv_head) or footer (rv_end) list. */
    private static List<String> lines(MainActivity main, int list) {
        View rv = main.findViewById(list);
        // A list that is not on screen yields an empty list instead of failing, so idleUntil can
        // poll before the page is up.
        return rv == null ? List.of() : texts(rv, R.id.line_value);
    }

    /** The name view of the setting row called {@code name}. */
    private static View row(MainActivity main, String name) {
        // Searches the whole decor view and returns the first name view whose text equals name.
        for (View view : all(main.getWindow().getDecorView(), R.id.item_name)) {
            if (name.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        // Throwing AssertionError turns a missing row into a test failure; the last test relies on
        // this as its check.
        throw new AssertionError("no row " + name);
    }

    private static String value(MainActivity main, int name) {
        // The value sits beside the name under the same parent row view, hence the step through
        // getParent.
        return AppFlow.text((View) row(main, main.getString(name)).getParent(), R.id.item_value);
    }

    private static void tapValue(MainActivity main, int name) {
        ((View) row(main, main.getString(name)).getParent()).findViewById(R.id.item_value).performClick();
        // 300 ms of looper time lets the keypad, sheet or list dialog open before the caller
        // fetches it.
        AppFlow.idle(300);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    private static List<String> writes(SimulatedController device, int from) {
        List<String> frames = device.getReceivedFrames();
        // Example: a frame "01 06 20 0D 00 01 AB CD" becomes "01 06 20 0D 00 01" once its last six
        // characters, the final two spaced byte pairs, are dropped. Read frames ("01 03") are
        // filtered out first.
        return frames.subList(from, frames.size()).stream()
                .filter(frame -> frame.startsWith("01 06") || frame.startsWith("01 10"))
                .map(frame -> frame.substring(0, frame.length() - 6)).collect(Collectors.toList());
    }

    private static long count(SimulatedController device, String prefix) {
        // Counts over every frame the device has received, not from a marker, so callers compare
        // counts taken before and after.
        return device.getReceivedFrames().stream().filter(frame -> frame.startsWith(prefix)).count();
    }

    @Test
    public void linesAreReadOneByOneThenALineEditIsWrittenInFourChunksAndReadBack() throws InterruptedException {
        SimulatedController device = device();
        MainActivity main = openPrintPage(device);

        // The title is the page label prefixed with its menu code.
        assertEquals("46xx-" + main.getString(R.string.print_and_format), title(main));
        assertEquals(List.of("1", "1", "2"), List.of(value(main, R.string.print_header_lines),
                value(main, R.string.print_end_lines), value(main, R.string.print_ticket_gap)));
        assertEquals(main.getString(R.string.print_content_1), value(main, R.string.print_content));
        assertEquals(main.getString(R.string.print_language_0), value(main, R.string.print_language));
        assertEquals(List.of(LINE), lines(main, R.id.rv_head));
        assertEquals(List.of(LINE), lines(main, R.id.rv_end));
        // header line 1 selected, then footer line 5 (the first end line)
        assertEquals(List.of("01 06 20 0D 00 01", "01 06 20 0D 00 05"), writes(device, loggedIn));
        // At least one line-number read and one text read for each line, header first and then
        // footer.
        assertTrue(count(device, READ_LINE_NUMBER) >= 2);
        assertTrue(count(device, READ_LINE_TEXT) >= 2);

        // once both lines are in, the sweep's reads stop
        long numberReads = count(device, READ_LINE_NUMBER);
        long textReads = count(device, READ_LINE_TEXT);
        // Three seconds of looper and Timer time pass with both lines loaded; counts that stay the
        // same afterwards show the sweep stopped polling.
        pass(3000);
        assertEquals(numberReads, count(device, READ_LINE_NUMBER));
        assertEquals(textReads, count(device, READ_LINE_TEXT));

        // tap header line 1: line 1 selected, echo checked, then the edit dialog
        int from = device.getReceivedCount();
        all(main.findViewById(R.id.rv_head), R.id.line_value).get(0).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("01 06 20 0D 00 01"), writes(device, from));
        assertEquals(String.format(main.getString(R.string.print_line_head_x), 1), AppFlow.text(dialog.getWindow().getDecorView(), R.id.title));
        TextView input = dialog.findViewById(R.id.content_input);
        assertEquals(LINE, input.getText().toString());

        // fifteen characters, or one outside [A-Za-z0-9 -], are refused and nothing is written
        from = device.getReceivedCount();
        for (String bad : List.of("SHORT LINE 1234", "BAD_CHARACTER 12")) {
            input.setText(bad);
            dialog.findViewById(R.id.okBtn).performClick();
            AppFlow.idle(300);
            assertEquals(main.getString(R.string.print_content_help), String.valueOf(input.getError()));
            assertTrue(dialog.isShowing());
        }
        // Neither refused input sent any write.
        assertEquals(List.of(), writes(device, from));

        // Sixteen characters with a hyphen, a space, digits and lower case, all inside the
        // accepted set.
        input.setText("Net-Weight 0042a");
        dialog.findViewById(R.id.okBtn).performClick();
        idleUntil(() -> lines(main, R.id.rv_head).contains("Net-Weight 0042a"));
        // The sixteen characters go out as four writes of four registers (8 bytes) each, one
        // character per register with a zero high byte. The writes start at 0x200E, 0x2012, 0x2016
        // and 0x201A, that is 8206, 8210, 8214 and 8218; "Net-" becomes 4E 65 74 2D.
        assertEquals(List.of(
                "01 10 20 0E 00 04 08 00 4E 00 65 00 74 00 2D",
                "01 10 20 12 00 04 08 00 57 00 65 00 69 00 67",
                "01 10 20 16 00 04 08 00 68 00 74 00 20 00 30",
                "01 10 20 1A 00 04 08 00 30 00 34 00 32 00 61"), writes(device, from));
        // The four chunks together fill sixteen registers from 8206, so reading them back yields
        // the whole line.
        assertEquals("Net-Weight 0042a", device.getText(8206, 16));
        assertEquals(List.of("Net-Weight 0042a"), lines(main, R.id.rv_head));
        // The page reads the text back after writing it, and that read-back is what refreshes the
        // header row.
        assertTrue(device.getReceivedFrames().subList(from, device.getReceivedCount()).stream()
                .anyMatch(frame -> frame.startsWith(READ_LINE_TEXT)));
    }

    @Test
    public void headerLinesWithoutEndLinesAreReadAndALineDialogLeftByBackEndsTheEdit() throws InterruptedException {
        SimulatedController device = device();
        device.setRegister(8200, 2);
        device.setRegister(8201, 0);
        MainActivity main = AppFlow.login();
        tapPrintRow(main);

        // line 1, tapped while line 2 is still being read, is refused
        idleUntil(() -> lines(main, R.id.rv_head).size() == 1);
        all(main.findViewById(R.id.rv_head), R.id.line_value).get(0).performClick();
        assertEquals(main.getString(R.string.loading_text), ShadowToast.getTextOfLatestToast());
        // Both header rows are in, so taps are accepted from here on.
        idleUntil(() -> lines(main, R.id.rv_head).equals(List.of(LINE, LINE)));
        assertEquals(List.of(LINE, LINE), lines(main, R.id.rv_head));

        // the line dialog closed by back ends the edit: reading a third header line opens none
        all(main.findViewById(R.id.rv_head), R.id.line_value).get(0).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back dismisses the line dialog without OK.
        dialog.onBackPressed();
        AppFlow.idle(300);
        // Raising the header count to 3 makes the page sweep a third line; a dialog opening on
        // that read would mean the backed-out edit was still pending.
        tapValue(main, R.string.print_header_lines);
        AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) all(keypad.getWindow().getDecorView(), R.id.input_editText).get(0)).setText("3");
        keypad.findViewById(R.id.okBtn).performClick();
        idleUntil(() -> lines(main, R.id.rv_head).equals(List.of(LINE, LINE, LINE)));
        assertEquals(List.of(LINE, LINE, LINE), lines(main, R.id.rv_head));
        // Exactly one line dialog has been shown in this test: the one closed by back.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown.findViewById(R.id.content_input) != null).count());
    }

    @Test
    public void countContentAndLanguageEditsLandAndThePreviewShowsTheTicket() throws InterruptedException {
        SimulatedController device = device();
        device.setRegister32(20, 425); // net 42.5
        MainActivity main = openPrintPage(device);
        // Marks the start, so the writes below cover the three setting edits plus the line selects
        // they cause.
        int from = device.getReceivedCount();

        // footer lines 1 -> 2 by keypad: the new footer line is swept in (line number 6)
        tapValue(main, R.string.print_end_lines);
        AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) all(keypad.getWindow().getDecorView(), R.id.input_editText).get(0)).setText("2");
        // OK on the keypad sends the new footer count, which the test then finds as 2 in register
        // 8201.
        keypad.findViewById(R.id.okBtn).performClick();
        idleUntil(() -> lines(main, R.id.rv_end).equals(List.of(LINE, LINE)));
        assertEquals(2, device.getRegister(8201));
        assertEquals("2", value(main, R.string.print_end_lines));
        assertEquals(List.of(LINE, LINE), lines(main, R.id.rv_end));
        assertTrue(writes(device, from).contains("01 06 20 0D 00 06"));

        // content by bottom sheet: net
        tapValue(main, R.string.print_content);
        // The content options come up as a DialogFragment tagged "dialog", with one row per option
        // in its window.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        View options = sheet.getDialog().getWindow().getDecorView();
        // The option is found by its label rather than its position, so option order in the sheet
        // does not matter here.
        int net = texts(options, R.id.text).indexOf(main.getString(R.string.print_content_2));
        ((View) all(options, R.id.text).get(net).getParent()).findViewById(R.id.checkbox).performClick();
        idleUntil(() -> main.getString(R.string.print_content_2).equals(value(main, R.string.print_content)));
        // Choosing print_content_2 writes 2 to register 8203.
        assertEquals(2, device.getRegister(8203));
        assertEquals(main.getString(R.string.print_content_2), value(main, R.string.print_content));

        // language by the language dialog: Chinese
        tapValue(main, R.string.print_language);
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the language list is print_language_1, which is written as 1 to 8204.
        language.getListView().performItemClick(null, 1, 1);
        idleUntil(() -> main.getString(R.string.print_language_1).equals(value(main, R.string.print_language)));
        assertEquals(1, device.getRegister(8204));
        assertEquals(main.getString(R.string.print_language_1), value(main, R.string.print_language));
        // With the line selects (0x200D) dropped, what remains is 8201=2, 8203=2 and 8204=1, in
        // the order the edits were made.
        assertEquals(List.of("01 06 20 09 00 02", "01 06 20 0B 00 02", "01 06 20 0C 00 01"), writes(device, from).stream()
                .filter(frame -> !frame.startsWith("01 06 20 0D")).collect(Collectors.toList()));

        // preview: header line, ticket number and net in Chinese, two footer lines, two gap rows
        int beforePreview = device.getReceivedCount();
        main.findViewById(R.id.preview).performClick();
        AppFlow.idle(1000);
        RecyclerView preview = main.findViewById(R.id.rv_preview);
        // Seven rows: one header line, two content rows, two footer lines and two gap rows, the
        // gap register holding 2.
        assertEquals(7, preview.getAdapter().getItemCount());
        assertEquals(List.of(LINE, LINE, LINE), texts(preview, R.id.line_text));
        // The two content titles match the entries of R.array.print_content_1_2, in order.
        assertEquals(List.of(main.getResources().getStringArray(R.array.print_content_1_2)), texts(preview, R.id.line_title));
        // The net register holds 425, which shows as 42.5 followed by the app's current weight
        // unit; the ticket number shows as seven digits.
        assertEquals(List.of("0000001", "42.5" + com.telvitix.weasyconfig.App.getCurWeightUnit()), texts(preview, R.id.line_value));
        // the preview itself sends nothing to the print registers
        assertTrue(device.getReceivedFrames().subList(beforePreview, device.getReceivedCount()).stream()
                .noneMatch(frame -> frame.startsWith("01 06") || frame.startsWith("01 10") || frame.startsWith("01 03 20")));
    }

    @Test
    public void backFromThePreviewByKeyOrTitleReturnsToThePrintPageAndFromThereToPageFour() throws InterruptedException {
        // The default device has one header line and one footer line.
        MainActivity main = openPrintPage(device());
        String printTitle = "46xx-" + main.getString(R.string.print_and_format);

        main.findViewById(R.id.preview).performClick();
        AppFlow.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.down_container) instanceof PrintPreviewFragment);
        // A back key press on the preview returns to PrintAndFormatFragment, which reads its lines
        // again, so the test waits on the footer row once more.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> lines(main, R.id.rv_end).contains(LINE));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.down_container) instanceof PrintAndFormatFragment);
        assertEquals(printTitle, title(main));
        // The reloaded header still shows the line.
        assertEquals(List.of(LINE), lines(main, R.id.rv_head));

        main.findViewById(R.id.preview).performClick();
        AppFlow.idle(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.down_container) instanceof PrintPreviewFragment);
        // Tapping the title is the second way back from the preview.
        main.findViewById(R.id.title).performClick();
        idleUntil(() -> lines(main, R.id.rv_end).contains(LINE));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.down_container) instanceof PrintAndFormatFragment);
        assertEquals(printTitle, title(main));

        // the print page's parent is page 4, not the top menu
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back leaves the print page for the data-transfer page, which is checked by its
        // title and by finding its print_and_format row.
        AppFlow.idle(1000);
        assertEquals(main.getString(R.string.data_trans_page), title(main));
        assertTrue(main.findViewById(R.id.title).isShown());
        // row() throws if the row is missing, so this call is the check.
        row(main, main.getString(R.string.print_and_format));
    }
}

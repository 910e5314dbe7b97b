/*
 * Exercises BackUpViewModel against the real Room database: a backup is started, its settings
 * saved, then finished, listed through LiveData and restored. A second backup follows, and then
 * the first is deleted. Writes go through the disk-IO executor, so drainDiskIO waits for them,
 * while await runs the main looper until Room's LiveData posts a matching list. Ids are computed
 * from the largest id already stored because the database is shared between tests.
 */
package com.telvitix.weasyconfig.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.LiveData;

import com.telvitix.weasyconfig.App;
import com.telvitix.weasyconfig.data.bean.AppSubMenu;
import com.telvitix.weasyconfig.data.entity.EquipmentEntity;
import com.telvitix.weasyconfig.data.entity.SettingEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The backup screen's data path with the real Room database: BackUpViewModel, the repositories,
 * both DAOs and WeasyDB. The database is a process-wide singleton, so ids are taken relative to
 * what it already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BackUpViewModelTest {

    private static final String DEVICE_NAME = "GMT-P1 0042";
    private static final String DEVICE_ADDRESS = "00:11:22:33:44:55";

    @Test
    public void backupIsListedRestoredAndDeletedAndTheNextBackupTakesTheNextId() throws Exception {
        BackUpViewModel viewModel = new BackUpViewModel();
        LiveData<List<EquipmentEntity>> backups = viewModel.getBackupList();
        // Room's LiveData only runs its query while it has an active observer, so an empty one
        // keeps it live.
        backups.observeForever(list -> { });
        // The next id is one more than the largest stored, or 1 on an empty table; stored ids 3
        // and 5 give 6.
        int firstId = await(backups, list -> true).stream()
                .mapToInt(EquipmentEntity::getId).max().orElse(0) + 1;

        // As BackUpActivity does: start, save each read value (one menu or a group), finish.
        viewModel.startOrFinishBackup(DEVICE_NAME, DEVICE_ADDRESS, true);
        viewModel.saveSettings(menu("113", "zero_range", "104,2,4", "50"));
        // A list is saved like single menus, one row per item.
        viewModel.saveSettings(Arrays.asList(
                menu("111", "pwr_on_zero", "100,2,0", "10"),
                menu("211", "weight_unit", "200,2,0", "1")));
        viewModel.startOrFinishBackup(DEVICE_NAME, DEVICE_ADDRESS, false);
        drainDiskIO();
        // Runs the main looper so the save status posted on finishing is delivered before it is
        // read.
        shadowOf(getMainLooper()).idle();
        assertTrue(viewModel.getSaveStatus().getValue());

        // Waits until backup firstId is listed with status 1, then checks its fields.
        EquipmentEntity backup = find(await(backups, list -> isFinished(find(list, firstId))), firstId);
        assertEquals(DEVICE_NAME, backup.getDeviceName());
        assertEquals(DEVICE_ADDRESS, backup.getMacAddress());
        assertTrue(backup.getBackupTime().matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}"));

        // Restore reads the rows back in text order of their command parameter.
        List<SettingEntity> saved = restore(viewModel, firstId);
        // The three rows come from one single save and one list save, ordered "100,2,0",
        // "104,2,4", "200,2,0". By text order, "1000,2,0" would sort before "104,2,4".
        assertEquals(3, saved.size());
        assertSetting(saved.get(0), firstId, "pwr_on_zero", "111", "100,2,0", "10");
        assertSetting(saved.get(1), firstId, "zero_range", "113", "104,2,4", "50");
        assertSetting(saved.get(2), firstId, "weight_unit", "211", "200,2,0", "1");

        // A second backup with one changed value must take id firstId + 1 and hold only its own
        // row.
        viewModel.startOrFinishBackup(DEVICE_NAME, DEVICE_ADDRESS, true);
        viewModel.saveSettings(menu("113", "zero_range", "104,2,4", "20"));
        viewModel.startOrFinishBackup(DEVICE_NAME, DEVICE_ADDRESS, false);
        drainDiskIO();
        await(backups, list -> isFinished(find(list, firstId + 1)));
        List<SettingEntity> second = restore(viewModel, firstId + 1);
        assertEquals(1, second.size());
        assertEquals("20", second.get(0).getMenuValue());

        // Deleting the first backup removes its list entry and its settings but leaves the second
        // untouched.
        viewModel.deleteBackup(firstId);
        drainDiskIO();
        await(backups, list -> find(list, firstId) == null && find(list, firstId + 1) != null);
        assertTrue(restore(viewModel, firstId).isEmpty());
        assertEquals(1, restore(viewModel, firstId + 1).size());
    }

    private static AppSubMenu menu(String seqNo, String id, String commandParameter, String value) {
        AppSubMenu menu = new AppSubMenu(seqNo, id, commandParameter, 11, "", 3);
        menu.setValue(value);
        return menu;
    }

    private static List<SettingEntity> restore(BackUpViewModel viewModel, int id) {
        return viewModel.startRestore(id).timeout(10, TimeUnit.SECONDS).blockingFirst();
    }

    private static void assertSetting(SettingEntity setting, int id, String menuId, String seqNo,
                                      String commandParameter, String value) {
        assertEquals(id, setting.getId());
        assertEquals(menuId, setting.getMenuId());
        assertEquals(seqNo, setting.getSeqNo());
        assertEquals(commandParameter, setting.getCommandParameter());
        assertEquals(value, setting.getMenuValue());
    }

    private static EquipmentEntity find(List<EquipmentEntity> list, int id) {
        return list.stream().filter(item -> item.getId() == id).findAny().orElse(null);
    }

    private static boolean isFinished(EquipmentEntity backup) {
        // Status 1 is what a backup shows after startOrFinishBackup is called with false.
        return backup != null && backup.getBackupStatus() == 1;
    }

    /**
     * Waits until every task queued on the single disk-IO thread so far has run.
     */
    private static void drainDiskIO() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch's countdown is queued last on the single thread, so it runs only after every
        // earlier task.
        App.getAppExecutors().diskIO().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Room re-runs a LiveData query on its own background thread after a write and posts the result
     * to the main looper, so this runs the main looper until the value matches (10 s at most).
     */
    private static <T> T await(LiveData<T> liveData, Predicate<T> matches) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Each round delivers posted results, tests the value, then sleeps so Room's thread can
        // run.
        while (System.nanoTime() < deadline) {
            shadowOf(getMainLooper()).idle();
            T value = liveData.getValue();
            if (value != null && matches.test(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        // fail throws, so the null return after it is never reached.
        fail("LiveData never matched; last value " + liveData.getValue());
        return null;
    }
}

/*
 * Robolectric tests of MainActivity's main screen. They cover its title, rows and buttons, loading
 * settings from the raw defaults or from the saved file, the about and restore-defaults dialogs,
 * the storage permission request that comes before a row or Write All opens anything, and results
 * returned from a row's screen. Every test starts MainActivity afresh through startMain. It then
 * reads the static strCurrentSetting and common_set and the file at getFilename("al40d") to see
 * what happened. openRow is the shared way in to a row: it taps, answers the permission request
 * and returns what was started for result, and the other test classes reuse it.
 */
package vn.calbevex.com.xeal40d_settei;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so whatever it loads on start
     * is already in the static fields when this returns.
     */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row and answers the storage permission request as the user would. */
    static Intent openRow(MainActivity main, int row, boolean grant) {
        ListView list = main.findViewById(R.id.lvSetteiTabs);
        list.performItemClick(null, row, row);
        // Before any answer, the tap must have requested WRITE_EXTERNAL_STORAGE as its first
        // permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drains whatever the permission request itself started for result, so the read after the
        // answer sees only what the answer started.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the system's permission screen
        }
        // The answer is delivered with request code 1. Granting must start the row's screen, while
        // denying leaves nothing started and this method returns null.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /**
     * Reads the bundled default settings line by line, in file order, so line i is compared with
     * slot i of strCurrentSetting.
     */
    static List<String> defaultLines() throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.alc_al40d_default)));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Reads the saved settings file as UTF-8 lines; Files.readAllLines throws if the file was
     * never written.
     */
    static List<String> settingFile() throws IOException {
        return Files.readAllLines(new File(MainActivity.getFilename("al40d")).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Idling the main looper first lets the fragment transaction that shows the dialog run. The
     * fragment is found by tag and must be showing before the view is returned.
     */
    private static View dialogView(MainActivity main, String tag, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void mainScreenShowsBarAndSevenRows() {
        MainActivity main = startMain();
        assertEquals(main.getString(R.string.app_title_40D), ((TextView) main.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals("Version 1.3", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        ListView list = main.findViewById(R.id.lvSetteiTabs);
        String[] names = {"tab_mem 1", "tab_mem 2", "tab_mem 3", "tab_mem2_1", "tab_mem2_2", "tab_radio", "tab_common"};
        int[] ids = {R.string.tab_mem, R.string.tab_mem, R.string.tab_mem, R.string.tab_mem2_1, R.string.tab_mem2_2, R.string.tab_radio, R.string.tab_common};
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows 0 to 2 share the tab_mem text with a number appended, so row 1 expects tab_mem
            // plus " 2"; the names array only labels a failing assertion.
            String name = main.getString(ids[i]) + (i < 3 ? " " + (i + 1) : "");
            assertEquals(names[i], name, ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
            assertEquals(main.getString(R.string.tab_explain), ((TextView) row.findViewById(R.id.TextView02)).getText().toString());
            assertEquals(">", ((TextView) row.findViewById(R.id.TextView03)).getText().toString());
        }
        assertNotNull(main.findViewById(R.id.btnLoadDefault));
        assertNotNull(main.findViewById(R.id.btnWriteAll));
    }

    @Test
    public void settingsLoadFromDefaultsOrFromFile() throws IOException {
        startMain();
        List<String> defaults = defaultLines();
        // Twelve lines, one per slot, and with no saved file yet the slots must equal them
        // exactly.
        assertEquals(12, defaults.size());
        assertArrayEquals(defaults.toArray(), MainActivity.strCurrentSetting);
        assertFalse(new File(MainActivity.getFilename("al40d")).exists());

        List<String> lines = new ArrayList<>(defaults);
        lines.set(0, "from the file");
        // Only the second hex byte of the COMMON line changes, from 55 to 56, so
        // common_set.header[1] after the restart shows that line came from the file and not the
        // defaults.
        lines.set(MainActivity.COMMON, defaults.get(MainActivity.COMMON).replaceFirst("^AA55", "AA56"));
        try (FileWriter writer = new FileWriter(MainActivity.getFilename("al40d"))) {
            writer.write(String.join("\n", lines) + "\n");
        }
        // A second start reads the file written above in place of the defaults.
        startMain();
        assertArrayEquals(lines.toArray(), MainActivity.strCurrentSetting);
        assertEquals(0x56, MainActivity.common_set.header[1]);
    }

    @Test
    public void aboutDialogShowsNoticeAndOkCloses() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnBack).performClick();
        TextView notice = (TextView) dialogView(main, "about_dialog", R.id.tvUseNotice);
        assertEquals(main.getString(R.string.intro_warning1) + " " + main.getString(R.string.device_name_40D) + " "
                + main.getString(R.string.intro_warning2) + " " + main.getString(R.string.intro_warning3), notice.getText().toString());
        assertEquals(main.getString(R.string.app_info), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // OK must close the dialog; once the looper idles, its fragment is gone from the manager.
        dialogView(main, "about_dialog", R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("about_dialog"));
    }

    @Test
    public void restoreDefaultsOkRewritesFileCancelLeavesIt() throws IOException {
        List<String> changed = new ArrayList<>(defaultLines());
        // The first eight hex characters of the RADIO line become AA550102, so the file differs
        // from the defaults in that slot.
        changed.set(MainActivity.RADIO, "AA550102" + changed.get(MainActivity.RADIO).substring(8));
        startMain();
        try (FileWriter writer = new FileWriter(MainActivity.getFilename("al40d"))) {
            writer.write(String.join("\n", changed) + "\n");
        }
        MainActivity main = startMain();

        main.findViewById(R.id.btnLoadDefault).performClick();
        // Cancel must leave both the file and the loaded slot as they were.
        dialogView(main, "confirm_dialog", R.id.btnCancel).performClick();
        assertEquals(changed, settingFile());
        assertEquals(changed.get(MainActivity.RADIO), MainActivity.strCurrentSetting[MainActivity.RADIO]);

        main.findViewById(R.id.btnLoadDefault).performClick();
        dialogView(main, "confirm_dialog", R.id.btnOK).performClick();
        List<String> saved = settingFile();
        List<String> defaults = defaultLines();
        assertEquals(12, saved.size());
        for (int i = 0; i < 12; i++) {
            if (i != 1) {
                assertEquals(defaults.get(i), saved.get(i));
            }
        }
    }

    @Test
    public void permissionGrantOpensRowDenialOpensNothing() {
        MainActivity main = startMain();
        Class<?>[] screens = {SetDigitalMem.class, SetDigitalMem.class, SetDigitalMem.class, SetTokushoMem.class,
                SetAmateurMem.class, SetRadio.class, SetCommon.class};
        for (int row = 0; row < 7; row++) {
            Intent intent = openRow(main, row, true);
            assertEquals(screens[row].getName(), intent.getComponent().getClassName());
            assertEquals(row, intent.getIntExtra(MainActivity.EXTRA_POSITION, -1));
            // Rows map to slots as row + 4 for the first three and row + 5 after them. So row 2
            // carries slot 6, row 3 carries slot 8, and slot 7 is never sent to a row.
            assertEquals(MainActivity.strCurrentSetting[row < 3 ? row + 4 : row + 5], intent.getStringExtra(MainActivity.EXTRA_SETTING));
        }

        // A fresh activity is used for the denial case, which must start nothing for result.
        MainActivity denied = startMain();
        assertNull(openRow(denied, 5, false));
    }

    @Test
    public void rationaleDialogAsksAgainAndCancelOpensNothing() {
        MainActivity main = startMain();
        // With a rationale due, Write All first shows a dialog and must not request the permission
        // until its positive button is pressed.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.btnWriteAll).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getLastRequestedPermission());
        // The negative button closes the dialog and still requests nothing.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getLastRequestedPermission());

        main.findViewById(R.id.btnWriteAll).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Write All starts WritingBatch with a plain start, not for result, carrying
        // MAP_WRITE_ALL; the 0 default makes a missing extra fail.
        Intent writeAll = shadowOf(main).getNextStartedActivity();
        assertEquals(WritingBatch.class.getName(), writeAll.getComponent().getClassName());
        assertEquals(MainActivity.MAP_WRITE_ALL, writeAll.getByteExtra(MainActivity.EXTRA_PLAYFSK, (byte) 0));
    }

    @Test
    public void resultOfWrongLengthShowsDataInvalidAndStoresNothing() {
        MainActivity main = startMain();
        Intent started = openRow(main, 5, true);
        String before = MainActivity.strCurrentSetting[MainActivity.RADIO];
        Intent result = new Intent();
        result.putExtra(MainActivity.EXTRA_DATA_SAVE, true);
        result.putExtra(MainActivity.EXTRA_POSITION, 5);
        // The RADIO setting cut to 254 characters comes back marked as saved. It must be refused
        // with the data_invalid toast, leaving the slot unchanged and no file written.
        result.putExtra(MainActivity.EXTRA_SETTING, before.substring(0, 254));
        shadowOf(main).receiveResult(started, MainActivity.RESULT_OK, result);
        assertEquals(main.getString(R.string.data_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(before, MainActivity.strCurrentSetting[MainActivity.RADIO]);
        assertFalse(new File(MainActivity.getFilename("al40d")).exists());
    }
}

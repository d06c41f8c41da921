/*
 * Robolectric round trips through the seven setting screens reached from MainActivity's rows. Each
 * test opens a row with MainActivityTest.openRow, builds the screen activity from the started
 * intent and changes its widgets. It then either goes Back, which hands the screen's result to
 * MainActivity as Android would, or presses Write. The test checks the slot in strCurrentSetting
 * and the matching line of the settings file. editAndReopen also restarts MainActivity and reopens
 * the row to prove the edit was restored from the file. SCREENS and SLOTS are both indexed by row.
 */
package vn.calbevex.com.xeal40d_settei;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * Indexed by row: rows 0 to 2 all open SetDigitalMem, each on its own slot.
     */
    private static final Class<? extends Activity>[] SCREENS = new Class[] {SetDigitalMem.class, SetDigitalMem.class, SetDigitalMem.class,
            SetTokushoMem.class, SetAmateurMem.class, SetRadio.class, SetCommon.class};
    /**
     * The strCurrentSetting index each row edits, in the same row order as SCREENS.
     */
    private static final int[] SLOTS = {MainActivity.MEM_0, MainActivity.MEM_1, MainActivity.MEM_2,
            MainActivity.TOKUSHO, MainActivity.AMATEUR, MainActivity.RADIO, MainActivity.COMMON};

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent started) {
        // The screen class is chosen by the row carried in EXTRA_POSITION, so the intent must come
        // from openRow; a missing extra gives -1, which is out of range for SCREENS.
        T screen = (T) Robolectric.buildActivity(SCREENS[started.getIntExtra(MainActivity.EXTRA_POSITION, -1)], started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-activity queue, so a later getNextStartedActivity sees only what the
        // test triggers, such as the Write button's start.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what was started before this screen
        }
        return screen;
    }

    /** Back on the screen, and its result handed to MainActivity as Android does. */
    private static Intent back(MainActivity main, Intent started, Activity screen) {
        // onBackPressed sets the screen's result, and receiveResult delivers it to MainActivity
        // against the intent it started.
        screen.onBackPressed();
        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), result);
        return result;
    }

    /** Edits a row's screen, goes Back, checks slot and file, starts anew and reopens the row. */
    private static <T extends Activity> T editAndReopen(int row, Consumer<T> edit) throws IOException {
        MainActivity main = MainActivityTest.startMain();
        String before = MainActivity.strCurrentSetting[SLOTS[row]];
        Intent started = MainActivityTest.openRow(main, row, true);
        T screen = open(started);
        edit.accept(screen);
        back(main, started, screen);
        String after = MainActivity.strCurrentSetting[SLOTS[row]];
        // The edit must change the slot, otherwise the reload checks below could not tell a
        // restored value from the default.
        assertNotEquals(before, after);
        // Going Back after a change must also have saved the slot to the matching line of the
        // settings file.
        assertEquals(after, MainActivityTest.settingFile().get(SLOTS[row]));

        // A new MainActivity loads the slot from that file, and the reopened screen is returned so
        // the caller can check its widgets.
        MainActivity again = MainActivityTest.startMain();
        assertEquals(after, MainActivity.strCurrentSetting[SLOTS[row]]);
        return open(MainActivityTest.openRow(again, row, true));
    }

    @Test
    public void defaultsLeftWithBackReportNoChange() {
        MainActivity main = MainActivityTest.startMain();
        for (int row = 0; row < 7; row++) {
            Intent started = MainActivityTest.openRow(main, row, true);
            Intent result = back(main, started, open(started));
            // Defaulting to true makes a missing EXTRA_DATA_SAVE fail. With nothing edited, the
            // screen must report no change and return the slot text unchanged.
            assertFalse("row " + row, result.getBooleanExtra(MainActivity.EXTRA_DATA_SAVE, true));
            assertEquals("row " + row, MainActivity.strCurrentSetting[SLOTS[row]], result.getStringExtra(MainActivity.EXTRA_SETTING));
        }
        // Leaving every row with Back and no edit must not write the settings file.
        assertFalse(new File(MainActivity.getFilename("al40d")).exists());
    }

    @Test
    public void digitalMemoriesKeepEditInTheirOwnSlots() throws IOException {
        for (int row = 0; row < 3; row++) {
            // Each digital row runs the whole edit, save and reload cycle by itself, showing each
            // keeps the value in its own slot.
            SetDigitalMem screen = editAndReopen(row, (SetDigitalMem s) -> s.spinEmgVol.setSelection(20));
            assertEquals(20, screen.spinEmgVol.getSelectedItemPosition());
        }
    }

    @Test
    public void tokushoKeepsChannelBandAndGroupInCommon() throws IOException {
        SetTokushoMem screen = editAndReopen(3, (SetTokushoMem s) -> {
            assertFalse(s.findViewById(R.id.optBandB).isEnabled());
            s.spinChan.setSelection(25);
            // Idling lets the channel selection take effect. Band B starts disabled and must be
            // enabled once channel 25 is chosen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(s.findViewById(R.id.optBandB).isEnabled());
            s.findViewById(R.id.optBandB).performClick();
            s.spinGroup.setSelection(3);
        });
        assertEquals(25, screen.spinChan.getSelectedItemPosition());
        assertTrue(((RadioButton) screen.findViewById(R.id.optBandB)).isChecked());
        assertEquals(3, screen.spinGroup.getSelectedItemPosition());
        // The group chosen on this screen is also kept in common_set after the reload.
        assertEquals(3, MainActivity.common_set.group);
    }

    @Test
    public void amateurKeepsTone() throws IOException {
        SetAmateurMem screen = editAndReopen(4, (SetAmateurMem s) -> s.spinTone.setSelection(10));
        assertEquals(10, screen.spinTone.getSelectedItemPosition());
    }

    @Test
    public void radioKeepsModeChannelAndPreset() throws IOException {
        SetRadio screen = editAndReopen(5, (SetRadio s) -> {
            s.spinRadioMode.setSelection(2);
            s.spinRadioChan.setSelection(3);
            s.spinFmFreq[4].setSelection(100);
        });
        assertEquals(2, screen.spinRadioMode.getSelectedItemPosition());
        assertEquals(3, screen.spinRadioChan.getSelectedItemPosition());
        assertEquals(100, screen.spinFmFreq[4].getSelectedItemPosition());
    }

    @Test
    public void commonKeepsSwitchInSlotAndCommonSet() throws IOException {
        SetCommon screen = editAndReopen(6, (SetCommon s) -> s.swPTTHold.setChecked(true));
        assertTrue(screen.swPTTHold.isChecked());
        // The switch is also reflected in common_set after the reload.
        assertEquals(1, MainActivity.common_set.ptt_hold);
    }

    @Test
    public void writeOnEachScreenSavesBlockAndStartsWritingWithItsMap() throws IOException {
        byte[] maps = {MainActivity.MAP_WRITE_MEM0, MainActivity.MAP_WRITE_MEM1, MainActivity.MAP_WRITE_MEM2,
                MainActivity.MAP_WRITE_TOKUSHO, MainActivity.MAP_WRITE_AMATEUR, MainActivity.MAP_WRITE_RADIO, MainActivity.MAP_WRITE_COMMON};
        MainActivity main = MainActivityTest.startMain();
        for (int row = 0; row < 7; row++) {
            Activity screen = open(MainActivityTest.openRow(main, row, true));
            String before = MainActivity.strCurrentSetting[SLOTS[row]];
            // Each screen type gets one checkbox or switch turned on, so its slot must change when
            // Write is pressed.
            if (screen instanceof SetDigitalMem) {
                ((SetDigitalMem) screen).swKobetsuSet.setChecked(true);
            } else if (screen instanceof SetTokushoMem) {
                ((SetTokushoMem) screen).chkEnable.setChecked(true);
            } else if (screen instanceof SetAmateurMem) {
                ((SetAmateurMem) screen).chkEnable.setChecked(true);
            } else if (screen instanceof SetRadio) {
                ((SetRadio) screen).chkKeihouOn.setChecked(true);
            } else {
                ((SetCommon) screen).swTxLock.setChecked(true);
            }
            // Write saves without going Back. The slot changes, the file line matches it, and
            // WritingBatch starts with this row's map.
            screen.findViewById(R.id.btnWrite).performClick();
            assertNotEquals(before, MainActivity.strCurrentSetting[SLOTS[row]]);
            assertEquals(MainActivity.strCurrentSetting[SLOTS[row]], MainActivityTest.settingFile().get(SLOTS[row]));
            Intent write = shadowOf(screen).getNextStartedActivity();
            assertEquals(WritingBatch.class.getName(), write.getComponent().getClassName());
            assertEquals(maps[row], write.getByteExtra(MainActivity.EXTRA_PLAYFSK, (byte) 0));
        }
    }

    @Test
    public void badEncryptionCodeStopsWriteAndBack() throws IOException {
        MainActivity main = MainActivityTest.startMain();
        String before = MainActivity.strCurrentSetting[MainActivity.MEM_0];
        Intent started = MainActivityTest.openRow(main, 0, true);
        SetDigitalMem screen = open(started);
        screen.chkDSPEncryptOn.setChecked(true);
        // An empty code, 0 and 32768 must each be refused with the encryptValidate toast and start
        // nothing.
        for (String code : new String[]{"", "0", "32768"}) {
            screen.txtDSPEncryptCode.setText(code);
            screen.btnWrite.performClick();
            assertEquals(main.getString(R.string.encryptValidate), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // After the refused writes, Back still reports no save and leaves the slot and the file
        // untouched.
        Intent result = back(main, started, screen);
        assertFalse(result.getBooleanExtra(MainActivity.EXTRA_DATA_SAVE, true));
        assertEquals(before, MainActivity.strCurrentSetting[MainActivity.MEM_0]);
        assertFalse(new File(MainActivity.getFilename("al40d")).exists());

        screen = open(MainActivityTest.openRow(main, 0, true));
        screen.chkDSPEncryptOn.setChecked(true);
        // 32767 is accepted, and the file stores it as the hex of its ASCII digits: 3, 2, 7, 6, 7
        // become 33 32 37 36 37.
        screen.txtDSPEncryptCode.setText("32767");
        screen.btnWrite.performClick();
        assertEquals(WritingBatch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivityTest.settingFile().get(MainActivity.MEM_0).contains("3332373637"));
    }
}

/*
 * Lets the user edit the device's common settings, held in a Set_data record shared through
 * MainActivity.common_set. On creation the spinners get fixed choice lists, and then the record's
 * values are copied into the switches and spinners. The write button reads the widgets back into
 * the record and stores its hex string in MainActivity's current-setting table. It saves the
 * settings file when that hex differs from the baseline, then opens WritingBatch with the common
 * write map. Leaving by back returns the hex, the list position and a changed flag as the activity
 * result. createMap builds the bit map of data indices covered by a write mode.
 */
package vn.calbevex.com.xeal40d_settei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class SetCommon extends AppCompatActivity {

    /**
     * Each switch or spinner below mirrors one field of Set_data: getGUI writes the widget's state
     * into that field, and updateGUI reads the field back into the widget.
     */
    TextView tvSetContent;
    Switch swBSMode;
    Spinner spinBSTh;
    Switch swPTTHold;
    Switch swTxLock;
    Spinner spinPower;
    Spinner spinGroup;
    Switch swCompander;
    Spinner spinVOX;
    Spinner spinMicGain;
    Spinner spinGuideVol;

    /**
     * Switches store 0x01 or 0x00; spinners store their selected position directly as the byte
     * value, so list order is the encoding.
     */
    Switch swDigitalRec;
    Switch swAnalogRec;
    Switch swAmateurRec;
    Switch swAirclone;
    Spinner spinMicSwitching;
    Spinner spinSpeakerSwitching;
    Switch swDigitalChime;
    Switch swDigitalSiren;
    Spinner spinDigitalSirenSelect;
    Switch swRxDisplay;
    Spinner spinRecFileNum;
    Spinner spinGuidePlaySet;
    Switch swACSHLock;
    Spinner spinRecLimit;
    Switch swSettingLock;

    /**
     * Position passed in by the caller and echoed back unchanged in the result, so the caller can
     * tell which entry was edited.
     */
    private int dataPosition;
    /**
     * Baseline hex string; a change is only reported when strCurrent differs from it. It is
     * replaced after a successful save.
     */
    private String strBefore;
    private String strCurrent;

    Button btnWrite;

    /**
     * Replaced in onCreate, so after that this field names the same object as
     * MainActivity.common_set.
     */
    Set_data local_common_set = new Set_data();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.com_set);

        final ImageButton btnBack = findViewById(R.id.btnBack);

        //UPDATE APP BAR
        App_Bar mAppBar = new App_Bar();
        mAppBar.setBtnBack(btnBack);
        mAppBar.setTvAppTitle((TextView) findViewById(R.id.tvAppTitle));
        mAppBar.setTvVersion((TextView) findViewById(R.id.tvVersion));
        mAppBar.setBackButtonVisibility(true);
        mAppBar.setAppTitle(MainActivity.appTitle);
        mAppBar.setVersion();

        tvSetContent = findViewById(R.id.tvSetTitle);
        swBSMode = findViewById(R.id.swBSMode);
        spinBSTh = findViewById(R.id.spinBsTh);
        swPTTHold = findViewById(R.id.swPttHold);
        swTxLock = findViewById(R.id.swTxLock);
        spinPower = findViewById(R.id.spinPower);
        spinGroup = findViewById(R.id.spinGroup);
        swCompander = findViewById(R.id.swCompander);
        spinVOX = findViewById(R.id.spinVox);
        spinMicGain = findViewById(R.id.spinMicGain);
        spinGuideVol = findViewById(R.id.spinGuideVol);

        swDigitalRec = findViewById(R.id.swDigitalRec);
        swAnalogRec = findViewById(R.id.swAnalogRec);
        swAmateurRec = findViewById(R.id.swAmateurRec);
        swAirclone = findViewById(R.id.swAirclone);
        spinMicSwitching = findViewById(R.id.spinMicSwitching);
        spinSpeakerSwitching = findViewById(R.id.spinSpeakerSwitching);
        swDigitalChime = findViewById(R.id.swDigitalChime);
        swDigitalSiren = findViewById(R.id.swDigitalSiren);
        spinDigitalSirenSelect = findViewById(R.id.spinDigitalSirenSelect);
        swRxDisplay = findViewById(R.id.swRxDisplay);
        spinRecFileNum = findViewById(R.id.spinRecFileNum);
        spinGuidePlaySet = findViewById(R.id.spinGuidePlaySet);
        swACSHLock = findViewById(R.id.swACSHLock);
        spinRecLimit = findViewById(R.id.spinRecLimit);
        swSettingLock = findViewById(R.id.swSettingLock);

        btnWrite = findViewById(R.id.btnWrite);

        //GET CURRENT SETTING
        Intent intent = getIntent();
        String strContent = intent.getStringExtra(MainActivity.EXTRA_SET_CONTENT);
        // Defaults to 0 when the extra is absent.
        dataPosition = intent.getIntExtra(MainActivity.EXTRA_POSITION, 0);
        // Both strings start from the same extra, so nothing counts as changed until the widgets
        // produce different bytes. checkSettingChanged calls equals on strBefore, so this extra is
        // expected to be present.
        strBefore = intent.getStringExtra(MainActivity.EXTRA_SETTING);
        strCurrent = intent.getStringExtra(MainActivity.EXTRA_SETTING);
        tvSetContent.setText(strContent);

        // initLayout must run before updateGUI because setSelection needs the adapters in place.
        // updateGUI then overrides the default selections that initLayout sets.
        initLayout();
        // Plain reference assignment, so getGUI later writes straight into the shared MainActivity
        // record.
        local_common_set = MainActivity.common_set;
        updateGUI(local_common_set);

        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Widget state goes into the shared record first, so the hex string and the saved
                // file reflect what is on screen now.
                getGUI(local_common_set);
                MainActivity.common_set = local_common_set;

                strCurrent = MainActivity.byteArrayToHex(local_common_set.getData());
                // Publishes the new hex in MainActivity's table under the COMMON slot.
                MainActivity.strCurrentSetting[MainActivity.COMMON] = strCurrent;

                // The file is only saved when the bytes differ from the baseline. An unchanged
                // setting goes straight on to writing.
                if (checkSettingChanged())
                {
                    if (!MainActivity.saveSettingFile())
                    {
                        // A failed save only shows a toast and keeps the baseline, so a later back
                        // press still reports the change. The flow still goes on to WritingBatch
                        // below.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Moving the baseline forward means a later back press reports no change
                        // unless the user edits again.
                        strBefore = strCurrent;
                    }
                }

                // WritingBatch is started whether or not anything changed or the save succeeded,
                // with the common-settings map chosen by EXTRA_PLAYFSK.
                Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
                intent.putExtra(MainActivity.EXTRA_PLAYFSK, MainActivity.MAP_WRITE_COMMON);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });
    }

    /**
     * Sends the system back key through the same path as the app-bar button, so the result is set
     * before the activity finishes.
     */
    public void onBackPressed()
    {
        returnToMain();
    }

    /**
     * Reads the widgets into the shared record and hands the hex, the changed flag and the
     * position back to the caller. This path does not save the file itself; saving is left to
     * whoever handles the result.
     */
    private void returnToMain()
    {
        getGUI(local_common_set);
        MainActivity.common_set = local_common_set;
        strCurrent = MainActivity.byteArrayToHex(local_common_set.getData());

        boolean isChanged = checkSettingChanged();

        //back to main
        Intent intent = new Intent();
        intent.putExtra(MainActivity.EXTRA_DATA_SAVE, isChanged);
        intent.putExtra(MainActivity.EXTRA_SETTING, strCurrent);
        intent.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
        setResult(RESULT_OK, intent);
        finish();

        // The slide-back animation is requested right after finish so it plays for this
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void initLayout()
    {
        // Battery threshold labels from 4.2 V to 5.0 V in 0.2 V steps. For example, i = 2 gives
        // (42 + 4) / 10.0 = 4.6, shown as "4.6 V". The stored batt_th is the position 0 to 4, not
        // the voltage.
        String[] lst1 = new String[5];
        for (int i = 0; i < 5; i++) {
           lst1[i] = Double.toString((42 + i*2) / 10.0) + " V";
        }
        ArrayAdapter<String> adapter1 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst1);
        spinBSTh.setAdapter(adapter1);

        String[] lst2 = {"10mW", "1mW"};
        ArrayAdapter<String> adapter2 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst2);
        spinPower.setAdapter(adapter2);

        String[] lst3 = {"OFF", "LOW", "HIGH"};
        ArrayAdapter<String> adapter3 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst3);
        spinVOX.setAdapter(adapter3);

        // Labels "1" to "7", so the displayed number is the stored mic_gain plus one: selecting
        // "4" (position 3) stores 3.
        String[] lst4 = new String[7];
        for (int i = 0; i < 7; i++) {
            lst4[i] = Integer.toString(i + 1);
        }
        ArrayAdapter<String> adapter4 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst4);
        spinMicGain.setAdapter(adapter4);
        spinMicGain.setSelection(3);

        // Guide volume labels "0" to "3", so label and stored value coincide.
        String[] lst41 = new String[4];
        for (int i = 0; i < 4; i++) {
            lst41[i] = Integer.toString(i);
        }
        ArrayAdapter<String> adapter41 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst41);
        spinGuideVol.setAdapter(adapter41);
        spinGuideVol.setSelection(1);

        String[] lst5 = {getResources().getString(R.string.auto), getResources().getString(R.string.both)};
        ArrayAdapter<String> adapter5 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst5);
        spinMicSwitching.setAdapter(adapter5);
        spinMicSwitching.setSelection(0);

        // Speaker switching has three choices (positions 0 to 2); mic switching above has only the
        // first two.
        String[] lst6 = {getResources().getString(R.string.auto), getResources().getString(R.string.both),
                getResources().getString(R.string.internal)};
        ArrayAdapter<String> adapter6 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst6);
        spinSpeakerSwitching.setAdapter(adapter6);
        spinSpeakerSwitching.setSelection(1);

        String[] lst7 = {getResources().getString(R.string.siren), getResources().getString(R.string.chime)};
        ArrayAdapter<String> adapter7 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst7);
        spinDigitalSirenSelect.setAdapter(adapter7);
        spinDigitalSirenSelect.setSelection(0);

        String[] lst8 = {getResources().getString(R.string.file_8), getResources().getString(R.string.file_16)};
        ArrayAdapter<String> adapter8 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst8);
        spinRecFileNum.setAdapter(adapter8);
        spinRecFileNum.setSelection(0);

        String[] lst9 = {getResources().getString(R.string.file_order), getResources().getString(R.string.saved_time)};
        ArrayAdapter<String> adapter9 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst9);
        spinGuidePlaySet.setAdapter(adapter9);
        spinGuidePlaySet.setSelection(0);

        // Recording-limit labels come from a string array resource, so the range of rec_limit
        // follows that array's length.
        String[] lst10 =  getResources().getStringArray(R.array.short_time_unrec);
        ArrayAdapter<String> adapter10 =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, lst10);
        spinRecLimit.setAdapter(adapter10);
        spinRecLimit.setSelection(0);
    }

    // Builds a bit map (MSB first) of the data indices used by the given mode
    public static byte[] createMap(int mode) {
        // The map has MAP_LENGTH bytes with eight indices per byte, so every index listed must be
        // below MAP_LENGTH * 8.
        byte[] data = new byte[MainActivity.MAP_LENGTH];
        int size;
        // Scratch space for the header indices plus up to 25 setting indices; only the first cnt
        // entries are used.
        int[] nSetting = new int[128];
        Set_data local_set = new Set_data();
        // After get_index the record's fields are used as positions in the data rather than as
        // setting values.
        local_set.get_index();
        int cnt = 0;

        for (int i = 0; i < local_set.header.length; i++)
        {
            nSetting[cnt] = local_set.header[i];
            cnt += 1;
        }

        // Both common modes cover the header and the 24 indices below. COMMON_SET_ALL also adds
        // group, and any other mode covers only the header and group.
        if ((mode == MainActivity.COMMON_SET_ALL) || (mode == MainActivity.COMMON_SET_INDIVIDUAL))
        {
            nSetting[cnt] = local_set.batt_th;
            cnt += 1;

            nSetting[cnt] = local_set.bs;
            cnt += 1;

            nSetting[cnt] = local_set.mic;
            cnt += 1;

            nSetting[cnt] = local_set.speaker;
            cnt += 1;

            nSetting[cnt] = local_set.toku_rec;
            cnt += 1;

            nSetting[cnt] = local_set.amatuer_rec;
            cnt += 1;

            nSetting[cnt] = local_set.nor_chime;
            cnt += 1;

            nSetting[cnt] = local_set.emg_siren;
            cnt += 1;

            nSetting[cnt] = local_set.emg_siren_type;
            cnt += 1;

            nSetting[cnt] = local_set.gyo_rec_file;
            cnt += 1;

            nSetting[cnt] = local_set.ptt_hold;
            cnt += 1;

            nSetting[cnt] = local_set.lo_pwr;
            cnt += 1;

            nSetting[cnt] = local_set.comp;
            cnt += 1;

            nSetting[cnt] = local_set.vox;
            cnt += 1;

            nSetting[cnt] = local_set.mic_gain;
            cnt += 1;

            nSetting[cnt] = local_set.guide_vol;
            cnt += 1;

            nSetting[cnt] = local_set.rec;
            cnt += 1;

            nSetting[cnt] = local_set.airclone;
            cnt += 1;

            nSetting[cnt] = local_set.rec_time_guide;
            cnt += 1;
            
            nSetting[cnt] = local_set.ch_led;
            cnt += 1;

            nSetting[cnt] = local_set.ptt_lock;
            cnt += 1;

            nSetting[cnt] = local_set.acsh_lock;
            cnt += 1;

            nSetting[cnt] = local_set.rec_limit;
            cnt += 1;

            nSetting[cnt] = local_set.set_lock;
            cnt += 1;

            if (mode == MainActivity.COMMON_SET_ALL)
            {
                nSetting[cnt] = local_set.group;
                cnt += 1;
            }

            size = cnt;
        }
        else {
            nSetting[cnt] = local_set.group;
            cnt += 1;

            size = cnt;
        }

        // Trims the scratch array to the entries actually filled before sorting.
        int[] nS2 = new int[size];
        System.arraycopy(nSetting, 0, nS2, 0, size);

        Arrays.sort(nS2);

        for (int i = 0; i < data.length; i++)
            data[i]=(byte)0x00;

        // Each index sets one bit, so order and duplicates do not change the result. Example:
        // index 10 gives block 1 and exIndex 2, so the mask goes 0x80, 0x40, 0x20 and data[1]
        // gains 0x20.
        for (int i = 0; i < nS2.length; i++) {
            int index = nS2[i];
            int block = index/8;
            int exIndex = index%8;
            byte mask = (byte)0x80;
            for (int l = 0; l < exIndex; l++) {
                // The & 0x7F clears the bit that the sign-extending shift of a negative byte would
                // bring in: (byte)0x80 >> 1 alone gives 0xC0, but with the mask it gives 0x40.
                mask = (byte)((mask >> 1) & 0x7F);
            }
            data[block] |= mask;
        }

        return data;
    }

    private void getGUI(Set_data local_set)
    {
        // Header bytes AA 55 are written on every read-back; loadSetString accepts only data that
        // starts with them.
        local_set.header[0] = (byte)0xAA;
        local_set.header[1] = (byte)0x55;

        if (swBSMode.isChecked())
            local_set.bs = 0x01;
        else local_set.bs = 0x00;

        // Position becomes the byte value through & 0xFF and a byte cast, which keeps positions 0
        // to 255 unchanged.
        local_set.batt_th = ((byte) (spinBSTh.getSelectedItemPosition() & 0xFF));

        if (swPTTHold.isChecked())
            local_set.ptt_hold = 0x01;
        else local_set.ptt_hold = 0x00;

        if (swTxLock.isChecked())
            local_set.ptt_lock = 0x01;
        else local_set.ptt_lock = 0x00;

        local_set.lo_pwr = ((byte) (spinPower.getSelectedItemPosition() & 0xFF));

        if (swCompander.isChecked())
            local_set.comp = 0x01;
        else local_set.comp = 0x00;

        local_set.vox = ((byte) (spinVOX.getSelectedItemPosition() & 0xFF));
        local_set.mic_gain = ((byte) (spinMicGain.getSelectedItemPosition() & 0xFF));
        local_set.guide_vol = ((byte) (spinGuideVol.getSelectedItemPosition() & 0xFF));

        if (swDigitalRec.isChecked())
            local_set.rec = 0x01;
        else local_set.rec = 0x00;

        if (swAnalogRec.isChecked())
            local_set.toku_rec = 0x01;
        else local_set.toku_rec = 0x00;

        if (swAmateurRec.isChecked())
            local_set.amatuer_rec = 0x01;
        else local_set.amatuer_rec = 0x00;

        if (swAirclone.isChecked())
            local_set.airclone = 0x01;
        else local_set.airclone = 0x00;

        local_set.mic = ((byte) (spinMicSwitching.getSelectedItemPosition() & 0xFF));
        local_set.speaker = ((byte) (spinSpeakerSwitching.getSelectedItemPosition() & 0xFF));

        if (swDigitalChime.isChecked())
            local_set.nor_chime = 0x01;
        else local_set.nor_chime = 0x00;

        if (swDigitalSiren.isChecked())
            local_set.emg_siren = 0x01;
        else local_set.emg_siren = 0x00;

        local_set.emg_siren_type = ((byte) (spinDigitalSirenSelect.getSelectedItemPosition() & 0xFF));

        if (swRxDisplay.isChecked())
            local_set.ch_led = 0x01;
        else local_set.ch_led = 0x00;

        // The file-count spinner is not stored as its position: position 0 is encoded as 0x03 and
        // any other position as 0x0B.
        int temp_rec_file_num = ((byte) (spinRecFileNum.getSelectedItemPosition() & 0xFF));
        if (temp_rec_file_num == 0)
        {
            local_set.gyo_rec_file = 0x03;
        }
        else
        {
            local_set.gyo_rec_file = 0x0B;
        }

        local_set.rec_time_guide = ((byte) (spinGuidePlaySet.getSelectedItemPosition() & 0xFF));

        if (swACSHLock.isChecked())
            local_set.acsh_lock = 0x01;
        else local_set.acsh_lock = 0x00;

        local_set.rec_limit = ((byte) (spinRecLimit.getSelectedItemPosition() & 0xFF));

        if (swSettingLock.isChecked())
            local_set.set_lock = 0x01;
        else local_set.set_lock = 0x00;
    }

    /**
     * Any nonzero flag byte checks its switch, so a stored 0x02 is written back as 0x01 by the
     * next getGUI.
     */
    private void updateGUI(Set_data local_set)
    {
        if (local_set.bs != 0)
            swBSMode.setChecked(true);
        else swBSMode.setChecked(false);

        // & 0xFF turns the signed byte into a position from 0 to 255 before it is used as a
        // spinner index.
        int pos = local_set.batt_th & 0xFF;
        spinBSTh.setSelection(pos);

        if (local_set.ptt_hold != 0)
            swPTTHold.setChecked(true);
        else swPTTHold.setChecked(false);

        if (local_set.ptt_lock != 0)
            swTxLock.setChecked(true);
        else swTxLock.setChecked(false);

        pos = local_set.lo_pwr & 0xFF;
        spinPower.setSelection(pos);

        if (local_set.comp != 0)
            swCompander.setChecked(true);
        else swCompander.setChecked(false);

        pos = local_set.vox & 0xFF;
        spinVOX.setSelection(pos);

        pos = local_set.mic_gain & 0xFF;
        spinMicGain.setSelection(pos);

        pos = local_set.guide_vol & 0xFF;
        spinGuideVol.setSelection(pos);

        if (local_set.rec != 0)
            swDigitalRec.setChecked(true);
        else swDigitalRec.setChecked(false);

        if (local_set.toku_rec != 0)
            swAnalogRec.setChecked(true);
        else swAnalogRec.setChecked(false);

        if (local_set.amatuer_rec != 0)
            swAmateurRec.setChecked(true);
        else swAmateurRec.setChecked(false);

        if (local_set.airclone != 0)
            swAirclone.setChecked(true);
        else swAirclone.setChecked(false);

        pos = local_set.mic & 0xFF;
        spinMicSwitching.setSelection(pos);

        pos = local_set.speaker & 0xFF;
        spinSpeakerSwitching.setSelection(pos);

        if (local_set.nor_chime != 0)
            swDigitalChime.setChecked(true);
        else swDigitalChime.setChecked(false);

        if (local_set.emg_siren != 0)
            swDigitalSiren.setChecked(true);
        else swDigitalSiren.setChecked(false);

        pos = local_set.emg_siren_type & 0xFF;
        spinDigitalSirenSelect.setSelection(pos);

        if (local_set.ch_led != 0)
            swRxDisplay.setChecked(true);
        else swRxDisplay.setChecked(false);

        // Only 3 selects the first entry; every other value selects the second, so a byte other
        // than 0x03 or 0x0B comes back as 0x0B after getGUI.
        int temp_rec_file_num = local_set.gyo_rec_file & 0xFF;
        if (temp_rec_file_num == 3)
            spinRecFileNum.setSelection(0);
        else spinRecFileNum.setSelection(1);

        pos = local_set.rec_time_guide & 0xFF;
        spinGuidePlaySet.setSelection(pos);

        if (local_set.acsh_lock != 0)
            swACSHLock.setChecked(true);
        else swACSHLock.setChecked(false);

        pos = local_set.rec_limit & 0xFF;
        spinRecLimit.setSelection(pos);

        if (local_set.set_lock != 0)
            swSettingLock.setChecked(true);
        else swSettingLock.setChecked(false);
    }

    /**
     * Converts a hex string into the record only when it decodes to exactly COMMON_SET_LENGTH
     * bytes starting with AA 55. Otherwise the record is left untouched and false is returned.
     */
    private boolean loadSetString(String strSet, Set_data local_set)
    {
        boolean result = true;
        byte[] data = MainActivity.hexToByteArray(strSet);

        if (data.length == Set_data.COMMON_SET_LENGTH && (data[0] == (byte)0xAA) && (data[1] == (byte)0x55)) {
            local_set.setData(data);
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Plain string equality, so equal bytes compare as unchanged only when both strings use the
     * same hex formatting.
     */
    private boolean checkSettingChanged() {
        return (!strBefore.equals(strCurrent));
    }
}

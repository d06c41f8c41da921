/*
 * Edits the radio settings record. The hex string from the launching intent is loaded into a
 * Radio_data object and shown in checkboxes and spinners. On Write or Back the widgets are read
 * back into that object and re-encoded as hex. Write stores the string in MainActivity's shared
 * settings, saves the file if it differs from the baseline, and opens WritingBatch. Back returns
 * the string, a changed flag and the list position to the caller. Frequencies are kept as two
 * big-endian bytes: AM in kHz, FM in tenths of a MHz. The static createMap builds a bitmask of the
 * record's byte offsets.
 */
package vn.calbevex.com.xeal40d_settei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class SetRadio extends AppCompatActivity {

    /**
     * These values equal the positions of "OFF", "AM" and "FM" in the mode spinner built by
     * initLayout, so a stored mode byte can be used directly as a selection.
     */
    private static final int RADIO_MODE_OFF = 0;
    private static final int RADIO_MODE_AM = 1;
    private static final int RADIO_MODE_FM = 2;

    /**
     * strBefore is the baseline hex and strCurrent the hex last built from the widgets;
     * checkSettingChanged compares the two as strings.
     */
    private String strBefore;
    private String strCurrent;
    /**
     * Read from the start intent and returned unchanged in returnToMain, so the caller can tell
     * which entry was edited.
     */
    private int dataPosition;
    TextView tvSetContent;
    Spinner spinRadioMode;
    Spinner spinRadioChan;
    /**
     * Element i of each of these arrays pairs with rdata.am[i] or rdata.fm[i] in getGUI and
     * updateGUI, so their length of five sets how many record entries are read and written.
     */
    CheckBox[]   chkFmEn     = new CheckBox[5];
    CheckBox[]  chkAmEn      = new CheckBox[5];
    Spinner[]  spinFmFreq    = new Spinner[5];
    Spinner[] spinAmFreq     = new Spinner[5];
    CheckBox chkKeihouOn;
    Spinner spinKeihouFreq;
    Spinner spinKeihouVol;
    Spinner spinKeihouType;
    Spinner spinKeihouTest;
    Spinner spinKeihouTime;

    Button btnWrite;
    /**
     * The one record is reused: getGUI overwrites it in place before each re-encoding.
     */
    Radio_data radio = new Radio_data();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.radio_set);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        App_Bar appbar = new App_Bar();
        appbar.setBtnBack(btnBack);
        appbar.setTvAppTitle((TextView) findViewById(R.id.tvAppTitle));
        appbar.setTvVersion((TextView) findViewById(R.id.tvVersion));
        appbar.setBackButtonVisibility(true);
        appbar.setAppTitle(MainActivity.appTitle);
        appbar.setVersion();

        tvSetContent = (TextView)findViewById(R.id.tvSetTitle);
        spinRadioMode  = (Spinner)findViewById(R.id.spinRadioMode);
        spinRadioChan  = (Spinner)findViewById(R.id.spinRadioChan);

        chkFmEn[0] = (CheckBox)findViewById(R.id.chkFmOnCh01);
        chkFmEn[1] = (CheckBox)findViewById(R.id.chkFmOnCh02);
        chkFmEn[2] = (CheckBox)findViewById(R.id.chkFmOnCh03);
        chkFmEn[3] = (CheckBox)findViewById(R.id.chkFmOnCh04);
        chkFmEn[4] = (CheckBox)findViewById(R.id.chkFmOnCh05);

        spinFmFreq[0]  = (Spinner)findViewById(R.id.spinFmCh01);
        spinFmFreq[1]  = (Spinner)findViewById(R.id.spinFmCh02);
        spinFmFreq[2]  = (Spinner)findViewById(R.id.spinFmCh03);
        spinFmFreq[3]  = (Spinner)findViewById(R.id.spinFmCh04);
        spinFmFreq[4]  = (Spinner)findViewById(R.id.spinFmCh05);

        chkAmEn[0] = (CheckBox)findViewById(R.id.chkAmOnCh01);
        chkAmEn[1] = (CheckBox)findViewById(R.id.chkAmOnCh02);
        chkAmEn[2] = (CheckBox)findViewById(R.id.chkAmOnCh03);
        chkAmEn[3] = (CheckBox)findViewById(R.id.chkAmOnCh04);
        chkAmEn[4] = (CheckBox)findViewById(R.id.chkAmOnCh05);

        spinAmFreq[0]  = (Spinner)findViewById(R.id.spinAmCh01);
        spinAmFreq[1]  = (Spinner)findViewById(R.id.spinAmCh02);
        spinAmFreq[2]  = (Spinner)findViewById(R.id.spinAmCh03);
        spinAmFreq[3]  = (Spinner)findViewById(R.id.spinAmCh04);
        spinAmFreq[4]  = (Spinner)findViewById(R.id.spinAmCh05);

        chkKeihouOn   = (CheckBox)findViewById(R.id.chkKeihouOn);
        spinKeihouFreq  = (Spinner)findViewById(R.id.spinKeihouFreq);
        spinKeihouVol   = (Spinner)findViewById(R.id.spinKeihouVol);
        spinKeihouType  = (Spinner)findViewById(R.id.spinKeihouType);
        spinKeihouTest  = (Spinner)findViewById(R.id.spinKeihouTest);
        spinKeihouTime  = (Spinner)findViewById(R.id.spinKeihouTime);

        btnWrite = (Button) findViewById(R.id.btnWrite);

        Intent startIntent = getIntent();

        String setContentText = startIntent.getStringExtra(MainActivity.EXTRA_SET_CONTENT);
        dataPosition = startIntent.getIntExtra(MainActivity.EXTRA_POSITION, 0);
        strBefore = startIntent.getStringExtra(MainActivity.EXTRA_SETTING);
        // Both strings start from the same extra, so pressing Back without edits reports no
        // change.
        strCurrent = startIntent.getStringExtra(MainActivity.EXTRA_SETTING);

        tvSetContent.setText(setContentText);
        // The adapters must exist before updateGUI calls setSelection, because stored values are
        // turned into adapter positions.
        initLayout();
        radio.initData();

        // If the string is rejected, updateGUI is skipped and the widgets keep the defaults set in
        // initLayout (volume position 12, last time entry).
        if(loadSetString(strBefore, radio)) {
            updateGUI(radio);
        }
        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGUI(radio);
                strCurrent = MainActivity.byteArrayToHex(radio.getData());
                // The new hex is put in the shared RADIO slot before saveSettingFile runs, so the
                // save sees the edited value.
                MainActivity.strCurrentSetting[MainActivity.RADIO] = strCurrent;
                if (checkSettingChanged() == true) {
                    if (MainActivity.saveSettingFile() == false) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        // The baseline moves to the saved value, so going back afterwards reports
                        // no change unless the user edits again.
                        strBefore = strCurrent;
                    }
                }
                // WritingBatch is opened whether or not anything changed and whether or not the
                // save succeeded.
                Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
                intent.putExtra(MainActivity.EXTRA_PLAYFSK, MainActivity.MAP_WRITE_RADIO);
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

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    /**
     * Reads the widgets again, so edits made after the last Write still count. The changed flag
     * compares them with the baseline, which is the last saved value after a successful Write.
     */
    private void returnToMain() {
        getGUI(radio);
        strCurrent = MainActivity.byteArrayToHex(radio.getData());
        boolean isSettingChanged = checkSettingChanged();
        Intent retIntent = new Intent();
        retIntent.putExtra(MainActivity.EXTRA_DATA_SAVE, isSettingChanged);
        retIntent.putExtra(MainActivity.EXTRA_SETTING, strCurrent);
        retIntent.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
        setResult(RESULT_OK, retIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    private void initLayout() {
        //ラジオモードスピナ
        String[] radioMode = new String[3];
        radioMode[0] = "OFF";
        radioMode[1] = "AM";
        radioMode[2] = "FM";
        ArrayAdapter<String> listRadioMode =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, radioMode);
        spinRadioMode.setAdapter(listRadioMode);

        //ラジオチャンネルスピナ
        String[] radioChannel = new String[5];
        radioChannel[0] = "CH01";
        radioChannel[1] = "CH02";
        radioChannel[2] = "CH03";
        radioChannel[3] = "CH04";
        radioChannel[4] = "CH05";

        ArrayAdapter<String> listChan =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, radioChannel);
        spinRadioChan.setAdapter(listChan);

        // 133 AM steps of 9 kHz: position i shows 522+9i, from 522 up to 522+9*132 = 1710 kHz.
        // This matches calcFreqBytes.
        String[] amFreq = new String[133];
        for(int i=0; i<amFreq.length; i++) {
            amFreq[i] = Integer.toString(522+i*9) + " KHz";
        }
        for(int i = 0; i < spinAmFreq.length; i++) {
            ArrayAdapter<String> listAmFreq =
                    new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, amFreq);
            spinAmFreq[i].setAdapter(listAmFreq);
        }

        // 321 FM steps of 0.1 MHz, from 76.0 to 108.0. Position i pairs with the stored value
        // 760+i, so 90.0 MHz is position 140 and value 900.
        String[] fmFreq = new String[321];
        for(int i=0; i<fmFreq.length; i++) {
            double f = i;
            fmFreq[i] = Double.toString(76.0+0.1*f) + " MHz";
        }
        for(int i = 0; i < spinFmFreq.length; i++) {
            ArrayAdapter<String> listFmFreq =
                    new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, fmFreq);
            spinFmFreq[i].setAdapter(listFmFreq);
        }

        // The alert frequency spinner uses the FM list, so it is encoded the same way as the FM
        // channels.
        ArrayAdapter<String> listKeihouFreq =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, fmFreq);
        spinKeihouFreq.setAdapter(listKeihouFreq);


        // 22 entries: position 0 is "MUTE", positions 1 to 20 are 5 to 100 in steps of 5, and
        // position 21 is "DIAL". The stored byte comes from this position through
        // MainActivity.calcVol.
        String[] volChoice = new String[22];
        volChoice[0] = "MUTE";
        for(int i=1; i<21; i++) {
            volChoice[i] = Integer.toString(5 * i);
        }
        volChoice[21] = "DIAL";

        ArrayAdapter<String> listKeihouVol =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, volChoice);
        spinKeihouVol.setAdapter(listKeihouVol);
        // Position 12 shows "60", since volChoice[12] = 5*12.
        spinKeihouVol.setSelection(12);

        String[] keihouType = new String[2];
        keihouType[0] = getResources().getString(R.string.type1_and_type2);
        keihouType[1] = getResources().getString(R.string.type1_only);
        ArrayAdapter<String> listKeihouType =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, keihouType);
        spinKeihouType.setAdapter(listKeihouType);

        String[] testChoice = new String[2];
        testChoice[0] = getResources().getString(R.string.notReceive);
        testChoice[1] = getResources().getString(R.string.receive);

        ArrayAdapter<String> listKeihouTest =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, testChoice);
        spinKeihouTest.setAdapter(listKeihouTest);

        String[] timeChoice = new String[5];
        for(int i=0; i<5; i++) {
            timeChoice[i] = (i+1) + " " + getResources().getString(R.string.minute);
        }
        ArrayAdapter<String> listKeihouTime =
                new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, timeChoice);
        spinKeihouTime.setAdapter(listKeihouTime);
        // The default is the last entry, "5" minutes. The stored byte is the position 0 to 4, not
        // the minute count.
        spinKeihouTime.setSelection(timeChoice.length-1);
    }

    /**
     * Builds a bitmask with one bit per byte offset of the record fields. After get_index, the
     * field values are read as offsets rather than settings. The offset array has 128 slots, and
     * every offset must fall inside MAP_LENGTH*8 bits.
     */
    public static byte[] createMap() {
        int i,j,k;

        byte[] buf = new byte[MainActivity.MAP_LENGTH];
        int[] offset = new int[128];
        Radio_data radio = new Radio_data();
        radio.get_index();

        k=0;
        for(i=0; i<radio.header.length; i++) {
            offset[k++] = radio.header[i];
        }
        offset[k++] = radio.radio_mode;
        offset[k++] = radio.am_ch;
        offset[k++] = radio.fm_ch;

        // The AM and FM loops stop one entry before the end of their arrays, so the last entry of
        // each adds no offsets.
        for(i=0; i<radio.am.length-1; i++) {
            offset[k++] = radio.am[i].on;
            for(j=0; j<radio.am[i].freq.length; j++) {
                offset[k++] = radio.am[i].freq[j];
            }
        }
        for(i=0; i<radio.fm.length-1; i++) {
            offset[k++] = radio.fm[i].on;
            for(j=0; j<radio.fm[i].freq.length; j++) {
                offset[k++] = radio.fm[i].freq[j];
            }
        }

        offset[k++] = radio.keihou_on;
        for(i=0; i<radio.keihou_freq.length; i++) {
            offset[k++] = radio.keihou_freq[i];
        }
        offset[k++] = radio.keihou_fix_vol;
        offset[k++] = radio.keihou_type2_off;
        offset[k++] = radio.keihou_test;
        offset[k++] = radio.keihou_tot;

        int[] sortedOffset = new int[k];
        System.arraycopy(offset, 0, sortedOffset, 0, k);
        Arrays.sort(sortedOffset);

        for(i=0; i<buf.length; i++) {
            buf[i] = 0;
        }
        for(i=0; i<sortedOffset.length; i++) {
            int val = sortedOffset[i];
            // Byte val/8 gets a bit counted from the most significant end. For offset 10 that is
            // buf[1], shifted twice from 0x80 to 0x20.
            int m = val / 8;
            int n = val % 8;
            byte a = (byte)0x80;
            for(j=0; j<n; j++) {
                // The & 0x7F clears the bit that arithmetic shift of the negative byte 0x80 would
                // copy in; without it the mask would fill with ones (0xC0, 0xE0, and so on).
                a = (byte)(((a >> 1) & 0x7F));
            }
            buf[m] |= a;
        }
        return buf;
    }

    private void getGUI(Radio_data rdata) {
        // The 0xAA 0x55 marker is the one loadSetString requires, so a string built here is always
        // accepted when loaded again.
        rdata.header[0] = (byte)0xAA;
        rdata.header[1] = (byte)0x55;
        rdata.radio_mode = (byte)(0xFF & spinRadioMode.getSelectedItemPosition());
        // Both channel bytes take the single channel spinner. updateGUI reads back only the one
        // that matches the mode, so the two stay equal after any save made here.
        rdata.am_ch = (byte)(0xFF & spinRadioChan.getSelectedItemPosition());
        rdata.fm_ch = (byte)(0xFF & spinRadioChan.getSelectedItemPosition());

        for(int i=0; i<chkAmEn.length; i++) {
            if(chkAmEn[i].isChecked()) {
                rdata.am[i].on = 0x01;
            } else {
                rdata.am[i].on = 0x00;
            }
            // The spinner position becomes kHz and is split high byte first. For position 20,
            // 522+180 = 702 = 0x02BE, so freq[0]=0x02 and freq[1]=0xBE.
            short shValue = calcFreqBytes("AM", spinAmFreq[i].getSelectedItemPosition());
            rdata.am[i].freq[0] = (byte)(0xFF & (shValue >> 8));
            rdata.am[i].freq[1] = (byte)(0xFF & shValue);
        }
        for(int i=0; i<chkFmEn.length; i++) {
            if(chkFmEn[i].isChecked()) {
                rdata.fm[i].on = 0x01;
            } else {
                rdata.fm[i].on = 0x00;
            }
            short shValue = calcFreqBytes("FM", spinFmFreq[i].getSelectedItemPosition());
            rdata.fm[i].freq[0] = (byte)(0xFF & (shValue >> 8));
            rdata.fm[i].freq[1] = (byte)(0xFF & shValue);
        }

        if(chkKeihouOn.isChecked()) {
            rdata.keihou_on = 0x01;
        } else {
            rdata.keihou_on = 0x00;
        }
        short shValue = calcFreqBytes("FM", spinKeihouFreq.getSelectedItemPosition());
        rdata.keihou_freq[0] = (byte)(0xFF & (shValue >> 8));
        rdata.keihou_freq[1] = (byte)(0xFF & shValue);

        // The volume position goes through MainActivity.calcVol; updateGUI reverses it with
        // calVolSelection.
        rdata.keihou_fix_vol = MainActivity.calcVol(spinKeihouVol.getSelectedItemPosition());
        // Type, test and time bytes are the raw spinner positions, so each list's order fixes the
        // meaning of the stored value.
        rdata.keihou_type2_off = (byte)(0xFF & spinKeihouType.getSelectedItemPosition());
        rdata.keihou_test = (byte)(0xFF & spinKeihouTest.getSelectedItemPosition());
        rdata.keihou_tot = (byte)(0xFF & spinKeihouTime.getSelectedItemPosition());
    }
    private void updateGUI(Radio_data rdata) {

        int selectNumber = rdata.radio_mode & 0xFF;
        spinRadioMode.setSelection(selectNumber);

        // In OFF mode, or for any mode byte other than 1 or 2, the channel spinner shows the first
        // channel.
        switch(rdata.radio_mode & 0xFF) {
            case RADIO_MODE_AM:
                selectNumber = rdata.am_ch & 0xFF;
                break;
            case RADIO_MODE_FM:
                selectNumber = rdata.fm_ch & 0xFF;
                break;
            default:
                selectNumber = 0;
        }
        spinRadioChan.setSelection(selectNumber);

        for(int i=0; i<chkAmEn.length; i++) {
            if(rdata.am[i].on != 0) {
                chkAmEn[i].setChecked(true);
            } else {
                chkAmEn[i].setChecked(false);
            }
            // Rebuilds the big-endian value. The & 0xFF on each byte stops sign extension for
            // bytes of 0x80 and above. For 0x02 and 0xBE this gives 702, and calcFreqSelect turns
            // that into AM position 20.
            short shValue = (short)(rdata.am[i].freq[0] & 0xFF);
            shValue = (short)((shValue << 8) & (short)0xFF00);
            shValue |= (rdata.am[i].freq[1] & 0xFF);
            selectNumber = calcFreqSelect("AM", shValue);
            spinAmFreq[i].setSelection(selectNumber);
        }
        for(int i=0; i<chkFmEn.length; i++) {
            if(rdata.fm[i].on != 0) {
                chkFmEn[i].setChecked(true);
            } else {
                chkFmEn[i].setChecked(false);
            }
            short shValue = (short)(rdata.fm[i].freq[0] & 0xFF);
            shValue = (short)((shValue << 8) & (short)0xFF00);
            // For FM, the bytes 0x03 and 0x84 give 900, which is position 140 (90.0 MHz).
            shValue |= (rdata.fm[i].freq[1] & 0xFF);
            selectNumber = calcFreqSelect("FM", shValue);
            spinFmFreq[i].setSelection(selectNumber);
        }

        if(rdata.keihou_on != 0) {
            chkKeihouOn.setChecked(true);
        } else {
            chkKeihouOn.setChecked(false);
        }
        short shValue = (short)(rdata.keihou_freq[0] & 0xFF);
        shValue = (short)((shValue << 8) & (short)0xFF00);
        shValue |= (rdata.keihou_freq[1] & 0xFF);
        selectNumber = calcFreqSelect("FM", shValue);
        spinKeihouFreq.setSelection(selectNumber);

        // The stored volume byte is mapped back to a spinner position by MainActivity, the inverse
        // of calcVol in getGUI.
        selectNumber = MainActivity.calVolSelection(rdata.keihou_fix_vol & 0xFF);
        spinKeihouVol.setSelection(selectNumber);

        selectNumber = rdata.keihou_type2_off & 0xFF;
        spinKeihouType.setSelection(selectNumber);

        selectNumber = rdata.keihou_test & 0xFF;
        spinKeihouTest.setSelection(selectNumber);

        selectNumber = rdata.keihou_tot & 0xFF;
        spinKeihouTime.setSelection(selectNumber);
    }
    /**
     * Accepts the decoded bytes only if they are exactly RADIO_LENGTH long and start with 0xAA
     * 0x55. Otherwise it returns false and leaves rdata as initData set it.
     */
    private boolean loadSetString(String setStr, Radio_data rdata) {
        byte[] data = MainActivity.hexToByteArray(setStr);

        if(data.length == Radio_data.RADIO_LENGTH &&
                (data[0] == (byte)0xAA) && (data[1] == (byte)0x55)) {
            rdata.setData(data);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares hex strings exactly, so any byte difference counts as a change. strBefore must not
     * be null here.
     */
    private boolean checkSettingChanged() {
        if (strBefore.equals(strCurrent) == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The inverse of calcFreqBytes. Any band other than "AM" is treated as FM. AM values off the 9
     * kHz grid are truncated toward zero by integer division, so 530 gives position 0.
     */
    private int calcFreqSelect(String band, short freq) {
        int spinPos;
        if (band == "AM") {
            spinPos = (freq - 522) / 9;
        } else {
            spinPos = freq - 760;
        }
        return  spinPos;
    }
    /**
     * AM position p gives 522+9p kHz, and FM gives 760+p. The largest results, 1710 and 1080, fit
     * well within a short.
     */
    private short calcFreqBytes(String band, int spinPos) {
        short freq  ;
        if(band == "AM") {
            freq = (short)((spinPos * 9) & 0xFFFF);
            return (short)((freq + 522) & 0xFFFF);
        } else {
            return (short)((spinPos + 760) & 0xFFFF);
        }
    }
}

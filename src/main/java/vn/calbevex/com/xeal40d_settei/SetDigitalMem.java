/*
 * Edits one digital memory record on an Android screen. The launching intent supplies a title, a
 * position and a hex setting string; loadSetString parses the string into a Mem_data, and
 * updateGUI spreads it over checkboxes, spinners and a text box. getGUI reads the controls back
 * into the same Mem_data, storing numbers as zero-padded ASCII digit bytes, and returns false when
 * encryption is on but its code fails validation. The write button stores the result in
 * MainActivity's shared setting table, saves the file if the string changed, and opens
 * WritingBatch with a write map. Back returns the string and a changed flag as the activity
 * result.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class SetDigitalMem extends AppCompatActivity {

    /**
     * Sizes the user code list: entry 0 is the not-set label and entries 1 to 511 are codes, so a
     * spinner position equals the code value.
     */
    private static final int    U_CODE_RANGE = 512;         // 0-511
    private static final int    SQL_UCODE    = 0x02;
    /**
     * Number of group checkboxes, and of low bits, that getGroupState scans.
     */
    private static final int    ALSEL_GROUP  =   10;

    TextView    tvSetContent;
    CheckBox    chkBandEnable;
    Spinner     spinChan;
    Spinner     spinEmgVol;
    Spinner     spinUcode;
    Switch      swKobetsuSet;
    Spinner     spinU_id;
    Spinner     spinU_group;
    Spinner     spinU_all;
    CheckBox    chkDSPEncryptOn;
    EditText    txtDSPEncryptCode;
    Spinner     spinDSPEncryptType;
    /**
     * Slot i is read as group i + 1 by getGroupState.
     */
    CheckBox[] chkAlselGroup = new CheckBox[ALSEL_GROUP];

    Button      btnWrite;

    /**
     * The one record shared by loading, updateGUI, getGUI and both the write and back paths;
     * getGUI overwrites its fields in place.
     */
    Mem_data    memory = new Mem_data();

    /**
     * Taken from the intent with a default of 0; it selects the memory slot on write and is handed
     * back unchanged on return.
     */
    private int         dataPosition;
    /**
     * Baseline string for change detection; starts as the intent's string and is moved forward
     * only after a successful save.
     */
    private String      strBefore;
    private String      strCurrent;

    /**
     * Reset at the start of every getGUI call, then set by the encryption branch; getGUI returns
     * it.
     */
    boolean     encryptCodeValid = false;
    /**
     * Last chosen channel index, kept so updateDigiChan can restore the selection after it swaps
     * in a new channel list.
     */
    int         currentChan      = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.digi_mem);

        ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
        App_Bar ab = new App_Bar();
        ab.setBtnBack(btnBack);
        ab.setTvAppTitle((TextView)findViewById(R.id.tvAppTitle));
        ab.setTvVersion((TextView)findViewById(R.id.tvVersion));
        ab.setBackButtonVisibility(true);
        ab.setAppTitle(MainActivity.appTitle);
        ab.setVersion();

        tvSetContent  = (TextView)findViewById(R.id.tvSetTitle);
        chkBandEnable = (CheckBox)findViewById(R.id.chkBandEnable);
        spinChan      = (Spinner)findViewById(R.id.spinDigiChan);
        spinEmgVol    = (Spinner)findViewById(R.id.spinDigiEmgVol);
        spinUcode     = (Spinner)findViewById(R.id.spinUserCode);
        swKobetsuSet  = (Switch)findViewById(R.id.swKobetsuSet);
        spinU_id      = (Spinner)findViewById(R.id.spinU_id);
        spinU_group   = (Spinner)findViewById(R.id.spinU_group);
        spinU_all     = (Spinner)findViewById(R.id.spinU_all);
        chkDSPEncryptOn    = (CheckBox)findViewById(R.id.chkDSPEncryptOn);
        txtDSPEncryptCode  = (EditText)findViewById(R.id.txtDSPEncryptCode);
        spinDSPEncryptType = (Spinner)findViewById(R.id.spinDSPEncryptType);
        btnWrite      = (Button)findViewById(R.id.btnWrite);

        Intent i = getIntent();
        String setContent = i.getStringExtra(MainActivity.EXTRA_SET_CONTENT);
        dataPosition = i.getIntExtra(MainActivity.EXTRA_POSITION, 0);
        strBefore    = i.getStringExtra(MainActivity.EXTRA_SETTING);
        // Starting equal to the baseline makes checkSettingChanged report no change until a newly
        // encoded string differs.
        strCurrent = strBefore;

        tvSetContent.setText(setContent);

        // Must run before updateGUI, which selects positions inside the adapters installed here.
        initLayout();

        // Gives the record defaults, which stay in place when the setting string fails to parse.
        memory.initData();

        // If parsing fails, the controls keep initLayout's defaults while strBefore keeps the
        // unparsed string, so the first encoded string will differ from it and count as a change.
        if(loadSetString(strBefore, memory)) {
            updateGUI(memory);
        }

        // Toggling the band rebuilds the channel list, since the list content depends on whether a
        // band is set.
        chkBandEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDigiChan();
            }
        });

        // The three user spinners are greyed and disabled together whenever the switch is off.
        swKobetsuSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean enableState = swKobetsuSet.isChecked();
                setSpinnerEnabled(spinU_id, enableState);
                setSpinnerEnabled(spinU_group, enableState);
                setSpinnerEnabled(spinU_all, enableState);
            }
        });

        // Turning encryption on clears the code box for fresh input; turning it off shows OFF.
        chkDSPEncryptOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateEncryptionTextbox();
            }
        });

        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When getGUI returns false, nothing is stored or written; getGUI has already
                // shown the validation toast.
                if(getGUI(memory)) {
                    // Position 0, and any position other than 1 or 2, uses slot 4 and write map
                    // 0x81. Positions 1 and 2 use slots 5 and 6 with write maps 0x82 and 0x84, so
                    // the map is 0x80 plus (1 << position).
                    int memOffset = MainActivity.MEM_0;
                    byte writeMap = MainActivity.MAP_WRITE_MEM0;
                    switch (dataPosition) {
                        case 1:
                            memOffset = MainActivity.MEM_1;
                            writeMap = MainActivity.MAP_WRITE_MEM1;
                            break;
                        case 2:
                            memOffset = MainActivity.MEM_2;
                            writeMap = MainActivity.MAP_WRITE_MEM2;
                            break;
                        default:
                            break;
                    }

                    // Encoded only after getGUI, so the string reflects the current controls.
                    strCurrent = MainActivity.byteArrayToHex(memory.getData());
                    // The shared table is updated even when nothing changed; only the file save
                    // depends on the comparison below.
                    MainActivity.strCurrentSetting[memOffset] = strCurrent;
                    if(checkSettingChanged()) {
                        if(!MainActivity.saveSettingFile()) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.save_failed),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Moving the baseline after a save means a later back press reports
                            // no change unless the user edits again.
                            strBefore = strCurrent;
                        }
                    }

                    // WritingBatch opens whether or not anything changed and whether or not the
                    // save succeeded.
                    Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
                    intent.putExtra(MainActivity.EXTRA_PLAYFSK, writeMap);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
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
     * Always finishes with RESULT_OK. A valid form returns the encoded string and whether it
     * differs from the baseline; an invalid encryption code returns an empty string and false, so
     * edits made in that state are not handed back.
     */
    private void returnToMain() {
        if(getGUI(memory)) {
            strCurrent = MainActivity.byteArrayToHex(memory.getData());
            boolean dataSave = checkSettingChanged();

            Intent data = new Intent();
            data.putExtra(MainActivity.EXTRA_DATA_SAVE, dataSave);
            data.putExtra(MainActivity.EXTRA_SETTING, strCurrent);
            data.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
            setResult(RESULT_OK, data);
        } else {
            Intent data = new Intent();
            data.putExtra(MainActivity.EXTRA_DATA_SAVE, false);
            data.putExtra(MainActivity.EXTRA_SETTING, "");
            data.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
            setResult(RESULT_OK, data);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * function to initial layout before loading data
     */
    private void initLayout() {
        // digital channel
        chkBandEnable.setChecked(false);
        // With the band box just cleared, this leaves a single band-not-set entry in the channel
        // list.
        updateDigiChan();

        // emergency volume
        String[] strEmgVolItem = new String[22];        // MUTE + 20(5,10,..,100) + DIAL
        // 22 entries: index 0 is MUTE, indices 1 to 20 show 5 to 100 in steps of 5, and index 21
        // is DIAL.
        strEmgVolItem[0] = "MUTE";
        for(int c = 1; c <= 20; c++) {
            int vol = c * 5;
            strEmgVolItem[c] = Integer.toString(vol);
        }
        strEmgVolItem[21] = "DIAL";
        ArrayAdapter<String> emgVolAdapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strEmgVolItem);
        spinEmgVol.setAdapter(emgVolAdapt);
        // Index 12 shows 60 (12 × 5), the default volume choice.
        spinEmgVol.setSelection(12);

        // user code
        String[] strUserCodeItem = new String[U_CODE_RANGE];
        // Index 0 shows the not-set label and index c shows c, so getGUI can store the position
        // itself as the code.
        strUserCodeItem[0] = getResources().getString(R.string.notSet);
        for(int c = 1; c < strUserCodeItem.length; c++) {
            strUserCodeItem[c] = Integer.toString(c);
        }
        ArrayAdapter<String> userCodeAdapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strUserCodeItem);
        spinUcode.setAdapter(userCodeAdapt);
        spinUcode.setSelection(0);

        // kobetsu set
        swKobetsuSet.setChecked(false);
        // 200 entries showing 1 to 200; position p shows p + 1, which is the value getGUI stores.
        String[] strU_id_Item = new String[200];
        for(int c = 0; c < strU_id_Item.length; c++) {
            strU_id_Item[c] = Integer.toString(c + 1);
        }
        ArrayAdapter<String> U_id_Adapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strU_id_Item);
        spinU_id.setAdapter(U_id_Adapt);
        spinU_id.setSelection(0);
        setSpinnerEnabled(spinU_id, false);

        // Ten entries showing groups 1 to 10, again position + 1.
        String[] strUGroup_Item = new String[10];
        for(int c = 0; c < strUGroup_Item.length; c++) {
            strUGroup_Item[c] = Integer.toString(c + 1);
        }
        ArrayAdapter<String> UGroup_Adapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strUGroup_Item);
        spinU_group.setAdapter(UGroup_Adapt);
        spinU_group.setSelection(0);
        setSpinnerEnabled(spinU_group, false);

        // A single entry, matching the fixed value 1 that getGUI writes to u_all.
        String[] strUAllItem = new String[1];
        strUAllItem[0] = getResources().getString(R.string.enable);
        ArrayAdapter<String> UAll_Adapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strUAllItem);
        spinU_all.setAdapter(UAll_Adapt);
        spinU_all.setSelection(0);
        setSpinnerEnabled(spinU_all, false);

        // dsp encryption
        chkDSPEncryptOn.setChecked(false);

        // 16 entries: index 0 is the standard-type label and indices 1 to 15 show their own
        // number; getGUI stores the position as the type.
        String[] strDSPEncryptTypeItem = new String[16];
        strDSPEncryptTypeItem[0] = getResources().getString(R.string.standardType);
        for(int c = 1; c < strDSPEncryptTypeItem.length; c++) {
            strDSPEncryptTypeItem[c] = Integer.toString(c);
        }
        ArrayAdapter<String> DSPEncryptTypeAdapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strDSPEncryptTypeItem);
        spinDSPEncryptType.setAdapter(DSPEncryptTypeAdapt);
        spinDSPEncryptType.setSelection(0);
    }

    /**
     * function to update digital memory channel
     */
    private void updateDigiChan() {
        // update channel list
        String[] strChanItem;
        // Without a band only one placeholder entry exists, so any saved channel falls back to
        // index 0 below.
        if(!chkBandEnable.isChecked()) {
            strChanItem = new String[1];
            strChanItem[0] = getResources().getString(R.string.band_not_set);
        } else {
            // AL30D uses its own frequency table; AL40D and any other mode use the AL40D table.
            switch (MainActivity.APP_MODE) {
                case MainActivity.APP_MODE_AL40D:
                    strChanItem = getResources().getStringArray(R.array.freq_467_tbl);
                    break;
                case MainActivity.APP_MODE_AL30D:
                    strChanItem = getResources().getStringArray(R.array.freq_351_tbl);
                    break;
                default:
                    strChanItem = getResources().getStringArray(R.array.freq_467_tbl);
                    break;
            }
        }
        ArrayAdapter<String> chanAdapt = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.spinner_layout, R.id.txt, strChanItem);
        spinChan.setAdapter(chanAdapt);

        // Example: currentChan 5 with the one-entry placeholder list selects 0, but currentChan
        // itself keeps 5 for when the band is re-enabled.
        if(currentChan < spinChan.getCount())
            spinChan.setSelection(currentChan);
        else
            spinChan.setSelection(0);   // default channel if the list is changed.
    }

    /**
     * Builds a bitmap with one bit per cell the record uses. The values in memtmp's fields after
     * get_index are taken as cell numbers; cell n sets bit 7 - (n % 8) of byte n / 8, most
     * significant bit first.
     */
    public static byte[] createMap() {
        byte[] map = new byte[MainActivity.MAP_LENGTH];
        // Collects at most 128 cell numbers.
        int[] targetList = new int[128];

        Mem_data memtmp = new Mem_data();
        memtmp.get_index();
        int index = 0;

        for(int i = 0; i < memtmp.header.length; i++)
            targetList[index++] = memtmp.header[i];
        targetList[index++] = memtmp.band;
        targetList[index++] = memtmp.ch;
        targetList[index++] = memtmp.emg_vol;
        for(int i = 0; i < memtmp.ucode.length; i++)
            targetList[index++] = memtmp.ucode[i];
        targetList[index++] = memtmp.kobetsu;
        for(int i = 0; i < memtmp.u_id.length; i++)
            targetList[index++] = memtmp.u_id[i];
        for(int i = 0; i < memtmp.u_group.length; i++)
            targetList[index++] = memtmp.u_group[i];
        for(int i = 0; i < memtmp.dsp_ec.length; i++)
            targetList[index++] = memtmp.dsp_ec[i];
        for(int i = 0; i < memtmp.dsp_ae.length; i++)
            targetList[index++] = memtmp.dsp_ae[i];
        targetList[index++] = memtmp.u_all;

        int[] writeList = new int[index];
        System.arraycopy(targetList, 0, writeList, 0, index);
        // Sorting does not change the result, since each cell only ORs a bit into the map.
        Arrays.sort(writeList);

        final int writeSize = writeList.length;

        final int cbMasks = 8;
        for(int c = 0; c < map.length; c++) {
            map[c] = 0;
        }

        byte filter = (byte)0x80;

        for(int c = 0; c < writeSize; c++) {
            int cell = writeList[c];
            // Example: cell 10 gives offset 1 and pos 2, the filter shifts 0x80 to 0x20, and
            // map[1] gets 0x20 ORed in.
            int offset = cell / cbMasks;
            int pos = cell % cbMasks;

            filter = (byte)0x80;
            for(int i = 0; i < pos; i++) {
                // A right shift on a byte sign-extends, turning 0x80 into 0xC0; masking with 0x7F
                // leaves 0x40, so only one bit stays set.
                filter >>= 1;
                filter &= 0x7F;
            }
            map[offset] |= filter;
        }

        return map;
    }

    /**
     * function to show or hide encryption code textbox
     */
    private void updateEncryptionTextbox() {
        // When encryption is off, getGUI ignores this text and writes all '0' digits.
        if(chkDSPEncryptOn.isChecked()) {
            txtDSPEncryptCode.setText("");
            txtDSPEncryptCode.setEnabled(true);
        } else {
            txtDSPEncryptCode.setText("OFF");
            txtDSPEncryptCode.setEnabled(false);
        }
    }

    /**
     * function to get GUI data and update memory data
     * @param m memory object
     * @return state of data confirm (true = valid, false = invalid)
     */
    private boolean getGUI(Mem_data m) {
        // Cleared first so a previous call's result cannot leak into this one.
        encryptCodeValid = false;

        // These two header bytes are exactly what loadSetString checks, so an encoded record can
        // be parsed again.
        m.header[0] = (byte)0xAA;
        m.header[1] = (byte)0x55;

        // Band byte is 0 when the box is unchecked, 1 in AL40D mode, 2 in AL30D mode and 0 in any
        // other mode.
        if(!chkBandEnable.isChecked()) {
            m.band = 0x00;
        } else {
            switch(MainActivity.APP_MODE) {
                case MainActivity.APP_MODE_AL40D: m.band = 0x01; break;
                case MainActivity.APP_MODE_AL30D: m.band = 0x02; break;
                default: m.band = 0x00; break;
            }
        }

        // The channel position is kept in one byte and also remembered for updateDigiChan.
        m.ch = (byte)(spinChan.getSelectedItemPosition() & 0xFF);
        currentChan = m.ch;

        int vol = spinEmgVol.getSelectedItemPosition();
        m.emg_vol = MainActivity.calcVol(vol);

        // Example with a three-byte ucode: position 7 becomes "7", is padded to "007", and is
        // stored as the ASCII bytes '0', '0', '7'.
        String uCode = String.valueOf(spinUcode.getSelectedItemPosition());
        int zero_pad = uCode.length();
        for(int c = 0; c < m.ucode.length - zero_pad; c++) {
            uCode = "0" + uCode;
        }
        char[] sucode = uCode.toCharArray();
        for(int c = 0; c < m.ucode.length; c++) {
            m.ucode[c] = (byte) (sucode[c] & 0xFF);
        }

        // kobetsu
        if(swKobetsuSet.isChecked()) {
            m.kobetsu = 0x01;
        } else {
            m.kobetsu = 0x00;
        }

        // Stored 1-based: position 0 becomes "001", and updateGUI subtracts the 1 again.
        String u_id = String.valueOf(spinU_id.getSelectedItemPosition() + 1);
        zero_pad = u_id.length();
        for(int c = 0; c < m.u_id.length - zero_pad; c++) {
            u_id = "0" + u_id;
        }
        char[] suid = u_id.toCharArray();
        for(int c = 0; c < m.u_id.length; c++) {
            m.u_id[c] = (byte) (suid[c] & 0xFF);
        }

        String u_group = String.valueOf(spinU_group.getSelectedItemPosition() + 1);
        zero_pad = u_group.length();
        for(int c = 0; c < m.u_group.length - zero_pad; c++) {
            u_group = "0" + u_group;
        }
        char[] sugroup = u_group.toCharArray();
        for(int c = 0; c < m.u_group.length; c++) {
            m.u_group[c] = (byte)(sugroup[c] & 0xFF);
        }

        m.u_all = 0x01;      // always enable receive all other users

        // An empty or non-numeric entry fails parsing and is handled as invalid below.
        if(chkDSPEncryptOn.isChecked()) {
            String encryptCode = txtDSPEncryptCode.getText().toString();

            try {
                encryptCodeValid = MainActivity.validateEncrypt(Integer.parseInt(encryptCode));
            } catch (NumberFormatException e) {
                // empty or non-numeric code is treated as invalid
                encryptCodeValid = false;
            }

            // Padding works on the typed text, not the parsed number, so leading zeros the user
            // typed are kept.
            if(encryptCodeValid) {
                int zero_pad_len = encryptCode.length();
                for(int c = 0; c < m.dsp_ec.length - zero_pad_len; c++) {
                    encryptCode = "0" + encryptCode;
                }
                char[] dspEnciphCode = encryptCode.toCharArray();
                for(int c = 0; c < m.dsp_ec.length; c++) {
                    m.dsp_ec[c] = (byte)(dspEnciphCode[c] & 0xFF);
                }
            } else {
                // dsp_ec keeps its previous contents here, and the false result stops both the
                // write and the return of the string.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.encryptValidate),
                        Toast.LENGTH_SHORT).show();
            }
        } else {

            // All '0' digits read back as 0, which updateGUI treats as encryption off.
            for(int c = 0; c < m.dsp_ec.length; c++) {
                m.dsp_ec[c] = (byte)'0';
            }

            encryptCodeValid = true;    // validate mode = off
        }

        // The type is written even when the code is invalid.
        String dspEncryptType = String.valueOf(spinDSPEncryptType.getSelectedItemPosition());
        int zero_pad_len = dspEncryptType.length();
        for(int c = 0; c < m.dsp_ae.length - zero_pad_len; c++) {
            dspEncryptType = "0" + dspEncryptType;
        }
        char[] enciphType = dspEncryptType.toCharArray();
        for(int c = 0; c < m.dsp_ae.length; c++) {
            m.dsp_ae[c] = (byte)(enciphType[c] & 0xFF);
        }

        // Every other field has already been written into m even when this returns false.
        if(encryptCodeValid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * method updateGUI
     * @param m memory object
     */
    private void updateGUI(Mem_data m) {

        // Any nonzero band byte checks the box; updateDigiChan then builds the matching list
        // before a channel is selected from it.
        if((m.band & 0xFF) == 0) {
            chkBandEnable.setChecked(false);
        } else {
            chkBandEnable.setChecked(true);
        }
        updateDigiChan();
        int ch;
        // Without a band the placeholder list has one entry, so the channel is forced to 0.
        if(!chkBandEnable.isChecked()) {
            ch = 0;
        } else {
            ch = m.ch & 0xFF;
        }
        currentChan = ch;
        spinChan.setSelection(ch);

        int vol = m.emg_vol & 0xFF;
        vol = MainActivity.calVolSelection(vol);
        spinEmgVol.setSelection(vol);

        byte[] readUCode = new byte[m.ucode.length];
        for(int i = 0; i < readUCode.length; i++) {
            // Subtracting '0' turns each ASCII digit into its value.
            readUCode[i] = (byte)(m.ucode[i] - '0');
        }
        // Example: bytes '1', '2', '3' give 1×100 + 2×10 + 3 = 123, selecting the entry that shows
        // 123.
        int code = readUCode[0] * 100 + readUCode[1] * 10 + readUCode[2];
        spinUcode.setSelection(code);

        if(m.kobetsu != 0) {
            swKobetsuSet.setChecked(true);
        } else {
            swKobetsuSet.setChecked(false);
        }

        byte[] readId = new byte[m.u_id.length];
        for(int i = 0; i < readId.length; i++) {
            readId[i] = (byte)(m.u_id[i] - '0');
        }
        code = readId[0] * 100 + readId[1] * 10 + readId[2];
        // Stored ids are 1-based. Example: "005" gives 5, and position 4 shows 5; a stored 0 stays
        // at position 0.
        if(code > 0) {
            code--;
        }
        spinU_id.setSelection(code);
        setSpinnerEnabled(spinU_id, swKobetsuSet.isChecked());

        byte[] readGroup = new byte[m.u_group.length];
        for(int i = 0; i < readGroup.length; i++) {
            readGroup[i] = (byte)(m.u_group[i] - '0');
        }
        // Same 1-based decoding as the id: "010" selects position 9, which shows group 10.
        code = readGroup[0] * 100 + readGroup[1] * 10 + readGroup[2];
        if(code > 0) {
            code--;
        }
        spinU_group.setSelection(code);
        setSpinnerEnabled(spinU_group, swKobetsuSet.isChecked());

        // always enable to receive other all, fixed.
        spinU_all.setSelection(0);
        // The fixed entry still follows the switch's enabled state, like the other two user
        // spinners.
        setSpinnerEnabled(spinU_all, swKobetsuSet.isChecked());

        char[] dspEncrypt = new char[m.dsp_ec.length];
        for(int i = 0; i < m.dsp_ec.length; i++) {
            // Any non-digit byte is replaced with '0' inside m itself, so the record is corrected
            // as well as the display, and the parse below only sees digits.
            if((m.dsp_ec[i] < '0') | (m.dsp_ec[i] > '9')) {
                m.dsp_ec[i] = '0';
            }
            char c = (char)m.dsp_ec[i];
            dspEncrypt[i] = c;
        }
        String encryptCode = new String(dspEncrypt);
        // A code value below 1, for example all '0' digits, means encryption is off.
        if(Integer.parseInt(encryptCode) < 1) {
            chkDSPEncryptOn.setChecked(false);
            txtDSPEncryptCode.setText("OFF");
            txtDSPEncryptCode.setEnabled(false);
        } else {
            chkDSPEncryptOn.setChecked(true);
            txtDSPEncryptCode.setText(encryptCode);
            txtDSPEncryptCode.setEnabled(true);
        }

        char[] dspType = new char[m.dsp_ae.length];
        for(int i = 0; i < m.dsp_ae.length; i++) {
            if((m.dsp_ae[i] < '0') | (m.dsp_ae[i] > '9')) {
                m.dsp_ae[i] = '0';
            }
            char c = (char)m.dsp_ae[i];
            dspType[i] = c;
        }
        // A type beyond the list is clamped to the last entry: a stored "20" selects index 15.
        int type = Integer.parseInt(new String(dspType));
        if(type < spinDSPEncryptType.getCount())
            spinDSPEncryptType.setSelection(type);
        else
            spinDSPEncryptType.setSelection(spinDSPEncryptType.getCount() - 1);
    }

    /**
     * method loadSetString
     * @param s data string
     * @param m Memory object
     * @return boolean true = convert success, false = format error!
     */
    private boolean loadSetString(String s, Mem_data m) {
        // Only a record of MEM_LENGTH bytes that starts with 0xAA, 0x55 is accepted; otherwise m
        // is left unchanged and false is returned.
        byte[] arrTmp = MainActivity.hexToByteArray(s);

        if((arrTmp.length != Mem_data.MEM_LENGTH) || (arrTmp[0] != (byte)0xAA) || (arrTmp[1] != (byte)0x55)) {
            return false;
        }
        m.setData(arrTmp);

        return true;
    }

    /**
     * method getGroupState
     * @return 2 bytes value which each bit present group state (lower byte is group 1)
     */
    private short getGroupState() {
        // Bit i is set when checkbox i is checked. Example: groups 1 and 3 checked give 0x0005.
        short    filter  = 0x0001;      // group 1 as bit LSB.
        short    groupst = 0x0000;

        for(int i = 0; i < ALSEL_GROUP; i++) {
            if(chkAlselGroup[i].isChecked()) {
                groupst |= filter;
            }
            filter <<= 1;
            filter &= 0xFFFE;
        }
        return groupst;
    }

    /**
     * method setSpinnerEnabled
     * @param s spinner pointer
     */
    private void setSpinnerEnabled(Spinner s, boolean en) {
        // Half alpha gives a visual cue alongside the real setEnabled call below.
        if (en) {
            // Enable the spinner
            s.setAlpha(1f);
        } else {
            // Disable the spinner
            s.setAlpha(0.5f);
        }
        s.setEnabled(en);
    }

    private boolean checkSettingChanged() {
        // Compares string content, so re-encoding an unchanged record counts as no change.
        return !(strBefore.equals(strCurrent));
    }

}

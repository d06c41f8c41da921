/*
 * Lets the user edit the amateur memory setting, held as a Mem2_data record that travels between
 * screens as a hex string. onCreate keeps the first 96 characters of the incoming setting, decodes
 * and checks them in loadSetString, and shows the fields with updateGUI; getGUI copies the widgets
 * back into the record. The write button stores the hex string in MainActivity's shared setting
 * table and saves the setting file when it differs from the baseline. It then opens WritingBatch
 * with MAP_WRITE_AMATEUR. Leaving returns the current string, a changed flag and the list position
 * to the caller, and createMap builds the byte mask selecting this record's fields.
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class SetAmateurMem extends AppCompatActivity {
    // setting value
    Mem2_data memory2 = new Mem2_data();
    /**
     * Hex text of the record as last read from the widgets.
     */
    private String strCurrent;
    /**
     * Baseline that the current string is compared with to decide whether anything changed; it
     * starts as the incoming setting.
     */
    private String strBefore;

    TextView tvSetContent;
    Button btnWrite;
    /**
     * List position received from the caller and handed back unchanged in the result.
     */
    private int dataPosition;

    //---------------------------------------------------
    // GUI components
    //---------------------------------------------------
    CheckBox chkEnable;
    Spinner spinFreq;
    Switch swToneSql;
    Spinner spinTone;

    //---------------------------------------------------
    // main routine
    //---------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //---------------------------------------------------
        // Default Method on create
        //---------------------------------------------------
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.amateur_mem);

        // Get GUI component
        ImageButton imgButton = (ImageButton)findViewById(R.id.btnBack);

        //Apply custom action bar to actionbar
        App_Bar appBar = new App_Bar();

        appBar.setBtnBack(imgButton);
        appBar.setTvAppTitle((TextView)findViewById(R.id.tvAppTitle));
        appBar.setTvVersion((TextView)findViewById(R.id.tvVersion));
        appBar.setBackButtonVisibility(true);
        appBar.setAppTitle(MainActivity.appTitle);
        appBar.setVersion();

        //---------------------------------------------------
        // find GUI component
        //---------------------------------------------------
        tvSetContent = (TextView)findViewById(R.id.tvSetTitle);

        chkEnable = (CheckBox)findViewById(R.id.chkEnable);
        spinFreq = (Spinner)findViewById(R.id.spinAmateurChan);

        swToneSql = (Switch)findViewById(R.id.swToneSql);
        spinTone = (Spinner)findViewById(R.id.spinAmateurTone);

        btnWrite =(Button) findViewById(R.id.btnWrite);

        //---------------------------------------------------
        // get data from previous activity
        //---------------------------------------------------
        Intent intent = getIntent();
        String setText = intent.getStringExtra(MainActivity.EXTRA_SET_CONTENT);
        dataPosition = intent.getIntExtra(MainActivity.EXTRA_POSITION, 0);
        strBefore = intent.getStringExtra(MainActivity.EXTRA_SETTING);
        // Only the first 96 characters are kept; a shorter string makes substring throw, and a
        // missing extra fails on null.
        strBefore = strBefore.substring(0,96);
        strCurrent = strBefore;

        // Set text for TextView
        tvSetContent.setText(setText);

        // Widget defaults are set first, so they stay on screen when the incoming string is
        // rejected.
        initLayout();

        // Starts from initData's values, so memory2 is filled even when loadSetString refuses the
        // string and leaves it untouched.
        memory2.initData();
        if(loadSetString(strBefore, memory2)) {
            updateGUI(memory2);
        }

        //---------------------------------------------------
        // Button Click Handle
        //---------------------------------------------------
        // - Write setting to radio
        btnWrite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Reads the widgets first, so the saved and written data match what is on screen.
                getGUI(memory2);
                strCurrent = MainActivity.byteArrayToHex(memory2.getData());

                // update stored setting string
                MainActivity.strCurrentSetting[MainActivity.AMATEUR] = strCurrent;

                // save data to caution
                boolean bln_dat_changed = (!strBefore.equals(strCurrent));
                // The file is saved only on a change, but the write to the radio below is started
                // either way.
                if(bln_dat_changed) {
                    // write to file
                    if (!MainActivity.saveSettingFile()) {
                        // occured error
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Moves the baseline once saved, so returning later reports no change
                        // unless something is edited after the write.
                        strBefore = strCurrent;
                    }
                }

                // write to radio
                Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
                intent.putExtra(MainActivity.EXTRA_PLAYFSK, MainActivity.MAP_WRITE_AMATEUR);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // - Back to main screen
        imgButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                returnToMain();
            }
        });
    }

    //---------------------------------------------------
    // helper routine
    //---------------------------------------------------

    // override on back key pressed
    @Override
    public void onBackPressed() {
        returnToMain();
    }

    private void returnToMain() {
        // back to main screen
        getGUI(memory2);
        // Read again here, so edits made after the last write still count as a change.
        strCurrent = MainActivity.byteArrayToHex(memory2.getData());

        // save data to caution may be ...
        boolean bln_dat_changed = checkSettingChanged();

        // set data to return
        Intent intent = new Intent();
        intent.putExtra(MainActivity.EXTRA_DATA_SAVE, bln_dat_changed);
        intent.putExtra(MainActivity.EXTRA_SETTING, strCurrent);
        intent.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
        // RESULT_OK is set even when nothing changed; the caller tells the cases apart by
        // EXTRA_DATA_SAVE.
        setResult(RESULT_OK, intent);

        // finish current activity
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void initLayout()
    {
        //---------------------------------------------------
        // set default value and fill spinner
        //---------------------------------------------------
        // - check Enable
        chkEnable.setChecked(false);

        // - Freq
        String[] itemArr = getResources().getStringArray(R.array.freq_amateur_tbl);
        // Spinner positions map one to one onto stored bytes: getGUI saves position n as n, and
        // updateGUI selects position n again.
        ArrayAdapter<String> arrAdapterFreq = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, itemArr);
        spinFreq.setAdapter(arrAdapterFreq);
        spinFreq.setSelection(0);

        // tone sql
        swToneSql.setChecked(true);

        // - Tone
        String[] itemArr2 = getResources().getStringArray(R.array.tone_tbl);
        ArrayAdapter<String> arrAdapterTone = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, itemArr2);
        spinTone.setAdapter(arrAdapterTone);
        spinTone.setSelection(0);
    }

    //-----------------------------------------------------------
    // Map function for partial setting
    //-----------------------------------------------------------
    static public byte[] createMap() {
        // One mask bit per record byte; indexes has room for 48 offsets, but only the header,
        // enable, ch, sql and tone offsets are gathered.
        byte[] ret = new byte[MainActivity.MAP_LENGTH];
        int[] indexes = new int[48];
        Mem2_data mem = new Mem2_data();

        //fill map values
        mem.get_index();
        int i, k;
        k = 0;
        for (i = 0; i < mem.header.length; i++) {
            indexes[k] = mem.header[i];
            k++;
        }

        indexes[k] = mem.enable; k++;
        indexes[k] = mem.ch; k++;
        indexes[k] = mem.sql; k++;
        indexes[k] = mem.tone; k++;

        int[] tmp = new int[k];
        System.arraycopy(indexes, 0, tmp, 0, k);
        Arrays.sort(tmp);

        //init map values
        for (i = 0; i < ret.length; i++) {
            ret[i] = 0;
        }

        //calculate map values
        for (i = 0; i < tmp.length; i++) {
            // Offset idx maps to a bit of ret[idx / 8], counted from the most significant bit, the
            // same order Radio_data's setMap and getMap use; idx 10 gives grp 1, pos 2 and mask
            // 0x20, so ret[1] |= 0x20.
            int idx = tmp[i];
            int grp = idx / 8;
            int pos = idx % 8;
            byte msk = (byte) 0x80;
            for (int j = 0; j < pos; j++) {
                msk = (byte) ((msk >> 1)&0x7F);
            }
            ret[grp] |= msk;
        }
        return ret;
    }

    //-----------------------------------------------------------
    // Data transfer between GUI and Mem2_data instance
    //-----------------------------------------------------------
    private void getGUI(Mem2_data data) {
        // header
        data.header[0] = (byte)0xAA; data.header[1] = 0x55;

        // check enable
        if(chkEnable.isChecked()) {
            // The header is forced to 0xAA 0x55 just above, so the string built from this record
            // passes loadSetString's check.
            data.enable = 1;
        } else {
            data.enable = 0;
        }

        // get Freq
        data.ch = (byte)(spinFreq.getSelectedItemPosition()&0xFF);

        // Tone SQL
        if(swToneSql.isChecked()){
            data.sql = 1;
        } else {
            data.sql = 0;
        }

        // get Tone
        data.tone = (byte)(spinTone.getSelectedItemPosition()&0xFF);
    }

    /**
     * Byte fields are read with &0xFF, so stored values 128 to 255 give positions 128 to 255
     * rather than negative ones; enable alone is compared as a signed byte, so only values 1 to
     * 127 tick the box.
     */
    private void updateGUI(Mem2_data data) {
        //------------------------------------------------------
        // channel enable
        //------------------------------------------------------
        if(data.enable > 0) {
            chkEnable.setChecked(true);
        } else {
            chkEnable.setChecked(false);
        }

        //------------------------------------------------------
        // FREQ
        //------------------------------------------------------
        int position = data.ch&0xFF;
        spinFreq.setSelection(position);

        //------------------------------------------------------
        // Tone sql
        //------------------------------------------------------
        if((data.sql&0xFF) != 0) {
            swToneSql.setChecked(true);
        } else {
            swToneSql.setChecked(false);
        }

        //------------------------------------------------------
        // Tone
        //------------------------------------------------------
        position = data.tone&0xFF;
        spinTone.setSelection(position);
    }

    //------------------------------------------------------
    // Load initial setting value from string
    //------------------------------------------------------
    private boolean loadSetString(String settingString, Mem2_data data) {
        // Accepts only a decoded length of exactly MEM2_LENGTH that starts with 0xAA 0x55;
        // otherwise data is left as it was, false is returned, and onCreate skips updateGUI.
        boolean ret = true;
        byte[] p;

        //Extract setting value
        p = MainActivity.hexToByteArray(settingString);

        //Check valid data
        if(p.length == Mem2_data.MEM2_LENGTH) {
            if(p[0] != (byte)0xAA || p[1] != 0x55) {
                ret = false;
            }
        } else {
            ret = false;
        }

        if(ret) {
            data.setData(p);
        }

        return ret;
    }

    //Function check setting value has changed or not
    private boolean checkSettingChanged() {
        // A plain comparison of the two hex strings.
        return (!strBefore.equals(strCurrent));
    }
}

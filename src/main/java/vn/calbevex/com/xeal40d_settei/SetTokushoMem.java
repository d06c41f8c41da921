/*
 * Edits one memory-channel setting block and the shared group number, then either sends the user
 * to the write screen or hands them back to MainActivity. onCreate takes a hex setting string from
 * the launching intent, decodes it into a Mem2_data and shows it in a checkbox, a channel spinner,
 * band radio buttons and a group spinner. getGUI reads those widgets back into the same Mem2_data
 * and into MainActivity.common_set, and both the write button and the back paths then publish the
 * hex strings into MainActivity.strCurrentSetting. Change detection compares the starting or
 * last-saved string and group with the current ones, so the "before" fields advance only after a
 * successful save.
 */
package vn.calbevex.com.xeal40d_settei;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class SetTokushoMem extends AppCompatActivity {
    TextView tvSetContent;

    RadioButton rdbBand;
    RadioGroup rdbGroupBand;
    Spinner spinChan;
    Spinner spinGroup;
    CheckBox chkEnable;

    Button btnWrite;

    /**
     * Group spinner size: entry 0 is "OFF" and entries 1 to 56 are numbers, so a stored group byte
     * is used directly as a spinner position.
     */
    private static final int GROUP_COUNT = 57;

    private String strTokuBefore;   // 保存済みの「特呼」の設定
    private String strTokuCurrent;   // 現在の「特呼」の設定
    private byte groupBefore;  // 保存済みのグループ
    private byte groupCurrent;  // 現在のグループ

    /**
     * Position of this entry in the caller's list, returned unchanged in the result so the caller
     * knows which row the setting belongs to.
     */
    private int dataPosition = 0;

    /**
     * Working copy of the setting block, loaded once in onCreate and overwritten by getGUI before
     * each write or return.
     */
    Mem2_data memory2 = new Mem2_data();

    // グループ番号を保存するための Set_data 型変数
    Set_data localCommonSet = new Set_data();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tokusho_mem);

        // ＜＜ アプリのタイトルバーの設定 ＞＞ //
        // BACK ボタン，アプリのタイトル，バージョンを表示
        ImageButton btnBack =(ImageButton)findViewById(R.id.btnBack);
        App_Bar appBar = new App_Bar();
        appBar.setBtnBack(btnBack);
        appBar.setTvAppTitle((TextView)findViewById(R.id.tvAppTitle));
        appBar.setTvVersion((TextView)findViewById(R.id.tvVersion));
        appBar.setBackButtonVisibility(true);
        appBar.setAppTitle(MainActivity.appTitle);
        // Display version info.
        appBar.setVersion();

        tvSetContent =(TextView)findViewById(R.id.tvSetTitle);
        chkEnable = (CheckBox)findViewById(R.id.chkEnable);
        spinChan = (Spinner)findViewById(R.id.spinTokuChan);
        rdbGroupBand = (RadioGroup)findViewById(R.id.rdbGroupTokushoBand);
        spinGroup = (Spinner)findViewById(R.id.spinGroup);
        btnWrite = (Button)findViewById(R.id.btnWrite);

        // 呼び出し元からボタンネーム，設定文字列，呼び出し元のポジションを取得
        Intent intent = getIntent();
        String setContent = intent.getStringExtra(MainActivity.EXTRA_SET_CONTENT);
        dataPosition = intent.getIntExtra(MainActivity.EXTRA_POSITION, 0);
        strTokuBefore = intent.getStringExtra(MainActivity.EXTRA_SETTING);
        // 「特呼」の設定値から48バイト分のみを取得
        strTokuBefore = strTokuBefore.substring(0, 96);

        // Starting equal to the received value means checkSettingChanged reports no change until
        // getGUI produces different data.
        strTokuCurrent = strTokuBefore;

        tvSetContent.setText(setContent);

        // The spinner adapters must exist before updateGUI sets their selections, so this runs
        // before loading.
        initLayout();

        // This is the same object as MainActivity.common_set, not a copy, so getGUI writes the
        // group straight into the shared settings.
        localCommonSet = MainActivity.common_set;

            groupBefore = localCommonSet.group;
            groupCurrent = localCommonSet.group;

        /// 各設定値をメモリーから読み込み，GUI に設定
        memory2.initData();
        // If the decoded bytes have the wrong length or lack the two header bytes, memory2 keeps
        // its initData contents and the widgets keep the defaults from initLayout.
        if (loadSetString(strTokuBefore, memory2))
            updateGUI(memory2, localCommonSet);

        spinChan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each channel change re-evaluates the band buttons: positions above 19 enable
                // them, lower ones disable them.
                updateBandEnableStatus();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spinChan.setSelection(0);
                return;
            }
        });

        // [[ Button TX ]] クリック時の動作
        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // メモリーの GUI の各設定情報の取得，現在の特呼設定の文字列に保存
                getGUI(memory2, localCommonSet);
                // 変更された情報を反映
                MainActivity.common_set = localCommonSet;
                // The re-encoded block becomes the current value both here and in MainActivity's
                // shared array before change detection runs.
                strTokuCurrent = MainActivity.byteArrayToHex(memory2.getData());
                MainActivity.strCurrentSetting[MainActivity.TOKUSHO] = strTokuCurrent;
                groupCurrent = localCommonSet.group;
                MainActivity.strCurrentSetting[MainActivity.COMMON] = MainActivity.byteArrayToHex(localCommonSet.getData());

                // 保存済み,現在の「設定」が異なれば，設定ファイルの更新
                if (checkSettingChanged()) {
                    // 設定ファイルを保存
                    if (!MainActivity.saveSettingFile()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        // 現在の「設定」で保存済みと差し替え
                        strTokuBefore = strTokuCurrent;
                        // The saved values advance only after saveSettingFile succeeds; on failure
                        // they stay old, so a later comparison still reports the change.
                        groupBefore = groupCurrent;
                    }
                }

                // The write screen opens whether or not the save succeeded, and EXTRA_PLAYFSK
                // tells it which map to write.
                Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
                intent.putExtra(MainActivity.EXTRA_PLAYFSK, MainActivity.MAP_WRITE_TOKUSHO);
                startActivity(intent);

                SetTokushoMem.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }    // END 　[[ Button TX ]]　クリック処理
        });

        // [[ BACK ]] [[ AppTitle ]] の部分をクリックした場合の処理
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });
    }    // END onCreate()

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    // 元のActivity(MainActivity) に戻る処理
    private void returnToMain(){
        /// 現在の GUI の状態を取得し，「現在の特呼モード設定の文字列」に保存
        getGUI(memory2, localCommonSet);
        MainActivity.common_set = localCommonSet;
        strTokuCurrent = MainActivity.byteArrayToHex(memory2.getData());
        MainActivity.strCurrentSetting[MainActivity.TOKUSHO] = strTokuCurrent;
        groupCurrent = localCommonSet.group;
        MainActivity.strCurrentSetting[MainActivity.COMMON] = MainActivity.byteArrayToHex(localCommonSet.getData());

        // 新しく設定値が保存されたか検査し，フラグとして保存
        boolean flag;
        // flag is true when the current block or group differs from the values received at start
        // or last saved here.
        if (checkSettingChanged())
            flag = true;
        else
            flag = false;

        // 前の画面に戻る
        String backContent = strTokuCurrent;        // 設定の文字列
        Intent intent = new Intent();
        intent.putExtra(MainActivity.EXTRA_DATA_SAVE, flag);
        // The caller gets the re-encoded current block together with the list position it sent.
        intent.putExtra(MainActivity.EXTRA_SETTING, backContent);
        intent.putExtra(MainActivity.EXTRA_POSITION, dataPosition);
        setResult(RESULT_OK, intent);
        finish();
        SetTokushoMem.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sets defaults: checkbox off, band A, first channel; the group spinner gets no explicit
     * selection, so it shows its first entry "OFF".
     */
    private void initLayout(){
        // CheckBox の初期化 → false
        chkEnable.setChecked(false);

        rdbBand = (RadioButton) findViewById(R.id.optBandA);
        rdbBand.setChecked(true);

        // チャンネル Spinner の初期化
        String[] channelList_Spin = getResources().getStringArray(R.array.freq_tokusho_tbl);
        ArrayAdapter<String> chanAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, channelList_Spin);
        spinChan.setAdapter(chanAdapter);
        spinChan.setSelection(0);

        // Builds the group labels "OFF", "1", "2" up to "56" so a label's index equals its group
        // number.
        String groupList_Spin[] = new String[GROUP_COUNT];
        groupList_Spin[0] = "OFF";
        for (int i=1; i<groupList_Spin.length; i++){
            groupList_Spin[i] = Integer.toString(i);
        }
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_layout, R.id.txt, groupList_Spin);
        spinGroup.setAdapter(groupAdapter);
    }

    /**
     * Enables or disables every child of the band radio group together, based on the channel
     * spinner position; for example position 20 enables them and position 19 disables them. Each
     * child is cast to RadioButton, so the group must hold only radio buttons.
     */
    private void updateBandEnableStatus(){
        int freqPos = spinChan.getSelectedItemPosition();
        if (freqPos > 19) {
            for (int i=0; i<rdbGroupBand.getChildCount(); i++) {
                ((RadioButton)rdbGroupBand.getChildAt(i)).setEnabled(true);
            }
        } else {
            for (int i=0; i<rdbGroupBand.getChildCount(); i++) {
                ((RadioButton)rdbGroupBand.getChildAt(i)).setEnabled(false);
            }
        }
    }

    /**
     * Builds a bit map of the byte offsets of the header, enable, band and ch fields read from
     * Mem2_data after get_index(), one bit per offset, with bit 7 of map byte 0 standing for
     * offset 0. Every offset must be below MainActivity.MAP_LENGTH times 8, and the header length
     * plus three must not exceed 48.
     */
    public static byte[] createMap() {
        // 16ﾊﾞｲﾄの配列生成
        byte map[] = new byte[MainActivity.MAP_LENGTH];
        // 48個分のint配列生成
        int valid[] = new int[48];
        int count = 0;
        // Mem2_dataクラスのオブジェクト作成
        Mem2_data mem2_data = new Mem2_data();

        // 各フィールドのインデックスを取得
        mem2_data.get_index();
        // ヘッダのbyteデータをvalid[]に格納
        for(int i =0;i < mem2_data.header.length;i++)
            valid[count++] = mem2_data.header[i];
        // 各フラグのbyteデータをvalid[]に格納
        valid[count++] = mem2_data.enable;
        valid[count++] = mem2_data.band;
        valid[count++] = mem2_data.ch;


        int size = count;
        int[] sv = new int[size];
        System.arraycopy(valid,0, sv, 0, size);
        Arrays.sort(sv);
        // mapの初期化
        for (int i = 0; i < map.length; i++)
            map[i]=(byte)0;
        // 配列を順に計算
        int mapIndex,bitIndex,bitMask;
        for (int i = 0; i < sv.length; i++) {
            // Example: offset 10 gives mapIndex 1 and bitIndex 2, so the mask shifts 0x80 to 0x40
            // to 0x20 and map byte 1 gets 0x20 set.
            mapIndex = sv[i] / 8;
            bitIndex = sv[i] % 8;
            bitMask  = 0x80;
            // ここから先は bitMask >>=bitIndex と同じっぽいよ～。
            for (int j = 0; j < bitIndex; j++)
                bitMask = (byte)((bitMask>>1) & 0x7F);
            // OR keeps bits already set by other offsets in the same byte, and a duplicate offset
            // just sets the same bit again.
            map[mapIndex] = (byte)(map[mapIndex] | bitMask);
        }
        return map;
    }     // END static byte[] createMap()

    // 現在の SetTokushoMem の GUI の設定状態をメモリーとグループにセット
    private void getGUI(Mem2_data mem, Set_data set){
        // ヘッダ 2 バイトをセット/////////////////
        mem.header[0] = (byte)0xAA;
        // These are the two header bytes loadSetString checks, so a block built here can be
        // decoded again when the screen is reopened.
        mem.header[1] = (byte)0x55;
        ///////////////////////////////////

        // [[ enable ]] は Checkbox で OFF/ON でセット
        if (chkEnable.isChecked())  mem.enable = 1;
        else        mem.enable = 0;
        // [[ ch ]] は Spin で選択された値をセット
        mem.ch = (byte)(spinChan.getSelectedItemPosition()&0xFF);
        // [[ band ]] はラジオボタンで選択されたバンドをセット
        if (rdbGroupBand.getCheckedRadioButtonId() == R.id.optBandA) mem.band = (byte)0;
        else // BandB
            mem.band = (byte)1;

        // Position 0 is the "OFF" entry; & 0xFF keeps the low eight bits, which updateGUI reads
        // back as unsigned with & 0xff.
        set.group = (byte)(spinGroup.getSelectedItemPosition()&0xFF);
    }   //END getGUI()

    /**
     * Mirrors getGUI: an enable value above 0 checks the box, band 0 selects A and any other band
     * selects B, and the ch and group bytes become spinner positions.
     */
    private void updateGUI(Mem2_data mem, Set_data set) {
        if (mem.enable > 0)
            chkEnable.setChecked(true);
        else
            chkEnable.setChecked(false);

        // Masking reads the byte as unsigned, so a stored (byte)200, which is negative in Java,
        // becomes position 200.
        int chPos = mem.ch & 0xff;
        spinChan.setSelection(chPos);
        if (mem.band == 0) {
            rdbBand = (RadioButton) findViewById(R.id.optBandA);
            rdbBand.setChecked(true);
        } else {
            rdbBand = (RadioButton) findViewById(R.id.optBandB);
            rdbBand.setChecked(true);
        }

        int groupPos = set.group&0xff;
        spinGroup.setSelection(groupPos);
    }

    // 設定文字列から各メモリのフィールドに書き込む
    private boolean loadSetString(String strSet, Mem2_data memTokusho){
        boolean flgResult = false;
        // The decoded length must equal Mem2_data.MEM2_LENGTH and the first two bytes must be
        // 0xAA, 0x55; otherwise memTokusho is left untouched and false is returned.
        byte[] byteData = MainActivity.hexToByteArray(strSet);
        // 48 バイトのみ書き込み可とする//////////////
        if (byteData.length == Mem2_data.MEM2_LENGTH) {
            if ((byteData[0] == (byte)0xaa) && (byteData[1] == (byte)0x55)) {
                memTokusho.setData(byteData);
                flgResult = true;
            }
        }
        return flgResult;
    }

    private boolean checkSettingChanged(){
        boolean flgChange = false;

        // Either a different hex string or a different group byte counts as a change.
        if (!strTokuBefore.equals(strTokuCurrent)  ||  groupBefore != groupCurrent)
            flgChange = true;

        return flgChange;
    }
}

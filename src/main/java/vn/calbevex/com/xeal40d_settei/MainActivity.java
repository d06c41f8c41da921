/*
 * Android screen that loads a twelve-line settings text file, shows seven setting tabs and opens
 * an editor screen for the tab the user taps, passing that tab's hex string. The file comes from
 * the app data folder, or from a raw default resource when no file exists yet. When an editor
 * returns saved data, the string's length is checked, it is stored in the shared static line
 * array, and the whole file is rewritten. The write-all button opens WritingBatch instead. Both
 * paths first go through a storage permission check. Static state (lines, send maps, common
 * settings, app folder) is shared with the static helpers and set up in onCreate in a fixed order.
 */
package vn.calbevex.com.xeal40d_settei;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tab taps arrive through onItemClick because the activity registers itself as the list's item
 * listener in onCreate.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    //アプリモード
    public static final int APP_MODE_UNIVERSAL = 0;
    public static final int APP_MODE_AL40D = 1;
    public static final int APP_MODE_AL30D = 2;
    /**
     * Fixed at compile time; it picks the title, the settings file name and the default resource,
     * and any value other than APP_MODE_AL30D uses the al40d file.
     */
    public static final int APP_MODE = APP_MODE_AL40D;

    ListView lvSetteiTabs;
    TabArrayAdapter tabAdapter;
    Button btnLoadDefault;
    Button btnWriteAll;
    public static String appTitle;
    /**
     * Only assigned in onCreate, so the static file helpers below build their paths from it and
     * rely on onCreate having run first.
     */
    public static String app_folder;
    /**
     * One entry per settings-file line: index 1 holds the save timestamp, 4 to 6 the three memory
     * tabs, 8 TOKUSHO, 9 AMATEUR, 10 RADIO and 11 COMMON, each as a hex string; other indices are
     * read and written back unchanged.
     */
    public static String[] strCurrentSetting = new String[12];
    private static final String AL30D_SET_FILE = "al30d";
    private static final String AL40D_SET_FILE = "al40d";

    /**
     * Result code filter for editors started by settingActivity; only this code reaches the save
     * branch in onActivityResult.
     */
    private static final int REQUEST_POS_AND_SETTING = 1;
    public static final String EXTRA_POSITION = "vn.calbevex.xeal30d_40D_settei.POSITION";
    public static final String EXTRA_SETTING = "vn.calbevex.xeal30d_40d_settei.SETTING";
    public static final String EXTRA_SET_CONTENT = "vn.calbevex.xeal30d_40d_settei.SET_CONTENT";
    public static final String EXTRA_DATA_SAVE = "vn.calbevex.xeal30d_40D_settei.DATA_SAVE";
    public static final String EXTRA_PLAYFSK = "vn.calbevex.xeal30d_40D_settei.PLAYFSK";
    /**
     * Shares the value 1 with REQUEST_POS_AND_SETTING, but it is delivered to
     * onRequestPermissionsResult, a separate callback.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;
    public boolean permissionGranted = false;
    public static final String ALC_VER = "1.3";

    /**
     * Must agree with the seven branches in fillTabs and the cases 0 to 6 in settingActivity and
     * onActivityResult.
     */
    private static final int TAB_COUNT = 7;
    private static final int SETCONTENTLINES = 8;
    /**
     * Caps both the lines read in and the lines written out, so a longer file loses its extra
     * lines on the next save.
     */
    private static final int SET_FILE_LINES = 12;
    /**
     * Upper bound for validateEncrypt, exclusive, so accepted codes run from 1 to 0x7FFF.
     */
    private static final int U_CODE_ENCRYPT_RANGE = 0x8000;
    public final static short PACKAGE_SYNC_CODE_AL40D = (short) 0xcfbf;
    public final static short PACKAGE_SYNC_CODE_AL30D = (short) 0x3040;

    /**
     * calcVol scales level times VOL_STEP over this range onto 0 to 255, and calVolSelection maps
     * back.
     */
    public static final int VOL_MAX_RANGE = 105;
    public static final int VOL_STEP = 5;

    public static final String CALBEVEX_FOLDER = "Calbevex";            //保存ファイル関連
    /**
     * Length of each row of maps; onCreate replaces rows 0 to 6 with arrays from the editors'
     * createMap methods.
     */
    public static final int MAP_LENGTH = 16;
    public static final byte MAP_WRITE_RADIO = (byte) 0xa0;
    public static final byte MAP_WRITE_COMMON = (byte) 0xc0;
    public static final byte MAP_WRITE_TOKUSHO = (byte) 0xc8;

    public static final byte MAP_WRITE_AMATEUR = (byte) 0x90;
    public static final byte MAP_WRITE_MEM0 = (byte) 0x81;
    public static final byte MAP_WRITE_MEM1 = (byte) 0x82;
    public static final byte MAP_WRITE_MEM2 = (byte) 0x84;
    /**
     * The only write mask used in this class, sent to WritingBatch as EXTRA_PLAYFSK by the
     * write-all button.
     */
    public static final byte MAP_WRITE_ALL = (byte) 0x7f;

    /**
     * Indices into strCurrentSetting, not tab positions; tab 3 uses TOKUSHO, 4 AMATEUR, 5 RADIO
     * and 6 COMMON.
     */
    public static final int TOKUSHO = 8;
    public static final int AMATEUR = 9;
    public static final int RADIO = 10;
    public static final int COMMON = 11;

    /**
     * Mode arguments for SetCommon.createMap; onCreate passes COMMON_SET_ALL.
     */
    public static final int COMMON_SET_ALL = 0;         //無線機情報とVol&SQL共用
    public static final int COMMON_SET_INDIVIDUAL = 1;        //無線機毎の個別情報
    public static final int COMMON_SET_WITH_TOKUSHO = 2;      //無線機情報とVol&SQL+特省共用

    /**
     * MEM_0 plus tab position 0 to 2 gives line indices 4 to 6.
     */
    public static final int MEM_0 = 4;
    public static final int MEM_1 = 5;
    public static final int MEM_2 = 6;
    public static final int MEM_3 = 7;

    private int selectedPosition;
    private boolean writeAll = false;

    /**
     * Eight rows; onCreate fills rows 0 to 6, so row 7 keeps its initial zero-filled array.
     */
    public static byte[][] maps = new byte[8][MAP_LENGTH];          //送信マップ

    /**
     * Command ids 0 to 12 go one way, 13 and 14 are ok and ng replies, 15 to 27 are the reply
     * commands, and 28 marks the end.
     */
    public static final int FSK_DATA_SER = 0;       //コマンドテーブル
    public static final int FSK_DATA_CPU = 1;
    public static final int FSK_DATA_DSP = 2;
    public static final int FSK_DATA_ONGEN = 3;
    public static final int FSK_DATA_FACT = 4;
    public static final int FSK_DATA_COMMON = 5;
    public static final int FSK_DATA_MEM1 = 6;
    public static final int FSK_DATA_MEM2 = 7;
    public static final int FSK_DATA_MEM3 = 8;
    public static final int FSK_DATA_MEM4 = 9;
    public static final int FSK_DATA_MEM5 = 10;
    public static final int FSK_DATA_RADIO = 11;
    public static final int FSK_DATA_MODEL = 12;
    public static final int FSK_DATA_OK = 13;           //ok
    public static final int FSK_DATA_NG = 14;           //ng

    public static final int FSK_DATA_MEM1R = 15;        //コマンドテーブル_子機→親機
    public static final int FSK_DATA_MEM2R = 16;
    public static final int FSK_DATA_MEM3R = 17;
    public static final int FSK_DATA_MEM4R = 18;
    public static final int FSK_DATA_MEM5R = 19;
    public static final int FSK_DATA_COMMONR = 20;
    public static final int FSK_DATA_RADIOR = 21;
    public static final int FSK_DATA_SERR = 22;
    public static final int FSK_DATA_CPUR = 23;
    public static final int FSK_DATA_DSPR = 24;
    public static final int FSK_DATA_ONGENR = 25;
    public static final int FSK_DATA_FACTR = 26;
    public static final int FSK_DATA_MODELR = 27;
    public static final int FSK_DATA_END_CMD = 28;

    /**
     * Rebuilt from the COMMON line each time loadCommonSet runs.
     */
    public static Set_data common_set = new Set_data();              //記憶保存できる共通設定


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        App_Bar appBar = new App_Bar();
        appBar.setBtnBack((ImageButton)findViewById(R.id.btnBack));
        appBar.setTvAppTitle((TextView)findViewById(R.id.tvAppTitle));
        appBar.setTvVersion((TextView)findViewById(R.id.tvVersion));
        appBar.setBtnBackImage(R.drawable.calbevex_logo);
        appBar.setBackButtonVisibility(true);
        appBar.setVersion();

        // Must run before setAppTitle, because it is what assigns the static appTitle.
        handleAppModeSettings();
        appBar.setAppTitle(appTitle);
        // Set before loadSettingFile, which builds the settings file path from this folder.
        app_folder = this.getApplicationInfo().dataDir;                        //現在のフォルダパス取得

        btnLoadDefault = (Button)findViewById(R.id.btnLoadDefault);
        btnWriteAll = (Button)findViewById(R.id.btnWriteAll);
        lvSetteiTabs = (ListView)findViewById(R.id.lvSetteiTabs);

        // The adapter must exist before any click, because settingActivity reads the tab name from
        // it.
        fillTabs();

        loadSettingFile();          //設定ファイル読込

        /********************************************************************
         * 送信マップを設定(設定ファイルの読込後に呼び出すのも忘れないように)
         ********************************************************************/
        maps[0] = SetDigitalMem.createMap();
        // Rows 0 to 2 each get their own array from the same SetDigitalMem builder, one per memory
        // tab.
        maps[1] = SetDigitalMem.createMap();
        maps[2] = SetDigitalMem.createMap();
        maps[3] = SetTokushoMem.createMap();
        maps[4] = SetAmateurMem.createMap();
        maps[5] = SetRadio.createMap();
        maps[6] = SetCommon.createMap(COMMON_SET_ALL);                        //共通設定データを送信マップ(メモリー保存)として設定

        // Runs after loading so common_set is filled when the file was read; the default-resource
        // path has already called it inside loadDefault, and calling it again rebuilds the same
        // data.
        loadCommonSet();        //共通設定項目のデーターセット

        lvSetteiTabs.setOnItemClickListener(this);

        // The app-bar back button opens the About dialog rather than leaving the screen.
        appBar.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAboutDialog();
            }
        });

        btnLoadDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfirmDialog();
            }
        });
        btnWriteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag tells loadActivity to open the batch writer once permission is settled.
                writeAll = true;
                checkPermissionAndRun();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Cleared so an earlier write-all press does not send this tap to the batch writer; the
        // position is kept because the permission result may arrive later through a callback.
        writeAll = false;
        selectedPosition = position;
        checkPermissionAndRun();                                     //ストレージアクセス許可を確認する

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from editors are considered; with EXTRA_DATA_SAVE missing or false, nothing
        // is stored or saved.
        if(requestCode==REQUEST_POS_AND_SETTING) {
            if(resultCode==RESULT_OK) {
                boolean dataSave = data.getBooleanExtra(EXTRA_DATA_SAVE, false);
                if(dataSave) {
                    String string;
                    int position = data.getIntExtra(EXTRA_POSITION, 0);
                    string = data.getStringExtra(EXTRA_SETTING);        //設定書き込み後 (strCurrentSetting[4+pos])
                    boolean validated = true;
                    // Expected lengths are 256 hex characters (128 bytes) for memory, radio and
                    // common tabs, and 96 characters (48 bytes) for tabs 3 and 4; a string of any
                    // other length is rejected.
                    switch(position) {
                        case 0:
                        case 1:
                        case 2:
                            if(string.length()==256) {
                                strCurrentSetting[position+MEM_0] = string.substring(0,256);
                            } else {
                                validated = false;
                            }
                            break;
                        case 3:
                            if(string.length()==96) {
                                strCurrentSetting[TOKUSHO] = string.substring(0,96);         //特省は96byteなので、注意！
                            } else {
                                validated = false;
                            }
                            break;
                        case 4:
                            if(string.length()==96) {
                                strCurrentSetting[AMATEUR] = string.substring(0,96);         //96byteなので、注意！
                            } else {
                                validated = false;
                            }
                            break;
                        case 5:
                            if(string.length()==256) {
                                strCurrentSetting[RADIO] = string.substring(0,256);
                            } else {
                                validated = false;
                            }
                            break;
                        case 6:
                            if(string.length()==256) {
                                strCurrentSetting[COMMON] = string.substring(0,256);
                            } else {
                                validated = false;
                            }
                            break;
                        // An unknown position returns quietly, with no toast and no save.
                        default:
                            return;
                    }
                    // On a bad length the old line is kept and the file is not rewritten.
                    if(!validated) {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.data_invalid),Toast.LENGTH_SHORT).show();
                    } else {
                        //書き込んだ設定をもとにファイル保存
                        if(!MainActivity.saveSettingFile()) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.save_failed),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Checked for any request code, outside the save branch, so a cancelled editor always
        // shows the collection-failed toast.
        if(resultCode==RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_collect_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }
        }

        // If permission is granted, the pending action (single tab or write-all) starts now; on
        // denial nothing opens.
        if(permissionGranted) {
            loadActivity();
        }
    }

    private void fillTabs() {
        List<TabItem> list = new ArrayList<>();
        String tabs, explain;

        try {
            // Positions 0 to 2 get the memory label with numbers 1 to 3; positions 3 and 4 open
            // SetTokushoMem and SetAmateurMem, 5 the radio tab and 6 the common tab.
            for(int i=0; i<TAB_COUNT; i++) {
                if(i<3) {
                    tabs = getString(R.string.tab_mem) + " " + (i + 1);
                } else if(i<4) {
                    tabs = getString(R.string.tab_mem2_1);
                } else if(i<5) {
                    tabs = getString(R.string.tab_mem2_2);
                } else if(i<6) {
                    tabs = getString(R.string.tab_radio);
                } else {
                    tabs = getString(R.string.tab_common);
                }

                explain = getString(R.string.tab_explain);
                list.add(new TabItem(tabs, explain));
            }
        } catch(Exception e) {
        }
        // The list order fixes the positions that onItemClick and settingActivity switch on.
        tabAdapter = new TabArrayAdapter(getApplicationContext(), R.layout.settei_tabs, list);
        lvSetteiTabs.setAdapter(tabAdapter);
    }

    /**
     * 設定を保存するためのストレージアクセスを許可するかを確認する
     * 許可済みの場合、直ぐにアクセス動作を行う
     */
    public void checkPermissionAndRun() {
        // Below API 23 storage permission is granted at install, so the action runs at once.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            permissionGranted = true;
            loadActivity();
        } else {
            // True after an earlier denial; the dialog explains why before asking again, and
            // cancel only closes it, so nothing opens.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.permisson))
                        .setMessage(getResources().getString(R.string.permissonReason))
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                // Even when already granted, the answer comes back through
                // onRequestPermissionsResult, which then calls loadActivity.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            }
        }
    }

    private void loadSettingFile() {
        String fullname;
        String path;
        String line;
        int index=0;

        path = app_folder;
        File dir = new File(path);
        // The file sits directly in the app data folder under the mode's name, for example
        // .../al40d.
        path = dir.getAbsolutePath()+"/";
        if(APP_MODE==APP_MODE_AL30D) {
            fullname = path + AL30D_SET_FILE;
        } else {
            fullname = path + AL40D_SET_FILE;
        }

        dir = new File(fullname);
        if(dir.exists()) {
            try {
                BufferedReader bReader = new BufferedReader(new FileReader(dir));

                // Stops after twelve lines; a shorter file leaves the later entries as they were,
                // which is null on first load.
                while ((line = bReader.readLine())!=null && index< SET_FILE_LINES) {
                    strCurrentSetting[index] = line;
                    index+=1;
                }
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //設定ファイルがなければ、デフォルト設定から読込
            if(APP_MODE==APP_MODE_AL30D) {
                InputStream raw = getResources().openRawResource(R.raw.alc_al30d_default);
                loadDefault(raw);
            } else {
                InputStream raw = getResources().openRawResource(R.raw.alc_al40d_default);
                loadDefault(raw);
            }
        }
    }

    //共通設定項目のデータをセットする
    public static void loadCommonSet() {
        //共通設定項目のデータをセット
        common_set.initData();
        // Needs a loaded COMMON line; a null line would throw at s.length() inside hexToByteArray.
        byte[] temp = hexToByteArray(strCurrentSetting[MainActivity.COMMON]);
        common_set.setData(temp);
    }

    public static void loadDefault(InputStream raw) {
        String line;
        int index = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(raw));

            // Same twelve-line cap as loadSettingFile; it overwrites the shared lines in place.
            while ((line = reader.readLine())!=null && index<SET_FILE_LINES) {
                strCurrentSetting[index] = line;
                index+=1;
            }
            // Common settings are rebuilt from the newly loaded COMMON line before the reader is
            // closed.
            loadCommonSet();            //デフォルト設定読み込み後、共通設定を再度セット
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openAboutDialog() {
        new About_this_dialog().show(getSupportFragmentManager(), "about_dialog");
    }

    private void openConfirmDialog() {
        new Confirm_dialog().show(getSupportFragmentManager(), "confirm_dialog");
    }

    private void loadActivity() {
        // Write-all opens WritingBatch with the all-sections mask as a byte extra; it is not
        // started for a result, so nothing is saved here.
        if(writeAll) {
            Intent intent = new Intent(getApplicationContext(), WritingBatch.class);
            intent.putExtra(EXTRA_PLAYFSK, MAP_WRITE_ALL);
            startActivity(intent);
        } else {
            settingActivity(selectedPosition);
        }
        // The slide animation applies to whichever screen was just started.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void settingActivity(int position) {
        String dataToPass;
        String contentToPass;
        TabItem tabItem = tabAdapter.getTabItem(position);

        // Only proceeds when permission was recorded; otherwise the tap does nothing.
        if(permissionGranted) {
            Intent intent = null;
            // Picks the line and editor class per tab; for example position 2 sends
            // strCurrentSetting[6] to SetDigitalMem.
            switch (position) {
                case 0:
                case 1:
                case 2:
                    dataToPass = strCurrentSetting[position+MEM_0];
                    contentToPass = tabItem.getName();
                    intent = new Intent(getApplicationContext(), SetDigitalMem.class);
                    break;
                case 3:
                    dataToPass = strCurrentSetting[TOKUSHO];
                    contentToPass = tabItem.getName();
                    intent = new Intent(getApplicationContext(), SetTokushoMem.class);
                    break;
                case 4:
                    dataToPass = strCurrentSetting[AMATEUR];
                    contentToPass = tabItem.getName();
                    intent = new Intent(getApplicationContext(), SetAmateurMem.class);
                    break;
                case 5:
                    dataToPass = strCurrentSetting[RADIO];
                    contentToPass = tabItem.getName();
                    intent = new Intent(getApplicationContext(), SetRadio.class);
                    break;
                case 6:
                    dataToPass = strCurrentSetting[COMMON];
                    contentToPass = tabItem.getName();
                    intent = new Intent(getApplicationContext(), SetCommon.class);
                    break;
                default:
                    return;
            }
            // onActivityResult reads EXTRA_POSITION and EXTRA_SETTING back from the result intent,
            // so the position sent here decides where the edited string is stored.
            intent.putExtra(EXTRA_SET_CONTENT, contentToPass);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_SETTING, dataToPass);
            startActivityForResult(intent, REQUEST_POS_AND_SETTING);
        }
    }

    private void handleAppModeSettings() {
        // Any other APP_MODE value leaves appTitle unchanged.
        switch(APP_MODE) {
            case APP_MODE_UNIVERSAL:
                appTitle = getResources().getString(R.string.app_title);
                break;
            case APP_MODE_AL40D:
                appTitle = getResources().getString(R.string.app_title_40D);
                break;
            case APP_MODE_AL30D:
                appTitle = getResources().getString(R.string.app_title_30D);
                break;
        }
    }

    /********************************************************************************/
    /*	byte配列→16進文字列                                                           */
    /********************************************************************************/
    public static String byteArrayToHex( byte[] a )
    {
        //%-- 変数定義(メソッド)
        StringBuilder sb = new StringBuilder();              //-- 結果文字列

        //%-- byte配列をforループ
        for ( byte b : a )
        {
            //%-- 変数定義(forループ)
            int iValue = b;

            //%-- byte→16進文字列
            String s = Integer.toHexString( iValue & 0x000000FF ).toUpperCase();

            //%-- 1文字の場合は0付加
            if ( s.length() == 1 )
            {
                // Bytes below 0x10 give one digit, so a zero is added; for example 0x0A gives "A"
                // and becomes "0A", keeping two characters per byte.
                sb.append( "0" );
                sb.append( s );
            }
            //%-- その他はそのまま
            else
            {
                // Two-digit values go in as they are; for example byte -1, masked to 255, becomes
                // "FF".
                sb.append( s );
            }
        }

        //%-- 変換した16進文字列を戻す。
        return sb.toString();
    }

    /********************************************************************************/
    /*	16進文字列→byte配列                                                           */
    /********************************************************************************/
    public static byte[] hexToByteArray ( String s )
    {
        //%-- 文字列長が奇数の場合、先頭に0付加
        if ( ( s.length() % 2 ) != 0 ) {
            // An odd-length string is padded on the left, so "ABC" becomes "0ABC" and decodes to
            // 0x0A, 0xBC.
            s = "0" + s;
        }

        //%-- 結果配列作成
        byte[] baResult = new byte[s.length() / 2];

        //%-- 配列長分ループ
        for ( int iCount = 0; iCount < baResult.length; iCount++ ) {
            // Each pair is parsed in base 16 and cast, so "FF" gives 255 and is stored as byte -1;
            // an empty string gives an empty array, and a non-hex pair throws
            // NumberFormatException.
            baResult[iCount] = (byte) Integer.parseInt( s.substring( iCount * 2, iCount * 2 + 2 ), 16 );
        }
        return baResult;
    }

    private boolean checkFileExists(String filename) {
        String path;
        File dir;

        // Returns whether the app folder exists; the file name only appears in the printed path.
        path = app_folder;
        dir = new File(path);
        System.out.println(dir.getAbsolutePath() + "/" + filename);

        return dir.exists();
    }

    public static boolean saveSettingFile() {

        String fullname;
        OutputStream os = null;
        OutputStreamWriter osw;
        String lines = makeSettingLines();

        //保存ファイル名取得
        if(APP_MODE==APP_MODE_AL30D) {
            // getFilename creates the app folder if it is missing before the path is returned.
            fullname = getFilename(AL30D_SET_FILE);
        } else {
            fullname = getFilename(AL40D_SET_FILE);
        }

        try {
            // Opening the stream truncates and overwrites any existing settings file.
            os = new FileOutputStream(fullname);
            osw = new OutputStreamWriter(os);
            osw.append(lines);
            // Closing the writer flushes its buffered characters. The finally block then closes os
            // again; for an already closed stream this does nothing, and it still closes the
            // stream when the writer fails.
            osw.close();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(os!=null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String makeSettingLines() {
        String lines = "";

        //2行目挿入(保存時の時刻)
        Calendar c = Calendar.getInstance();
        String systemDate = DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime());           //シンプル表示
        String systemTime = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
        strCurrentSetting[1] = systemDate+" "+systemTime;

        for(int index=0 ; index<SET_FILE_LINES ; index ++) {
            // Each of the twelve entries ends with the platform line separator; a null entry is
            // written as the text null.
            lines = lines + strCurrentSetting[index] + System.getProperty("line.separator");			//改行も忘れずに
        }
        return lines;
    }

    public static String getFilename(String file_name) {
        String filepath = app_folder;
        File file = new File(filepath);

        // The result of mkdirs is not checked, so a folder that cannot be created shows up only
        // when the file is opened.
        if(!file.exists()) {
            //ディレクトリが作成されていなければ作成
            file.mkdirs();
        }
        String filename = file.getAbsolutePath()+"/"+file_name;
        return filename;
    }

    /**
     * 音量最大値が105なのに対して、今回の設定アプリでは5刻みで21段階とするため<br>
     * 5刻みで21段階([ボリュームレベル] * 5)の値を送信のためだけに、<br>
     * 0-255(すなわち256段階)の値に変換する
     */
    public static byte calcVol(int vol) {
        // Level times 5 is scaled from 0 to 105 onto 0 to 255 in double. For example, level 10
        // gives 50*255/105 = 121.43, level 20 gives 242.86, and level 21 gives exactly 255.
        double voDouble = (vol*MainActivity.VOL_STEP*255.0)/MainActivity.VOL_MAX_RANGE;				//計算がオーバーフローする可能性があるので、doubleに。
        // Rounding gives 121, 243 and 255 for those examples; masking keeps the low eight bits, so
        // 255 is returned as byte -1.
        int maxVolume = (int)(Math.round(voDouble)) & 0xff;															//四捨五入
        return (byte)(maxVolume);										//音量は255段階で、最大105
    }

    /**
     * その音量の実際の値を5刻み21段階([ボリュームレベル] * 5)の音量配列やプログレスバーに反映させるための音量選択肢番号に変換する<br>
     * (例) 10(0-255) → 1(0-21)<br>
     *      127(0-255) → 10(0-21)<br>
     *      189(0-255) → 15(0-21)
     */
    public static int calVolSelection(int data) {
        int result;
        // Integer division throughout. For example, 121 gives (24+1)*105/255 = 10 and 243 gives
        // (48+1)*105/255 = 20, matching the calcVol levels; 255 gives 21 and 0 gives 0.
        result = ((data/VOL_STEP)+1)*MainActivity.VOL_MAX_RANGE/255;
        return result;
    }

    public static boolean validateEncrypt(int uCode) {
        // Zero, negative values and 0x8000 or above fail; for example 1 and 0x7FFF pass.
        return ((uCode>0) && (uCode<U_CODE_ENCRYPT_RANGE));
    }
}

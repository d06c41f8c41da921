/*
 * Builds one batch of setting blocks on a background thread, has BatchSetting turn it into an
 * audio file, then plays that file and shows the playback progress. The typeMap bitmask taken from
 * the intent chooses which blocks go in. MakeAudio packs each chosen block into BatchSetting and
 * posts the returned file path to handlerMakeAudio on the main thread. That handler starts a
 * MediaPlayer and launches PlayingProgress, which posts positions to handlerPlaying until the stop
 * flag, a time budget or the end of playback ends it. Its final message releases the player and
 * closes the screen, and the back and stop controls act only through the shared stopThread flag.
 */
package vn.calbevex.com.xeal40d_settei;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class WritingBatch extends AppCompatActivity {
	/**
	 * Bundle keys shared by the worker threads, which write messages, and the two handlers, which
	 * read them.
	 */
	private final String THREAD_HANDLER_PROGRESS ="CURRENT_PROGRESS";
	private final String THREAD_HANDLER_CONTINUE = "CONTINUE_PROGRESS";
	private final String THREAD_HANDLER_FILEPATH = "AUDIO_FILE_PATH";
	private final String SETTING_FILE_NAME = "batch.dss";
	/**
	 * Each constant is a single bit of typeMap, so typeMap & mask equals exactly one of them or
	 * zero.
	 */
	private final byte MEM_0_INDX = 0x01;
	private final byte MEM_1_INDX = 0x02;
	private final byte MEM_2_INDX = 0x04;
	private final byte TOKUSHO_INDX = 0x08;
	private final byte AMATEUR_INDX = 0x10;
	private final byte RADIO_INDX = 0x20;
	private final byte COMMON_INDX = 0x40;
	private final byte END_CMD_INDX = (byte)0x80;
	/**
	 * Poll interval in milliseconds for the progress thread, also added once to its time budget.
	 */
	private final int SLEEP_TIME = 10;
	TextView tvWritingContent;
	ProgressBar prgWritingProgress;
	MediaPlayer mdp;
	Handler handlerPlaying;
	Handler handlerMakeAudio;
	/**
	 * Playback length in milliseconds from MediaPlayer; it stays zero until playback starts and is
	 * the divisor for the percentage.
	 */
	int playDuration;
	byte typeMap;
	/**
	 * Set by stopProgress and polled by PlayingProgress; startUpdateProgress clears it, so only a
	 * press after playback starts takes effect.
	 */
	boolean stopThread=false;
	Button btnStop;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_writing_batch);
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		App_Bar app_bar = new App_Bar();
		app_bar.setBtnBack(btnBack);
		app_bar.setTvAppTitle((TextView)findViewById(R.id.tvAppTitle));
		app_bar.setAppTitle(MainActivity.appTitle);
		app_bar.setTvVersion((TextView)findViewById(R.id.tvVersion));
		app_bar.setBackButtonVisibility(true);
		app_bar.setVersion();
		tvWritingContent = (TextView)findViewById(R.id.tvWritingContent);
		prgWritingProgress = (ProgressBar)findViewById(R.id.prgWritingProgress);
		btnStop = (Button)findViewById(R.id.btnStop);
		playDuration = 0;
		// Falls back to MAP_WRITE_ALL when the intent carries no byte extra.
		typeMap = getIntent().getByteExtra(MainActivity.EXTRA_PLAYFSK,MainActivity.MAP_WRITE_ALL);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Does not finish directly: the progress thread sees the flag, sends its final
				// message, and handlerPlaying closes the screen.
				stopProgress();
			}
		});
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopProgress();
			}
		});

		//==========================================================================
		//プログレスバーの制御用ハンドラー
		//==========================================================================
		handlerPlaying = new Handler(){
			//==========================================================================
			//プログレスバーの制御
			//==========================================================================
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// With no continue flag the message is the final one from PlayingProgress.
				boolean isContinue = bundle.getBoolean(THREAD_HANDLER_CONTINUE);
				int current_progress = bundle.getInt(THREAD_HANDLER_PROGRESS);
				if(isContinue)
				{
					// Multiplying before dividing keeps integer precision, e.g. 1500 of 3000 ms
					// gives 150000/3000 = 50 %.
					int progressPercent = 100 *current_progress/playDuration;
					tvWritingContent.setText(progressPercent+" %");
					prgWritingProgress.setProgress(current_progress);
				}
				else{
					// After a user stop the last shown percentage is kept; a natural end forces
					// the bar to full.
					if(!stopThread) {
						tvWritingContent.setText("100 %");
						prgWritingProgress.setProgress(playDuration);
					}
					// The player is stopped and released here, so it must not be used after this
					// message.
					if (mdp != null) {
						if (mdp.isPlaying()) {
							mdp.stop();
						}
						mdp.release();
					}
					WritingBatch.this.finish();
					WritingBatch.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				}
			}
		};
		//==========================================================================
		//オーディオファイル再生開始用ハンドラー
		//==========================================================================
		handlerMakeAudio = new Handler(){
			//==========================================================================
			//生成したオーディオファイルの再生
			//==========================================================================
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// Path returned by BatchSetting.makeAudio, passed on by MakeAudio.sendFilePath.
				String audioFileName = bundle.getString(THREAD_HANDLER_FILEPATH);
				// An empty path means the audio file could not be made: nothing plays, and the
				// screen closes with the failure message.
				if (!audioFileName.isEmpty()) {
					mdp = new MediaPlayer();
					mdp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mdp.setDataSource(audioFileName);
						mdp.prepare();
						mdp.start();
						// The duration is only known after prepare, so the bar maximum is set here
						// rather than in onCreate.
						playDuration = mdp.getDuration();
						prgWritingProgress.setMax(playDuration);
						tvWritingContent.setText(getResources().getString(R.string.preparing));
						// Started after start() because the progress loop runs only while
						// isPlaying is true.
						startUpdateProgress();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.settingAudioPlayingFailed), Toast.LENGTH_SHORT).show();
						// Nothing plays and no progress thread starts, so the screen closes here.
						mdp.release();
						WritingBatch.this.finish();
						WritingBatch.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.settingAudioPlayingFailed), Toast.LENGTH_SHORT).show();
					WritingBatch.this.finish();
					WritingBatch.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				}
			}
		};
		// Both handlers must exist before this thread starts, since it ends by sending to
		// handlerMakeAudio.
		startMakingAudio();	}

	@Override
	public void onBackPressed() {
		// Skips super, so back does not close the screen at once; it behaves like the stop button.
		stopProgress();
	}

	//==========================================================================
	//プログレバーの制御用スレッド起動メソッド
	//==========================================================================
	private void startUpdateProgress() {
		PlayingProgress playingProgress = new PlayingProgress();
		// Cleared before the thread starts so an earlier stop does not end the new loop at once.
		stopThread = false;
		new Thread(playingProgress).start();
	}
	//==========================================================================
	//オーディオファイル生成用スレッド起動メソッド
	//==========================================================================
	private void startMakingAudio() {
		MakeAudio makeAudio = new MakeAudio();
		new Thread(makeAudio).start();
	}
	private void stopProgress() {
		// Only raises the flag; while audio is still being made no progress thread reads it yet.
		stopThread = true;
	}
	//==========================================================================
	//オーディオファイル生成スレッド
	//==========================================================================
	class MakeAudio implements Runnable{
		@Override
		public void run(){
			BatchSetting batchSetting = new BatchSetting();
			int dataCount = 0;
			// Walks the bits 0x01 up to 0x80; shifting 0x80 left and masking with 0xfe gives 0, so
			// the loop runs eight times. For typeMap 0x83 the count is 3.
			for (byte mask = 0x01;mask!= 0x00;mask =(byte) ((mask<<1)&0xfe)) {
		    	if((byte)(typeMap&mask)!=0x00)
		    	{
		    		dataCount++;
		    	}
		    }
			// The count is given to BatchSetting before any buffer is added.
			batchSetting.setDataCount(dataCount);
			// Position passed to addBuff; it grows by one per data block but not after the end
			// command.
			int relativeAddressIndex = 0;
		    // Bit order, not case order, fixes the block order: MEM_0, MEM_1, MEM_2, TOKUSHO,
		    // AMATEUR, RADIO, COMMON, then the end command.
		    for (byte mask = 0x01;mask!= 0x00;mask =(byte)((mask<<1)&0xfe)) {
		    	byte dataType = (byte)(typeMap&mask);
		    	// dataType is zero for unset bits, which match no case and add nothing.
		    	switch(dataType){
				    // The block for this bit uses maps[2], Mem_data and the MEM_2 setting string,
				    // decoded from hex.
				    case MEM_2_INDX:{
			            byte mapData[] = MainActivity.maps[2];
			            byte destination = MainActivity.FSK_DATA_MEM3;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.MEM_2]);
			            Mem_data mem_data = new Mem_data();
			            mem_data.initData();
			            mem_data.setData(data);
			            byte outputData[] = mem_data.getMap(mapData);
						// Buffer layout: the first MAP_LENGTH bytes of the map, followed by the
						// bytes that getMap produces.
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						// On failure a toast is shown on the UI thread and the thread returns
						// without sending a file path, so no playback starts.
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
						relativeAddressIndex++;
						break;
					}
				    // Same layout as above, built with Mem2_data from maps[3] and the TOKUSHO
				    // setting.
				    case TOKUSHO_INDX:{
				    	byte mapData[] = MainActivity.maps[3];
			            byte destination = MainActivity.FSK_DATA_MEM4;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.TOKUSHO]);
			            Mem2_data mem2_data = new Mem2_data();
			            mem2_data.initData();
			            mem2_data.setData(data);
			            byte outputData[] = mem2_data.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
			            relativeAddressIndex++;
						break;
				    }
				    // Also uses Mem2_data, with maps[4] and the AMATEUR setting.
				    case AMATEUR_INDX:{
				    	byte mapData[] = MainActivity.maps[4];
			            byte destination = MainActivity.FSK_DATA_MEM5;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.AMATEUR]);
			            Mem2_data mem2_data = new Mem2_data();
			            mem2_data.initData();
			            mem2_data.setData(data);
			            byte outputData[] = mem2_data.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
			            relativeAddressIndex++;
						break;
				    }
				    // Built with Radio_data from maps[5] and the RADIO setting.
				    case RADIO_INDX:{
				    	byte mapData[] = MainActivity.maps[5];
			            byte destination = MainActivity.FSK_DATA_RADIO;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.RADIO]);
			            Radio_data radio_data = new Radio_data();
			            radio_data.initData();
			            radio_data.setData(data);
			            byte outputData[] = radio_data.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
			            relativeAddressIndex++;
						break;
				    }
				    // The end command carries a 16-byte buffer: typeMap in byte 0, the rest zero.
				    // It is the last bit, so the index is not advanced.
				    case END_CMD_INDX:{
				    	byte fullBuff[] = new byte[16];
				    	fullBuff[0] = typeMap;
				    	for(int i = 1;i<fullBuff.length;i++)
				    	{
				    		fullBuff[i]=0;
				    	}
						if(!batchSetting.addBuff(relativeAddressIndex,(byte)MainActivity.FSK_DATA_END_CMD,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
						break;
				    }
				    // Block built from maps[0], Mem_data and the MEM_0 setting.
				    case MEM_0_INDX:{
				    	byte mapData[] = MainActivity.maps[0];
			            byte destination = MainActivity.FSK_DATA_MEM1;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.MEM_0]);
			            Mem_data mem_data = new Mem_data();
			            mem_data.initData();
			            mem_data.setData(data);
			            byte outputData[] = mem_data.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
						relativeAddressIndex++;
						break;
				    }
				    // Block built from maps[1], Mem_data and the MEM_1 setting.
				    case MEM_1_INDX:{
				    	byte mapData[] = MainActivity.maps[1];
			            byte destination = MainActivity.FSK_DATA_MEM2;
			            byte data[] = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.MEM_1]);
			            Mem_data mem_data = new Mem_data();
			            mem_data.initData();
			            mem_data.setData(data);
			            byte outputData[] = mem_data.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
			            relativeAddressIndex++;
						break;
				    }
				    case COMMON_INDX:{
				    	byte mapData[];
				    	// Only a typeMap exactly equal to MAP_WRITE_ALL uses the stored map;
				    	// MAP_WRITE_TOKUSHO builds its own map, and any other mix builds the
				    	// individual map.
				    	if(typeMap==MainActivity.MAP_WRITE_ALL){
					    	mapData = MainActivity.maps[6];
				    	}
				    	else if(typeMap==MainActivity.MAP_WRITE_TOKUSHO){
				    		mapData = SetCommon.createMap(MainActivity.MAP_WRITE_TOKUSHO);
				    	}
				    	else{
				    		mapData = SetCommon.createMap(MainActivity.COMMON_SET_INDIVIDUAL);
				    	}
			            byte destination = MainActivity.FSK_DATA_COMMON;
			            // Reads the shared common setting object held by MainActivity, not a
			            // decoded string.
			            byte outputData[] = MainActivity.common_set.getMap(mapData);
						byte fullBuff[] = new byte[MainActivity.MAP_LENGTH+outputData.length];
						System.arraycopy(mapData,0,fullBuff,0,MainActivity.MAP_LENGTH);
						System.arraycopy(outputData,0,fullBuff,MainActivity.MAP_LENGTH,outputData.length);
						if(!batchSetting.addBuff(relativeAddressIndex,destination,fullBuff)){
							runOnUiThread(() -> Toast.makeText(getApplicationContext(), getResources().getString(R.string.addDataFailed),Toast.LENGTH_SHORT)
				                    .show());
							return;
						}
				    	relativeAddressIndex++;
						break;
					}
			    }
		    }
			// The file name must be set before makeAudio is called.
			batchSetting.setFileName(SETTING_FILE_NAME);
			String audioFileName = batchSetting.makeAudio(false,0);
			// The path is sent as is; an empty one is handled by handlerMakeAudio as a failure.
			sendFilePath(audioFileName);
		}
		private void sendFilePath(String filePath) {
			// The message goes to the handler created in onCreate, so it is handled on the main
			// thread.
			Message msg = handlerMakeAudio.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString(THREAD_HANDLER_FILEPATH,filePath);
			msg.setData(bundle);
			handlerMakeAudio.sendMessage(msg);
		}
	}
	//==========================================================================
	//プログレスバー制御スレッド
	//==========================================================================
	class PlayingProgress implements Runnable{
		@Override
		public void run() {
			// Without a player no message is sent at all, so the screen is not closed from here.
			if(mdp!=null)
			{
				// Time budget of duration plus one interval, e.g. 3000 ms gives 3010 and at most
				// 301 ten-millisecond ticks. Whichever comes first ends the loop: the stop flag,
				// the budget or the end of playback.
				int totalTime = playDuration + SLEEP_TIME;
				while(!stopThread && totalTime > 0 && mdp.isPlaying()) {
					// The position is read on this thread and shown by handlerPlaying on the main
					// thread.
					sendPlayMsg(true,mdp.getCurrentPosition());
					try {
						Thread.sleep(SLEEP_TIME);
	             		// An interrupted sleep skips this decrement, so that tick does not count
	             		// against the budget.
	             		totalTime-=SLEEP_TIME;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Always sent after the loop; with isContinue false it makes handlerPlaying
				// release the player and finish.
				sendPlayMsg(false,playDuration);
			}
		}
		private void sendPlayMsg(boolean isContinue, int currentProgress) {
			// Both progress updates and the final close go through this one handler.
			Message msg = handlerPlaying.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean(THREAD_HANDLER_CONTINUE,isContinue);
			bundle.putInt(THREAD_HANDLER_PROGRESS,currentProgress);
			msg.setData(bundle);
			handlerPlaying.sendMessage(msg);
		}
	}
}

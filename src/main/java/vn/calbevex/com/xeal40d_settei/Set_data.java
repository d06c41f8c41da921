/*
 * Holds one 128-byte settings record as separate byte fields and converts between those fields and
 * a byte array. setData unpacks an array into the fields in declaration order, and getData packs
 * them back in the same order, so every method here depends on that one fixed layout. initData
 * loads a default record, and get_index replaces every field with its own byte offset. setMap and
 * getMap work on a subset of the record chosen by a 16-byte bitmap with one bit per offset: getMap
 * copies the selected bytes out, and setMap writes them back in. Both go through getData and
 * setData.
 */
package vn.calbevex.com.xeal40d_settei;

public class Set_data {
	/**
	 * The fields below add up to exactly 128 bytes, from header at offsets 0–1 to crc16 at
	 * 126–127. Adding, removing or resizing a field shifts every later offset, so get_index,
	 * setData and getData must all change together.
	 */
	public static final int COMMON_SET_LENGTH = 128;
	
	
	        byte[] header = new byte[2];
	        byte[] dmy = new byte[6];
	        byte beep_off,start_beep_off,guide_off,batt_th,batt_end;
	        byte dip_sw,jig_mode,bs,led_pwm,led_pwm2,
	             airclone_id,vol_guide;
	        byte[] settei_id = new byte[2];
	        byte toku_extend,tx_limit_off;
	        byte alarm_on;
	        byte[] alarm_time = new byte[3];
	        byte temp_alrm_on,temp_th,am_th,fm_th;
	        /**
	         * sys_time takes eight consecutive bytes at offsets 32–39, in the order header, year,
	         * month, date, week, hour, minute, second.
	         */
	        time_data sys_time = new time_data();
	        byte set_lock,rtc_hosei,jihou_vol_set,jihou_vol1,jihou_vol2,
	             batt_test_vol,mic,speaker,toku_rec,amatuer_rec,
	             nor_chime,emg_siren,emg_end_chime,nor_end_chime;
	        byte tone_margin,rec_limit,
	             jihou_12h_on,jihou_12h_vol,jihou_12h_sound,chm_srn_no,
	             emg_siren_type,gyo_rec_file,ji_rec_file,
	             ptt_hold,lo_pwr,group,code,comp,vox,mic_gain,
	             guide_vol,rec,airclone,smart_app,
	             emp,agc,acsh_lock,rec_time_guide,toku_mode,ch_led;
	        /**
	         * ec is at offsets 80–84 and ae at 85–86. ptt_lock follows at 87, and the four res
	         * arrays fill 88–119.
	         */
	        byte[] ec = new byte[5];
	        byte[] ae = new byte[2];
	        byte ptt_lock;
	        byte[] res13 = new byte[8];
	        byte[] res14 = new byte[8];
	        byte[] res15 = new byte[8];
	        byte[] res16 = new byte[8];
	        byte[] dmy2 = new byte[4];
	        /**
	         * footer is at offsets 124–125 and crc16 at 126–127, so they close the record.
	         */
	        byte[] footer = new byte[2];
	        byte[] crc16 = new byte[2];
	        
	        //各項目にバイト列内の自分のオフセットを入れる。
	        public void get_index(){
	        	// Walks the same order as setData and getData, giving each field the offset it
	        	// would occupy. For example, beep_off gets 8 because the two header bytes and six
	        	// dmy bytes come first. After this call the fields hold offsets, not settings. The
	        	// largest offset, 127, still fits in a signed byte.
	        	int index = 0;
	        	
	        	for(int i=0;i<header.length;i++){
		        	header[i] = (byte) index;index++;
		        }
		        for(int i=0;i<dmy.length;i++){
		        	dmy[i] = (byte) index;index++;
		        }
		        beep_off = (byte) index;index++;
		        start_beep_off = (byte) index;index++;
		        guide_off = (byte) index;index++;
		        batt_th = (byte) index;index++;
		        batt_end = (byte) index;index++;
		        dip_sw = (byte) index;index++;
		        jig_mode = (byte) index;index++;
		        bs = (byte) index;index++;
		        led_pwm = (byte) index;index++;
		        led_pwm2 = (byte) index;index++;
		        airclone_id = (byte) index;index++;
		        vol_guide = (byte) index;index++;
		        for(int i=0;i<settei_id.length;i++){
		        	settei_id[i]= (byte) index;index++;
		        }
		        toku_extend = (byte) index;index++;
		        tx_limit_off = (byte) index;index++;
		        alarm_on= (byte) index;index++;
		        for(int i=0;i<alarm_time.length;i++){
		        	alarm_time[i]= (byte) index;index++;
		        }
		        temp_alrm_on = (byte) index;index++;
		        temp_th = (byte) index;index++;
		        am_th = (byte) index;index++;
		        fm_th = (byte) index;index++;
		        sys_time.header = (byte) index;index++;
		        sys_time.year = (byte) index;index++;
		        sys_time.month = (byte) index;index++;
		        sys_time.date = (byte) index;index++;
		        sys_time.week = (byte) index;index++;
		        sys_time.hour = (byte) index;index++;
		        sys_time.minute = (byte) index;index++;
		        sys_time.second = (byte) index;index++;
		        set_lock = (byte) index;index++;
		        rtc_hosei = (byte) index;index++;
		        jihou_vol_set = (byte) index;index++;
		        jihou_vol1 = (byte) index;index++;
		        jihou_vol2 = (byte) index;index++;
		        batt_test_vol = (byte) index;index++;
		        mic = (byte) index;index++;
		        speaker = (byte) index;index++;
		        toku_rec = (byte) index;index++;
		        amatuer_rec = (byte) index;index++;
		        nor_chime = (byte) index;index++;
		        emg_siren = (byte) index;index++;
		        emg_end_chime = (byte) index;index++;
		        nor_end_chime = (byte) index;index++;
		        tone_margin = (byte) index;index++;
		        rec_limit = (byte) index;index++;
		        jihou_12h_on = (byte) index;index++;
		        jihou_12h_vol = (byte) index;index++;
		        jihou_12h_sound = (byte) index;index++;
		        chm_srn_no = (byte) index;index++;
		        emg_siren_type = (byte) index;index++;
		        gyo_rec_file = (byte) index;index++;
		        ji_rec_file = (byte) index;index++;
		        ptt_hold = (byte) index;index++;
		        lo_pwr = (byte) index;index++;
		        group = (byte) index;index++;
		        code = (byte) index;index++;
		        comp = (byte) index;index++;
		        vox = (byte) index;index++;
		        mic_gain = (byte) index;index++;
		        guide_vol = (byte) index;index++;
		        rec = (byte) index;index++;
		        airclone = (byte) index;index++;
		        smart_app = (byte) index;index++;
		        emp = (byte) index;index++;
		        agc = (byte) index;index++;
		        acsh_lock = (byte) index;index++;
		        rec_time_guide = (byte) index;index++;
		        toku_mode = (byte) index;index++;
		        ch_led = (byte) index;index++;
		        for(int i=0;i<ec.length;i++){
		        	ec[i]= (byte) index;index++;
		        }
		        for(int i=0;i<ae.length;i++){
		        	ae[i]= (byte) index;index++;
		        }
		        ptt_lock = (byte) index;index++;
		        for(int i=0;i<res13.length;i++){
		        	res13[i]= (byte) index;index++;
		        }
		        for(int i=0;i<res14.length;i++){
		        	res14[i]= (byte) index;index++;
		        }
		        for(int i=0;i<res15.length;i++){
		        	res15[i]= (byte) index;index++;
		        }
		        for(int i=0;i<res16.length;i++){
		        	res16[i]= (byte) index;index++;
		        }
		        for(int i=0;i<dmy2.length;i++){
		        	dmy2[i]= (byte) index;index++;
		        }
		        for(int i=0;i<footer.length;i++){
		        	footer[i]= (byte) index;index++;
		        }
		        for(int i=0;i<crc16.length;i++){
		        	crc16[i]= (byte) index;index++;
		        }

	        }
	        
	        /**
	         * Builds an all-zero 128-byte array and passes it through setData, so every field
	         * starts at zero. The assignments below then set the defaults. Any field not named
	         * here, such as airclone_id, settei_id or alarm_time, keeps that zero.
	         */
	        public void initData(){
	        	byte [] data = new byte[COMMON_SET_LENGTH];
	        	for(int i=0;i<COMMON_SET_LENGTH;i++){
	        		data[i] = 0;
	        	}
	        	// The array length equals COMMON_SET_LENGTH, so setData's length check passes and
	        	// every field, including each array element, is overwritten.
	        	this.setData(data);
	            // The header, the sys_time header and the footer get fixed byte values instead of
	            // zero. The footer is set at the end of this method.
	            header[0]= (byte) 0xAA;
	            header[1]= (byte) 0x55;
	            beep_off= 0;
	            start_beep_off=0;
	            guide_off=0;
	            batt_th=0;
	            batt_end = 0;
	            dip_sw = (byte) 0x80;
	            jig_mode = 0;
	            bs = 0;
	            led_pwm = 0;
	            led_pwm2 = 0;
	            alarm_on = 0;
	            sys_time.header= (byte) 0xAA;
	            sys_time.year=0;
	            sys_time.month=0;
	            sys_time.date=0;
	            sys_time.week=0;
	            sys_time.hour=0;
	            sys_time.minute=0;
	            sys_time.second=0;
	            tone_margin=0x02;
	            ptt_hold=0;
	            lo_pwr = 0;
	            group=0;
	            code = 0;
	            comp = 0;
	            vox = 0;
	            mic_gain = 3;
	            guide_vol = 1;
	            rec = 0;
	            airclone = 0;
	            smart_app=1;
	            emp=1;
	            agc=1;
	            acsh_lock=0;
	            ptt_lock=0;
	            rec_time_guide=0;
	            gyo_rec_file=3;
	            toku_mode=0;
	            toku_extend=0;
	            tx_limit_off=0;
	            ch_led=1;
	            am_th = 4;
	            fm_th = 6;
	            toku_rec=0;
	            amatuer_rec=0;
	            nor_chime=1;
	            nor_end_chime=1;
	            emg_siren=1;
	            emg_siren_type=0;
	            emg_end_chime=0;
	            // Every element of ec and ae gets the same value, 0x30, not zero.
	            for(int i=0;i<ec.length;i++){
	                ec[i]= 0x30;
	            }
	            for(int i=0;i<ae.length;i++){
	                ae[i]= 0x30;
	            }
	            mic = 0;
	            speaker=1;
	            footer[0] = (byte) 0xAA;
	            footer[1] = 0x55;
	        }
	        
	        /**
	         * Copies bytes into the existing field arrays rather than replacing them, reading in
	         * the same order that getData writes. This lets getData followed by setData restore
	         * every field exactly.
	         */
	        public boolean setData(byte[] buf){
	        	int index = 0;
	        	boolean ret = false;
	        	
	        	// The buffer must hold at least 128 bytes. Bytes beyond 128 are ignored. A shorter
	        	// buffer leaves every field untouched and returns false.
	        	if(buf.length >= COMMON_SET_LENGTH){
		        	for(int i=0;i<header.length;i++){
		        		header[i] = buf[index];index++;
		        	}
		        	for(int i=0;i<dmy.length;i++){
		        		dmy[i] = buf[index];index++;
		        	}
		        	
		    		beep_off = buf[index];index++;
		    		start_beep_off = buf[index];index++;
		    		guide_off = buf[index];index++;
		    		batt_th = buf[index];index++;
		    		batt_end = buf[index];index++;
		    		dip_sw = buf[index];index++;
		    		jig_mode = buf[index];index++;
		    		bs = buf[index];index++;
		    		led_pwm = buf[index];index++;
		    		led_pwm2 = buf[index];index++;
		    		airclone_id = buf[index];index++;
		    		vol_guide = buf[index];index++;
		    		for(int i=0;i<settei_id.length;i++){
		    			settei_id[i]= buf[index];index++;
			        }
		    		toku_extend = buf[index];index++;
		    		tx_limit_off= buf[index];index++;
		    		alarm_on= buf[index];index++;
		    		for(int i=0;i<alarm_time.length;i++){
		    			alarm_time[i]= buf[index];index++;
		    		}
		    		temp_alrm_on = buf[index];index++;
		    		temp_th = buf[index];index++;
		    		am_th = buf[index];index++;
		    		fm_th = buf[index];index++;
		    		sys_time.header = buf[index];index++;
			        sys_time.year = buf[index];index++;
			        sys_time.month = buf[index];index++;
			        sys_time.date = buf[index];index++;
			        sys_time.week = buf[index];index++;
			        sys_time.hour = buf[index];index++;
			        sys_time.minute = buf[index];index++;
			        sys_time.second = buf[index];index++;
		    		set_lock = buf[index];index++;
		    		rtc_hosei = buf[index];index++;
		    		jihou_vol_set = buf[index];index++;
		    		jihou_vol1 = buf[index];index++;
		    		jihou_vol2 = buf[index];index++;
		    		batt_test_vol = buf[index];index++;
		    		mic = buf[index];index++;
		    		speaker = buf[index];index++;
		    		toku_rec = buf[index];index++;
		    		amatuer_rec = buf[index];index++;
		    		nor_chime = buf[index];index++;
		    		emg_siren = buf[index];index++;
		    		emg_end_chime = buf[index];index++;
		    		nor_end_chime = buf[index];index++;
		    		tone_margin = buf[index];index++;
		    		rec_limit= buf[index];index++;
		    		jihou_12h_on= buf[index];index++;
		    		jihou_12h_vol = buf[index];index++;
		    		jihou_12h_sound = buf[index];index++;
		    		chm_srn_no= buf[index];index++;
		    		emg_siren_type= buf[index];index++;
		    		gyo_rec_file = buf[index];index++;
		    		ji_rec_file = buf[index];index++;
		    		ptt_hold = buf[index];index++;
		    		lo_pwr = buf[index];index++;
		    		group = buf[index];index++;
		    		code = buf[index];index++;
		    		comp = buf[index];index++;
		    		vox = buf[index];index++;
		    		mic_gain  = buf[index];index++;
			        guide_vol = buf[index];index++;
			        rec = buf[index];index++;	    		
	    			airclone = buf[index];index++;
	    			smart_app = buf[index];index++;
	    			emp = buf[index];index++;	    		
	    			agc = buf[index];index++;
	    			acsh_lock = buf[index];index++;
	    			rec_time_guide = buf[index];index++;
	    			toku_mode = buf[index];index++;
	    			ch_led= buf[index];index++;
	    			for(int i=0;i<ec.length;i++){
			          ec[i] = buf[index];index++;
			        }
	    			for(int i=0;i<ae.length;i++){
			          ae[i] = buf[index];index++;
			        }
	    			ptt_lock= buf[index];index++;
	    			for(int i=0;i<res13.length;i++){
			          res13[i] = buf[index];index++;
			        }
	    			for(int i=0;i<res14.length;i++){
			          res14[i] = buf[index];index++;
			        }
	    			for(int i=0;i<res15.length;i++){
			          res15[i] = buf[index];index++;
			        }
	    			for(int i=0;i<res16.length;i++){
			          res16[i] = buf[index];index++;
			        }
	    			for(int i=0;i<dmy2.length;i++){
			         dmy2[i] = buf[index];index++;
			        }
	    			for(int i=0;i<footer.length;i++){
				          footer[i] = buf[index];index++;
			        }
	    			for(int i=0;i<crc16.length;i++){
			          crc16[i] = buf[index];index++;
			        }

			        // Only reached after all 128 bytes are read, so true means the whole record
			        // was replaced.
			        ret = true;
		        }
	        	return ret;
	        }
	        
	        /**
	         * Writes each field into a new 128-byte array at the offset that get_index assigns.
	         * After the last field, crc16, the index is exactly 128.
	         */
	        public byte[] getData(){
	        	int index = 0;
	        	// A new array is allocated on each call, so a caller can change the result without
	        	// affecting the fields until it is passed back to setData.
	        	byte[] buf = new byte[COMMON_SET_LENGTH];
		        for(int i=0;i<header.length;i++){
		        	buf[index] = header[i];index++;
		        }
		        for(int i=0;i<dmy.length;i++){
		        	buf[index] = dmy[i];index++;
		        }
		        
		    		buf[index] = beep_off;index++;
	        	buf[index] = start_beep_off;index++;
	        	buf[index] = guide_off;index++;
	        	buf[index] = batt_th;index++;
	        	buf[index] = batt_end;index++;
	        	buf[index] = dip_sw;index++;
	        	buf[index] = jig_mode;index++;
	        	buf[index] = bs;index++;
	        	buf[index] = led_pwm;index++;
	        	buf[index] = led_pwm2;index++;
	        	buf[index] = airclone_id;index++;
	        	buf[index] = vol_guide;index++;
	        	for(int i=0;i<settei_id.length;i++){
	    			buf[index]= settei_id[i];index++;
		        }
	        	buf[index] = toku_extend;index++;
	        	buf[index] = tx_limit_off;index++;
	        	buf[index] = alarm_on;index++;
	        	for(int i=0;i<alarm_time.length;i++){
	    			buf[index]= alarm_time[i];index++;
	    		}
	        	buf[index] = temp_alrm_on;index++;
	        	buf[index] = temp_th;index++;
	        	buf[index] = am_th;index++;
	        	buf[index] = fm_th;index++;
	        	buf[index] = sys_time.header;index++;
	        	buf[index] = sys_time.year;index++;
	        	buf[index] = sys_time.month;index++;
	        	buf[index] = sys_time.date;index++;
	        	buf[index] = sys_time.week;index++;
	        	buf[index] = sys_time.hour;index++;
	        	buf[index] = sys_time.minute;index++;
	        	buf[index] = sys_time.second;index++;
	        	buf[index] = set_lock;index++;
	        	buf[index] = rtc_hosei;index++;
	        	buf[index] = jihou_vol_set;index++;
	        	buf[index] = jihou_vol1;index++;
	        	buf[index] = jihou_vol2;index++;
	        	buf[index] = batt_test_vol;index++;
	        	buf[index] = mic;index++;
	        	buf[index] = speaker;index++;
	        	buf[index] = toku_rec;index++;
	        	buf[index] = amatuer_rec;index++;
	        	buf[index] = nor_chime;index++;
	        	buf[index] = emg_siren;index++;
	        	buf[index] = emg_end_chime;index++;
	        	buf[index] = nor_end_chime;index++;
	        	buf[index] = tone_margin;index++;
	        	buf[index] = rec_limit;index++;
	        	buf[index] = jihou_12h_on;index++;
	        	buf[index] = jihou_12h_vol;index++;
	        	buf[index] = jihou_12h_sound;index++;
	        	buf[index] = chm_srn_no;index++;
	        	buf[index] = emg_siren_type;index++;
	        	buf[index] = gyo_rec_file;index++;
	        	buf[index] = ji_rec_file;index++;
	        	buf[index] = ptt_hold;index++;
	        	buf[index] = lo_pwr;index++;
	        	buf[index] = group;index++;
	        	buf[index] = code;index++;
	        	buf[index] = comp;index++;
	        	buf[index] = vox;index++;
	        	buf[index] = mic_gain;index++;
	        	buf[index] = guide_vol;index++;
	        	buf[index] = rec; index++;    		
	        	buf[index] = airclone; index++;    		
	        	buf[index] = smart_app; index++;    		
	        	buf[index] = emp; index++;    		
	        	buf[index] = agc; index++;    		
	        	buf[index] = acsh_lock; index++;    		
	        	buf[index] = rec_time_guide; index++;    		
	        	buf[index] = toku_mode; index++;    		
	        	buf[index] = ch_led; index++;    		
	        	for(int i=0;i<ec.length;i++){
	    			buf[index] = ec[i];index++;
		        }
	        	for(int i=0;i<ae.length;i++){
	    			buf[index] = ae[i];index++;
		        }
	        	buf[index] = ptt_lock; index++;    		
	        	for(int i=0;i<res13.length;i++){
	    			buf[index] = res13[i];index++;
		        }
	        	for(int i=0;i<res14.length;i++){
	    			buf[index] = res14[i];index++;
		        }
	        	for(int i=0;i<res15.length;i++){
	    			buf[index] = res15[i];index++;
		        }
	        	for(int i=0;i<res16.length;i++){
	    			buf[index] = res16[i];index++;
		        }
	        	for(int i=0;i<dmy2.length;i++){
	    			buf[index] = dmy2[i];index++;
		        }
	        	for(int i=0;i<footer.length;i++){
	    			buf[index] = footer[i];index++;
		        }
	        	for(int i=0;i<crc16.length;i++){
	    			buf[index] = crc16[i];index++;
		        }
		        return buf;
	        }
	        
	        public boolean setMap(byte[] map,byte[]data){//mapのビットが1の項目にdata内のデータを順にセットする。
	        	boolean ret = false;
	        	
	        	// Each of the 16 map bytes covers 8 offsets, so 16 bytes give the 128 bits needed
	        	// for the whole record. A shorter map returns false and nothing changes.
	        	if(map.length >= 16){
	    			int tdata_index = 0;//入力データdataのインデックス。
	    			int index_mfg = 0;//Set_dataのバイト列のインデックス。
	    			byte temp;
	    			byte mask_bit;
	    			
	    			// Starts from the current record, so offsets whose bit is clear keep their
	    			// present values.
	    			byte[] buf = this.getData();
	        		for(int c=0;c<16;c++){
	        			temp = map[c];//マップの1バイト
	        			mask_bit = (byte) 0x80;//0000000 10000000を指す。
	        			while(mask_bit!=0){
	        				// Bits are read most significant first, so map[c] bit 0x80 is offset
	        				// c*8. For example, map[1] = 0x04 is the sixth bit of the second byte,
	        				// which is offset 13 (dip_sw), and the next data byte is written
	        				// there.
	        				if((temp & mask_bit) != 0){
	        					buf[index_mfg] = data[tdata_index];tdata_index++;
	        				}
	        				index_mfg++;
	        				// The & 0x7F is needed because a byte is promoted to a sign-extended
	        				// int before the shift. Without it, 0x80 would become 0xC0 and then
	        				// 0xFF, and mask_bit would never reach zero, so the loop would not
	        				// end. With it, the eighth shift of 0x01 gives 0, which ends the loop.
	        				mask_bit = (byte) ((mask_bit>>1) & 0x7F);//XXXXXXXX->0XXXXXXX->00XXXXXX->000XXXXX->0000XXXX・・・
	        				// Stops as soon as the data runs out or the offset passes the end of
	        				// the record. If data has fewer bytes than the map has set bits, the
	        				// later selected offsets keep their values. If it has more, the extra
	        				// bytes are ignored.
	        				if((tdata_index >= data.length) || (index_mfg>=COMMON_SET_LENGTH)) break;
	        			}
	        			// Carries the inner loop's stop condition out to the outer loop, so no
	        			// further map bytes are read.
	        			if((tdata_index >= data.length) || (index_mfg>=COMMON_SET_LENGTH)) break;
	        		}	        			
	        		// buf always has 128 bytes, so this returns true whenever the map length check
	        		// passed.
	        		ret = this.setData(buf);	        				
	        	}			
	        	return ret;
	        }
	        
	        /**
	         * Makes two passes over the same bits: the first counts set bits to size the result,
	         * and the second copies the selected bytes. Bits are read most significant first, as
	         * in setMap, so passing the result to setMap with the same map writes the values back
	         * to the same offsets.
	         */
	        public byte[] getMap(byte[] map){//mapのビットが1の項目を新しい配列にコピーする。
	        	int set_part_len = 0;//返す配列newbufの要素。
	        	int mfg_part_idx = 0;//Set_dataのバイト列のインデックス。
    			byte tmapbuf;//マップのバイト配列のc要素を指す。
    			byte mask_bit;
    			
	        	// Counting pass. The loop condition limits it to 128 offsets, which is exactly 16
	        	// map bytes.
	        	for(int c=0;c<16;c++){
	    			tmapbuf = map[c];//マップの1バイト
	    			mask_bit = (byte) 0x80;//0000000 10000000を指す。
	    			while((mask_bit != 0) && (mfg_part_idx<Set_data.COMMON_SET_LENGTH)){
	    				if((tmapbuf & mask_bit) != 0){
	    					set_part_len++;//ビットの1の数
	    				}
		    			mfg_part_idx++;
		    			mask_bit = (byte) ((mask_bit>>1) & 0x7F);//XXXXXXXX->0XXXXXXX->00XXXXXX->000XXXXX->0000XXXX・・・
	    			}
	    			// The c + 1 check stops counting at the end of a map shorter than 16 bytes, so
	    			// such a map is accepted here, unlike in setMap. An empty map fails on map[0].
	    			if((mfg_part_idx>=Set_data.COMMON_SET_LENGTH) || (c + 1 >= map.length)) break;
	        	}
	        	// One slot per set bit. For example, a map whose only set bit is 0x04 in map[1]
	        	// gives a one-byte array.
	        	byte[] newbuf = new byte[set_part_len];//ビットが1の数だけ要素を持つ配列を作る。
	        	
	        	// Resets both counters for the copy pass, which must visit bits in the same order
	        	// as the counting pass.
	        	set_part_len = 0;
	        	mfg_part_idx = 0;
	        	
	        	// Copies from a fresh snapshot of the record, so the fields themselves are not
	        	// changed.
	        	byte[] buf = this.getData();
	        	for(int c=0;c<16;c++){
	    			tmapbuf = map[c];//マップの1バイト
	    			mask_bit = (byte) 0x80;//0000000 10000000を指す。
	    			while((mask_bit != 0) && (mfg_part_idx<Set_data.COMMON_SET_LENGTH)){
	    				if((tmapbuf & mask_bit) != 0){
	    					newbuf[set_part_len] = buf[mfg_part_idx];
	    					set_part_len++;//コピー先の要素
	    				}
		    			mfg_part_idx++;//コピー元のインデックス
		    			mask_bit = (byte) ((mask_bit>>1) & 0x7F);//XXXXXXXX->0XXXXXXX->00XXXXXX->000XXXXX->0000XXXX・・・
		    			// Stops once every counted slot is filled. This always happens within the
		    			// map bytes the counting pass read, so a short map is not read past its
		    			// end. With no set bits, the array has length 0 and the loop exits after
		    			// the first bit.
		    			if(set_part_len >= newbuf.length) break;
	    			}
	    			if((set_part_len >= newbuf.length) || (mfg_part_idx>=Set_data.COMMON_SET_LENGTH)) break;
	        	}
	        	// For the one-bit example above, the result holds the current byte at offset 13
	        	// (dip_sw), which is 0x80 after initData.
	        	return newbuf;
	        }

}

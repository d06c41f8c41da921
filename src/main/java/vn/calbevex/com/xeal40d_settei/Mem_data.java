package vn.calbevex.com.xeal40d_settei;

/**
 * Holds one 128-byte memory record as named fields. get_index, setData and getData must all walk
 * the fields in this same declaration order, or offsets stop lining up.
 */
public class Mem_data{

	/**
	 * Field sizes must add up to exactly this. Past alsel there are 24 bytes (ucode through
	 * crc16), so the fields up to and including alsel must fill offsets 0 to 103.
	 */
	public static final int MEM_LENGTH = 128;

	byte[] header = new byte[2];	//header		
	
	byte[] dmy = new byte[6];	//rservoir		

	byte band;
	byte ch;	//CH 0-99
	byte sql;	//SQLlevel 0-5
	byte scan_loop;	//scanloop 1-255
	byte scan_time;	//scantime 0-99
	byte emg_vol;	//volume
	
	byte[] res01 = new byte[2];	//rservoir
	
	byte[] dsp_ec = new byte[5];	//date		
	byte[] dsp_ae = new byte[2];	//addera/name	
	byte res02;	//rservoir		

	byte[] u_id = new byte[3];	//user ID source code (positive/negative code pick up) 
	byte[] u_group = new byte[3];	//user ID source code(9 groups displayed) 
	byte u_all;	//user ID source code(all the groups displayed) 
	byte kobetsu;	//user pick up ,individual transmission
	
	byte[] u_id2 = new byte[3];	//user ID source code (positive/negative code pick up) 
	byte[] u_group2 = new byte[3];	//user ID source code(9 groups displayed) 
	byte u_all2;	//user ID source code(all the groups displayed) 
	
	byte res04;	//rservoir		

	/**
	 * Sits at offset 40 (area), then quick at 41 and the 16x3 group table at 42 to 89. The loops
	 * hard-code 16 and 3, so these must match alsel.group's dimensions.
	 */
	alsel_data alsel = new alsel_data();
	
	
	byte[] ucode = new byte[3];	//selective call 
	byte res13;	//rservoir		
	byte urec;	//individual receiver 
	byte res14;	//rservoir		
	byte u_nor_start_chm;	//individual start channel
	byte u_nor_end_chm;	//individual end channel
	byte u_emg_start_chm;	//individual emergency start
	byte u_emg_end_chm;	//individual emergency end
	

	
	byte[] g_ucode = new byte[3] ;	//group code
	byte[] a_ucode = new byte[3];	//allcall code
	byte[] dmy2 = new byte[4];	//dummy	
	
	byte[] footer = new byte[2];	//footer		   
	byte[] crc16 = new byte[2];	//checksum		


	
	/**
	 * Stores in each field its own byte offset in the record, so getData() afterwards returns 0,
	 * 1, ... 127. This lets a caller look up where a field lives. Offsets never exceed 127, so the
	 * (byte) casts never go negative.
	 */
	public void get_index(){
		
		int i;
		int idx = 0;
		
		for(i = 0; i < header.length; i++){
			header[i] = (byte)idx;
			idx++;
		}
		for(i = 0; i < dmy.length; i++){
			dmy[i] = (byte)idx;
			idx++;
		}
		
		band = (byte)idx++;
		ch = (byte)idx++;
		sql = (byte)idx++;
		scan_loop = (byte)idx++;
		scan_time = (byte)idx++;
		emg_vol = (byte)idx++;

		for(i = 0; i < res01.length; i++){
			res01[i] = (byte)idx;
			idx++; 
		}
		for(i = 0; i < dsp_ec.length; i++){
			dsp_ec[i] = (byte)idx;
			idx++; 
		}
		
		for(i = 0; i < dsp_ae.length; i++){
			dsp_ae[i] = (byte)idx;
			idx++; 
		}

		res02 = (byte)idx++;

		for(i = 0; i < u_id.length; i++){
			u_id[i] = (byte)idx;
			idx++; 
		}

		for(i = 0; i < u_group.length; i++){
			u_group[i] = (byte)idx;
			idx++; 
		}
		
		u_all = (byte)idx++;
		kobetsu = (byte)idx++;

		for(i = 0; i < u_id2.length; i++){
			u_id2[i] = (byte)idx;
			idx++; 
		}

		for(i = 0; i < u_group2.length; i++){
			u_group2[i] = (byte)idx;
			idx++; 
		}

		u_all2 = (byte)idx++;
		res04 = (byte)idx++;

		alsel.area = (byte)idx++;
		alsel.quick = (byte)idx++;

		for(i = 0; i < 16; i++){
			for(int j = 0; j < 3; j++){			
				alsel.group[i][j] = (byte)idx;
				idx++; 
			}
		}
		for(i = 0; i < alsel.id.length; i++){
			alsel.id[i] = (byte)idx;
			idx++; 
		}
		alsel.order = (byte)idx++;
		alsel.hantei = (byte)idx++;

		for(i = 0; i < alsel.dmy.length; i++){
			alsel.dmy[i] = (byte)idx;
			idx++; 
		}

		for(i = 0; i < ucode.length; i++){
			ucode[i] = (byte)idx;
			idx++;
		}
		
		res13 = (byte)idx++;
		urec = (byte)idx++;
		res14 = (byte)idx++;
		u_nor_start_chm = (byte)idx++;
		u_nor_end_chm = (byte)idx++;
		u_emg_start_chm = (byte)idx++;
		u_emg_end_chm = (byte)idx++;
		
		for(i = 0; i < g_ucode.length; i++){
			g_ucode[i] = (byte)idx;
			idx++; 
		}
		for(i = 0; i < a_ucode.length; i++){
			a_ucode[i] = (byte)idx;
			idx++; 
		}
		for(i = 0; i < dmy2.length; i++){
			dmy2[i] = (byte)idx;
			idx++; 
		}
		
		for(i = 0; i < footer.length; i++){
			footer[i] = (byte)idx;
			idx++; 
		}

		for(i = 0; i < crc16.length; i++){
			crc16[i] = (byte)idx;
			idx++; 
		}

	}
	
	/* 
	 *  Initialize mem data items. 
	 */
	public void initData(){

		// Java already zero-fills a new array; the loop only makes that explicit.
		byte[] data = new byte[MEM_LENGTH];
		
		for(int i = 0; i < MEM_LENGTH; i++){
			data[i] = (byte)0;
		}
		
		// Must run before the defaults below. It zeroes every field, including the reserved and
		// dummy bytes and crc16, which are not set again here.
		setData(data);
		
		header[0] = (byte)0xaa;
		header[1] = (byte)0x55;	//header		
		band = 0;
		ch = 0;	//CH 0-99
		sql = 2;	//SQLlevel 0-5
		scan_loop = 3;	//scanloop 1-255
		scan_time = 0;	//scantime 0-99
		// 0x30 below is the ASCII digit '0', the same value written as '0' for u_id and the
		// others.
		emg_vol = (byte)0x92;	//volume
		for(int i = 0; i < dsp_ec.length; i++){
			dsp_ec[i] = (byte)0x30;	//date		
		}
		for(int i = 0; i < dsp_ae.length; i++){
			dsp_ae[i] = (byte)0x30;	//addera/name	
		}
		for(int i = 0; i < ucode.length; i++){
			ucode[i] = (byte)0x30;
		}
		for(int i = 0; i < g_ucode.length; i++){
			g_ucode[i] = (byte)0x30;
		}
		for(int i = 0; i < a_ucode.length; i++){
			a_ucode[i] = (byte)0x30;
		}
		u_nor_start_chm = (byte)0x01;	//individual start channel/group
		u_nor_end_chm = (byte)0x02;	//individual end channel/group
		u_emg_start_chm = (byte)0x04;	//individual emergency start channel
		u_emg_end_chm = (byte)0x00;

		for(int i = 0; i < u_id.length; i++){
			u_id[i] = (byte)'0';	//user ID source code (positive/negative code pick up) 
		}

		for(int i = 0; i < u_group.length; i++){
			u_group[i] = (byte)'0';	//user ID source code(9 groups displayed) 
		}
		
		u_all = (byte)0x00;	//user ID source code(all the groups displayed) 
		kobetsu = (byte)0x00;	//user pick up ,individual transmission

		for(int i = 0; i < u_id2.length; i++){
			u_id2[i] = (byte)'0';	//user ID source code (positive/negative code pick up) 
		}

		for(int i = 0; i < u_group2.length; i++){
			u_group2[i] = (byte)'0';	//user ID source code(9 groups displayed) 
		}
		
		u_all2 = (byte)0x00;

		alsel.area = 1;
		alsel.quick = 1;
		
		alsel.group[0][0] = 0;
		alsel.group[0][1] = 0;
		alsel.group[0][2] = 1;
		
		for(int i = 0; i < alsel.id.length; i++){
			alsel.id[i] = 0;
		}
		alsel.order = 0;
		alsel.hantei = 0;

		for(int i = 0; i < alsel.dmy.length; i++){
			alsel.dmy[i] = 0;
		}
		
		footer[0] = (byte)0xaa;
		footer[1] = (byte)0x55;
		
	}
	
	/* 
	 *  Set mem data item. 
	 */
	public boolean setData(byte[] data){
		
		boolean result = false;
		
		// Shorter input returns false and leaves every field unchanged. Bytes beyond MEM_LENGTH
		// are ignored.
		if(data.length >= MEM_LENGTH){
			int src = 0;

			for(int i = 0; i < header.length; i++){
				header[i] = data[src];
				src++;
			}
			for(int i = 0; i < dmy.length; i++){
				dmy[i] = data[src];
				src++;
			}

			band = data[src++];
			ch = data[src++];	//CH 0-99
			sql = data[src++];	//SQLlevel 0-5
			scan_loop = data[src++];	//scanloop 1-255
			scan_time = data[src++];	//scantime 0-99
			emg_vol = data[src++];	//volume

			for(int i = 0; i < res01.length; i++){
				res01[i] = data[src];
				src++; 
			}
			for(int i = 0; i < dsp_ec.length; i++){
				dsp_ec[i] = data[src];	//date		
				src++; 
			}
			for(int i = 0; i < dsp_ae.length; i++){
				dsp_ae[i] = data[src];	//addera/name	
				src++; 
			}

			res02 = data[src++];	//rservoir		

			for(int i = 0; i < u_id.length; i++){
				u_id[i] = data[src];	//user ID source code (positive/negative code pick up) 
				src++; 
			}

			for(int i = 0; i < u_group.length; i++){
				u_group[i] = data[src];	//user ID source code(9 groups displayed) 
				src++; 
			}
			
			u_all = data[src++];	//user ID source code(all the groups displayed) 
			kobetsu = data[src++];	//user pick up ,individual transmission
			
			for(int i = 0; i < u_id2.length; i++){
				u_id2[i] = data[src];	//user ID source code (positive/negative code pick up) 
				src++; 
			}

			for(int i = 0; i < u_group2.length; i++){
				u_group2[i] = data[src];	//user ID source code(9 groups displayed) 
				src++; 
			}
			
			u_all2 = data[src++];
			res04 = data[src++];	//rservoir		

			alsel.area = data[src++];
			alsel.quick = data[src++];

			for(int i = 0; i < 16; i++){
				for(int j = 0; j < 3; j++){			
					alsel.group[i][j] = data[src];
					src++; 
				}
			}
			for(int i = 0; i < alsel.id.length; i++){
				alsel.id[i] = data[src];
				src++; 
			}
			
			alsel.order = data[src++];
			alsel.hantei = data[src++];

			for(int i = 0; i < alsel.dmy.length; i++){
				alsel.dmy[i] = data[src];
				src++; 
			}

			for(int i = 0; i < ucode.length; i++){
				ucode[i] = data[src];	//individual code(code pick up/ off pick up) 
				src++; 
			}
			
			res13 = data[src++];	//rservoir		
			urec = data[src++];	//individual receiver ,individual communication 
			res14 = data[src++];	//rservoir		

			u_nor_start_chm = data[src++];	//individual start channel
			u_nor_end_chm = data[src++];	//individual end channel 
			u_emg_start_chm = data[src++];	//individual emergency start 
			u_emg_end_chm = data[src++];	//individual emergency end  

			for(int i = 0; i < g_ucode.length; i++){
				g_ucode[i] = data[src];	//group code
				src++; 
			}
			for(int i = 0; i < a_ucode.length; i++){
				a_ucode[i] = data[src];	//allcall code
				src++; 
			}
			for(int i = 0; i < dmy2.length; i++){
				dmy2[i] = data[src];	//dummy	
				src++; 
			}
			for(int i = 0; i < footer.length; i++){
				footer[i] = data[src];	//footer	   
				src++; 
			}
			for(int i = 0; i < crc16.length; i++){
				crc16[i] = data[src];		//checksum	
				src++; 
			}
			result = true;
		}
		return result;
	}


	/* 
	 *  Get mem data. 
	 */
	public byte[] getData(){
		
		byte[] dst = new byte[MEM_LENGTH];
		int src = 0;

		for(int i = 0; i < header.length; i++){
			dst[src] = header[i];
			src++;
		}
		for(int i = 0; i < dmy.length; i++){
			dst[src] = dmy[i];
			src++;
		}

		dst[src++] = band;
		dst[src++] = ch;	//CH 0-99
		dst[src++] = sql;	//SQLlevel 0-5
		dst[src++] = scan_loop;	//scanloop 1-255
		dst[src++] = scan_time;	//scantime 0-99
		dst[src++] = emg_vol;	//volume

		for(int i = 0; i < res01.length; i++){
			dst[src] = res01[i];
			src++; 
		}
		for(int i = 0; i < dsp_ec.length; i++){
			dst[src] = dsp_ec[i];	//date		
			src++; 
		}
		for(int i = 0; i < dsp_ae.length; i++){
			dst[src] = dsp_ae[i];	//addera/name	
			src++; 
		}

		dst[src++] = res02;	//rservoir		

		for(int i = 0; i < u_id.length; i++){
			dst[src] = u_id[i];	//user ID source code (positive/negative code pick up) 
			src++; 
		}

		for(int i = 0; i < u_group.length; i++){
			dst[src] = u_group[i];	//user ID source code(9 groups displayed) 
			src++; 
		}
		
		dst[src++] = u_all;	//user ID source code(all the groups displayed) 
		dst[src++] = kobetsu;	//user pick up ,individual transmission
		
		for(int i = 0; i < u_id2.length; i++){
			dst[src] = u_id2[i];	//user ID source code (positive/negative code pick up) 
			src++; 
		}

		for(int i = 0; i < u_group2.length; i++){
			dst[src] = u_group2[i];	//user ID source code(9 groups displayed) 
			src++; 
		}
		
		dst[src++] = u_all2;
		dst[src++] = res04;	//rservoir		

		dst[src++] = alsel.area;
		dst[src++] = alsel.quick;

		for(int i = 0; i < 16; i++){
			for(int j = 0; j < 3; j++){			
				dst[src] = alsel.group[i][j];
				src++;
			}
		}
		for(int i = 0; i < alsel.id.length; i++){
			dst[src] = alsel.id[i];
			src++;
		}
		
		dst[src++] = alsel.order;
		dst[src++] = alsel.hantei;

		for(int i = 0; i < alsel.dmy.length; i++){
			dst[src] = alsel.dmy[i];
			src++; 
		}

		for(int i = 0; i < ucode.length; i++){
			dst[src] = ucode[i];	//individual code(code pick up/ off pick up) 
			src++; 
		}
		
		dst[src++] = res13;	//rservoir		
		dst[src++] = urec;	//individual receiver ,individual communication 
		dst[src++] = res14;	//rservoir		

		dst[src++] = u_nor_start_chm;	//individual start channel
		dst[src++] = u_nor_end_chm;	//individual end channel 
		dst[src++] = u_emg_start_chm;	//individual emergency start 
		dst[src++] = u_emg_end_chm;	//individual emergency end  

		for(int i = 0; i < g_ucode.length; i++){
			dst[src] = g_ucode[i];	//group code
			src++; 
		}
		for(int i = 0; i < a_ucode.length; i++){
			dst[src] = a_ucode[i];	//allcall code
			src++; 
		}
		for(int i = 0; i < dmy2.length; i++){
			dst[src] = dmy2[i];	//dummy	
			src++; 
		}
		for(int i = 0; i < footer.length; i++){
			dst[src] = footer[i];	//footer	   
			src++; 
		}
		for(int i = 0; i < crc16.length; i++){
			dst[src] = crc16[i];		//checksum	
			src++; 
		}

		return dst;
		
	}
	
	/* 
	 *  Set data to mem data item correspond with map table. 
	 */
	public boolean setMap(byte[] map, byte[] data){
		
		boolean result = false;
		
		//check length
		if(map.length < 16){
			return result;
		}
		
		byte[] item = getData();
		
		int i = 0;
		int k = 0;
		int d = 0;
		for(i = 0; i < 16; i++){
			byte f  = (byte)0x80;
			for(int j = 0; j < 8; j++){
				if((map[i] & f) != 0){
					item[k] = data[d];
					d++;
					k++;
				}else{
					k++;
				}
				// f is a signed byte, so (byte)0x80 >> 1 would sign-extend to 0xC0. Masking with
				// 0x7f gives 0x40, so exactly one bit stays set on each step.
				f = (byte)(((f >> 1) & 0xff)& 0x7f);
				
				// Stops as soon as data runs out, so later map bits are left unused.
				if(d >= data.length){
					break;
				}
				if(k >= MEM_LENGTH){
					break;
				}
				
			}
			
			if(d >= data.length){
				break;
			}
			if(k >= MEM_LENGTH){
				break;
			}
			
			
		}
		
		// item is always MEM_LENGTH long, so setData here always succeeds.
		return setData(item);
		
	}
	
	/* 
	 *  Get data correspond with map table from mem data item. 
	 */
	public byte[] getMap(byte[] map){
		
		byte[] result;
		
		//count data byte
		int length = 0;
		int i = 0;
		for(i = 0; i < 16; i++){
			byte f  = (byte)0x80;
			
			for(int j = 0; j < 8; j++){
				if((map[i] & f) != 0){
					length++;
				}
				f = (byte)(((f >> 1) & 0xff)& 0x7f);
			}
			
			// A map shorter than 16 bytes is counted only up to its own length.
			if(i + 1 >= map.length){
				break;
			}
			
		}

		result = new byte[length];
		
		byte[] item = getData();

		int res = 0;
		int k = 0;
		for(i = 0; i < 16; i++){
			byte f  = (byte)0x80;
			for(int j = 0; j < 8; j++){
				if((map[i] & f) != 0){
					result[res] = item[k]; 
					res++;
				}
				k++;
				f = (byte)(((f >> 1) & 0xff)& 0x7f);
				
				// Leaving as soon as every counted byte is filled also keeps the second pass from
				// reading map bytes the count never looked at.
				if(res >= result.length){
					break;
				}
				if(k >= MEM_LENGTH){
					break;
				}
				
			}
			
			if(res >= result.length){
				break;
			}
			if(k >= MEM_LENGTH){
				break;
			}
			
		}
		
		return result;
		
	}
	
}

/* End file */

/*
 * Plain record holding a two-byte freq array and two single bytes.
 */
package vn.calbevex.com.xeal40d_settei;

class radio_ch_data {
	byte[] freq = new byte[2];
	byte on;
	byte vol;
}

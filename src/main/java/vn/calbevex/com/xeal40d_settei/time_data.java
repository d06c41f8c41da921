/*
 * Plain record of eight single-byte fields: a header and date-time parts.
 */
package vn.calbevex.com.xeal40d_settei;

class time_data {
	byte header;
	byte year;
	byte month;
	byte date;
	byte week;
	byte hour;
	byte minute;
	byte second;
}

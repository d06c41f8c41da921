/*
 * Plain record of byte fields: sixteen three-byte groups, single bytes and two arrays.
 */
package vn.calbevex.com.xeal40d_settei;

class alsel_data {
	byte[][] group = new byte[16][3];
	byte order;
	byte hantei;
	byte quick;
	byte area;
	byte[] id = new byte[3];
	byte[] dmy = new byte[9];
}

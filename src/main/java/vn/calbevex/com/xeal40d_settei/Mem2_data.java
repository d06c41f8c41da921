/*
 * Holds one 48-byte memory-channel settings record as separate fields and converts it to and from
 * a flat byte array in a fixed field order. setData and getData are the two conversions and walk
 * the fields in the same sequence, so a getData result fed back to setData restores the same
 * state. setMap and getMap work on that flat image through a 16-byte bit mask, one bit per byte
 * offset. setMap writes selected offsets and reloads the fields; getMap reads selected offsets
 * out. initData loads defaults, and get_index fills every field with its own offset.
 */
package vn.calbevex.com.xeal40d_settei;

public class Mem2_data {
    /**
     * 48 = header 2 + dmy 6 + 16 single-byte fields (enable through mg2) + res2 8 + res3 8 + dmy2
     * 4 + footer 2 + crc16 2. The offsets are header 0-1, dmy 2-7, enable 8 … mg2 23, res2 24-31,
     * res3 32-39, dmy2 40-43, footer 44-45 and crc16 46-47.
     */
    public static final int MEM2_LENGTH = 48;

    /*
    ヘッダー（２バイト）
    ダミー（６バイト）
     */
    byte[] header = new byte[2];
    byte[] dmy = new byte[6];

    /*
        セットアップデータ開始

    * bit7 - メモリメンバー設定 0:  無効 1: 有効
    * bit6~bit0 (予備)
     */
    byte enable;
    /*
    * bit7~bit4 (予備)
    * 0x0 144M
    * 0x1 430M
    * 0x2 1.2G
        */
    byte band;
    //メモリch (1-999の数値)
    byte ch;


    /*
    * RFパワー設定
    *
    * bit7~2 予備
    * bit1~0
    * 01 High : 5(&U2) / 10(&U1) / 30(VHF) / 40(UHF) / 50(1.2G)
    * 02 Low  : 5(&U2) / 10(&U1)
    * 00 Extra Low 1 : 0.05(&U2)
    */
    byte pwr;

    /*
    * サケルチレベル設定
    * 00  off
    * 01 ~ 05
     */
    byte sql;


    /*
    * トーンID設定
    * (TNI),(TNR),(TID),(DCS)時に使う
    */
    byte tone;

    /*
     * DCSコード設定
     * (TNI),(TNR)時に使う
     */
    byte dcs;

    /*
     * トーンIDコード２設定
     * (MDE) : 5Eにセット
     */
    byte tone2;

    /*
     * DCSコード２設定
     * (HM)時に使う
     */
    byte dcs2;

    /*
     * エマージェンシーボリューム設定
     * [bit7~bit5] wakelevel / wakeLevel_enum
     * 110  off
     * 001  : 70
     * 010  : 80 default
     * 011  : 90
     * 100  : 100
     *
     * [bit4~bit1] intervalLevel / intervalLevel_enum
     * 0000 : 1ms
     * 0001 : 2ms
     * 0010 : 3ms
     * 0011 : 4ms
     * 0100 : 5ms
     * 0101 : 6ms
     * 0110 : 7ms
     * 0111 : 8ms
     * 1000 : 9ms
     * 1001 : 10ms default
     * 1010 : 20ms
     * 1011 : 500ms
     * 1100 : off
     *
     * [bit0] vol_down  0: NO 1:YES
     */
    byte emg_vol;

    /*
     * コンプレッサ設定
     * 0: 不使用
     * 1: 使用
     */
    byte comp;

    /*
     * マイクエンファシス設定
     * bit7: 0: 6dB/oct
     * bit6~bit0: マイクゲイン設定 00 ~ 50
     */
    byte emp;

    /*
     * 録音切り替え設定
     * bit7~bit5 Reserved (000b)
     * bit4~0 送話ﾏｲｸ切り替え(AF2-6)
     */
    byte rec_on;

    /*
     * AGCスレッシホールド設定
     * 0000 : Off Full Hang
     * 1001 : 1sec default
     * 1010 : 2sec
     * 1011 : 3sec
     * 1100 : 4sec
     */
    byte agc;

    /*
     * マイクゲイン設定
     */
    byte mg1;

    /*
     * Reserved (0x40)
     * 依存アプリからの影響はない
     */
    byte mg2;

    /*
     *予備領域（将来に使うかも）
     */
    byte[] res2 = new byte[8];

    /*
     *予備領域（将来に使うかも）
     * ALCレベル    0x0: +3dB , 0x1: +6dB , 0x2: 0dB
     */
    byte[] res3 = new byte[8];

    /*
     *ダミー２（４バイト）
     */
    byte[] dmy2 = new byte[4];

    /*
     * フッター（2バイト）
     */
    byte[] footer = new byte[2];

    /*
    *CRC16（2バイト）
     */
    byte[] crc16 = new byte[2];

    /**
     * Stores each field's own byte offset as its value, in the same order that getData uses. After
     * this call getData returns 0, 1, …, 47, and getMap returns the offsets of whichever fields a
     * mask selects.
     */
    public void get_index() {
        //--------------------------
        int idx = 0;
        //ヘッダー------------------
        for (int i = 0; i < header.length; i++) {
            header[i] = (byte) idx;
            idx++;
        }
        //ダミー------------------
        for (int i = 0; i < dmy.length; i++) {
            dmy[i] = (byte) idx;
            idx++;
        }
        //セットアップ・データ-----
        enable = (byte) idx;
        idx++;
        band = (byte) idx;
        idx++;
        ch = (byte) idx;
        idx++;
        pwr = (byte) idx;
        idx++;
        sql = (byte) idx;
        idx++;
        tone = (byte) idx;
        idx++;
        dcs = (byte) idx;
        idx++;
        tone2 = (byte) idx;
        idx++;
        dcs2 = (byte) idx;
        idx++;
        emg_vol = (byte) idx;
        idx++;
        comp = (byte) idx;
        idx++;
        emp = (byte) idx;
        idx++;
        rec_on = (byte) idx;
        idx++;
        agc = (byte) idx;
        idx++;
        mg1 = (byte) idx;
        idx++;
        mg2 = (byte) idx;
        idx++;
        for (int i = 0; i < res2.length; i++) {
            res2[i] = (byte) idx;
            idx++;
        }
        for (int i = 0; i < res3.length; i++) {
            res3[i] = (byte) idx;
            idx++;
        }
        //ダミー-------------------
        for (int i = 0; i < dmy2.length; i++) {
            dmy2[i] = (byte) idx;
            idx++;
        }
        //フッター----------------
        for (int i = 0; i < footer.length; i++) {
            footer[i] = (byte) idx;
            idx++;
        }
        //CRC16--------------------
        for (int i = 0; i < crc16.length; i++) {
            crc16[i] = (byte) idx;
            idx++;
        }
    }

    public void initData() {
        // Zeroing the whole image through setData clears dmy, mg2, res2, res3, dmy2 and crc16.
        // Only the fields set below get non-zero defaults, and crc16 stays zero.
        byte[] bs = new byte[MEM2_LENGTH];
        for (int i = 0; i < MEM2_LENGTH; i++) {
            bs[i] = (byte) 0;
        }
        setData(bs);

        // header and footer get the same two-byte pair.
        header[0] = (byte) 0xAA;
        header[1] = (byte) 0x55;
        enable = (byte) 0x00;
        band = (byte) 0x00;
        ch = (byte) 0x00;

        pwr = (byte) 0x01; //デフォルトを High
        sql = (byte) 0x01; //デフォルトをSQ_01

        tone = (byte) 0x05;
        dcs = (byte) 0x00;
        tone2 = (byte) 0x0E;
        dcs2 = (byte) 0x01;

        // 0x92 is 1001 0010 in binary. Bits 7-5 are 100, which the field table lists as 100. Bits
        // 4-1 are 1001, the 10ms default. Bit 0 is 0, so vol_down is NO.
        emg_vol = (byte) 0x92;
        comp = (byte) 0x01;
        emp = (byte) 0x01;
        rec_on = (byte) 0x00;

        agc = (byte) 0x01;
        mg1 = (byte) 0x01;
        //
        footer[0] = (byte) 0xAA;
        footer[1] = (byte) 0x55;

    }

    /**
     * Copies the first 48 bytes of the array into the fields, in the offset order noted at
     * MEM2_LENGTH, and returns true. An array of 48 bytes or more is accepted, and any bytes past
     * 48 are ignored. A shorter array returns false and leaves every field unchanged. A null array
     * throws NullPointerException when its length is read.
     */
    public boolean setData(byte[] mem2_data) {
        boolean ans = false;

        if (mem2_data.length >= MEM2_LENGTH) {

            int idx = 0;
            for (int i = 0; i < header.length; i++) {
                // The array fields are filled element by element, so they keep their fixed sizes
                // and are not replaced by slices of the input.
                header[i] = mem2_data[idx];
                idx++;
            }
            for (int i = 0; i < dmy.length; i++) {
                dmy[i] = mem2_data[idx];
                idx++;
            }
            enable = mem2_data[idx];
            idx++;
            band = mem2_data[idx];
            idx++;
            ch = mem2_data[idx];

            idx++;
            pwr = mem2_data[idx];
            idx++;
            sql = mem2_data[idx];
            idx++;
            tone = mem2_data[idx];
            idx++;
            dcs = mem2_data[idx];
            idx++;
            tone2 = mem2_data[idx];
            idx++;
            dcs2 = mem2_data[idx];
            idx++;
            emg_vol = mem2_data[idx];
            idx++;
            comp = mem2_data[idx];

            idx++;
            emp = mem2_data[idx];
            idx++;
            rec_on = mem2_data[idx];
            idx++;
            agc = mem2_data[idx];
            idx++;
            mg1 = mem2_data[idx];
            idx++;
            mg2 = mem2_data[idx];
            idx++;
            for (int i = 0; i < res2.length; i++) {
                res2[i] = mem2_data[idx];
                idx++;
            }
            for (int i = 0; i < res3.length; i++) {
                res3[i] = mem2_data[idx];
                idx++;
            }
            for (int i = 0; i < dmy2.length; i++) {
                dmy2[i] = mem2_data[idx];
                idx++;
            }
            for (int i = 0; i < footer.length; i++) {
                footer[i] = mem2_data[idx];
                idx++;
            }
            for (int i = 0; i < crc16.length; i++) {
                crc16[i] = mem2_data[idx];
                idx++;
            }
            ans = true;
        } else {
            ans = false;
        }

        return ans;
    }

    public byte[] getData() {
        // A new array is built on each call, so the caller can change it without affecting the
        // fields.
        byte[] ans = new byte[Mem2_data.MEM2_LENGTH];
        int pos = 0;
        for (int i = 0; i < header.length; i++) {
            ans[pos] = header[i];
            pos++;
        }
        for (int i = 0; i < dmy.length; i++) {
            ans[pos] = dmy[i];
            pos++;
        }

        ans[pos] = enable;
        pos++;
        ans[pos] = band;
        pos++;
        ans[pos] = ch;
        pos++;

        ans[pos] = pwr;
        pos++;
        ans[pos] = sql;
        pos++;
        ans[pos] = tone;
        pos++;
        ans[pos] = dcs;
        pos++;
        ans[pos] = tone2;
        pos++;
        ans[pos] = dcs2;
        pos++;
        ans[pos] = emg_vol;
        pos++;
        ans[pos] = comp;
        pos++;

        ans[pos] = emp;
        pos++;
        ans[pos] = rec_on;
        pos++;
        ans[pos] = agc;
        pos++;
        ans[pos] = mg1;
        pos++;
        ans[pos] = mg2;
        pos++;

        for (int i = 0; i < res2.length; i++) {
            ans[pos] = res2[i];
            pos++;
        }

        for (int i = 0; i < res3.length; i++) {
            ans[pos] = res3[i];
            pos++;
        }

        for (int i = 0; i < dmy2.length; i++) {
            ans[pos] = dmy2[i];
            pos++;
        }

        for (int i = 0; i < footer.length; i++) {
            ans[pos] = footer[i];
            pos++;

        }

        for (int i = 0; i < crc16.length; i++) {
            ans[pos] = crc16[i];
            pos++;
        }

        return ans;
    }


    /**
     * Writes bytes from output_bytearray, in order, into the image offsets whose mask bit is set.
     * The changed image is then reloaded with setData. A mask shorter than 16 bytes returns false
     * with nothing changed. Extra bytes in output_bytearray beyond the set bits are not used.
     */
    public boolean setMap(byte[] map, byte[] output_bytearray) {
        boolean ans = false;


        if (map.length >= 16) {
            byte tmp_bit;
            byte tmp_byte;
            int cpy_num = 0;
            int pos = 0;
            // The edit is made on a copy from getData, so the fields change only when setData runs
            // at the end.
            byte[] reg_data = getData();

            boolean allDone = false;

            // 各ビットが立っている位置に output_bytearray の値を順に書き込む
            for (int index = 0; index < 16; index++) {
                // Each of the 16 mask bytes covers 8 byte offsets, most significant bit first. For
                // example, map[0] = 0xC0 copies output_bytearray[0] to offset 0 and
                // output_bytearray[1] to offset 1. Offsets whose bit is clear keep their current
                // value.
                tmp_bit = (byte) 0x80;

                do {
                    tmp_byte = map[index];
                    if ((tmp_byte & tmp_bit) != 0) {
                        reg_data[pos] = output_bytearray[cpy_num];
                        cpy_num++;
                    }

                    pos++;
                    // Casting 0x80 to byte gives -128, and an arithmetic shift of that would give
                    // 0xC0. Masking with 0x7f keeps one bit: 0x80 becomes 0x40, then 0x20, and
                    // after 0x01 it becomes 0, which ends the inner loop.
                    tmp_bit = (byte) ((tmp_bit >> 1) & 0x7f);

                    // Copying stops once every output byte has been placed. For example, if map[1]
                    // = 0x60 and output is {0x01, 0x05}, band gets 0x01 and ch gets 0x05 at
                    // offsets 9 and 10, and the loop ends there.
                    if (cpy_num >= (output_bytearray.length))
                        allDone = true;

                    // Only 48 offsets exist, so at most the first 6 mask bytes are ever examined.
                    // Bits in map[6] through map[15] have no effect.
                    if (pos >= MEM2_LENGTH)
                        allDone = true;
                } while (!allDone && (tmp_bit != 0));

                if (allDone)
                    break;
            }
            // The result is setData's result, which is true for the 48-byte copy.
            ans = setData(reg_data);
        } else {
            return (ans);
        }

        return (ans);
    }

    /**
     * Returns, in offset order, the image bytes whose mask bit is set. For example, a mask whose
     * only non-zero byte is map[1] = 0x60 selects offsets 9 and 10 and returns {band, ch}.
     */
    public byte[] getMap(byte[] map) {
        byte[] ans = null;
        int set_bit_num = 0;

        byte tmp_bit;
        byte tmp_byte;
        int byte_cnt = 0;
        int pos = 0;
        byte[] reg_data;


        // 立っているビット数を数える
        for (int i = 0; i < 16; i++) {

            // The first pass counts set bits across up to 16 mask bytes, stopping early at the end
            // of a shorter mask. The same 0x7f masking keeps the shift to a single bit.
            for (tmp_bit = (byte) 0x80; tmp_bit != 0; tmp_bit = (byte) ((tmp_bit >> 1) & 0x7f)) {
                tmp_byte = map[byte_cnt];
                if ((tmp_byte & tmp_bit) != 0) {
                    set_bit_num++;
                }

            }
            byte_cnt++;
            if (byte_cnt >= map.length) break;
        }

        // The result's length is the number of set bits. Bits for offsets 48 and above are counted
        // but have no byte to read, so their slots keep the default value 0.
        ans = new byte[set_bit_num];
        reg_data = getData();

        int cpy_num = 0;
        for (int i = 0; i < 16; i++) {
            for (tmp_bit = (byte) 0x80; tmp_bit != 0; tmp_bit = (byte) ((tmp_bit >> 1) & 0x7f)) {
                tmp_byte = map[i];
                if ((tmp_byte & tmp_bit) != 0) {
                    ans[cpy_num] = reg_data[pos];
                    cpy_num++;
                }
                pos++;
                // Reading stops once every counted byte is filled or the 48-byte image ends,
                // whichever comes first.
                if (cpy_num >= set_bit_num) break;
                if (pos >= reg_data.length) break;
            }
            if (cpy_num >= set_bit_num) break;
            if (pos >= reg_data.length) break;
        }
        //----
        return ans;
    }
}

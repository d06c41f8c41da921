/*
 * Mirrors a RADIO_LENGTH-byte radio settings record as named fields and converts between the two
 * forms. setData reads the bytes and getData writes them in one shared field order: header, mode
 * and scan fields, six AM then six FM channel blocks, community and keihou fields, reserved bytes,
 * footer and crc16. Because the order is shared, the two round-trip a record. get_index fills each
 * field with its own byte offset instead of a value, which turns an instance into an offset table.
 * setMap and getMap read or change only the bytes picked by a 128-bit mask, working through
 * getData and setData. The am and fm arrays must hold objects, created by initData or get_index,
 * before setData or getData run.
 */
package vn.calbevex.com.xeal40d_settei;

public class Radio_data {

    /**
     * Record size in bytes, which equals the bit count of the 16-byte masks used by setMap and
     * getMap (16 x 8 = 128).
     */
    public static final int RADIO_LENGTH = 128;

    byte header[] = new byte[2];
    byte dmy[] = new byte[6];
    byte radio_mode;
    byte am_ch;
    byte am_scan_on;
    byte fm_ch;
    byte fm_scan_on;
    byte res01[] = new byte[3];

    /**
     * Six channel blocks each, and every block is serialized as on, then its freq bytes, then vol;
     * the array slots start out null.
     */
    radio_ch_data am[] = new radio_ch_data[6];
    radio_ch_data fm[] = new radio_ch_data[6];

    byte community_ch;
    byte community_on;
    byte community_freq[] = new byte[2];
    byte res08[] = new byte[4];

    /**
     * Declared here, but in the byte record it sits right after keihou_area, as get_index, setData
     * and getData all place it.
     */
    byte res11[] = new byte[4];

    byte keihou_ch;
    byte keihou_on;
    byte keihou_test;
    byte keihou_area;
    byte keihou_tot;
    byte keihou_fix_vol;
    byte keihou_type2_off;
    byte keihou_freq[] = new byte[2];
    byte res12[] = new byte[3];
    byte res13[] = new byte[8];
    byte res14[] = new byte[8];
    byte res15[] = new byte[8];
    byte res16[] = new byte[8];
    byte dmy2[] = new byte[4];
    byte footer[] = new byte[2];
    /**
     * Copied in and out exactly as stored; no method here computes it.
     */
    byte crc16[] = new byte[2];

    // Get index of elements of setting string
    public void get_index() {
        // k is the running byte offset, and each field receives the offset it occupies, so
        // radio_mode gets 8 after the 2 header bytes and 6 dmy bytes.
        int i, k;
        k=0;
        for(i=0;i<header.length;i++) {
            header[i] = (byte) k;
            k++;
        }
        for(i=0;i<dmy.length;i++) {
            dmy[i] = (byte) k;
            k++;
        }
        radio_mode = (byte) k; k++;
        am_ch = (byte) k; k++;
        am_scan_on = (byte) k; k++;
        fm_ch = (byte) k; k++;
        fm_scan_on = (byte) k; k++;
        for(i=0;i<res01.length;i++) {
            res01[i] = (byte) k;
            k++;
        }
        for(i=0;i<am.length;i++) {
            // Allocates fresh channel objects, so calling get_index replaces any channel values
            // already held.
            am[i] = new radio_ch_data();

            am[i].on = (byte) k; k++;
            for(int j=0;j<am[i].freq.length;j++) {
                am[i].freq[j] = (byte) k;
                k++;
            }
            am[i].vol = (byte) k; k++;
        }
        for(i=0;i<fm.length;i++) {
            fm[i] = new radio_ch_data();

            fm[i].on = (byte) k; k++;
            for(int j=0;j<fm[i].freq.length;j++) {
                fm[i].freq[j] = (byte) k;
                k++;
            }
            fm[i].vol = (byte) k; k++;
        }

        community_ch = (byte) k; k++;
        community_on = (byte) k; k++;
        for(i=0;i<community_freq.length;i++) {
            community_freq[i] = (byte) k;
            k++;
        }
        for(i=0;i<res08.length;i++) {
            res08[i] = (byte) k;
            k++;
        }
        keihou_ch = (byte) k; k++;
        keihou_on = (byte) k; k++;
        keihou_test = (byte) k; k++;
        keihou_area = (byte) k; k++;
        for(i=0;i<res11.length;i++) {
            res11[i] = (byte) k;
            k++;
        }
        // This order must stay identical to setData and getData, or offsets taken from here would
        // select the wrong bytes.
        keihou_tot = (byte) k; k++;
        keihou_fix_vol = (byte) k; k++;
        keihou_type2_off = (byte) k; k++;
        for(i=0;i<keihou_freq.length;i++) {
            keihou_freq[i] = (byte) k;
            k++;
        }
        for(i=0;i<res12.length;i++) {
            res12[i] = (byte) k;
            k++;
        }
        for(i=0;i<res13.length;i++) {
            res13[i] = (byte) k;
            k++;
        }
        for(i=0;i<res14.length;i++) {
            res14[i] = (byte) k;
            k++;
        }
        for(i=0;i<res15.length;i++) {
            res15[i] = (byte) k;
            k++;
        }
        for(i=0;i<res16.length;i++) {
            res16[i] = (byte) k;
            k++;
        }
        for(i=0;i<dmy2.length;i++) {
            dmy2[i] = (byte) k;
            k++;
        }
        for(i=0;i<footer.length;i++) {
            footer[i] = (byte) k;
            k++;
        }
        for(i=0;i<crc16.length;i++) {
            crc16[i] = (byte) k;
            k++;
        }
    }

    // init default data
    public void initData() {
        // A zeroed buffer fed to setData clears every field, reserved bytes and crc16 included,
        // before the defaults below are set.
        byte[] buff = new byte[RADIO_LENGTH];

        // clear data
        for(int i=0;i<RADIO_LENGTH;i++) {
            buff[i] = 0;
        }

        // create object
        for(int i=0;i<am.length;i++) {
            // setData writes into existing channel objects rather than creating them, so these
            // must exist before that call or it throws NullPointerException.
            am[i] = new radio_ch_data();
        }
        for(int i=0;i<fm.length;i++) {
            fm[i] = new radio_ch_data();
        }

        setData(buff);

        // The 0xAA 0x55 markers open and close the record; crc16 stays zero.
        header[0] = (byte)0xAA; header[1] = 0x55;

        radio_mode = 0;
        am_ch = 0;
        am_scan_on = 0;
        fm_ch = 0;
        fm_scan_on = 0;

        for(int i=0;i<am.length;i++) {
            am[i].on = 0;
            for(int j=0;j<am[i].freq.length;j++) am[i].freq[j] = 0;
            am[i].vol = 0;
        }
        for(int i=0;i<fm.length;i++) {
            fm[i].on = 0;
            for(int j=0;j<fm[i].freq.length;j++) fm[i].freq[j] = 0;
            fm[i].vol = 0;
        }

        community_ch = 0;
        // community_on is the one on/off flag that defaults to 1; the other flags stay 0.
        community_on = 1;
        for(int i=0;i<community_freq.length;i++) community_freq[i] = 0;

        keihou_ch = 0;
        keihou_on = 0;
        keihou_test = 0;
        keihou_area = 0;
        keihou_tot = 4;
        keihou_fix_vol = (byte)0x92; // -110
        keihou_type2_off = 0;
        for(int i=0;i<keihou_freq.length;i++) keihou_freq[i] = 0;
        footer[0] = (byte)0xAA; footer[1] = 0x55;
    }

    // load data from byte array
    public boolean setData(byte[] p) {
        boolean ret = false;
        int i, j, k;
        
        // Shorter input returns false and leaves every field as it was; bytes past RADIO_LENGTH
        // are ignored.
        if(p.length >= RADIO_LENGTH) {
            ret = true;
            k=0;
            for(i=0;i<header.length;i++) {
                header[i] = p[k];
                k++;
            }
            for(i=0;i<dmy.length;i++) {
                dmy[i] = p[k];
                k++;
            }
            radio_mode = p[k]; k++;
            am_ch = p[k]; k++;
            am_scan_on = p[k]; k++;
            fm_ch = p[k]; k++;
            fm_scan_on = p[k]; k++;
            for(i=0;i<res01.length;i++) {
                res01[i] = p[k];
                k++;
            }
            // Needs am and fm populated, by initData or get_index, or these assignments throw.
            for(i=0;i<am.length;i++) {
                am[i].on = p[k]; k++;
                for(j=0;j<am[i].freq.length;j++) {
                    am[i].freq[j] = p[k];
                    k++;
                }
                am[i].vol = p[k]; k++;
            }
            for(i=0;i<fm.length;i++) {
                fm[i].on = p[k]; k++;
                for(j=0;j<fm[i].freq.length;j++) {
                    fm[i].freq[j] = p[k];
                    k++;
                }
                fm[i].vol = p[k]; k++;
            }
            community_ch = p[k]; k++;
            community_on = p[k]; k++;
            for(i=0;i<community_freq.length;i++) {
                community_freq[i] = p[k];
                k++;
            }
            for(i=0;i<res08.length;i++) {
                res08[i] = p[k];
                k++;
            }

            keihou_ch = p[k]; k++;
            keihou_on = p[k]; k++;
            keihou_test = p[k]; k++;
            keihou_area = p[k]; k++;
            for(i=0;i<res11.length;i++) {
                res11[i] = p[k];
                k++;
            }

            keihou_tot = p[k]; k++;
            keihou_fix_vol = p[k]; k++;
            keihou_type2_off = p[k]; k++;
            for(i=0;i<keihou_freq.length;i++) {
                keihou_freq[i] = p[k];
                k++;
            }
            for(i=0;i<res12.length;i++) {
                res12[i] = p[k];
                k++;
            }
            for(i=0;i<res13.length;i++) {
                res13[i] = p[k];
                k++;
            }
            for(i=0;i<res14.length;i++) {
                res14[i] = p[k];
                k++;
            }
            for(i=0;i<res15.length;i++) {
                res15[i] = p[k];
                k++;
            }
            for(i=0;i<res16.length;i++) {
                res16[i] = p[k];
                k++;
            }
            for(i=0;i<dmy2.length;i++) {
                dmy2[i] = p[k];
                k++;
            }
            for(i=0;i<footer.length;i++) {
                footer[i] = p[k];
                k++;
            }
            for(i=0;i<crc16.length;i++) {
                crc16[i] = p[k];
                k++;
            }
        }
        return ret;
    }

    // get data as byte array
    public byte [] getData() {
        int i, j, k;
        // A new array on each call, so callers may change it without touching this object.
        byte[] ret = new byte[RADIO_LENGTH];

        k=0;
        for(i=0;i<header.length;i++) {
            ret[k] = header[i];
            k++;
        }
        for(i=0;i<dmy.length;i++) {
            ret[k] = dmy[i];
            k++;
        }

        ret[k] = radio_mode; k++;
        ret[k] = am_ch; k++;
        ret[k] = am_scan_on; k++;
        ret[k] = fm_ch; k++;
        ret[k] = fm_scan_on; k++;
        for(i=0;i<res01.length;i++) {
            ret[k] = res01[i];
            k++;
        }
        // Channel bytes go out as on, freq bytes, vol, the same order setData reads them.
        for(i=0;i<am.length;i++) {
            ret[k] = am[i].on; k++;
            for(j=0;j<am[i].freq.length;j++) {
                ret[k] = am[i].freq[j];
                k++;
            }
            ret[k] = am[i].vol; k++;
        }
        for(i=0;i<fm.length;i++) {
            ret[k] = fm[i].on; k++;
            for(j=0;j<fm[i].freq.length;j++) {
                ret[k] = fm[i].freq[j];
                k++;
            }
            ret[k] = fm[i].vol; k++;
        }
        ret[k] = community_ch; k++;
        ret[k] = community_on; k++;
        for(i=0;i<community_freq.length;i++) {
            ret[k] = community_freq[i];
            k++;
        }
        for(i=0;i<res08.length;i++) {
            ret[k] = res08[i];
            k++;
        }
        ret[k] = keihou_ch; k++;
        ret[k] = keihou_on; k++;
        ret[k] = keihou_test; k++;
        ret[k] = keihou_area; k++;
        for(i=0;i<res11.length;i++) {
            ret[k] = res11[i];
            k++;
        }
        ret[k] = keihou_tot; k++;
        ret[k] = keihou_fix_vol; k++;
        ret[k] = keihou_type2_off; k++;
        for(i=0;i<keihou_freq.length;i++) {
            ret[k] = keihou_freq[i];
            k++;
        }
        for(i=0;i<res12.length;i++) {
            ret[k] = res12[i];
            k++;
        }
        for(i=0;i<res13.length;i++) {
            ret[k] = res13[i];
            k++;
        }
        for(i=0;i<res14.length;i++) {
            ret[k] = res14[i];
            k++;
        }
        for(i=0;i<res15.length;i++) {
            ret[k] = res15[i];
            k++;
        }
        for(i=0;i<res16.length;i++) {
            ret[k] = res16[i];
            k++;
        }
        for(i=0;i<dmy2.length;i++) {
            ret[k] = dmy2[i];
            k++;
        }
        for(i=0;i<footer.length;i++) {
            ret[k] = footer[i];
            k++;
        }
        for(i=0;i<crc16.length;i++) {
            ret[k] = crc16[i];
            k++;
        }
        return ret;
    }

    // set data of selected field only
    // map represents positions of setting bytes of which values should be set
    // val represents value of relevant setting bytes
    public boolean setMap(byte[] map, byte[] val) {
        boolean ret = false;
        byte[] buff;
        int i,j, k;

        byte msk = (byte)0x80;
        k=0;
        
        // Needs at least 16 mask bytes; with fewer it returns false and nothing changes.
        if(map.length >= 16) {
            // Works on a full copy: selected bytes are overwritten, then setData reloads all
            // fields from it, which returns true because getData always yields RADIO_LENGTH bytes.
            buff = getData();
            i=0; j=0;
            while(i < 16) {
                msk = (byte)0x80;
                while(msk != 0) {
                    // Bits are read most significant first, so bit 0x80 of map[i] selects byte 8*i
                    // and bit 0x01 selects byte 8*i+7, and each set bit takes the next val byte;
                    // map[0] = 0x41 puts val[0] at offset 1 and val[1] at offset 7.
                    if((map[i] & msk) != 0) {
                        buff[j] = val[k];
                        k++;
                    }
                    j++;
                    // The shift sign-extends, so 0x80 becomes 0xC0; masking with 0x7F clears the
                    // top bit so the mask walks 0x40, 0x20 ... 0x01 and then 0, which ends the
                    // inner loop.
                    msk = (byte)((msk >> 1)&0x7F);
                    // Stops once val is used up, leaving any later selected bytes unchanged.
                    if(k >= val.length) break;
                    if(j >= RADIO_LENGTH) break;
                }
                i++;
                if(k >= val.length) break;
                if(j >= RADIO_LENGTH) break;
            }

            ret = setData(buff);
        }
        return ret;
    }

    // get data of some selected fields
    // map represents positions of setting bytes of which values should be got
    // returned array holds values of relevant setting bytes
    public byte[] getMap(byte[] map) {
        byte[] ret;
        byte[] buff;
        byte msk;
        int i, j, k;

        // The first pass only counts set bits to size the result, and it stops after the last mask
        // byte when map is shorter than 16.
        k=0;
        for(i=0; i<16; i++) {
            msk = (byte) 0x80;
            while (msk != 0) {
                if ((map[i] & msk) != 0) {
                    k++;
                }
                msk = (byte) ((msk >> 1)&0x7F);
            }
            if(i + 1 >= map.length) break;
        }
        ret = new byte[k];

        buff = getData();
        // The second pass copies selected bytes in ascending offset order, the same order setMap
        // consumes val, so the result of getMap(map) passed back to setMap(map, ...) rewrites the
        // same bytes.
        j=0; k=0;
        for(i=0; i<16; i++) {
            msk = (byte) 0x80;
            while (msk != 0) {
                if ((map[i] & msk) != 0) {
                    ret[k] = buff[j];
                    k++;
                }
                j++;
                msk = (byte) ((msk >> 1)&0x7F);
                if(k >= ret.length) break;
                if(j >= RADIO_LENGTH) break;
            }
            if(k >= ret.length) break;
            if(j >= RADIO_LENGTH) break;
        }
        return ret;
    }
}

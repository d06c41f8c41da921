/*
 * Robolectric tests of WritingBatch and BatchSetting. write starts WritingBatch with a map byte,
 * as a Write button does, and waits for its player. decode then reads the WAV file that was
 * produced, demodulates the FSK bit by bit, checks every package's sync and CRC and returns the
 * package bodies. Expected bodies are rebuilt from strCurrentSetting and MainActivity.maps with
 * packet, block and end, so the tests check which slot bytes go to which destinations and in what
 * order. Further tests cover BatchSetting's refusals, closing the screen while playing, and audio
 * that cannot be made or played.
 */
package vn.calbevex.com.xeal40d_settei;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WritingBatchTest {
    /**
     * Lead tone length in samples: 0.2 s at 48000 Hz is 9600.
     */
    private static final int LEAD = 9600;
    /**
     * Samples per bit: 48000 / 1200 = 40, so each 10-bit byte spans 400 samples.
     */
    private static final int BIT = 40;

    /** Starts WritingBatch as a Write button does and waits until its audio plays. */
    static WritingBatch write(byte map, int durationMs) throws InterruptedException {
        String path = MainActivity.getFilename("batch.dss");
        // The old file is deleted so decode cannot read audio left over from an earlier write.
        new File(path).delete();
        // Registers media info for the file's path with ShadowMediaPlayer; durationMs sets how
        // long the simulated playback lasts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritingBatch.class);
        intent.putExtra(MainActivity.EXTRA_PLAYFSK, map);
        WritingBatch batch = Robolectric.buildActivity(WritingBatch.class, intent).setup().get();
        // Polls up to 1000 times, 10 ms apart, idling the main looper each time, so for about 10
        // s. It returns even if mdp is still null and leaves that to the caller's asserts.
        for (int i = 0; i < 1000 && batch.mdp == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return batch;
    }

    /** Reads the packages back from the audio: each as count, index, destination, length, data. */
    static List<byte[]> decode(File file) throws IOException {
        // WAV fields are little-endian, and the checks below read fixed offsets of the 44-byte
        // header.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x46464952, wav.getInt(0));   // RIFF
        assertEquals(0x45564157, wav.getInt(8));   // WAVE
        assertEquals(1, wav.getShort(20));         // PCM
        assertEquals(1, wav.getShort(22));         // mono
        assertEquals(48000, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // Offset 40 holds the data length in bytes, at two bytes per sample, and the samples start
        // right after the header at byte 44.
        short[] samples = new short[wav.getInt(40) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = wav.getShort(44 + 2 * i);
        }
        List<byte[]> packages = new ArrayList<>();
        int pos = 0;
        // count starts at 1 so the loop reads at least one package; the first body byte of each
        // package then sets the real count.
        int count = 1;
        while (packages.size() < count) {
            pos = lead(samples, pos);
            // Every package starts with 0xCF then 0xBF, each byte read 400 samples after the one
            // before.
            assertEquals(0xcf, readByte(samples, pos));
            assertEquals(0xbf, readByte(samples, pos += 10 * BIT));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < 4; i++) {
                body.write(readByte(samples, pos += 10 * BIT));
            }
            count = body.toByteArray()[0];
            // The fourth body byte is the data length, read unsigned so lengths above 127 are
            // still counted correctly.
            for (int i = body.toByteArray()[3] & 0xff; i > 0; i--) {
                body.write(readByte(samples, pos += 10 * BIT));
            }
            // The CRC comes high byte first and must equal the CRC computed here over the body,
            // from count through data.
            int crc = readByte(samples, pos += 10 * BIT) << 8;
            crc |= readByte(samples, pos += 10 * BIT);
            // Steps past the low CRC byte so pos sits at the start of the next lead tone.
            pos += 10 * BIT;
            assertEquals(crcCcitt(body.toByteArray()), crc);
            packages.add(body.toByteArray());
        }
        // After the last package, exactly one lead of the 1 tone must run to the very last sample.
        assertEquals(samples.length, lead(samples, pos));
        return packages;
    }

    /**
     * Checks that each of the 240 bit windows in the lead (9600 / 40) reads 1, then returns the
     * position after the lead.
     */
    private static int lead(short[] samples, int pos) {
        for (int at = pos; at < pos + LEAD; at += BIT) {
            assertEquals(1, bit(samples, at));
        }
        return pos + LEAD;
    }

    /**
     * One frame: start bit 0 at at, data bits at at + 40 through at + 320 LSB first, stop bit 1 at
     * at + 360. For 0xCF the data bits read 1, 1, 1, 1, 0, 0, 1, 1.
     */
    private static int readByte(short[] samples, int at) {
        assertEquals(0, bit(samples, at));
        int value = 0;
        for (int i = 0; i < 8; i++) {
            value |= bit(samples, at + (i + 1) * BIT) << i;
        }
        assertEquals(1, bit(samples, at + 9 * BIT));
        return value;
    }

    // 1 when the window holds more of 1200 Hz than of 2200 Hz
    private static int bit(short[] samples, int at) {
        return power(samples, at, 1200) > power(samples, at, 2200) ? 1 : 0;
    }

    /**
     * Energy of the window at one frequency, as the squared magnitude of its correlation with a
     * cosine and a sine at that frequency. The 40-sample window holds exactly one cycle of 1200 Hz
     * and about 1.83 cycles of 2200 Hz.
     */
    private static double power(short[] samples, int at, int freq) {
        double re = 0, im = 0;
        for (int i = 0; i < BIT; i++) {
            re += samples[at + i] * Math.cos(2 * Math.PI * freq * i / 48000);
            im += samples[at + i] * Math.sin(2 * Math.PI * freq * i / 48000);
        }
        return re * re + im * im;
    }

    /**
     * CRC-16 with polynomial 0x1021 and start 0xFFFF, fed one bit at a time from each byte's high
     * bit. It is worked out differently from BatchSetting's byte-wise loop, so agreement tests
     * that code.
     */
    private static int crcCcitt(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) {
                // The feedback bit is bit 15 of crc XOR bit i of b; the % 2 test also works for
                // negative bytes, since -1 % 2 is -1, not 0.
                boolean top = ((crc >> 15) ^ (b >> i)) % 2 != 0;
                // Masking after the shift keeps crc within 16 bits.
                crc = ((crc << 1) & 0xffff) ^ (top ? 0x1021 : 0);
            }
        }
        return crc;
    }

    /**
     * The package body as BatchSetting builds it, without sync and CRC; count, index, destination
     * and length are each cut to one byte.
     */
    static byte[] packet(int count, int index, int destination, byte[] block) {
        byte[] p = new byte[4 + block.length];
        p[0] = (byte) count;
        p[1] = (byte) index;
        p[2] = (byte) destination;
        p[3] = (byte) block.length;
        System.arraycopy(block, 0, p, 4, block.length);
        return p;
    }

    /** The map followed by the slot's bytes whose map bits are set, high bit of map[0] first. */
    static byte[] block(byte[] map, int slot) {
        byte[] data = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[slot]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(map, 0, 16);
        for (int i = 0; i < data.length; i++) {
            if ((map[i / 8] & (0x80 >> (i % 8))) != 0) {
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    /**
     * The last package of a single-screen write: 16 bytes, all zero except the map byte first.
     */
    static byte[] end(byte map) {
        byte[] end = new byte[16];
        end[0] = map;
        return end;
    }

    @Test
    public void radioWritePlaysAudioOfRadioBlockAndEndCommand() throws Exception {
        MainActivityTest.startMain();
        WritingBatch batch = write(MainActivity.MAP_WRITE_RADIO, 2000);
        assertTrue(batch.mdp.isPlaying());
        List<byte[]> packages = decode(new File(MainActivity.getFilename("batch.dss")));
        // A radio write sends the radio block to destination 11, then the end package to 28.
        assertEquals(2, packages.size());
        assertArrayEquals(packet(2, 0, 11, block(MainActivity.maps[5], MainActivity.RADIO)), packages.get(0));
        assertArrayEquals(packet(2, 1, 28, end(MainActivity.MAP_WRITE_RADIO)), packages.get(1));
    }

    @Test
    public void eachMapSendsItsBlocksToTheirDestinations() throws Exception {
        MainActivityTest.startMain();
        byte[][] maps = MainActivity.maps;
        byte[] common = MainActivity.hexToByteArray(MainActivity.strCurrentSetting[MainActivity.COMMON]);
        // The COMMON slot must equal common_set's data, so blocks built from the slot match what
        // is sent.
        assertEquals(MainActivity.byteArrayToHex(MainActivity.common_set.getData()), MainActivity.byteArrayToHex(common));
        byte[][] blocks = {
                block(maps[0], MainActivity.MEM_0), block(maps[1], MainActivity.MEM_1), block(maps[2], MainActivity.MEM_2),
                block(maps[3], MainActivity.TOKUSHO), block(maps[4], MainActivity.AMATEUR), block(maps[5], MainActivity.RADIO)};
        byte[] commonOnly = block(SetCommon.createMap(MainActivity.COMMON_SET_INDIVIDUAL), MainActivity.COMMON);
        // Each case gives the map byte, the destinations in package order and the expected blocks.
        // Single-screen maps finish with an end package to 28. TOKUSHO also sends a COMMON block
        // to 5, and WRITE_ALL sends seven blocks and no end package.
        Object[][] cases = {
                {MainActivity.MAP_WRITE_MEM0, new int[]{6, 28}, new byte[][]{blocks[0]}},
                {MainActivity.MAP_WRITE_MEM1, new int[]{7, 28}, new byte[][]{blocks[1]}},
                {MainActivity.MAP_WRITE_MEM2, new int[]{8, 28}, new byte[][]{blocks[2]}},
                {MainActivity.MAP_WRITE_TOKUSHO, new int[]{9, 5, 28},
                        new byte[][]{blocks[3], block(SetCommon.createMap(MainActivity.MAP_WRITE_TOKUSHO), MainActivity.COMMON)}},
                {MainActivity.MAP_WRITE_AMATEUR, new int[]{10, 28}, new byte[][]{blocks[4]}},
                {MainActivity.MAP_WRITE_RADIO, new int[]{11, 28}, new byte[][]{blocks[5]}},
                {MainActivity.MAP_WRITE_COMMON, new int[]{5, 28}, new byte[][]{commonOnly}},
                {MainActivity.MAP_WRITE_ALL, new int[]{6, 7, 8, 9, 10, 11, 5},
                        new byte[][]{blocks[0], blocks[1], blocks[2], blocks[3], blocks[4], blocks[5], block(maps[6], MainActivity.COMMON)}},
        };
        for (Object[] c : cases) {
            byte map = (Byte) c[0];
            int[] destinations = (int[]) c[1];
            byte[][] expected = (byte[][]) c[2];
            // 100 ms is enough here, since only the file written before playing is decoded.
            write(map, 100);
            List<byte[]> packages = decode(new File(MainActivity.getFilename("batch.dss")));
            assertEquals(destinations.length, packages.size());
            for (int i = 0; i < destinations.length; i++) {
                // Indexes past the expected blocks take the end package for this map.
                byte[] body = i < expected.length ? expected[i] : end(map);
                assertArrayEquals("map " + Integer.toHexString(map & 0xff) + " package " + i,
                        packet(destinations.length, i, destinations[i], body), packages.get(i));
            }
        }
    }

    @Test
    public void batchSettingRefusesIndexOutsideCountAndMissingPackage() {
        MainActivityTest.startMain();
        BatchSetting batch = new BatchSetting();
        batch.setDataCount(2);
        // With a count of 2, indexes 2 and -1 are out of range, and an empty buffer is refused.
        assertFalse(batch.addBuff(2, (byte) 28, new byte[16]));
        assertFalse(batch.addBuff(-1, (byte) 28, new byte[16]));
        assertFalse(batch.addBuff(1, (byte) 28, new byte[0]));
        assertTrue(batch.addBuff(0, (byte) 11, new byte[16]));
        batch.setFileName("batch.dss");
        // Package 1 was never added, so makeAudio returns an empty path and writes no file.
        assertEquals("", batch.makeAudio(false, 0));
        assertFalse(new File(MainActivity.getFilename("batch.dss")).exists());
    }

    @Test
    public void stopButtonBarBackAndBackKeyCloseWhilePlaying() throws Exception {
        MainActivityTest.startMain();
        for (int way = 0; way < 3; way++) {
            // A 60 s duration keeps the player playing while the test closes the screen.
            WritingBatch batch = write(MainActivity.MAP_WRITE_COMMON, 60000);
            assertTrue(batch.mdp.isPlaying());
            TextView progress = batch.findViewById(R.id.tvWritingContent);
            // Waits up to about 3 s for the progress text to show a percentage, showing playback
            // is under way.
            for (int i = 0; i < 300 && !progress.getText().toString().endsWith(" %"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(progress.getText().toString().matches("\\d+ %"));
            // Way 0 presses Stop, way 1 the bar's Back button and way 2 the Back key; each must
            // finish the activity and stop the player.
            if (way == 0) {
                batch.findViewById(R.id.btnStop).performClick();
            } else if (way == 1) {
                batch.findViewById(R.id.btnBack).performClick();
            } else {
                batch.onBackPressed();
            }
            for (int i = 0; i < 500 && !batch.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(batch.isFinishing());
            assertFalse(batch.mdp.isPlaying());
        }
    }

    /** A batch file that can't be written, then a player that can't start: each shows its message and closes. */
    @Test
    public void audioThatCannotBeMadeOrPlayedClosesWithMessage() throws Exception {
        MainActivityTest.startMain();
        File file = new File(MainActivity.getFilename("batch.dss"));
        // Setting this file's path as a player's source throws IOException, so way 1 fails when
        // playback is about to start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("no audio output"));
        for (int way = 0; way < 2; way++) {
            if (way == 0) {
                // Way 0 puts a directory at the file's path, so the audio cannot be written and no
                // player is created.
                assertTrue(file.mkdir());
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritingBatch.class);
            intent.putExtra(MainActivity.EXTRA_PLAYFSK, MainActivity.MAP_WRITE_COMMON);
            WritingBatch batch = Robolectric.buildActivity(WritingBatch.class, intent).setup().get();
            for (int i = 0; i < 500 && !batch.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("way " + way, batch.isFinishing());
            assertEquals(batch.getString(R.string.settingAudioPlayingFailed), ShadowToast.getTextOfLatestToast());
            if (way == 0) {
                assertNull(batch.mdp);
                // Removing the directory lets way 1 write the file and reach the player.
                assertTrue(file.delete());
            } else {
                // The player that failed must have been released, leaving it in the END state.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(batch.mdp).getState());
            }
        }
    }
}

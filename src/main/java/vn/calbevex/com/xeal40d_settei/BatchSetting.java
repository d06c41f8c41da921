package vn.calbevex.com.xeal40d_settei;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the FSK audio that carries a batch of setting packages to the radio.
 * Each package: sync code (high byte first), data count, index, destination, length of buff,
 * buff, CRC-16/CCITT (0x1021, start 0xFFFF) over count..buff (high byte first).
 * Audio: WAV, PCM 16-bit mono 48000 Hz, 1200 bit/s phase-continuous FSK (1 = 1200 Hz,
 * 0 = 2200 Hz), each byte as start bit 0, eight data bits LSB first, stop bit 1, and 0.2 s of
 * the 1 tone before each package and after the last.
 */
public class BatchSetting {
	private static final int SAMPLE_RATE = 48000;
	private static final int BIT_RATE = 1200;
	private static final int MARK_FREQ = 1200;
	private static final int SPACE_FREQ = 2200;
	private static final int LEAD_SAMPLES = SAMPLE_RATE / 5;
	private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

	private byte[][] buffs = new byte[0][];
	private byte[] destinations = new byte[0];
	private String fileName = "";

	private ByteArrayOutputStream samples;
	private double phase;

	public void setDataCount(int count) {
		buffs = new byte[count][];
		destinations = new byte[count];
	}

	public boolean addBuff(int index, byte destination, byte[] buff) {
		if (index < 0 || index >= buffs.length || buff == null || buff.length == 0) {
			return false;
		}
		buffs[index] = buff;
		destinations[index] = destination;
		return true;
	}

	public void setFileName(String name) {
		fileName = name;
	}

	/**
	 * Writes the audio file next to the settings file and returns its absolute path, or "" when a
	 * package was never added or the file cannot be written.
	 */
	public String makeAudio(boolean repeat, int repeatCount) {
		for (byte[] buff : buffs) {
			if (buff == null) {
				return "";
			}
		}
		short sync = (MainActivity.APP_MODE == MainActivity.APP_MODE_AL30D)
				? MainActivity.PACKAGE_SYNC_CODE_AL30D : MainActivity.PACKAGE_SYNC_CODE_AL40D;
		samples = new ByteArrayOutputStream();
		phase = 0;
		int passes = repeat ? repeatCount + 1 : 1;
		for (int pass = 0; pass < passes; pass++) {
			for (int index = 0; index < buffs.length; index++) {
				tone(MARK_FREQ, LEAD_SAMPLES);
				writeByte((sync >> 8) & 0xff);
				writeByte(sync & 0xff);
				byte[] body = new byte[4 + buffs[index].length];
				body[0] = (byte) buffs.length;
				body[1] = (byte) index;
				body[2] = destinations[index];
				body[3] = (byte) buffs[index].length;
				System.arraycopy(buffs[index], 0, body, 4, buffs[index].length);
				for (byte b : body) {
					writeByte(b & 0xff);
				}
				int crc = crc16(body);
				writeByte((crc >> 8) & 0xff);
				writeByte(crc & 0xff);
			}
		}
		tone(MARK_FREQ, LEAD_SAMPLES);

		File file = new File(MainActivity.getFilename(fileName));
		try (FileOutputStream os = new FileOutputStream(file)) {
			os.write(wavHeader(samples.size()));
			samples.writeTo(os);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}

	private static int crc16(byte[] data) {
		int crc = 0xffff;
		for (byte b : data) {
			crc ^= (b & 0xff) << 8;
			for (int i = 0; i < 8; i++) {
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xffff;
		}
		return crc;
	}

	private void writeByte(int value) {
		tone(SPACE_FREQ, SAMPLE_RATE / BIT_RATE);
		for (int i = 0; i < 8; i++) {
			tone(((value >> i) & 1) != 0 ? MARK_FREQ : SPACE_FREQ, SAMPLE_RATE / BIT_RATE);
		}
		tone(MARK_FREQ, SAMPLE_RATE / BIT_RATE);
	}

	// Phase runs on from tone to tone, so the signal has no jumps at bit edges.
	private void tone(int freq, int count) {
		for (int i = 0; i < count; i++) {
			int sample = (int) Math.round(AMPLITUDE * Math.sin(phase));
			samples.write(sample & 0xff);
			samples.write((sample >> 8) & 0xff);
			phase += 2 * Math.PI * freq / SAMPLE_RATE;
		}
		phase %= 2 * Math.PI;
	}

	private static byte[] wavHeader(int dataLength) {
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		putLE(h, 4, 36 + dataLength, 4);
		putAscii(h, 8, "WAVEfmt ");
		putLE(h, 16, 16, 4);
		putLE(h, 20, 1, 2);
		putLE(h, 22, 1, 2);
		putLE(h, 24, SAMPLE_RATE, 4);
		putLE(h, 28, SAMPLE_RATE * 2, 4);
		putLE(h, 32, 2, 2);
		putLE(h, 34, 16, 2);
		putAscii(h, 36, "data");
		putLE(h, 40, dataLength, 4);
		return h;
	}

	private static void putAscii(byte[] h, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			h[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putLE(byte[] h, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			h[at + i] = (byte) (value >> (8 * i));
		}
	}
}

package com.talveren.net.lib;

import com.talveren.net.lib.data.GreeAcIrControlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds infrared frames for an air conditioner from a {@link GreeAcIrControlInfo}. A frame is a
 * pattern of alternating on (carrier) and off durations in microseconds, as
 * {@code ConsumerIrManager.transmit(37800, pattern)} takes it.
 * <p>
 * Encoding (pulse distance): header mark {@value #HEADER_MARK} µs + space {@value #HEADER_SPACE}
 * µs; then every byte, least significant bit first, each bit a mark of {@value #BIT_MARK} µs
 * followed by a space of {@value #ZERO_SPACE} µs (0) or {@value #ONE_SPACE} µs (1); then a closing
 * mark of {@value #BIT_MARK} µs so that the last space has an end.
 */
public class GreeIrParser {

	static final int HEADER_MARK = 9000;
	static final int HEADER_SPACE = 4500;
	static final int BIT_MARK = 620;
	static final int ZERO_SPACE = 540;
	static final int ONE_SPACE = 1600;

	private static GreeIrParser mGreeIrParser;

	private GreeIrParser() {
	}

	public static synchronized GreeIrParser getInstance() {
		if (mGreeIrParser == null) {
			mGreeIrParser = new GreeIrParser();
		}
		return mGreeIrParser;
	}

	/**
	 * Frame for the sleep settings of {@code info} (no timer part). Bytes, in order:
	 * <ol>
	 * <li>flags: bit 0 = {@code diySleepEnable} (1 = on), bit 1 = {@code sleep} (1 = on);</li>
	 * <li>number of DIY sleep points (at most 255; further points are left out);</li>
	 * <li>one byte per point: its temperature (cut to 0..255).</li>
	 * </ol>
	 *
	 * @return on/off durations in µs, starting and ending with an on duration
	 */
	public int[] setNoTimerCommand(GreeAcIrControlInfo info) {
		int[] temps = info.getDiySleepTem() != null ? info.getDiySleepTem() : new int[0];
		int points = Math.min(temps.length, 0xFF);
		byte[] bytes = new byte[2 + points];
		bytes[0] = (byte) ((info.getDiySleepEnable() == 1 ? 0x01 : 0)
				| (info.getSleep() == 1 ? 0x02 : 0));
		bytes[1] = (byte) points;
		for (int i = 0; i < points; i++) {
			bytes[2 + i] = (byte) Math.max(0, Math.min(0xFF, temps[i]));
		}
		return encode(bytes);
	}

	/** Pulse-distance pattern of {@code bytes}, as described in the class comment. */
	static int[] encode(byte[] bytes) {
		List<Integer> pattern = new ArrayList<Integer>(3 + bytes.length * 16);
		pattern.add(HEADER_MARK);
		pattern.add(HEADER_SPACE);
		for (byte b : bytes) {
			for (int bit = 0; bit < 8; bit++) {
				pattern.add(BIT_MARK);
				pattern.add(((b >> bit) & 1) == 1 ? ONE_SPACE : ZERO_SPACE);
			}
		}
		pattern.add(BIT_MARK);
		int[] result = new int[pattern.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = pattern.get(i);
		}
		return result;
	}
}

package com.zennora.smarthome.net.data;

/**
 * Reply listing the music of an M1 device. Only its item type is used so far.
 */
public class M1QueryMusicListResult {

	/**
	 * One piece of music.
	 */
	public static class MusicInfo {

		private String name;

		public String getName() {
			return name;
		}
	}
}

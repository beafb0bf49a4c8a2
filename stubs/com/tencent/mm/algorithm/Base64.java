/*
 * Stand-in for com.tencent.mm.algorithm.Base64, the Base64 codec of the WeChat (Tencent) Android
 * SDK, which is not on the build's class path. Only decodeFast(String), the one member the app
 * calls, is given; it hands on to android.util.Base64 (standard alphabet, line breaks allowed).
 */
package com.tencent.mm.algorithm;

public final class Base64 {

	private Base64() {
	}

	/**
	 * @throws IllegalArgumentException when {@code s} is not Base64
	 */
	public static byte[] decodeFast(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}

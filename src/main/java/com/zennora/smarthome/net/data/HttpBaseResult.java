package com.zennora.smarthome.net.data;

/**
 * Plain reply of a push registration call. Nothing reads its content.
 */
public class HttpBaseResult {
}

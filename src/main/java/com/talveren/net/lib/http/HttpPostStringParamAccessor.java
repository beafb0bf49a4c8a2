package com.talveren.net.lib.http;

import android.content.Context;

/**
 * HTTP POST of a ready-made JSON text; the JSON reply is read with Gson into the class asked for.
 * Any failure (unreachable host, a status outside 2xx, a reply that is not JSON of that class)
 * gives null.
 */
public class HttpPostStringParamAccessor {

	public HttpPostStringParamAccessor(Context context) {
	}

	/**
	 * @param url absolute URL
	 * @param param request body (JSON text), sent as UTF-8 {@code application/json}
	 * @param returnType class the reply is read into
	 * @return the reply, or null on any failure
	 */
	public <T> T execute(String url, String param, Class<T> returnType) {
		return JSONAccessor.request("POST", url, param, returnType, false);
	}
}

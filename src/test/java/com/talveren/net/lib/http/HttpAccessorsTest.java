/*
 * Each test runs against a fresh HttpServer on a free local port with four paths: an HTML page
 * labelled as JSON, a 404 with a JSON body, a whole binary file, and a reply that breaks off
 * halfway. stopServer tears it down after every test so no port stays held.
 */
package com.talveren.net.lib.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talveren.net.lib.data.GreeRetInfo;
import com.zennora.smarthome.net.data.GreeServerTimeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's HTTP accessors against a small server on 127.0.0.1: the failures the callers
 * read as null, and the download (a good reply is read by every cloud call in CloudUnitsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpAccessorsTest {

	private final byte[] mFile = new byte[50000];
	private Application mContext;
	private HttpServer mServer;
	private String mBase;

	@Before
	public void startServer() throws IOException {
		mContext = RuntimeEnvironment.getApplication();
		for (int i = 0; i < mFile.length; i++) {
			// The body is a fixed pattern built from the index, so the saved file can be compared
			// byte by byte.
			mFile[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; mBase is read back from the bound address.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/page", exchange -> reply(exchange, 200, "<html>maintenance</html>"));
		mServer.createContext("/gone", exchange -> reply(exchange, 404, "{\"r\":404}"));
		mServer.createContext("/file.bin", exchange -> {
			// This length goes out as Content-Length, the total every progress report is expected
			// to carry.
			exchange.sendResponseHeaders(200, mFile.length);
			exchange.getResponseBody().write(mFile);
			exchange.close();
		});
		// announces the whole file, sends half of it and drops the connection
		mServer.createContext("/cut.bin", exchange -> {
			exchange.sendResponseHeaders(200, mFile.length);
			exchange.getResponseBody().write(mFile, 0, mFile.length / 2);
			// Flushing first makes the 25000 bytes reach the client before the connection closes
			// short of the 50000 announced.
			exchange.getResponseBody().flush();
			exchange.close();
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Delay 0 stops at once, without waiting for open exchanges.
		mServer.stop(0);
	}

	@Test
	public void jsonGetGivesNullForAPageOrAnErrorStatus() {
		JSONAccessor accessor = new JSONAccessor(mContext, 2);
		// A 200 reply whose body is not JSON still yields null.
		assertNull(accessor.execute(mBase + "/page", null, GreeServerTimeResult.class));
		// So does an error status, even though its body is valid JSON.
		assertNull(accessor.execute(mBase + "/gone", null, GreeRetInfo.class));
	}

	@Test
	public void downloadSavesTheServedBytesWithProgressAndACutOneLeavesNoFile() throws IOException {
		File dir = mContext.getCacheDir();
		final List<long[]> reports = new ArrayList<long[]>();
		DownLoadAccessser accessor = new DownLoadAccessser(mContext);
		accessor.setOnProgressListener((progress, total) -> reports.add(new long[] {progress, total}), 0);

		// The test never makes the apk folder, so a pass also needs the accessor to create it.
		File saved = new File(dir, "apk/app.apk");
		assertTrue(accessor.execute(mBase + "/file.bin", parameter(new File(dir, "app.tmp"), saved)));
		assertArrayEquals(mFile, Files.readAllBytes(saved.toPath()));
		// After success only the saved file remains; the temp path is gone.
		assertFalse(new File(dir, "app.tmp").exists());
		assertFalse(reports.isEmpty());
		for (long[] report : reports) {
			assertEquals(mFile.length, report[1]);
		}
		// The last report must have reached the full 50000 bytes.
		assertEquals(mFile.length, reports.get(reports.size() - 1)[0]);

		File cutSaved = new File(dir, "apk/cut.apk");
		File cutTemp = new File(dir, "cut.tmp");
		// The server closed after half the body, so execute must report failure and remove both
		// files.
		assertFalse(accessor.execute(mBase + "/cut.bin", parameter(cutTemp, cutSaved)));
		assertFalse(cutSaved.exists());
		assertFalse(cutTemp.exists());
	}

	private static DownloadParameter parameter(File temp, File save) {
		DownloadParameter parameter = new DownloadParameter();
		parameter.setTempFilePath(temp.getPath());
		parameter.setSaveFilePath(save.getPath());
		return parameter;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// Every reply, the HTML page included, is labelled JSON, so the page test fails on the
		// body, not on the header.
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

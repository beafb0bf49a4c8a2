package com.zennora.smarthome.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object into a Base64 string and back (Java serialization), so that it can
 * be kept in SharedPreferences.
 */
public class SerializeUtil {

	private static final String TAG = "SerializeUtil";

	/**
	 * Null when the object cannot be serialized.
	 */
	public static String ObjectToString(Object object) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			objectStream.writeObject(object);
			objectStream.close();
			return Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			Log.e(TAG, "serialize", e);
			return null;
		}
	}

	/**
	 * Null when the string is not a serialized object of a known class.
	 */
	public static Object StringToObject(String string) {
		try {
			ObjectInputStream objectStream = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(string, Base64.DEFAULT)));
			Object object = objectStream.readObject();
			objectStream.close();
			return object;
		} catch (IOException e) {
			Log.e(TAG, "deserialize", e);
			return null;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "deserialize", e);
			return null;
		}
	}
}

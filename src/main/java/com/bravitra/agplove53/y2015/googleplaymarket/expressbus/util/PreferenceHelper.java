/*
 * Offers two separate stores. Static helpers serialize one Java object into a file named by the
 * key in the app's private files directory, read it back, or delete it. Instance methods read and
 * write primitive values in a single private SharedPreferences file. The two stores share no
 * state: an object saved with writeObjectToFile is read back with the same key through
 * readObjectFromFile and removed through deleteObjectFromFile. Every preference method fetches the
 * SharedPreferences again from the stored context before using it.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <h>공통 Preference setting Component.</h>
 */
public class PreferenceHelper {
	public static final String TAG = PreferenceHelper.class.getSimpleName();

	/**
	 * The path is built in the same directory openFileOutput writes to, so this removes files made
	 * by writeObjectToFile; it returns false when the file is absent, the delete fails, or an
	 * exception occurs.
	 */
	public static boolean deleteObjectFromFile( final Context applicationContext,
			final String key) {
		boolean result = false;


		try {

			final String filename = applicationContext.getApplicationContext()
					.getFilesDir()
					+ File.separator + key;

			Logger.i(TAG, "오후 7:35_260_deleteObjectFromFile=" + filename);

			result = new File(filename).delete();

		} catch (Exception e) {
			e.printStackTrace();
		    }
		
		    return result;
	}

	/**
	 * Returns null when the file is missing, unreadable, or holds a class that cannot be loaded;
	 * callers must cast the result and handle null.
	 */
	public static Object readObjectFromFile( final Context context, String key ) {
		final String objectName = key;

		Object result = null;

		Logger.i(TAG, "오전 7:56_233_readObjectFromFile=" + objectName);

		ObjectInputStream input =null;
		FileInputStream fileInput = null;

		try {
			fileInput = context.getApplicationContext().openFileInput(objectName);
			input = new ObjectInputStream(fileInput);
			result = input.readObject();

		} catch (FileNotFoundException e) {
			// 파일이 없으면 null 반환

		} catch (IOException e) {
			e.printStackTrace();


		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} finally {
			// Closing the ObjectInputStream also closes the file stream it wraps, so the file
			// stream is closed directly only when the object stream was never built, for example
			// when reading the stream header failed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			} else if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * objectToWrite and everything it references must be Serializable; a NotSerializableException
	 * is an IOException, so it is only printed and the caller is not told. MODE_PRIVATE replaces
	 * any existing file with the same key.
	 */
	public static void writeObjectToFile( Context context, Object objectToWrite, String key ) {

		final String objectName = key;

		Logger.i(TAG, "오전 7:55_205_writeObjectToFile=" + objectName);

		ObjectOutputStream objectOut =null;
		try {

			FileOutputStream fileOutputStream = context.openFileOutput(objectName, Context
					.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOutputStream);
			objectOut.writeObject(objectToWrite);
			fileOutputStream.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
			

		} finally {
			// Closing objectOut also closes the FileOutputStream it wraps.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * All instances use this one file, so keys written from different parts of the app share a
	 * single namespace.
	 */
	private static final String PREF_NAME = "app_pref";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;

	public PreferenceHelper(final Context context) {
		this.context = context;
	}

	public void clear() {
		// The preferences are fetched again on every call instead of being cached.
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Removes every key in the file, not only those written through this instance.
		prefs.edit().clear().apply();
	}

	/**
	 * Getters without a default return false, 0, 0 or null for an absent key, so a stored false or
	 * 0 looks the same as a missing entry; use the overloads with defValue when that difference
	 * matters.
	 */
	public boolean getBoolean(final String key) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}

	/**
	 * Reading a key stored as a different type makes SharedPreferences throw ClassCastException.
	 */
	public int getInt(final String key) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public Long getLong(final String key) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The primitive long is boxed, so this Long is never null.
		return prefs.getLong(key, 0);
	}

	public String getString(final String key) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so later
	 * reads through this class already see the new value.
	 */
	public void saveBoolean(final String key, final boolean value) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void saveInt(final String key, final int value) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public void saveLong(final String key, final long value) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public void saveString(final String key, final String value) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public boolean getBoolean(final String key, final boolean defValue) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(final String key, final int defValue) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	/**
	 * The int default is widened to long, so a default outside int range cannot be passed here.
	 */
	public Long getLong(final String key, final int defValue) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(key, defValue);
	}

	public String getString(final String key, final String defValue) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}
}

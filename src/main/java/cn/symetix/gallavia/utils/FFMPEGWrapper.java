/*
 * Prepares files the app's audio tools need under its data directory. It copies the bundled empty
 * clip and laugh effect out of the assets, and can join the asset parts listed in ffmpeg_parts
 * into one executable. getInstance builds the single instance and runs initialize, which creates
 * the directory and copies the two assets once; the static getters call getInstance first so those
 * files exist before their paths are returned. testForTinyMix rewrites the executable, marks it
 * runnable with chmod, records the version in preferences, runs it and logs the output.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.util.Log;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.PreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FFMPEGWrapper {
	private static final String TAG = "FFMPEGWrapper";
	private static FFMPEGWrapper _instance = null;
	public final String ffmpeg = "/ffmpeg";
	public String data_location = ((Context) KShareApplication.getInstance())
			.getFilesDir().getAbsolutePath();
	public static final String emptySound = "/empty.mp4";
	private static final String emptyfile = "1.mp4";
	public static final String laughSound = "/song_effect_laugh.mp3";
	private static final String laughfile = "song_effect_laugh.mp3";
	/**
	 * Size threshold of 1 MiB: an existing executable at or below it is rewritten even without
	 * override.
	 */
	private long MIN_SIZE = 1 * 1024 * 1024;
	private static final int Version = 1;

	/**
	 * If initialize throws, the instance is reset to null, so this call returns null and the next
	 * call tries again.
	 */
	public synchronized static FFMPEGWrapper getInstance() {
		if (_instance == null) {
			_instance = new FFMPEGWrapper();
			try {
				_instance.initialize();
			} catch (Exception e) {
				e.printStackTrace();
				_instance = null;
			}
		}
		return _instance;
	}

	private void initialize() throws Exception {
		// When the files path lacks "gallavia", the code falls back to a fixed app data directory.
		if (data_location.indexOf("gallavia") < 0)
			data_location = "/data/data/cn.symetix.gallavia";
		File f = new File(data_location);
		if (!f.exists())
			f.mkdirs();

		writeEmptySound(false, new File(data_location + emptySound));
		writeAssetFile(false, new File(data_location + laughSound), laughfile);
	}

	public static String getEmptySound() {
		getInstance();
		// The path is built from the files directory, not from data_location.
		return ((Context) KShareApplication.getInstance()).getFilesDir().getAbsolutePath() + emptySound;
	}

	private void writeEmptySound(boolean override, File f) throws Exception {
		writeAssetFile(override, f, emptyfile);
	}

	private void writeAssetFile(boolean override, File f, String resName)
			throws Exception {
		// Without override an existing file is left as it is, so each asset is copied only once.
		if ((!override) && f.exists())
			return;
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buffer = new byte[1024];
			int len;
			InputStream in = ((Context) KShareApplication.getInstance()).getAssets()
					.open(resName);
			// Copies in 1024-byte chunks until read reports the end.
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			out.close();
		} catch (Exception e) {
			try {
				out.close();
			} catch (IOException ignored) {
			}
			// A partly written file is deleted before rethrowing, so a later call copies it again
			// instead of finding a truncated file.
			f.delete();
			throw e;
		}
	}

	public static String getLaughSound() {
		getInstance();
		return ((Context) KShareApplication.getInstance()).getFilesDir().getAbsolutePath() + laughSound;
	}

	private void writeFFMPEGToData(boolean override, File f) throws Exception {
		if ((!override) && f.exists() && (f.length() > MIN_SIZE))
			return;
		OutputStream out = new FileOutputStream(f);
		byte[] buffer = new byte[1024];
		int len;

		boolean inited = false;
		// Parts are appended in array order into one output file.
		for (String part : ffmpeg_parts) {
			InputStream in = ((Context) KShareApplication.getInstance())
					.getAssets().open(part);
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
		}
		out.close();

		// Three chmod forms are tried in turn. executeCommand turns failures into
		// RuntimeException, which each block catches, so a success from any one of them sets
		// inited.
		try {
			String output = executeCommand("/system/bin/chmod 744 "
					+ f.getAbsolutePath());
			Log.d(TAG, output);
			inited = true;
		} catch (Exception e) {
			Log.d(TAG, "executeCommand: ", e);
		}
		try {
			String output = executeCommand("/system/xbin/chmod 744 "
					+ f.getAbsolutePath());
			Log.d(TAG, output);
			inited = true;
		} catch (Exception e) {
			Log.d(TAG, "executeCommand: ", e);
		}

		try {
			String output = executeCommand("chmod 744 " + f.getAbsolutePath());
			Log.d(TAG, output);
			inited = true;
		} catch (Exception e) {
			Log.d(TAG, "executeCommand: ", e);
		}
		// The version preference is saved only when at least one chmod ran.
		if (inited)
			PreferencesUtils.savePrefInt(KShareApplication.getInstance(), "ffmpeg_version", Version);

		Log.d(TAG, "File [" + f.getAbsolutePath() + "] is created.; initok: " + inited);
	}

	private static final String[] ffmpeg_parts = new String[] { "tinymix" };

	private String executeCommand(String command) {
		StringBuffer output = new StringBuffer();
		Process p;
		try {
			p = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 16);
			int read;
			char[] buffer = new char[4096];
			StringBuffer out = new StringBuffer();
			// Standard output is read fully, then standard error, and only then does waitFor run;
			// both are returned joined, stdout first.
			while ((read = reader.read(buffer)) > 0)
				out.append(buffer, 0, read);
			reader.close();
			BufferedReader reader2 = new BufferedReader(new InputStreamReader(
					p.getErrorStream()), 16);
			StringBuffer err = new StringBuffer();
			while ((read = reader2.read(buffer)) > 0)
				err.append(buffer, 0, read);
			reader2.close();
			p.waitFor();
			output.append(out.toString()).append(err.toString());
		} catch (IOException e) {
			// IO and interrupt failures are rethrown unchecked, so callers that want to continue
			// must catch them.
			throw new RuntimeException(e);
		} catch (InterruptedException ie) {
			throw new RuntimeException(ie);
		}
		return output.toString();
	}

	public void testForTinyMix() {
		if (data_location.indexOf("gallavia") < 0)
			data_location = "/data/data/cn.symetix.gallavia";
		File f = new File(data_location);
		if (!f.exists())
			f.mkdirs();

		f = new File(data_location + ffmpeg);
		try {
			// override true forces the parts to be copied again on every call.
			writeFFMPEGToData(true, f);
		} catch (Exception e) {
			Log.e(TAG, "ffmpeg: ", e);
			e.printStackTrace();
		}
		// Runs the file with no arguments; a RuntimeException from executeCommand is not caught
		// here.
		String ret = executeCommand(f.getAbsolutePath());
		Log.d(TAG, "exectinymix: " + ret);
	}
}

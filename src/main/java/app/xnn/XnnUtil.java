/*
 * Helper routines for the native wrapper. They convert Java strings to zero-terminated ASCII byte
 * arrays for C and find a library's path through the class loader that loaded XnnWrapper. They
 * also match keywords, split strings, read feature switches from the XNN_COMMON config and cache
 * the device hardware name. Errors are caught and turned into null, false or a fallback value
 * instead of being thrown.
 */
package app.xnn;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class XnnUtil {
	public static String utilTag = "XNNUtil";
	public static String cpuHardware;

	public static boolean checkStubEnabled(Context ctx, String resName, String tryCatchDataProject) {
		return false;
	}

	/**
	 * 字符串转byte数组，为了C兼容，结尾需要以'\0'字符结尾
	 */
	public static byte[] toNullTerminatedBytes(String from)
	{
		byte[] ret = null;
		try{
			int strLen = from.length();
			// String.getBytes with US-ASCII replaces unmappable characters with '?', so each
			// character normally yields one byte; for example, "ab" gives {'a','b',0}. A null
			// input throws inside the try and returns null.
			byte[] asciiBytes = from.getBytes("US-ASCII");
			ret = new byte[strLen + 1];
			for (int i = 0; i < strLen; i++)
			{
				ret[i] = asciiBytes[i];
			}
			ret[strLen] = 0;
		}catch(Throwable e){
			ret = null;
		}

		return ret;
	}



	/**
	 * Encapsulate the interface of find library
	 * return library path on success if library found, otherwise null
	 */
	public static String findNativeLibrary(Context ctx, String libName) {
		if (ctx == null) {
			return null;
		}
		if (TextUtils.isEmpty(libName)) {
			return null;
		}
		try {
			// The cast assumes a BaseDexClassLoader; any other loader throws, which is caught and
			// gives null. findLibrary takes the bare name, such as "xnn", not the file name.
			String libPath = ((BaseDexClassLoader) (XnnWrapper.class.getClassLoader())).findLibrary(libName);
			if (!TextUtils.isEmpty(libPath)) {
				// the existence result is not used; the path is returned either way
				new File(libPath).exists();
				return libPath;
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static void logPairStub(String keyA, String valueB) {
	}

	/** contains any of a list of keywords. */
	public static boolean containsAnyKeyword(ArrayList<String> keywords, String input) {
		if (keywords == null || keywords.size()<=0 || TextUtils.isEmpty(input))
			return false;

		Boolean retValue = false;
		try{
			// Only the input is lower-cased, so keywords must already be lower case to match. The
			// first hit ends the scan.
			input = input.toLowerCase();
			for (int item = 0; item < keywords.size(); item++) {
				if(input.contains(keywords.get(item))){
					retValue = true;
					break;
				}
			}
		}catch(Throwable t){
		}
		return retValue;
	}

	public static JSONObject readConfigJson(String configPath) {
		return null;
	}

	/**
	 * @param input  intpu string
	 * @param delim  split string
	 * @return  output string list
	 */
	public static ArrayList<String> splitToList(String input, String delim) {
		ArrayList<String> splitedList = new ArrayList<String>();
		try{
			// delim is a regular expression for String.split, and empty pieces are dropped, so
			// "a,,b" gives [a, b]. An empty input or delimiter returns null, not an empty list.
			if(TextUtils.isEmpty(input) || TextUtils.isEmpty(delim))
				return null;

			String[] array = input.split(delim);
			if(array == null || array.length <= 0)
				return null;

			for(int i=0;i<array.length;i++){
				if (!TextUtils.isEmpty(array[i])) {
					splitedList.add(array[i]);
				}
			}
			return splitedList;
		}
		catch(Throwable t){
		}
		return null;
	}

	public static String mapStubString(String input) {

		return null;
	}

	public static JSONObject fetchCommonConfig(String configType) {
		return readConfigJson(configType);
	}


	public static boolean isSeedCpuEnabled() {
		boolean stub = false;

		try {

			JSONObject common = null;
			common = fetchCommonConfig("XNN_COMMON");

			// Enabled only when the config holds a positive "seedcpu"; a missing config or key
			// means disabled.
			if (common != null
					&& common.containsKey("seedcpu")
					&& common.getIntValue("seedcpu") > 0) {
				stub = true;
			}
		} catch (Throwable e) {
		}

		return stub;
	}

	public static boolean isDlopenEnabled() {
		boolean stub = false;
		try {

			JSONObject common = null;
			common = fetchCommonConfig("XNN_COMMON");

			// This has the opposite default: enabled unless "dlopen" is present and <= 0. A null
			// config or missing key reaches stub = true, but an exception leaves it false.
			if (common != null
					&& common.containsKey("dlopen")
					&& common.getIntValue("dlopen") <= 0) {
				return stub;
			}
			stub = true;
		} catch (Throwable e) {
		}

		return stub;
	}

	public static String getHardwareName() {
		// The first call fixes the cached value, even an empty one, so later calls never re-read
		// /proc/cpuinfo.
		if (cpuHardware != null)
			return cpuHardware;
		cpuHardware = "";

		// With seedcpu off, the empty string is cached and returned without the Build.HARDWARE
		// fallback.
		if (!isSeedCpuEnabled())
			return cpuHardware;

		FileReader fr = null;
		BufferedReader br = null;
		try{
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text;
			while ((text = br.readLine()) != null) {
//				eg:
//				processor       : 7
//				model name      : ARMv8 Processor rev 4 (v81)
//				BogoMIPS        : 38.40
//				Features        : fp asimd aes pmull sha1 sha2 crc32
//				CPU implementer : 0x41
//				CPU architecture: 8
//				CPU variant     : 0x3
//				CPU part        : 0xd03
//				CPU revision    : 4
//
//        Hardware        : Qualcomm Technologies, Inc MSM8996 PRO
				if (text.contains("Hardware") && text.contains(":")) {
					// This keeps the text between the first and second colon, leading space
					// included; a later matching line overwrites it. A "Hardware:" line with
					// nothing after the colon throws and ends the scan.
					String[] strArray = text.split(":");
					cpuHardware = strArray[1];
				}
			}
		}
		catch(Throwable t){
		}
		finally{
			// Closing the BufferedReader also closes the FileReader; the else branch covers a
			// reader that failed before being wrapped. If close throws, the value returns early
			// without the fallback below.
			try{
				if(br!=null)
					br.close();
				else if(fr!=null)
					fr.close();
			}
			catch(Throwable t){
				return cpuHardware;
			}
		}
		try{
			// An empty result or one longer than 200 characters falls back to Build.HARDWARE.
			if(TextUtils.isEmpty(cpuHardware) ||
					(cpuHardware!=null && cpuHardware.length()>200)){
				cpuHardware = android.os.Build.HARDWARE;
			}
		}
		catch(Throwable t){
		}

		return cpuHardware;
	}




}

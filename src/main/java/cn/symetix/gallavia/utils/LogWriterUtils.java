/*
 * Appends timestamped lines and short stack traces to one "car_enter_log" file through a single
 * shared BufferedWriter. getInstance lazily builds the writer. starWrite and writeLog add lines.
 * endWrite writes a closing marker, closes the writer and clears the shared instance, so the next
 * getInstance opens the file again.
 */
package cn.symetix.gallavia.utils;

import android.util.Log;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class LogWriterUtils {
	private static final String TAG = LogWriterUtils.class.getSimpleName();

	private BufferedWriter bufferedWriter;

	private static LogWriterUtils instance;

	/**
	 * The old log path is tried first and the other path only if that throws; FileWriter without
	 * the append flag truncates the file, so each new instance starts the log empty. If both paths
	 * fail, the second IOException is rethrown unchecked.
	 */
	public LogWriterUtils() {
		try {
			FileWriter fileWriter = new FileWriter(generateLogFile(false));
			bufferedWriter = new BufferedWriter(fileWriter);
		}catch (IOException e){
			try {
				FileWriter fileWriter = new FileWriter(generateLogFile(true));
				bufferedWriter = new BufferedWriter(fileWriter);
			}catch (IOException e1){
				throw new RuntimeException(e1);
			}
		}

	}

	/**
	 * The instance lives until closeWrite sets it back to null; there is no locking around the
	 * null check.
	 */
	public static LogWriterUtils getInstance() {
		if (instance == null) {
			instance = new LogWriterUtils();
		}
		return instance;
	}


	/**
	 * fallback false picks logWriterOldPath and true picks logWriterPath; the directory and file
	 * are created when absent, and createNewFile may throw the IOException the constructor
	 * catches.
	 */
	protected File generateLogFile(boolean fallback) throws IOException {
		File dir;
		if (fallback)
		{
			dir = new File(CommonUtil.logWriterPath());
		}
		else {
			dir = new File(CommonUtil.logWriterOldPath());
		}
		if (!dir.exists()){
			dir.mkdir();
		}
		File logFile = new File(dir, "car_enter_log");
		if (logFile.exists() == false) {
			logFile.createNewFile();
		}
		return logFile;
	}

	/**
	 * 开始写数据
	 */
	public void starWrite() {
		ULog.d(TAG, "进入房间了");
		try {
			bufferedWriter
					.write("==========开始============");
			bufferedWriter.newLine();
		} catch (Exception e) {
			ULog.d(TAG, "exception msg:" + e.toString());
		}
	}

	/**
	 * 结束写数据
	 */
	public void endWrite() {
		try {
			bufferedWriter
					.write("==========结束============");
			bufferedWriter.newLine();
		} catch (Exception e) {

		} finally {
			closeWrite();
		}
	}

	/**
	 * 关闭写入数据
	 */
	private void closeWrite(){
		if (bufferedWriter != null) {
			try {
				bufferedWriter.close();
			} catch (IOException e) {
	
			}
		}
		// Clearing the singleton makes a later getInstance build a fresh writer instead of handing
		// out this closed one.
		instance = null;
	}

	/**
	 * 写入数据到文件
	 * @param str 数据
	 */
	public void writeLog(String str) {

		Log.d(TAG, "write str:" + str);
		try {
			// Each line reads "<Date.toString()>:<str>".
			String strTime = String.valueOf(new Date());
			bufferedWriter.write(strTime
					+ ":" + str);
			bufferedWriter.newLine();
		} catch (Exception e) {
			ULog.d(TAG," exception:" + e.getMessage());
		}
	}

	/**
	 * 输出调用堆栈
	 * @param str 描述信息
	 */
	public void writeStackTraceLog(String str) {
		try {
			StackTraceElement[] mStackTraceElements = new Throwable()
					.getStackTrace();
			StringBuilder mTraceInfo = new StringBuilder();
			mTraceInfo.append(new Date()).append(":");

			// Starting at 1 drops frame 0, this method itself, and the bound keeps at most seven
			// caller frames; each line shows frame index, total depth, class, method, file and
			// line.
			for (int i = 1; i < mStackTraceElements.length && i < 8; i++) {
				mTraceInfo
						.append(String
								.format("(%2d:%d) %s.%s;7 %s: Line: %s\n", i,
										mStackTraceElements.length,
										mStackTraceElements[i].getClassName(),
										mStackTraceElements[i].getMethodName(),
										mStackTraceElements[i].getFileName(),
										mStackTraceElements[i].getLineNumber()));

			}
			mTraceInfo.append(str == null ? "" : str.toString());
			bufferedWriter.write(mTraceInfo.toString());
			bufferedWriter.newLine();
		} catch (Exception e) {

		}
	}
}

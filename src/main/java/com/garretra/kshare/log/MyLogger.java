/*
 * Keeps a single logger that writes event records in a JSON-like form to ktvIn.log in the app's
 * log folder, and uploads the contents of ktvOut.log through a KgLog request. logEvent() writes
 * one record, then calls sendLog(), which lets an upload through only with a network, at least 24
 * hours after the last successful send stored in preferences, with at most three recorded
 * failures, an existing out file and no success yet in this instance. The listener updates these
 * gates from the request's outcome.
 */
package com.garretra.kshare.log;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.KgLog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.IOUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class MyLogger {
	
	
	private final static String TAG = "MyLogger";
	private Logger mLogger;
	private Calendar mCalendar;
	private static MyLogger instance = null;
	
	private int failed;
	
	/**
	 * Opens the in file in append mode; if that fails, the logger keeps no file handler and
	 * records are not written to the file.
	 */
	private MyLogger(){
		mLogger = Logger.getLogger(MyLogger.class.getName());
		mCalendar = Calendar.getInstance();
		failed = 0;
		mHasSendLog = false;
		
		mLogger.setLevel(Level.ALL);
		FileHandler handler = null;
		try {
			String path = logRootPath + File.separator + logIn;
			ULog.i(TAG, path);
			handler = new FileHandler(path , true);
			handler.setEncoding("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(handler != null){
			handler.setFormatter(new LogFormatter());
			mLogger.addHandler(handler);
		}
		
	}
	
	public final static String logRootPath = CommonUtil.getKShareInnerRootPath() + File.separator + "log";
	
	public final static String logIn = "ktvIn.log";
	public final static String logOut = "ktvOut.log";
	
	
	/**
	 * Lazily creates the one instance; synchronized so two threads cannot build two FileHandlers
	 * on the same file.
	 */
	public synchronized static MyLogger getLogger(){
		if(instance == null){
			instance = new MyLogger();
		}
		return instance;
	}
	
	/**
	 * Synchronized so records, and the shared mCalendar used by the formatter, are handled one at
	 * a time.
	 */
	private synchronized void log(String msg , boolean fine){
		if(fine)
			mLogger.fine(msg);
		else
			mLogger.info(msg);
	}
	
	public void logMobileDev(){
		ULog.i(TAG, "DEV:"+ SystemDevice.getInstance().toString());
		log(SystemDevice.getInstance().toString() , true);
	}
	
	/**
	 * Writes the rest of an INFO record whose opening the formatter supplies; for event "click"
	 * and description "play" the line becomes {"eventTime":"<date
	 * time>","event":"click","description":"play"}.
	 */
	public void logEvent(Class c , String event , String description){
		ULog.d(TAG, "logEvent 01");
		StringBuffer sb = new StringBuffer();
		ULog.d(TAG, "logEvent 02");
		sb.append(",\"event\":\"").append(event).append("\"");
		sb.append(",\"description\":\"").append(description).append("\"");
		sb.append('}');
		log(sb.toString() , false);
		ULog.d(TAG, "logEvent 03");
		sendLog();
		ULog.d(TAG, "logEvent 04");
		
	}
	
	
	public void LogClick(Class c , String event){
		ULog.d(TAG, "do LogClick: " + c + "; desc: " + event);
		logEvent(c , "click" , event);
	}
	
	
	File fileOut = new File(logRootPath , logOut);
	long lastSend = -1;
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	private final long MIN_TIME = 24 * 60 * 60 * 1000;
	
	private boolean mHasSendLog = false;
	public void sendLog(){
		if(NetWorkUtil.NO_NETWORK)
			return;
		if(lastSend < 0){
			// The stored value is loaded only while lastSend is negative, so the first call of an
			// instance reads it.
			lastSend = PreferencesUtils.loadPrefLong(KShareApplication.getInstance(), "sendLog", -1L);
			ULog.d(TAG, "first lastSend: " + lastSend);
		}
		ULog.d(TAG, "lastSend: " + lastSend + "; " + "mHasSendLog = " + mHasSendLog);
		if(System.currentTimeMillis() - lastSend < MIN_TIME){
			ULog.d(TAG, "return");
			return;
		}
		if(failed > 3)
			return;
		if(!fileOut.exists())
			return;
		if(mHasSendLog)
			return;
		// Set before sending so later calls return early during the request; a failure or cancel
		// reloads the stored time so a later call can try again.
		lastSend = System.currentTimeMillis();
		StringBuilder sb = IOUtil.readStringToFile(fileOut);
		String content = sb.toString();
		if(content.length() > 0){
			KgLog l = new KgLog(content);
			l.setListener(sendLogListener);
			l.doSend();
		}
	}
	
	private RequestObj.RequestListener sendLogListener = new RequestObj.RequestListener() {
		
		@Override
		public void onRequestStarted(RequestObj req) {
			
		}
		
		@Override
		public void onRequestFinished(RequestObj req) {
			if(req.getClass() == KgLog.class){
				KgLog kg = (KgLog)req;
				// Resets the failure count on any finished request, but the send time is stored
				// and the out file deleted only when sendOK is true.
				failed = 0;
				if(kg.sendOK){
					PreferencesUtils.savePrefLong(KShareApplication.getInstance(), "sendLog", System.currentTimeMillis());
					mHasSendLog = true;
					fileOut.delete();
				}
			}
		}
		
		@Override
		public void onRequestFailed(RequestObj req) {
			// After four failures or cancels without a finish, sendLog() stops sending for this
			// instance.
			failed ++;
			ULog.d(TAG, "request faild : " + ContextError.getErrorString(req.getErrno(), req.getErrObj()));
			lastSend = PreferencesUtils.loadPrefLong(KShareApplication.getInstance(), "sendLog", -1L);
		}
		
		@Override
		public void onRequesting(RequestObj req) {
			
		}
		
		@Override
		public void onRequestCancel(RequestObj req) {
			failed ++;
			ULog.d(TAG, "onRequestCancel");
			lastSend = PreferencesUtils.loadPrefLong(KShareApplication.getInstance(), "sendLog", -1L);
		}
	};
	
	
	/**
	 * FINE records, such as the device info, get a time line followed by the raw message; other
	 * records open a JSON object with eventTime and rely on the message to add fields and the
	 * closing brace.
	 */
	class LogFormatter extends Formatter{

		@Override
		public String format(LogRecord record) {
			mCalendar.setTimeInMillis(record.getMillis());
			if(record.getLevel() == Level.FINE){
				return "{\"time\":\""+ DateUtil.getDate(mCalendar, "-") +"\"}" + "\n" + record.getMessage() + "\n";
			}else{
				String time = DateUtil.getDate(mCalendar, "-") + " " + DateUtil.getTimeWithMillSec(mCalendar, ":");
				return "{\"eventTime\":\""+ time +"\"" + record.getMessage() + "\n";
			}
			
		}
		
	}
	
}

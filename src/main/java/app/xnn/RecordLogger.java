/*
 * Sends seed error codes and native trace text to RecordService as events whose first argument is
 * 4. It swallows any failure, so reporting never throws into the caller. The negative constants
 * are the codes passed to reportSeedError.
 */
package app.xnn;

import com.dtf.face.log.RecordService;

public class RecordLogger {
	public static final String logTag = "XNNBehavor";
	public static final int ERROR_INIT_FAILED = -6001;
	public static final int ERROR_LIBRARY_MISSING = -6002;
	public static final int ERROR_PATH_MISSING = -6003;
	public static final int ERROR_CONTEXT_NULL = -6004;
	public static final int ERROR_EXCEPTION = -6005;
	public static final int ERROR_QUOTA_EXCEEDED = -6006;

	public static void reportSeedError(int code) {
		try{
            RecordService.getInstance().recordEvent(4, "xNN-seedErr", String.valueOf(code));

        }catch(Throwable e){

        }
    }

	public static void reportLogError(int code, byte[] trace, int traceLen) {
		try{
			// Only the first traceLen bytes are decoded. A null trace or a length past the end of
			// the array throws, and the report is dropped.
			String traceStr = new String(trace, 0, traceLen, "utf-8");
			RecordService.getInstance().recordEvent(4, "xNN-logReport", traceStr);

		}catch(Throwable e){

		}
	}

  public static void reportStubOne(byte[] name, int hasModel, byte[] details) {

	 }
  
  public static void reportStubTwo(byte[] name, int hasModel, byte[] details, byte[] auth) {

	 }
  
  public static void reportStubThree(byte[] name, int hasModel, byte[] details, byte[] auth, byte[] license, byte[] ocrValue) {

	 }
   
}

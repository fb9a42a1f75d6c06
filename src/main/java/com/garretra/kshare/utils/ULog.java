/*
 * A logging facade in which d, i, e, out(Object), json, printJson and debugStack have empty
 * bodies, so calls to them produce no output. Output reaches android.util.Log only through
 * out(key, true, msg) and printLine, and getStackTraceString returns its trace as text. logStack
 * and logIdleHandler pass their results to d and out(Object), so they print nothing.
 */
package com.garretra.kshare.utils;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import com.garretra.kshare.requestobjs.RequestObj;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ULog {

    public static final String TAG = "EntryLog";
    public static final String SING_TAG = "SingBug";
    public static final boolean debug = false;
    public static final boolean showdebug = false;
    public static final boolean userLogger = false;
    public static final boolean DUMP_PCM = false;

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final boolean isShowLog = true;

    // 以下日志方法不输出任何内容
    public static void d(String key, String sMsg) {
    }

    public static void i(String key, String sMsg) {
    }

    public static void e(String key, String sMsg) {
    }

    public static void e(String key, String sMsg, Throwable e) {
    }

    public static void d(String key, String sMsg, Throwable e) {
    }

    public static void e(String key, Throwable e) {
    }

    public static void out(Object msg) {
    }

    public static void d(Object msg) {
    }
    
    public static void debugStack(String msg) {
    }

    public static void debugStack(String key, String message) {
    }

    /**
     * debug需要堆栈信息，提供返回方法
     */
    public static String getStackTraceString(int level, boolean showClassName) {
    	// Frame 0 is this method and frame 1 is its caller. showClassName only starts one frame
    	// further up and adds no class name. Up to level frames are written as file:method:line,
    	// with a newline after every second one. For example, level 3 with showClassName false
    	// writes frames 1, 2 and 3 as "A <-- B <-- \nC <-- ".
    	StackTraceElement[] stacks = (new Throwable()).getStackTrace();
        StringBuilder sb = new StringBuilder();
        int i = showClassName ? 2 : 1;
        int c = 0;
        for (; i < stacks.length && i < (showClassName ? 2 : 1) + level; i++) {
        	c++;
        	if (c % 2 == 0) {
        		sb.append(String.format("%s:%s:%d <-- \n",
        				stacks[i].getFileName(),
        				stacks[i].getMethodName(),
        				stacks[i].getLineNumber()));
			}else{
				sb.append(String.format("%s:%s:%d <-- ",
                    	stacks[i].getFileName(),
                    	stacks[i].getMethodName(),
                    	stacks[i].getLineNumber()));
			}
        }
    	return sb.toString();
    }

    public static void out(String key, Object msg) {
        // Passes showStack false, so nothing is logged.
        out(key, false, msg);
    }

    public static void out(String key, boolean showStack, Object msg) {
        // With showStack false the call does nothing, and msg is only logged after a stack dump.
        if (showStack) {
            StackTraceElement[] stacks = (new Throwable()).getStackTrace();
            StringBuilder sb = new StringBuilder();

            int printed = 0;
            // Starts at 1 to skip this method's own frame and stops after 7 frames. Each line
            // shows the frame index and the total stack depth.
            for (int i = 1; i < stacks.length && printed < 7; i++,printed++) {

                sb.append(String.format("(%2d:%d) %s.%s;7 %s: Line: %s\n",
                        i,
                        stacks.length,
                        stacks[i].getClassName(),
                        stacks[i].getMethodName(),
                        stacks[i].getFileName(),
                        stacks[i].getLineNumber()));
            }
            sb.append(msg == null ? "" : msg.toString());
            // Logged at info level under key, with the stack first and msg last. A null msg adds
            // nothing.
            Log.i(key, sb.toString());
        }
    }

    public static void printJson(String tag, RequestObj obj, String method, String json) {
    }

    public static void json(String json) {
    }

    public static void logIdleHandler() {
        // The queue is taken on the calling thread, so the new thread polls that thread's queue
        // rather than its own.
        MessageQueue queue = Looper.myQueue();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs for the life of the process. Every 500 ms it reads MessageQueue's private
                // mIdleHandlers by reflection and, when the value is an ArrayList, passes its size
                // and isIdle to out(Object). A missing field or blocked access is printed and the
                // loop goes on.
                while (true) {
                    try {
                        Field mIdleHandlersField = MessageQueue.class.getDeclaredField("mIdleHandlers");
                        mIdleHandlersField.setAccessible(true);
                        Object mIdleHandlers  = mIdleHandlersField.get(queue);
                        if (mIdleHandlers instanceof ArrayList) {
                            ULog.out("logIdleHandler=" + ((ArrayList) mIdleHandlers).size() + ",idle=" + queue.isIdle());
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    SystemClock.sleep(500);
                }
            }
        }.start();
    }

    public static void printLine(String tag, boolean isTop) {
        // Logs one of two fixed border strings at debug level, chosen by isTop.
        if (isTop) {
            Log.d(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.d(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

    public static void logStack(String str) {
        // Frame 0 is logStack itself. The class name and line of every frame go to d.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        for (int i = 0; i < stacks.length; i++) {
            StackTraceElement element = stacks[i];
            String s = element.getClassName();
            String ss = s + ",line=" + element.getLineNumber();
            ULog.d("logStack." + str + "---", ss);
        }
    }

    public static void logStack(String str,StackTraceElement[] stacks) {
        // A null array fails the loop test and logs nothing.
        for (int i = 0; stacks != null && i < stacks.length; i++) {
            StackTraceElement element = stacks[i];
            String ss = element.toString();
            ULog.d("logStack." + str + "---", ss);
        }
    }
}

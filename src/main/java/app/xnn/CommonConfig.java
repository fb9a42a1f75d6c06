/*
 * Holds process-wide static configuration: a tag, a value with a plain getter, a state that starts
 * at -1, and a shared lock object.
 */
package app.xnn;

public class CommonConfig {
    public static String configTag = "XNNCommonConfig";
    public static String configValue;
    public static int configState = -1;
    public static Object configLock = new Object();

    
    public static String getConfigValue() {
        return configValue;
    }

    public static synchronized void setConfigValue(String value) {
    	
    }
}

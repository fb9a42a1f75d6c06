/*
 * Receives the broadcast sent when system dialogs close, reads its reason extra, and forwards a
 * home press or an assist gesture as HomeListener.onHomeClick and the recent-apps reason as
 * onSwitchApp. The listener comes from the constructor and may be null, in which case events are
 * only logged. The lock reason is logged but not forwarded, and other actions or reasons are
 * ignored.
 */
package cn.symetix.gallavia.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretra.kshare.utils.ULog;

public class HomeWatcherReceiver extends BroadcastReceiver {
	//监听按app下home和多任务键
	public static final String SYSTEM_DIALOG_REASON_KEY	= "reason";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    public static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    
    private HomeListener homeListener;
    
    public interface HomeListener{
    	//点击多任务界面按钮
    	void onSwitchApp();
    	
    	//点击app上的home按键
    	void onHomeClick();
    }
    
    public HomeWatcherReceiver(HomeListener listener) {
        this.homeListener = listener;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ULog.out("HomeWatcherReceiver: action: " + action);
        // The constant is on the left, so a null action does not throw; any other action does
        // nothing.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            ULog.out("HomeWatcherReceiver: reason: " + reason);
            
            // A missing reason extra gives null, which matches no branch and is only logged.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                // 短按home键
            	ULog.out("HomeWatcherReceiver: homekey");
                if(homeListener != null){
                	homeListener.onHomeClick();
                }
            }
            else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            	// 长按home键或者activity切换键
            	ULog.out("HomeWatcherReceiver: long press home key or activity switch");
                if(homeListener != null){
                	homeListener.onSwitchApp();
                }
            }
            else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
            	// 锁屏
            	ULog.out("HomeWatcherReceiver: lock");
            }
            else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
            	// The assist reason is reported to the listener as a home press.
            	ULog.out("HomeWatcherReceiver: assist");
            	
            	 if(homeListener != null){
                 	homeListener.onHomeClick();
                 }
            }
        }		
	}
}

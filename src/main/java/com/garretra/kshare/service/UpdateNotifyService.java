/*
 * Runs a background poll that, on each start, asks the server for the current account's
 * notification counts and its hall messages, then schedules its own next start through
 * AlarmManager. Account results go to mListener, which may broadcast an update, may post a
 * status-bar notification and then stops the service. Hall results go to hallMsgListener, which
 * updates the shared Session counters, stores offline chat messages, may change the short polling
 * delay and merges gift and recent items into a per-user cache file. StaticObject.isRunning
 * chooses between the hourly and the short delay, and it also decides whether a notification is
 * shown.
 */
package com.garretra.kshare.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;

import cn.gallavia.blackbeauty.common.StaticObject;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.HallMyMsgResponse;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Sms;
import com.garretra.kshare.utils.ULog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UpdateNotifyService  extends Service{
  
    private static final String TAG = "UpdateMessageService";
    
    /**
     * Fixed request code, so each scheduling call addresses the same PendingIntent and replaces
     * the alarm set before it.
     */
    public static final int GET_SERVICE_PENDINGINTENT_ID = 20121217;

    /**
     * Delay in milliseconds used while the main screen is running. It starts at one minute and is
     * static and mutable, so hallMsgListener can overwrite it for every later scheduling in the
     * process.
     */
    public static  long SHORT_WAIT_TIME = (60 * 1000);
    
    /**
     * One hour in milliseconds (3,600,000), used while the main screen is not running.
     */
    public static final long LONG_WAIT_TIME = (60 * 1000 * 60);
    
    /**
     * Working copy of the per-user cache, reloaded from file on every disposeDataCache call.
     */
    private HallMyMsgResponse mCache_HallMyMsg;
    /**
     * Service请求回调
     */
    public RequestObj.RequestListener mListener = new RequestObj.RequestListener() {

        @Override
        public void onRequestStarted(RequestObj request) {
        }

        @Override
        public void onRequesting(RequestObj request) {

        }

        @Override
        public void onRequestFinished(RequestObj request) {
            ULog.d(TAG, "onRequestFinished="
                    + request.getRequest().getResponseString());
            // Only the notify-count request has a case here; any other request that reports
            // through this listener still reaches the notification and stop steps below.
            switch (request.getAPIKey()) {
            case APIKey_AccountUpdateNotify:

                Account account = (Account) request;
                // Only errno -1000 leads to the broadcast; any other value is just logged.
                if (account.getErrno() == -1000) {
                    
                    ULog.d(TAG, "account.notifyFans=" + Session.getSharedSession().getNotifyNum().notifyFans
                             + "account.notifyat=" + Session.getSharedSession().getNotifyNum().notifyat
                             + "account.notifyReply=" + Session.getSharedSession().getNotifyNum().notifyReply
                            + "account.notifyFanchang="  + Session.getSharedSession().getNotifyNum().notifyFanchang
                                + "account.notifyInterval=" + Session.getSharedSession().getNotifyNum().notifyInterval
                             + "account.notifySnsSina=" +Session.getSharedSession().getNotifyNum().notifySnsSina
                             + "account.notifySnsQQWeiBo=" + Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo
                             + "account.notifyRecevingGift=" + Session.getSharedSession().getNotifyNum().notifyRecevingGift);

                    // The counts are read from the shared Session notify object, not from the
                    // response object.
                    if (Session.getSharedSession().getNotifyNum().notifyFans > 0
                            || Session.getSharedSession().getNotifyNum().notifyat > 0
                                || Session.getSharedSession().getNotifyNum().notifyReply > 0
                            || Session.getSharedSession().getNotifyNum().notifyFanchang > 0
                                || Session.getSharedSession().getNotifyNum().notifySnsSina > 0
                            || Session.getSharedSession().getNotifyNum().notifySnsQQWeiBo > 0
                            || Session.getSharedSession().getNotifyNum().notifyRecevingGift >0
                            || Session.getSharedSession().getNotifyNum().friend_topic >=0
                            || Session.getSharedSession().getNotifyNum().friend_first_topic >=0
                            || Session.getSharedSession().getNotifyNum().family_topic >= 0 
                            || Session.getSharedSession().getNotifyNum().notifyClubApply >= 0) {
                        sendBroadcast(new Intent("update_notify_broadcast"));
                    }
                } else {
                    ULog.d(TAG, "account.getErrno()=" + account
                            .getErrno());
                }
                break;
            default:
                break;
            }
            // This runs for every finished request, whatever the errno, and it is followed by
            // stopSelf. The pending alarm set in run() still starts the service again later.
            displayUpdateNotifcation();
            stopService();
        }

        @Override
        public void onRequestFailed(RequestObj request) {
            ULog.d(TAG, "onRequestFailed="
                    + request.getRequest().getResponseString());
            // A failed or cancelled account request also stops the service, and no notification is
            // shown.
            stopService();
        }

        @Override
        public void onRequestCancel(RequestObj request) {
            stopService();
        }
    };
    
    /**
     * Handles the hall-message response. It never stops the service, and its failure and cancel
     * callbacks do nothing.
     */
    private SimpleRequestListener hallMsgListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            HallMyMsgResponse result = (HallMyMsgResponse) request;

            // The tag is stored only when it is non-blank and not "0", so an empty reply keeps the
            // previous tag.
            if (result.tag !=null 
                    && !TextUtils.isEmpty(result.tag)
                    && !"0".equals(result.tag)) SharedPreferencesUtil.setSimpleString(KShareApplication.getInstance(),
                    "hall_my_message_response_tag", result.tag);
            
            // These counters accumulate across polls: each poll adds the size of the new lists to
            // the existing totals.
            Session.getSharedSession().getNotifyNum().count_GiftUnRead += result.gift.size();
            Session.getSharedSession().getNotifyNum().count_FanWenUnRead += result.recent.size();
                        
            ULog.d(TAG, "hallmessage result: " + result.offMsg);
            
            if (result.offMsg != null && result.offMsg.size() > 0){
                // Only the number of rows the database reports as inserted is added to the
                // offline-message counter.
                int count = DBManager.getInstance(getApplicationContext()).insertChatMessages(result.offMsg);
                if(count > 0){
                    Session.getSharedSession().getNotifyNum().sysytemMessage_Lixian += count;
                }
            }

            if (result.interval > 0) {
                // The server interval is in seconds. For example, an interval of 120 makes the
                // next short wait 120000 ms. A zero or negative interval keeps the current value.
                SHORT_WAIT_TIME = result.interval * 1000;
            }
            
            // Merges before broadcasting, so receivers of the broadcast find the updated cache
            // file.
            disposeDataCache(result);
            
            sendBroadcast(new Intent("update_notifymessage_broadcast"));
        }

        @Override
        public void onRequestCancel(RequestObj request) {
        }

        @Override
        public void onRequestFailed(RequestObj request) {
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override 
    public void onCreate() { 
        super.onCreate(); 
    } 
    
    @Override
    public void onDestroy() {
        ULog.d(TAG, "--------UpdateMessageService close---------------");
        super.onDestroy(); 
    }
    
    /**
     * Each start, including every alarm-driven start, begins a new poll and schedules the next
     * one.
     */
    @Override 
    public void onStart(Intent intent, int startId) { 
        super.onStart(intent, startId); 
        ULog.d(TAG, "++++++++++++++UpdateMessageService Start++++++++++++++++");
        run();
    }
    
  public void run(){
      
      try {
          long now = System.currentTimeMillis();

          Account account = Session.getCurrentAccount();
          // Returning here skips the scheduling below, so no user or an anonymous user ends the
          // polling chain.
          if (account == null || account.isAnonymous()) {
              return;
          }
          account.setListener(mListener);
          account.updateNotifyNum();
          
          HallMyMsgResponse hall = new HallMyMsgResponse();
          ULog.d("messageTag", "UpdateNotifyService");
          hall.getHallMyMsgHTTP();
          hall.setListener(hallMsgListener);
          
          ULog.d(TAG, "---service time="
                  + (System.currentTimeMillis() - now));
      } catch (Exception e) {
          // Any exception from the requests is only printed; scheduling still goes ahead so
          // polling continues.
          e.printStackTrace();
      }
      
      Intent i = new Intent();
      i.setClass(this, UpdateNotifyService.class);

      PendingIntent pi = null;

      // From API 31 onward a PendingIntent must declare whether it is mutable. FLAG_CANCEL_CURRENT
      // drops any earlier intent with the same request code.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
          pi = PendingIntent.getService(this, GET_SERVICE_PENDINGINTENT_ID, i,
                  PendingIntent.FLAG_CANCEL_CURRENT
                          | PendingIntent.FLAG_MUTABLE);
      else
          pi = PendingIntent.getService(this, GET_SERVICE_PENDINGINTENT_ID, i,
                  PendingIntent.FLAG_CANCEL_CURRENT);

      // Polls every hour while the main screen is not running, otherwise every
      // SHORT_WAIT_TIME. For example, a server interval of 30 gives 30000 ms.
      String s = StaticObject.isRunning == false ? "" + LONG_WAIT_TIME
              : "" + SHORT_WAIT_TIME;

      Time t = new Time();
      long now = System.currentTimeMillis();
      // The delay string is parsed back into milliseconds and added to now. toMillis(true)
      // converts the result back to epoch milliseconds while ignoring daylight-saving time.
      t.set(now + Long.parseLong(s));
      long time = t.toMillis(true);
      ULog.d(TAG, "now is " + now);
      ULog.d(TAG, "request next update at " + time);
      AlarmManager m = (AlarmManager) getSystemService(ALARM_SERVICE);
      // RTC_WAKEUP fires on wall-clock time even if the device is asleep. AlarmManager allows only
      // one alarm for this PendingIntent, so each call replaces the one before.
      m.set(AlarmManager.RTC_WAKEUP, time, pi);
      ULog.d(TAG, "add next alarm");   

  }
  
    private void requestSms() {
        Sms sms = new Sms();
        sms.setListener(mListener);
        sms.getUnReadInfo();
    }

    private void displayUpdateNotifcation() {
        // A notification is shown only when the main screen is not running.
        if (StaticObject.isRunning == false) {
            if (Session.getSharedSession().getNotifyNum().notifyFans > 0
                    || Session.getSharedSession().getNotifyNum().notifyat > 0
                    || Session.getSharedSession().getNotifyNum().notifyReply > 0
                    || Session.getSharedSession().getNotifyNum().notifyMessage > 0) {
                // The count is the sum of four counters. For example, with fans 2, at 1, reply 0
                // and message 3 it shows 6. Note that the sum includes notifyMessage but not
                // notifyFanchang.
                NotificationUtils.displayUpdateNotifcation(this, String
                        .format("您在爱唱有%d新的动态，快点击查看吧。",
                                (int) (Session.getSharedSession().getNotifyNum().notifyMessage
                                + Session.getSharedSession().getNotifyNum().notifyat
                                        + Session.getSharedSession().getNotifyNum().notifyReply
                                        + Session.getSharedSession().getNotifyNum().notifyFans)));
            }
        }
    }

    private void stopService() {
        ULog.d(TAG, "---------stopService-------------");
        stopSelf();
    }
    
    /**
     * Loads the cached gift and recent lists for the current uid, puts the new items in front,
     * removes duplicates through the TreeMaps, sorts by ts newest first, keeps at most 200 of each
     * and writes the result back to the same file.
     */
    private void disposeDataCache(HallMyMsgResponse result){

        mCache_HallMyMsg = (HallMyMsgResponse) SharedPreferencesUtil
                        .getObjectFromFile(getApplicationContext(),
                                "simple_message_fanwen_and_gift" + Session.getCurrentAccount().uid);
        
        if(mCache_HallMyMsg == null){
            mCache_HallMyMsg = new HallMyMsgResponse();
        }
        // Putting the new items in front makes them the last ones each loop below processes, so on
        // a key clash the newest response item overwrites the cached one.
        mCache_HallMyMsg.recent.addAll(0, result.recent);
        mCache_HallMyMsg.gift.addAll(0, result.gift);
        
        List<GuangChang.Item> recent = mCache_HallMyMsg.recent;
        List<GuangChang.Item> gift = mCache_HallMyMsg.gift;
        
        mMap_Recent.clear();
        for (int i = 0; i < recent.size(); i++) {
            // The key is the day of ts (a ts in seconds, times 1000, formatted as yyyy_MM_dd)
            // followed by the sender uid. As a result, at most one recent item is kept per sender
            // per day.
            String key = stampToDate("" + (recent.get(recent.size() - 1 - i).ts * 1000l));
            mMap_Recent.put(key + recent.get(recent.size() - 1 - i).from.mUid, recent.get(recent.size() - 1 - i));
        }

        mMap_Gift.clear();
        for (int i = 0; i < gift.size(); i++) {
            // Gifts are keyed by ts in milliseconds, so gifts with the same ts collapse into one
            // entry.
            mMap_Gift.put("" + (gift.get(gift.size() - 1 - i).ts * 1000l), gift.get(gift.size() - 1 - i));
        }

        mCache_HallMyMsg.recent.clear();
        mCache_HallMyMsg.gift.clear();
        
        recent.clear();
        gift.clear();
        
        // Inserting at index 0 while walking the keys in ascending order gives descending key
        // order. The keys are strings, though, so "10000" comes before "9000"; the sort below puts
        // the items into true ts order.
        Iterator<String> iter_recent = mMap_Recent.keySet().iterator();
        GuangChang.Item recent_nitem;
        while(iter_recent.hasNext()){
            recent_nitem = mMap_Recent.get(iter_recent.next());
            mCache_HallMyMsg.recent.add(0, recent_nitem);
        }
        Iterator<String> iter_gift = mMap_Gift.keySet().iterator();
        while(iter_gift.hasNext()){
            mCache_HallMyMsg.gift.add(0, mMap_Gift.get(iter_gift.next()));
        }
        
        bubbleSort(mCache_HallMyMsg.recent);
        bubbleSort(mCache_HallMyMsg.gift);
        
        List<GuangChang.Item> cache_recent = new ArrayList<GuangChang.Item>();
        List<GuangChang.Item> cache_gift = new  ArrayList<GuangChang.Item>();
        
        // Both lists are already newest first at this point, so the first 200 entries are the most
        // recent ones.
        for (int x = 0; x < 200 && x < mCache_HallMyMsg.recent.size(); x++) {
            cache_recent.add(mCache_HallMyMsg.recent.get(x));
        }
        
        for (int x = 0; x < 200 && x < mCache_HallMyMsg.gift.size(); x++) {
            cache_gift.add(mCache_HallMyMsg.gift.get(x));
        }
        mCache_HallMyMsg.recent.clear();
        mCache_HallMyMsg.gift.clear();
        mCache_HallMyMsg.recent = cache_recent;
        mCache_HallMyMsg.gift = cache_gift;
        
        SharedPreferencesUtil.saveObjectToFile(
                KShareApplication.getInstance(),
                mCache_HallMyMsg, "simple_message_fanwen_and_gift" + Session.getCurrentAccount().uid);
        
    }

    /**
     * These maps are only scratch space for disposeDataCache; they are cleared before each use.
     */
    public Map<String, GuangChang.Item> mMap_Recent = new TreeMap<String, GuangChang.Item>();
    public Map<String, GuangChang.Item> mMap_Gift = new TreeMap<String, GuangChang.Item>();

    /**
     * Takes epoch milliseconds as a decimal string and formats them in the device's default time
     * zone. A string that is not a number throws NumberFormatException.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        long lt = new Long(s);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * Sorts in place by ts, largest first. Each position i is swapped with any later item that has
     * a larger ts. For example, [3,7,5] becomes [7,3,5] and then [7,5,3]. The sort runs in
     * quadratic time and is not stable.
     */
    public void bubbleSort(List<GuangChang.Item> list) {
        int length = list.size();
        GuangChang.Item temp;
        for (int i = 0; i < length - 1; i++) {
            int k = i + 1;
            for (int j = k; j < length; j++) {
                if (list.get(i).ts < list.get(j).ts) {
                    temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
    }
}

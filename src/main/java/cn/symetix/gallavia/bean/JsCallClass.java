package cn.symetix.gallavia.bean;

import android.webkit.JavascriptInterface;

import com.garretra.kshare.utils.ULog;

import java.util.HashMap;

/**
 * 供JS调用，记录页面元素的位置
 */
public class JsCallClass {
    private static final String TAG = JsCallClass.class.getSimpleName();
    private HashMap<String, ViewClass> mViewMap = new HashMap<>();

    /**
     * Called from page JavaScript, which Android runs off the UI thread. The first report of an id
     * adds an entry; later reports update that entry in place.
     */
    @JavascriptInterface
    public synchronized void onJsCallForFamilyTask(String id, float left, float top ,float right, float bottom){
        ULog.d(TAG,"id:"+ id+ " left:"+ left +" top:"+top+" right:"+right+" bottom:"+bottom);
        if(mViewMap.containsKey(id)){
            mViewMap.get(id).onLayoutChange(left, top ,right, bottom);
        } else {
            mViewMap.put(id, new ViewClass(id, left, top ,right, bottom));
        }
    }

    /**
     * Returns a copy of the map as it is now, which the UI thread can read while the page reports
     * more; call again to see later entries. The entries themselves are live.
     */
    public synchronized HashMap<String, ViewClass> getViewMap(){
        return new HashMap<>(mViewMap);
    }

    public static class ViewClass{
        String id;
        // Written by the page's thread, read by the UI thread.
        volatile float left, top, right, bottom;

        public ViewClass(String id, float left, float top ,float right, float bottom) {
            this.id = id;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public void onLayoutChange(float left, float top ,float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public String getId() {
            return id;
        }

        public float getTop() {
            return top;
        }

        public float getBottom() {
            return bottom;
        }

        /**
         * For example, top 100 and bottom 350 give 250.
         */
        public float getHeight() {
            return bottom - top;
        }
    }
}

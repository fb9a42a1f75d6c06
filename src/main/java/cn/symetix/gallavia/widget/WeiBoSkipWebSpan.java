package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.Map;

public class WeiBoSkipWebSpan extends TextClickSpan {
    private static final String TAG = "WeiBoSkipWebSpan";
    protected boolean mPressed;
    protected Context mContext;
    private String mTitle;
    private String mTid;
    private boolean mFromJx;
    private HashMap<String, String> tags;

    private long newTime;

    public WeiBoSkipWebSpan(Context context, HashMap<String, String> tags, String title, String tid, boolean fromJx) {
        mContext = context;
        mTitle = title;
        mTid = tid;
        mFromJx = fromJx;
        this.tags = tags;
        newTime = System.currentTimeMillis();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.bgColor = 0x00000000;//间隙区间背景色
        paint.setFakeBoldText(true);//是否为加粗体
        paint.setColor(KShareApplication.getInstance().getResources().getColor(R.color.white));
        paint.setUnderlineText(false);//下划线
    }

    @Override
    public void onClick(View widget) {
        Map<String, String> params = new HashMap<>();
        // opentime is the number of milliseconds since construction, so a span clicked 2500 ms
        // after it was built sends "2500".
        params.put("opentime", String.valueOf(System.currentTimeMillis() - newTime));
        // action_source is the fixed value "jx" for spans built with fromJx, and otherwise
        // whatever source the player list activity reports.
        if (mFromJx) {
            params.put("action_source", "jx");
        } else {
            params.put("action_source", PlayerListFragmentActivity.getFrom());
        }
        if (tags != null) {
            String target = tags.get(mTitle);
            if (!TextUtils.isEmpty(target) && target.indexOf("gallavia://") == 0) {
                GuangChang.Item skip = URLUtils.parseUrlToItem(target.replaceFirst("gallavia://", "http://"));
                skip.url = URLUtils.addParams(skip.url, params);
                ULog.d(TAG, "item.url:" + skip.url);
                UIUtils.GuangChangItemEntryReal(mContext, skip, true, false);
            }
        }

    }
}

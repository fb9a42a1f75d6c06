/*
 * Text input panel for commenting on or replying to a weibo post, limited to 280 characters. The
 * static factory packs the post, the reply type and a display name into arguments. When mType is
 * set, onViewCreated turns the type and name into the edit hint and decides whether the fast-input
 * row shows. show() re-displays the panel through the handler and restores any saved draft, which
 * is keyed per account and post by onGetDraftKey.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.symetix.gallavia.input.InputFragment;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

/**
 * 微博输入
 */
public class WeiboInputFragment extends CommonInputFragment {

    private WeiBo weibo;//orgin weibo
    private TYPE mType;
    private String mName;
    private boolean fastInputAndPhizOnlyOne;

    /**
     * Arguments go into a Bundle under the keys weibo, mType and mName, and the fragment is
     * created through Fragment.instantiate with the application context.
     */
    public static WeiboInputFragment getInstance(WeiBo weibo, TYPE type, String name) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("weibo", weibo);
        bundle.putSerializable("mType", type);
        bundle.putString("mName", name);
        return (WeiboInputFragment) instantiate(KShareApplication.getInstance(),
                WeiboInputFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Input settings are applied in onCreate, before onViewCreated builds the hint.
        setCloseMode(InputFragment.CLOSEMODE.CLOSE_INPUT);
        setBlankEnable(true);
        setInputMaxLength(280);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no type, the hint and fast-input visibility stay as the parent set them. Hint
        // examples for name X: COMMENT gives 评论:X and REPLY gives 回复X:. An empty name gives just
        // 评论: or 回复.
        if (mType != null) {
            StringBuilder builder = new StringBuilder();
            switch (mType) {
                case COMMENT:
                    builder.append("评论:").append(!TextUtils.isEmpty(mName) ? mName : "");
                    break;
                case REPLY:
                    builder.append("回复").append(!TextUtils.isEmpty(mName) ? mName + ":" : "");
                    break;
                default:
                    builder.append(!TextUtils.isEmpty(mName) ? mName : "");
                    break;
            }
            onGetEditText().setHint(builder.toString());
            ULog.out("WeiboInputFragment.mName=" + mName);
            setShowFastInput(canShowFastInput());

        }

        // fiv gets the post's tid only when a post is present.
        if (weibo != null)
            fiv.setTid(weibo.tid);
        show();
    }

    /**
     * Fast input is offered only for comments on posts that are not dynamic; replies never show
     * it.
     */
    private boolean canShowFastInput() {
        if (weibo.isDynamicWeibo())
            return false;

        boolean show = false;
        if (mType == TYPE.COMMENT) {
            show = true;
        }
        return show;
    }

    @Override
    public void onIvStateClick() {
        // Visibility is set for the board being left before super switches boards. Going from the
        // emoji board back to the keyboard recomputes fast input.
        switch (getBoradStatus()) {
            case KEYBOARD://切换表情板时，如果,如果快捷输入和表情板只能显示一个，则隐藏快捷输入
                if (fastInputAndPhizOnlyOne)
                    setShowFastInput(false);
                break;
            case PHIZBOARD://切换键盘，需要显示快捷输入
                setShowFastInput(canShowFastInput());
                break;
        }
        super.onIvStateClick();
    }

    @Override
    protected void onSend(String currContent) {
        super.onSend(currContent);
        closeInput();
    }

    @Override
    protected View onCreateExtraLeft() {
        return null;
    }

    @Override
    protected View onCreateExtraRight() {
        return null;
    }

    public enum TYPE {
        REPLY,/*回复*/
        COMMENT/*评论*/
    }

    @Override
    public String onGetDraftKey() {
        if (weibo == null)
            return null;
        if (Session.getCurrentAccount().isAnonymous())
            return null;
        if (TextUtils.isEmpty(weibo.fcid))
            return null;
        return "weibo_" + Session.getCurrentAccount().uid + "_" + weibo.fcid;
    }

    @Override
    public void show(final boolean isKeyBoard) {

        // All steps run on the handler; a detached fragment is skipped so the fragment manager is
        // not touched after detach.
        getHander().post(() -> {
            if (isDetached())
                return;
            KShareUtil.show(mUsedManager, WeiboInputFragment.this);
            // The panel is reset, its content moved back to zero offset and the extra area hidden
            // before a board is chosen, so layout starts from rest whatever state a previous close
            // left.
            reset();
            closing = false;
            if (ll_content != null)
                ll_content.setTranslationY(0);
            if (ll_extra != null)
                ll_extra.setVisibility(View.INVISIBLE);
            // The board is opened in a further posted message, so it runs after this block,
            // including restoreDraft, has finished.
            if (isKeyBoard) {
                getHander().post(() -> showKeyBoard());
            } else {
                getHander().post(() -> showPhizBoard());
            }
            restoreDraft();
        });
    }

}

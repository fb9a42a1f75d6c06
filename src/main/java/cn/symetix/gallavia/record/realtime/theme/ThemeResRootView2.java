/*
 * Shows the download state of one theme package as an icon, using EventBus events and a host
 * callback held by a weak reference. The view stays registered for its whole attached time, and
 * detach clears the package so later events are ignored. A type 15 event about another package
 * with sub type 5 rebuilds the icon from whether the folder exists and whether ThemeResDownload
 * reports it downloading. Events about its own package show the arrow on sub type 2, and on sub
 * type 4 spin until "100" while the host's current theme is this one. The icon is always hidden on
 * the select_theme fragment and for default, PPT or add-video themes.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.room.agora.event.UIEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeResRootView2 extends FrameLayout {
    public interface ICallBack {
        FragType getFrag_type();
        ThemeResPackage getCurTheme();
    }
    public ThemeResRootView2(Context context) {
        super(context);
    }

    public ThemeResRootView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeResRootView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TextView tv_title;
    ImageView iv_download;
    /**
     * Weak so the view does not keep the host alive; a cleared reference skips the fragment check
     * and stops sub type 4 updates.
     */
    private WeakReference<ICallBack> callBackRef;
    private ThemeResPackage theme;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        theme = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setTheme(ThemeResPackage theme, ICallBack callBack) {
        this.theme = theme;
        this.callBackRef = callBack == null ? null : new WeakReference<>(callBack);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_download = (ImageView) findViewById(R.id.iv_download);
    }

    /**
     * The fragment check runs first, then the theme-kind check, so those cases hide the icon
     * without touching the cached tag.
     */
    private void showDownload(boolean bshow, boolean start) {
        ICallBack callBack = this.callBackRef == null ? null : this.callBackRef.get();
        if (callBack != null && callBack.getFrag_type() == FragType.select_theme) {
            iv_download.setVisibility(GONE);
            return;
        }
        if (theme.isDefaultOrPPT() || theme.isAddVideo()) {
            iv_download.setVisibility(GONE);
            return;
        }
        if (!bshow) {
            iv_download.setTag(false);
            iv_download.setVisibility(GONE);
            iv_download.clearAnimation();
            iv_download.setImageResource(R.drawable.ic_arrow_down);
            return;
        }
        Boolean starts = (Boolean) iv_download.getTag();
        if (starts == null || start != starts) {
            iv_download.setVisibility(VISIBLE);
            iv_download.clearAnimation();
            iv_download.setTag(start);
            if (start) {
                iv_download.setImageResource(R.drawable.ic_rotate_dark);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                iv_download.startAnimation(animation);
            } else {
                iv_download.setImageResource(R.drawable.ic_arrow_down);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent uiEvent) {
        // theme is null after detach, which drops any late event.
        if (uiEvent == null || uiEvent.type != 15 || uiEvent.obj == null || theme == null) {
            return;
        }
        if (uiEvent.obj != theme) {
            if (uiEvent.sub_type == 5) {
                // Another package changed, so this icon is rebuilt from disk and downloader state:
                // not on disk shows it, and an active download spins it.
                showDownload(!theme.exist(), ThemeResDownload.get().isDowloading(theme.themeid));
            }
            return;
        }
        if (uiEvent.sub_type == 2) {
            showDownload(true, false);
        } else if (uiEvent.sub_type == 4) {
            ICallBack isShow = this.callBackRef == null ? null : this.callBackRef.get();
            if (isShow == null) {
                return;
            }
            ThemeResPackage cur = isShow.getCurTheme();
            // When the host shows another theme, progress for this one is replaced by its disk and
            // downloader state.
            if (cur != theme) {
                showDownload(!theme.exist(), ThemeResDownload.get().isDowloading(theme.themeid));
                return;
            }
            if ("100".equals(uiEvent.data)) {
                showDownload(false, false);
            } else {
                showDownload(true, true);
            }
        }
    }
}

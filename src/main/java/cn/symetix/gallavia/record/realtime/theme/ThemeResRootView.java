/*
 * Shows the download state of one theme item as an icon, driven by EventBus UIEvents. The view
 * subscribes while attached, except for the add-video item, where the icon is hidden and no events
 * are received; setTheme applies that rule when the item changes after attach. A type 15 event
 * about another item resets the icon from this item's validity, while one about this item with sub
 * type 101 shows a spinning icon until its data reads "100". The completed case hides the icon and
 * sets set_default_done on a valid package.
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
import cn.symetix.gallavia.room.agora.event.UIEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeResRootView extends FrameLayout {
    public ThemeResRootView(Context context) {
        super(context);
    }

    public ThemeResRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeResRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeResRootView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    TextView tv_title;
    ImageView iv_download;
    /**
     * Cleared on detach, so a later attach without setTheme registers for events.
     */
    private EditThemeObject.GroupItemConfig theme;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.theme != null && this.theme.theme != null && this.theme.theme.isAddVideo()) {
            iv_download.setVisibility(GONE);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            return;
        }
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

    /**
     * Only unregisters; switching from add-video to a normal item registers on the next attach.
     */
    public void setTheme(EditThemeObject.GroupItemConfig theme){
        this.theme = theme;
        if (this.theme != null && this.theme.theme != null && this.theme.theme.isAddVideo()) {
            iv_download.setVisibility(GONE);
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_download = (ImageView) findViewById(R.id.iv_download);
    }

    /**
     * The icon tag caches the last start flag so the image and animation change only when the flag
     * changes, e.g. tag true and start true does nothing, start false swaps to the arrow.
     */
    private void showDownload (boolean bshow, boolean start) {
        if ((theme != null && theme.theme != null && theme.theme.isAddVideo()) || !bshow) {
            iv_download.setTag(false);
            iv_download.setVisibility(GONE);
            iv_download.clearAnimation();
            iv_download.setImageResource(R.drawable.ic_arrow_down);
            return;
        }
        Boolean starts = (Boolean) iv_download.getTag();
        if (starts == null || start != starts)  {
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
        if (uiEvent != null && uiEvent.type == 15) {
            if (uiEvent.obj != null && uiEvent.obj instanceof EditThemeObject.GroupItemConfig) {
                if (uiEvent.obj != theme) {
                    // An event about another item refreshes this icon: an invalid item shows the
                    // still arrow.
                    if (theme != null) showDownload(!theme.isValid(), false);
                    return;
                }
                EditThemeObject.GroupItemConfig curData = (EditThemeObject.GroupItemConfig) uiEvent.obj;
                if (uiEvent.sub_type == 101) {
                    // "100" marks the download as finished.
                    if ("100".equals(uiEvent.data)) {
                        showDownload(false, false);
                        if (theme != null && theme.isValid() && theme.theme != null) {
                            theme.theme.set_default_done = true;
                        }
                    } else {
                        showDownload(true, true);
                    }
                }
            }
        }
    }

}

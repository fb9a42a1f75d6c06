/*
 * A card for one theme that listens on EventBus for UIEvent type 15 aimed at its own theme
 * instance. It updates its download button and asks its host (ICallBack, held weakly) to play the
 * theme. setTheme binds the theme, song, position and host, and the card stays registered with the
 * bus only while a theme is set. Detaching from the window unbinds the card. Events go to forAudio
 * or forVideo depending on isAudioPage. On a select event, themeSelect chooses among a
 * RecordMakeFragment3 preview, a download, or an EVT_THEME_PLAY request sent to the host.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.room.agora.event.UIEvent;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.SongStudio;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemRootView extends CardView {
	private String TAG = ThemRootView.class.getSimpleName();

	/**
	 * Defaults to true, so events take the forAudio path unless setIsAudioPage(false) is called.
	 */
	private boolean isAudioPage = true;

	private ThemeResPackage theme;
	private int pos;

	private Song song;

	/**
	 * A weak reference keeps the card from holding its host alive. get() can return null, and each
	 * use checks for that.
	 */
	private WeakReference<ICallBack> fag;

	public ThemeResPackage getTheme() {
		return theme;
	}

	public void setIsAudioPage(boolean b) {
	    isAudioPage = b;
    }

	public ThemRootView(Context context) {
		super(context);
	}

	public ThemRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemRootView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unbinding on detach also unregisters from EventBus, so a recycled or removed card gets
		// no more events.
		setTheme(null, null, -1, null, null);
	}

	/**
	 * 为空时表示解绑或解除UIEvent监听回调
	 */
	public void setTheme(ThemeResPackage theme, Song song, int pos, SongStudio ss, ICallBack fag) {
		this.theme = theme;
		this.pos = pos;

		// The old host is read before fag is replaced below. On unbind, the button label is
		// therefore reset only when the previous host was a select_theme screen.
		ICallBack icb = this.fag == null ? null : this.fag.get();

		if (this.theme == null) {
			if (icb != null && icb.getFrag_type() == FragType.select_theme) {
				if (btn_01 != null) {
					btn_01.setText("使用");
				}
			}
		}

		this.fag = fag != null ? new WeakReference<>(fag) : null;

		this.song = song;

		// Registration is guarded because EventBus rejects registering the same subscriber twice.
		if (this.theme != null) {
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);
		} else {
			if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);
		}
	}

	ImageView iv_image;
	ThemeDownloadTextView btn_01;
	FrameLayout container, container_fl;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Any child missing from the layout stays null, which is why most uses of btn_01 are
		// null-checked.
		iv_image = findViewById(R.id.iv_image);
		btn_01 = findViewById(R.id.btn_01);
		container = findViewById(R.id.container);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUIEvent(UIEvent event) {
		if (event != null && event.type == 15) {
			if (event.obj == null || !(event.obj instanceof ThemeResPackage)) {
				return;
			}

			// The check compares identity, not equals, so only the card bound to this exact
			// package instance reacts.
			if (event.obj != theme) return;

            if (isAudioPage) {
                forAudio(event);
            } else {
                forVideo(event);
            }
		}
	}

	private void forAudio(UIEvent event) {
        ICallBack icb = this.fag == null ? null : fag.get();

        FragType ft = FragType.normal;

        if (icb != null) {
            ft = icb.getFrag_type();
        }

        boolean isAddVideo = this.theme.isAddVideo();

        boolean isDefaultTheme = !isAddVideo && this.theme.isDefaultOrPPT();

        // The button is hidden for plain default/PPT themes and on select_theme hosts.
        if (btn_01 != null) btn_01.setVisibility(isDefaultTheme || ft == FragType.select_theme ? View.GONE : View.VISIBLE);

        if (event.sub_type == ThemeConstant.EVT_DOWNLOAD_THEME_PROGRESS) {
            if (icb == null) return;

            final ThemeResPackage cur_theme_pkg = icb.getCurTheme();

            // A progress event for a theme that is not the host's current one returns the button
            // to idle. setProgress(-1) removes the bar, and the button stays enabled only for
            // default or add-video themes.
            if (cur_theme_pkg != this.theme) {
                if (btn_01 != null) {
                    btn_01.setEnabled(isDefaultTheme || isAddVideo);
                    btn_01.setText(isAddVideo ? R.string.addvideo : R.string.album_edit);
                    btn_01.setProgress(-1);
                }
                return;
            }

		    // The string "100" marks a finished download, so the button is restored and playback
		    // is requested. Any other value is read as a percentage: for example, "42" draws a 42%
		    // bar. Text that is not a number is ignored.
		    if ("100".equals(event.data)) {
			    if (btn_01 != null) {
			        btn_01.setEnabled(true);
			        btn_01.setText(isAddVideo ? R.string.addvideo : R.string.album_edit);
                    btn_01.setProgress(-1);
                }

		        playEngine();
            } else {
                if (btn_01 != null) {
                    try {
                        btn_01.setProgress(Integer.parseInt(event.data));
                    } catch (Exception ignored) {}
                }
            }
        } else if (event.sub_type == ThemeConstant.EVT_DOWNLOAD_THEME_FAIL) {
            if (btn_01 != null) {
                btn_01.setEnabled(isDefaultTheme || isAddVideo);
                btn_01.setText(isAddVideo ? R.string.addvideo : R.string.album_edit);
            }

            // A failed download stops this theme if the manager is playing it.
            if (theme != null) {
                ThemeManager.get().stopIfPlaying(theme);
            }
		} else if (event.sub_type == ThemeConstant.EVT_THEME_SELECT) {
            btn_01.setText(isAddVideo ? R.string.addvideo : R.string.album_edit);

			themeSelect();
		}
    }

    private void forVideo(UIEvent event) {
	    if (event.sub_type == ThemeConstant.EVT_DOWNLOAD_THEME_PROGRESS) {
            ICallBack icb = this.fag == null ? null : fag.get();

            if (icb == null) return;

            final ThemeResPackage cur_theme_pkg = icb.getCurTheme();

            // On video pages the button appears only while the host's current theme is
            // downloading. It hides again at 100 or when another theme is current.
            if (cur_theme_pkg != this.theme) {
                btn_01.setVisibility(View.GONE);
                return;
            }

		    if ("100".equals(event.data)) {
		        btn_01.setVisibility(View.GONE);

		        playEngine();
            } else {
                if (btn_01 != null) {
                    try {
                        btn_01.setVisibility(View.VISIBLE);
                        btn_01.setProgress(Integer.parseInt(event.data));
                    } catch (Exception ignored) {}
                }
            }
        } else if (event.sub_type == ThemeConstant.EVT_DOWNLOAD_THEME_FAIL) {
            if (theme != null) {
                ThemeManager.get().stopIfPlaying(theme);
            }
		} else if (event.sub_type == ThemeConstant.EVT_THEME_SELECT) {
			themeSelect();
		}
    }

	private void themeSelect() {
		if (theme == null) return;

		/* 处理"添加视频的"logic */
		if (theme.isAddVideo()) {
			ThemeManager.get().stopPlaying();
			return;
		}

		ICallBack icb = this.fag == null ? null : this.fag.get();

		if (icb != null) {
			// A select_theme host must be a RecordMakeFragment3, because it is cast to one here to
			// show the preview in this card's container.
			if (icb.getFrag_type() == FragType.select_theme) {
				((RecordMakeFragment3) icb).playThemeVideo(container, this.theme);
				return;
			}
		}

		// A theme not yet downloaded starts a download. Its progress events then reach playEngine
		// at "100". A downloaded theme calls download with null and plays at once.
		if (!this.theme.exist()) {
			ThemeManager.get().stopPlaying();
			ThemeResDownload.get().download(this.theme, true);
		} else {
			ThemeResDownload.get().download(null, true);
			playEngine();
		}
	}

	private void playEngine() {

        ICallBack icb = this.fag == null ? null : this.fag.get();

        // Playback goes through the host only for a downloaded theme on a host that is not
        // select_theme.
        if (theme == null || !theme.exist() || icb == null || icb.getFrag_type() == FragType.select_theme) return;

        if (btn_01 != null) {
            if (theme.exist()) {
                btn_01.setEnabled(true);
            } else {
                btn_01.setEnabled(false);
            }
        }

        if (container != null) {
            UIEvent evt = new UIEvent(15);
            evt.sub_type = ThemeConstant.EVT_THEME_PLAY;
            // The request carries the theme, container, song and position. Its check always
            // returns true, and it is delivered straight to the host rather than through EventBus.
            evt.obj = new ThemeManager.PlayThemeInfo(theme, container, song, pos) {
                @Override
                public boolean check(Object cb_param) {
                    return true;
                }
            };

            icb.onUIEvent(evt);
        } else {
            ULog.e(ThemeResDownload.TAG, "cant play without container");
        }
    }

	/**
	 * Implemented by the hosting screen. It reports which theme is current and which fragment type
	 * it is, and receives play requests.
	 */
	public interface ICallBack {
        ThemeResPackage getCurTheme();
		FragType getFrag_type();

		void onUIEvent(UIEvent event);
	}
}

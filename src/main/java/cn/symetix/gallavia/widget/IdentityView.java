package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.bumptech.glide.Glide;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.UrlConfig;

/**
 * A user's identity badge: the peerage (noble) icon when the user has a peerage and doesn't hide
 * it; with SHOW_ALL, else the fortune icon when not hidden. A tap opens the matching level page,
 * unless cancelClick was called.
 */
public class IdentityView extends ImageView {

	/** Which identities the badge may show. */
	public enum SHOW {
		SHOW_ALL, SHOW_ONLY_NOBLE
	}

	private boolean mShowSmallIcon;

	public IdentityView(Context context) {
		this(context, null);
	}

	public IdentityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** The square small icon (fit inside) instead of the wide badge. */
	public void setShowSmallIcon(boolean showSmallIcon) {
		mShowSmallIcon = showSmallIcon;
		setScaleType(showSmallIcon ? ScaleType.CENTER_INSIDE : ScaleType.FIT_CENTER);
	}

	/** Shows the badge for the user; false (and hidden) when there is nothing to show. */
	public boolean show(SHOW show, final User user) {
		Extension extension = user == null ? null : user.getExtension();
		if (extension == null) {
			setVisibility(GONE);
			return false;
		}
		String iconUrl = null;
		final boolean noble = extension.peerage > 0 && extension.peerage_lowkey == 0 && !TextUtils.isEmpty(extension.peerage_icon);
		if (noble) {
			iconUrl = extension.peerage_icon;
		} else if (show == SHOW.SHOW_ALL && extension.lowkey == 0 && !TextUtils.isEmpty(extension.fortune_icon)) {
			iconUrl = extension.fortune_icon;
		}
		if (iconUrl == null) {
			setVisibility(GONE);
			return false;
		}
		setVisibility(VISIBLE);
		Glide.with(getContext()).load(iconUrl).into(this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				APIKey key = noble ? APIKey.APIKey_Peerage_Detail : APIKey.APIKey_Fortune_Detail;
				String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(key)) + "&uid=" + user.mUid;
				SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title(noble ? "贵族等级" : "财富等级").url(url));
			}
		});
		return true;
	}

	/** The badge no longer opens a page when tapped. */
	public void cancelClick() {
		setOnClickListener(null);
		setClickable(false);
	}
}

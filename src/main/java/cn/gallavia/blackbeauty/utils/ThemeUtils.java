/*
 * Holds the app's light or dark theme choice, saved under the theme_color preference, and maps it
 * to style resources for activities and to a query flag for web pages. The singleton is created
 * lazily and loads the saved choice once, on first access. Later changes go through
 * setCurrentThemeColor, which updates memory and preferences together.
 */
package cn.gallavia.blackbeauty.utils;

import android.os.Build;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.PreferencesUtils;

public class ThemeUtils {

    public static final int THEME_NONE = -1;
    public static final int THEME_WHITE = 0;
    public static final int THEME_BLACK = 1;

    private static ThemeUtils mInstance;

    private int mCurrentThemeColor = THEME_WHITE;

    public static ThemeUtils getInstance() {
        // The first call reads the saved theme, and THEME_WHITE is the default when nothing is
        // stored.
        if (mInstance == null) {
            mInstance = new ThemeUtils();
            mInstance.init();
        }
        return mInstance;
    }

    private void init() {
        mCurrentThemeColor = PreferencesUtils.loadPrefInt(KShareApplication.getInstance(), "theme_color", mCurrentThemeColor);
    }

    public void setCurrentThemeColor(int theme) {
        // Any other value, including THEME_NONE, is ignored and nothing is saved.
        if (theme == THEME_BLACK || theme == THEME_WHITE) {
            mCurrentThemeColor = theme;
            PreferencesUtils.savePrefInt(KShareApplication.getInstance(), "theme_color", mCurrentThemeColor);
        }
    }

    public int getCurrentThemeId() {
        int id = 0;
        if (mCurrentThemeColor == ThemeUtils.THEME_WHITE) {
            id = ThemeUtils.getWhiteThemeId();
        } else if (mCurrentThemeColor == ThemeUtils.THEME_BLACK) {
            id = ThemeUtils.getBlackThemeId();
        } else {
            // A stored value other than white or black falls back to the white theme.
            id = ThemeUtils.getWhiteThemeId();
        }
        return id;
    }

    public String encoderThemeWebUrl(String url) {
        // This adds bg=white for the light theme and bg=black for any other value.
        url = KURL.urlEncode(url, isLightTheme() ? "bg=white" : "bg=black");
        return url;
    }

    public boolean isLightTheme() {
        return mCurrentThemeColor == THEME_WHITE;
    }

    public int getCurrentThemeInt() {
        return mCurrentThemeColor;
    }

    public static int getBlackThemeId() {
    	// API levels below 23 get the separate V20 variant of the style.
    	if (Build.VERSION.SDK_INT < 23) {
    		return R.style.bb_AppTheme_Black_V20;
    	}
        return R.style.bb_AppTheme_Black;
    }
    
    public static int getWhiteThemeId() {
    	if (Build.VERSION.SDK_INT < 23) {
    		return R.style.bb_AppTheme_White_V20;
    	}
        return R.style.bb_AppTheme_White;
    }

	public int getTranslucentThemeId() {
		if (getCurrentThemeInt() == THEME_WHITE) {
			// Below API 23 the plain V20 theme is returned, not a translucent one, and any value
			// other than white takes the black branch.
			if (Build.VERSION.SDK_INT < 23) {
				return R.style.bb_AppTheme_White_V20;
			}
			return R.style.wb_translucentTheme;
		} else {
			if (Build.VERSION.SDK_INT < 23) {
				return R.style.bb_AppTheme_Black_V20;
			}
			return R.style.bb_translucentTheme;
		}
	}
}

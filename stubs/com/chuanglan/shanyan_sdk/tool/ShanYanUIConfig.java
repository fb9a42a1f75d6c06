// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, shipped as a vendor AAR, not served): one-key login is not available here, so every call answers with a failure code and callers fall back to phone login.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** How the auth page looks. The page never opens here, so the settings are only kept. */
public class ShanYanUIConfig {
    /**
     * Each setter stores its argument under a fixed name in one map, and build() copies that map
     * into an unmodifiable one, so later builder calls do not change a built config; get(name) is
     * the only way to read a setting back.
     */
    private final Map<String, Object> values;

    private ShanYanUIConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> v = new HashMap<>();

        private Builder put(String name, Object value) {
            v.put(name, value);
            return this;
        }

        public Builder setLightColor(boolean light) { return put("lightColor", light); }
        public Builder setAuthBGImgPath(Drawable d) { return put("authBGImg", d); }
        public Builder setNavReturnImgPath(Drawable d) { return put("navReturnImg", d); }
        public Builder setNavReturnBtnOffsetRightX(int x) { return put("navReturnBtnOffsetRightX", x); }
        public Builder setNavReturnBtnWidth(int w) { return put("navReturnBtnWidth", w); }
        public Builder setNavReturnBtnHeight(int h) { return put("navReturnBtnHeight", h); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavTextColor(int color) { return put("navTextColor", color); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setSloganTextColor(int color) { return put("sloganTextColor", color); }
        public Builder setSloganTextSize(int size) { return put("sloganTextSize", size); }
        public Builder setSloganOffsetY(int y) { return put("sloganOffsetY", y); }
        public Builder setSloganOffsetX(int x) { return put("sloganOffsetX", x); }
        public Builder setNumberSize(int size) { return put("numberSize", size); }
        public Builder setNumberColor(int color) { return put("numberColor", color); }
        public Builder setNumFieldOffsetY(int y) { return put("numFieldOffsetY", y); }
        public Builder setNumFieldOffsetX(int x) { return put("numFieldOffsetX", x); }
        public Builder setCheckBoxTipDisable(boolean disable) { return put("checkBoxTipDisable", disable); }
        public Builder setLogBtnOffsetY(int y) { return put("logBtnOffsetY", y); }
        public Builder setLogBtnTextSize(int size) { return put("logBtnTextSize", size); }
        public Builder setLogBtnWidth(int w) { return put("logBtnWidth", w); }
        public Builder setLogBtnImgPath(Drawable d) { return put("logBtnImg", d); }
        public Builder setLogoHidden(boolean hidden) { return put("logoHidden", hidden); }
        public Builder addCustomView(View view, boolean finish, boolean type, ShanYanCustomInterface listener) {
            // A second call overwrites the first under the same key, so only the last custom view
            // is kept here, whereas the SDK places every added view on the page.
            return put("customView", new Object[]{view, finish, type, listener});
        }
        public Builder setRelativeCustomView(View view, boolean finish, int left, int top, int right, int bottom,
                                             ShanYanCustomInterface listener) {
            return put("relativeCustomView", new Object[]{view, finish, left, top, right, bottom, listener});
        }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setPrivacyOffsetX(int x) { return put("privacyOffsetX", x); }
        public Builder setUncheckedImgPath(Drawable d) { return put("uncheckedImg", d); }
        public Builder setCheckedImgPath(Drawable d) { return put("checkedImg", d); }
        public Builder setcheckBoxOffsetXY(int x, int y) { return put("checkBoxOffsetXY", new int[]{x, y}); }
        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return put("checkBoxMargin", new int[]{left, top, right, bottom});
        }
        public Builder setPrivacyOffsetBottomY(int y) { return put("privacyOffsetBottomY", y); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("appPrivacyColor", new int[]{baseColor, linkColor}); }
        public Builder setMorePrivacy(List<ConfigPrivacyBean> privacy) { return put("morePrivacy", privacy); }
        public Builder setPrivacyActivityEnabled(boolean enabled) { return put("privacyActivityEnabled", enabled); }
        public Builder setPrivacyText(String t1, String t2, String t3, String t4, String t5) {
            return put("privacyText", new String[]{t1, t2, t3, t4, t5});
        }
        public Builder setLoadingView(View view) { return put("loadingView", view); }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(v);
        }
    }
}

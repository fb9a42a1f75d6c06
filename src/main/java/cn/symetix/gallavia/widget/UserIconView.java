/*
 * A compact badge with an icon frame and a text. Each show method fills it from account, CP or
 * config data and usually makes a click open a web page or the VIP screen. Each show method first
 * decides visibility: missing input hides the whole view with GONE. Otherwise it loads a remote
 * icon with Glide into icon_iv, sets content_tv and usually installs a click listener. The layout
 * is inflated and bound in every constructor through initView, so the bound fields exist before
 * any show call. One instance can be reused, but each call only overwrites what it touches, so an
 * icon, text or listener from an earlier call can remain.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.CpInfo;
import cn.symetix.gallavia.bean.UserIconBean;
import cn.symetix.gallavia.pay.ChargeVipActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.IconUrlConfig2;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.net.URLEncoder;

/**
 * 类说明：只需要一个UserIconView就可以搞定各种用户信息的展示
 *
 */
public class UserIconView extends FrameLayout {
    /**
     * Captured in initView and used as the Glide context for every icon load.
     */
    private Context mContext;
    /**
     * 14dp converted to pixels when the instance is created; passed as the size argument to the
     * level animation view.
     */
    private int dp14 = UIUtil.getInstance().dp2px(14.0F);
    private String TAG = UserIconView.class.getSimpleName();

    /**
     * These four fields are filled by UserIconView_ViewBinding during bindView and set to null
     * again by its unbind.
     */
    LinearLayout root_ll;
    ImageView icon_iv;
    TextView content_tv;
    FrameLayout icon_fl;

    public UserIconView(Context context) {
        super(context);
        initView(context);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor. Subclasses override it to restyle the bound views and must
     * call super first so the fields are bound.
     */
    protected void initView(Context context){
        mContext = context;
        bindView(context);
    }

    protected void bindView(Context context){
        // Inflating with this as the root attaches the layout to this view and returns this, so
        // the binding below targets this instance.
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_icon_layout, this);
        ButterKnife.bind(view);
    }

    /**
     * 显示性别头像及文字
     * @param account
     */
    public void showSexIconAndContent(final Account account){
        if(account == null){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String genderUrl = account.gendericon;
        // An empty gender icon URL skips the load and leaves whatever icon_iv already shows, while
        // the text is always replaced.
        if(!TextUtils.isEmpty(genderUrl)){
            Glide.with(mContext).load(genderUrl).apply(RequestOptions.centerCropTransform()).into(icon_iv);
        }
        content_tv.setText(account.gendername);
    }

    /**
     * 显示账号等级相关信息
     * @param account
     */
    public void showLevelIconAndContent(final Account account){
        if(account == null){
            setVisibility(GONE);
            return;
        }
        content_tv.setText(account.mLevelName);
        // Drops the level view added by an earlier call so repeated calls do not stack animations
        // in the frame.
        icon_fl.removeAllViews();
        int level = account.mLevel;
        setVisibility(VISIBLE);
        LevelSvgaView levelView = new LevelSvgaView(getContext());
        icon_fl.addView(levelView);
        levelView.show(level, dp14, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The click opens the level detail page for this account through gotoLevelPage.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLevelPage(account);
            }
        });
    }

    /**
     * 显示VIP标签
     * @param account
     */
    public void showVipIconAndContent(final Account account, final boolean isFromMyzone){
        // Needs both the account and its extension; if either is missing the view is hidden.
        if(account == null || account.getExtension() == null){
            setVisibility(GONE);
            return;
        }
        final Extension extension = account.getExtension();
        setVisibility(VISIBLE);
        String vipUrl = extension.vip_icon_s;
        if(!TextUtils.isEmpty(vipUrl)){
            Glide.with(mContext).load(vipUrl).apply(RequestOptions.centerCropTransform()).into(icon_iv);
        }
        content_tv.setText(extension.vip_name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFromMyzone picks between the own-profile and other-profile VIP flows; both
                // branch on extension.vip when clicked.
                if(isFromMyzone){
                    goMyZoneVip(account);
                }else {
                    goOtherZoneVip(account);
                }
            }
        });
    }

    /**
     * 显示个人认证
     * @param iconUrl
     * @param content
     */
    public void showAuthIconAndInfo(String iconUrl, String content){
        // Visibility depends only on content: an empty content hides the view even when an icon
        // URL is given.
        if(!TextUtils.isEmpty(content)){
            setVisibility(VISIBLE);
            if(!TextUtils.isEmpty(iconUrl)){
                Glide.with(mContext).load(iconUrl).apply(RequestOptions.centerCropTransform()).into(icon_iv);
            }
            content_tv.setText(content);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("认证小贴士").url(UrlConfig.urlForApiKey(APIKey.APIKEY_COMMON_AUTHHELP)));
                }
            });
        }else {
            setVisibility(GONE);
        }
    }

    /**
     * 同时显示财富和贵族等级
     * @param account
     */
    public void showFortuneOrPeerage(final Account account){
        if(account == null || account.getExtension() == null) {
            setVisibility(GONE);
            return;
        }

        final Extension extension = account.getExtension();
        int peerage = extension.peerage;
        int fortuneLevel = extension.fortune_level;
        String iconUrl = null;

        boolean needShow = false;
        // Peerage wins when it is positive and peerage_lowkey is 0; otherwise fortune is used when
        // fortune_level >= 0 and lowkey is 0. Example: peerage 3 with peerage_lowkey 1, and
        // fortune_level 2 with lowkey 0, selects fortune_icon; if both lowkey flags are non-zero,
        // neither is chosen.
        if(peerage > 0 && extension.peerage_lowkey == 0){
            iconUrl = extension.peerage_icon;
            needShow = true;
        }else if(fortuneLevel >= 0 && extension.lowkey == 0){
            iconUrl = extension.fortune_icon;
            needShow = true;
        }
        setVisibility(VISIBLE);
        // The view stays visible only when a branch was chosen and its icon URL is non-empty;
        // otherwise it ends GONE, though the listener and text below are still set.
        if(needShow && !TextUtils.isEmpty(iconUrl)){
            Glide.with(mContext).load(iconUrl).apply(RequestOptions.centerCropTransform()).into(icon_iv);
        }else {
            setVisibility(GONE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(account == null) return;
                // The click checks the same peerage condition again, so it opens the page that
                // matches the icon. uid is appended with "&" to the string returned by
                // addSigToUrl.
                if(extension.peerage > 0 && extension.peerage_lowkey == 0){
                    String peerageUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail));
                    SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("贵族等级").url(peerageUrl + "&uid="+account.uid));
                }else {
                    String fortuneUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail));
                    SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("财富等级").url(fortuneUrl + "&uid="+account.uid));
                }
            }
        });
        // The text is always fortune_name, even when the peerage icon was chosen.
        content_tv.setText(extension.fortune_name);
    }

    /**
     * 显示cp属性
     * @param cpInfo
     */
    public void showCpIconAndContent(CpInfo cpInfo, boolean isAddInfo, Account usr){
        // Without CP data, an add-relationship entry appears only for a non-null user whose
        // ishongren is 0 and only when isAddInfo is set; every other case hides the view.
        if(cpInfo == null){
            if(usr != null && usr.ishongren == 0 && isAddInfo){
                setVisibility(VISIBLE);
                // Hides the icon frame so only the text shows; the CP branch below makes it
                // visible again.
                icon_fl.setVisibility(GONE);
                content_tv.setText("+ 情侣关系");
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cpUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL));
                        SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(cpUrl).showTitle(false).titleTransparent(true));
                    }
                });
            }else {
                setVisibility(GONE);
            }
            return;
        }
        setVisibility(VISIBLE);
        // Restored here because an earlier call on this instance may have hidden the frame.
        icon_fl.setVisibility(VISIBLE);
        if(!TextUtils.isEmpty(cpInfo.face)){
            // The CP face uses a circle crop, unlike the center crop used for the other icons.
            Glide.with(mContext).load(cpInfo.face).apply(RequestOptions.circleCropTransform()).into(icon_iv);
        }
        // Without isAddInfo no listener is set here, so a listener from an earlier call stays
        // attached.
        if(isAddInfo){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cpUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL));
                    SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(cpUrl).showTitle(false).titleTransparent(true));
                }
            });
        }

        content_tv.setText("情侣");
    }

    /**
     * 按key显示IconUrlConfig2中配置的图标信息
     * @param key
     */
    public void showExtensionUserIcon(String key){
        if(TextUtils.isEmpty(key)){
            setVisibility(GONE);
            return;
        }

        // An unknown key gives a null bean, which hides the view.
        UserIconBean iconBean = IconUrlConfig2.getUserIconBean(key);
        if(iconBean == null){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if(!TextUtils.isEmpty(iconBean.getIcon_s())){
            Glide.with(mContext).load(iconBean.getIcon_s()).apply(RequestOptions.centerCropTransform()).into(icon_iv);
        }

        // Empty text leaves content_tv unchanged instead of clearing it. This method sets no click
        // listener.
        if(!TextUtils.isEmpty(iconBean.getText())){
            content_tv.setText(iconBean.getText());
        }
    }

    /**
     * Shows a text-only badge: it hides the icon frame, and an empty label hides the whole view.
     */
    public void showLabel(String label){
        if(TextUtils.isEmpty(label)){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        icon_fl.setVisibility(GONE);
        content_tv.setText(label);
    }

    private void gotoLevelPage(Account account) {
        // An empty configured URL shows an error toast and opens nothing.
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail);
        if (TextUtils.isEmpty(url)) {
            Toaster.showLongToast(R.string.error);
            return;
        }
        if (url.indexOf("?") > 0) {
            url += "&uid=" + account.uid;
        } else {
            url += "?uid=" + account.uid;
        }
        // The current session token is URL-encoded as UTF-8. Any exception here is printed, and
        // the page then opens without the sig parameter.
        try {
            url += "&sig=" + URLEncoder.encode(Session.getCurrentAccount().mToken, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("我的等级").url(url).showTitle(true).isMustShow(true));
    }

    private void goOtherZoneVip(Account account) {
        // When vip is 0 the purchase screen opens for the viewed account; otherwise the VIP detail
        // page for that uid opens without a title.
        if (account.getExtension().vip == 0) {
            // 开通vip
            ChargeVipActivity.launch(getContext(), account);
        } else {
            // vip等级页面
            String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail));
            url += "&uid=" + account.uid;
            SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().url(url));
        }
    }

    private void goMyZoneVip(Account account) {
        // Makes the same choice as goOtherZoneVip, but launches the purchase screen without an
        // account and gives the detail page the "VIP等级" title.
        if (account.getExtension().vip == 0) {
            // 开通vip
            ChargeVipActivity.launch(getContext());
        } else {
            // vip等级页面
            String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail));
            url += "&uid=" + account.uid;
            SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("VIP等级").url(url));
        }
    }
}

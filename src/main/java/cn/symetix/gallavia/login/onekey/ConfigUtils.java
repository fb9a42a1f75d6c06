/*
 * Builds two nearly identical UI configurations for the ShanYan one-key login authorization page,
 * styled by the light or dark setting from ThemeUtils. Each method styles a TextView supplied by
 * the caller and hides it. It then anchors the view at the bottom-left of a new full-size
 * RelativeLayout and gives that layout to the builder as a relative custom view. The caller still
 * holds the TextView and can change its visibility later. getCConfig also adds a text link that
 * reports clicks through ICallBack, and getCConfig2 has no such link. Both attach the same two
 * agreement links from getMorePrivacy.
 */
package cn.symetix.gallavia.login.onekey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.garretra.kshare.requestobjs.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {

  /**
   * Implemented by the caller of getCConfig. The custom link's click handler calls
   * onOtherLoginWayClickd on every click, so the callback must be non-null while the page can be
   * clicked.
   */
  public interface ICallBack {
    void onOtherLoginWayClickd();
  }

  /**
   * The theme is read again for each themed value, so the result reflects the theme at the moment
   * of the call. tipView must not already have a parent, because it is added to a new
   * RelativeLayout below.
   */
  public static ShanYanUIConfig getCConfig(Context context, final ICallBack callBack, TextView tipView) {
    //一键登录按钮图片路径
    Drawable loginDrawable = context.getResources().getDrawable(R.drawable.bb_big_accent_btn_bg);

    // This extra link is the only view that getCConfig adds beyond what getCConfig2 sets up. Its
    // click is routed through addCustomView further down.
    TextView customView1 = new TextView(context);
    customView1.setText("手机号验证码登录");
    customView1.setTextColor(Color.parseColor("#EC2D64"));
    customView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    RelativeLayout.LayoutParams relLayoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // setMargins takes pixels, so the top offset of 230 and the right offset of 16 go through
    // AbScreenUtils.dp2px first.
    relLayoutParam2.setMargins(0, AbScreenUtils.dp2px(context, 230), AbScreenUtils.dp2px(context, 16), 0);

    // With ALIGN_PARENT_RIGHT, the right margin of 16 measures inward from the parent's right edge
    // instead of the text starting at the left.
    relLayoutParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    customView1.setLayoutParams(relLayoutParam2);
    // A full-size container is needed so that ALIGN_PARENT_BOTTOM places the tip at the bottom of
    // the page rather than at the bottom of a wrap-content box.
    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));


    // Text, color and background are all set now while the view is hidden, so the caller only has
    // to change visibility to show the tip.
    tipView.setVisibility(View.GONE);
    tipView.setText(context.getResources().getString(R.string.check_ruler_tips));
    // In the light theme the text is #494949 on the wb_ background. In the dark theme it is
    // #CDCDCD on left_bottom_tip_bg.
    tipView.setTextColor(Color.parseColor(ThemeUtils.getInstance().isLightTheme() ? "#494949" : "#CDCDCD"));
    tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    tipView.setBackgroundResource(ThemeUtils.getInstance().isLightTheme() ? R.drawable.wb_left_bottom_tip_bg : R.drawable.left_bottom_tip_bg);
    RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    relLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    relLayoutParam.leftMargin = AbScreenUtils.dp2px(context, 26);
    tipView.setLayoutParams(relLayoutParam);
    // Adding the view throws if tipView is still attached to another parent, for example when this
    // method is called twice with the same TextView.
    relativeLayout.addView(tipView);


    // setLightColor receives the negation of isLightTheme, so it is true only in the dark theme.
    // The login button width is the screen width minus 32; a width of 1080 gives 1048. Offsets
    // such as 58 for the slogan, 78 for the number field and 154 for the button are raw values
    // handed to the SDK. The agreement text takes five strings, and the third and fourth are
    // empty. An empty RelativeLayout is passed as the loading view.
    return new ShanYanUIConfig.Builder()
        .setLightColor(!ThemeUtils.getInstance().isLightTheme())

        /***********************************授权页*****************************************/
        .setAuthBGImgPath(ThemeUtils.getInstance().isLightTheme() ?
            new ColorDrawable(context.getResources().getColor(R.color.wb_background)) :
            new ColorDrawable(context.getResources().getColor(R.color.bb_background)))
        .setNavReturnImgPath(ThemeUtils.getInstance().isLightTheme() ?
            context.getResources().getDrawable(R.drawable.wb_close) : context.getResources().getDrawable(R.drawable.bb_close))
        .setNavReturnBtnOffsetRightX(1)
        .setNavReturnBtnWidth(44)
        .setNavReturnBtnHeight(44)
        .setNavText("手机号登录")
        .setNavTextColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#080808") : Color.parseColor("#ffffff"))
        .setNavColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#ffffff") : Color.parseColor("#0D1120"))
        .setSloganTextColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#707070") : Color.parseColor("#ffffff"))
        .setSloganTextSize(14)
        .setSloganOffsetY(58)
        .setSloganOffsetX(16)
        .setNumberSize(32)
        .setNumberColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#080808") : Color.parseColor("#ffffff"))/*设置号码栏字体颜色*/
        .setNumFieldOffsetY(78)
        .setNumFieldOffsetX(16)
        .setCheckBoxTipDisable(true)
        .setLogBtnOffsetY(154)
        .setLogBtnTextSize(18)//设置登录按钮字体大小
        .setLogBtnWidth(AbScreenUtils.getScreenWidth(context, true) - 32)
        .setLogBtnImgPath(loginDrawable)
        .setLogoHidden(true)
        .addCustomView(customView1, true, false, new ShanYanCustomInterface() {
          // The SDK passes its own context and view, which are ignored here. The click goes
          // straight to the callback captured as a final parameter.
          @Override
          public void onClick(Context context, View view) {
            callBack.onOtherLoginWayClickd();
          }
        })
        .setRelativeCustomView(relativeLayout, false, 0, 0, 0, 0, null)
        //checkBox位置
        .setPrivacyState(false)
        .setPrivacyOffsetX(16)
        .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.box_unchecked))
        .setCheckedImgPath(context.getResources().getDrawable(R.drawable.box_checked))
        .setcheckBoxOffsetXY(5, 5)
        .setCheckBoxMargin(10, 0, 5, 10)
        .setCheckBoxTipDisable(false)
        .setPrivacyOffsetBottomY(16)
        .setCheckBoxTipDisable(true)
        .setAppPrivacyColor(Color.parseColor("#707070"), Color.parseColor("#EC2D64"))/*协议字体颜色*/
        .setMorePrivacy(getMorePrivacy())
        .setPrivacyActivityEnabled(false)
        .setPrivacyText("同意", "和", "", "", "并授权获取本机号码")
        .setLoadingView(new RelativeLayout(context))
        .build();
  }

  /**
   * Takes the same inputs and has the same tipView precondition as getCConfig. It builds the same
   * page but never calls addCustomView, so there is no extra login link.
   */
  public static ShanYanUIConfig getCConfig2(Context context, final ICallBack callBack, TextView tipView) {
    //一键登录按钮图片路径
    Drawable loginDrawable = context.getResources().getDrawable(R.drawable.bb_big_accent_btn_bg);


    // This container plays the same role as in getCConfig: it lets ALIGN_PARENT_BOTTOM anchor the
    // tip to the page bottom.
    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));


    // The tip setup repeats getCConfig step for step: hidden first, then styled by theme.
    tipView.setVisibility(View.GONE);
    tipView.setText(context.getResources().getString(R.string.check_ruler_tips));
    tipView.setTextColor(Color.parseColor((ThemeUtils.getInstance().isLightTheme() ? "#494949" : "#CDCDCD")));
    tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    tipView.setBackgroundResource(ThemeUtils.getInstance().isLightTheme() ? R.drawable.wb_left_bottom_tip_bg : R.drawable.left_bottom_tip_bg);
    RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    relLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    relLayoutParam.leftMargin = AbScreenUtils.dp2px(context, 26);
    tipView.setLayoutParams(relLayoutParam);
    // As in getCConfig, this throws if tipView already has a parent.
    relativeLayout.addView(tipView);


    // The chain matches getCConfig's value for value apart from addCustomView. A styling change
    // must be made in both chains for the two pages to stay alike.
    return new ShanYanUIConfig.Builder()
        .setLightColor(!ThemeUtils.getInstance().isLightTheme())

        /***********************************授权页*****************************************/
        .setAuthBGImgPath(ThemeUtils.getInstance().isLightTheme() ?
            new ColorDrawable(context.getResources().getColor(R.color.wb_background)) :
            new ColorDrawable(context.getResources().getColor(R.color.bb_background)))
        .setNavReturnImgPath(ThemeUtils.getInstance().isLightTheme() ?
            context.getResources().getDrawable(R.drawable.wb_close) : context.getResources().getDrawable(R.drawable.bb_close))
        .setNavReturnBtnOffsetRightX(1)
        .setNavReturnBtnWidth(44)
        .setNavReturnBtnHeight(44)
        .setNavText("手机号登录")
        .setNavTextColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#080808") : Color.parseColor("#ffffff"))
        .setNavColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#ffffff") : Color.parseColor("#0D1120"))
        .setSloganTextColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#707070") : Color.parseColor("#ffffff"))
        .setSloganTextSize(14)
        .setSloganOffsetY(58)
        .setSloganOffsetX(16)
        .setNumberSize(32)
        .setNumberColor(ThemeUtils.getInstance().isLightTheme() ? Color.parseColor("#080808") : Color.parseColor("#ffffff"))/*设置号码栏字体颜色*/
        .setNumFieldOffsetY(78)
        .setNumFieldOffsetX(16)
        .setCheckBoxTipDisable(true)
        .setLogBtnOffsetY(154)
        .setLogBtnTextSize(18)//设置登录按钮字体大小
        .setLogBtnWidth(AbScreenUtils.getScreenWidth(context, true) - 32)
        .setLogBtnImgPath(loginDrawable)
        .setLogoHidden(true)
        .setRelativeCustomView(relativeLayout, false, 0, 0, 0, 0, null)
        //checkBox位置
        .setPrivacyState(false)
        .setPrivacyOffsetX(16)
        .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.box_unchecked))
        .setCheckedImgPath(context.getResources().getDrawable(R.drawable.box_checked))
        .setcheckBoxOffsetXY(5, 5)
        .setCheckBoxMargin(10, 0, 5, 10)
        .setCheckBoxTipDisable(false)
        .setPrivacyOffsetBottomY(16)
        .setCheckBoxTipDisable(true)
        .setAppPrivacyColor(Color.parseColor("#707070"), Color.parseColor("#EC2D64"))/*协议字体颜色*/
        .setMorePrivacy(getMorePrivacy())
        .setPrivacyActivityEnabled(false)
        .setPrivacyText("同意", "和", "", "", "并授权获取本机号码")
        .setLoadingView(new RelativeLayout(context))
        .build();
  }

  /**
   * 构建授权页显示的用户服务协议和隐私政策列表
   */
  private static List<ConfigPrivacyBean> getMorePrivacy() {
    // A new list is built on each call. The links keep their insertion order: the user service
    // agreement comes first, then the privacy policy.
    List<ConfigPrivacyBean> configPrivacyBeans = new ArrayList<>();
    // The URL is looked up through UrlConfig.getConfigUrl by key each time the list is built, so
    // it reflects the configuration at call time.
    configPrivacyBeans.add(new ConfigPrivacyBean("用户服务协议", UrlConfig.getConfigUrl("common_acallow")));
    configPrivacyBeans.add(new ConfigPrivacyBean("用户隐私政策", UrlConfig.getConfigUrl("common_privacy")));
    return configPrivacyBeans;
  }

}

/*
 * Hosts one home tab as a web page inside the home screen's ViewPager and decides, touch by touch,
 * whether the pager should intercept. After the view is created it registers jsCallClass with the
 * page and installs a decider on the parent HomeFragment's pager. When the page finishes loading,
 * the page's callJS function is invoked. On each finger-down the decider checks whether the touch
 * falls inside a region from jsCallClass's view map, keeps that answer until the finger lifts, and
 * is removed again when the view is destroyed.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.gallavia.blackbeauty.main.ui.HomeFragment;
import cn.symetix.gallavia.bean.JsCallClass;
import cn.symetix.gallavia.widget.JX2HomeViewPager;

import com.garretra.kshare.requestobjs.HomeTabsObj;

import java.util.Collection;
import java.util.HashMap;

public class HomeTabWebViewFragment extends SimpleWebRefreshFragment {


  private String TAG = HomeTabWebViewFragment.class.getSimpleName();
  private final JsCallClass jsCallClass = new JsCallClass();

  /**
   * Builds the fragment from a tab, with the tab's URL, no title and no bottom margin, all passed
   * as the arguments bundle.
   */
  public static HomeTabWebViewFragment newInstance(HomeTabsObj.TabBean tabBean) {
    final SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
    params.isSetBottomMargin(false);
    params.showTitle(false);
    params.url(tabBean.getUrl());
    HomeTabWebViewFragment tabWebViewFragment = new HomeTabWebViewFragment();
    tabWebViewFragment.setArguments(params.arguments);
    return tabWebViewFragment;
  }


  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Screen density converts the page's region coordinates into view pixels in
    // isInScrollableArea.
    density = getResources().getDisplayMetrics().density;
    wv.addJavascriptInterface(jsCallClass, "JsCallClass");
    setParentPagerInterceptDecider();
  }

  @Override protected void onPageFinish(WebView view) {
    wv.loadUrl("javascript:callJS()");
  }


  private float density;

  /**
   * 滚动区域 webview 内拦截 touch down 事件，通知 parent fragment 拦截 ViewPager 事件
   * 从 DOWN 一直拦截到 UP
   */
  @SuppressWarnings("all")
  private void setParentPagerInterceptDecider() {
    if (!(getParentFragment() instanceof HomeFragment)) {
      return;
    }
    final JX2HomeViewPager pager = ((HomeFragment) getParentFragment()).getPager();
    if (pager != null) {
      pager.setInterceptDecider(event -> {
        if (event == null) {
          return false;
        }
        switch (event.getActionMasked()) {
          case MotionEvent.ACTION_DOWN:
            final int[] wvLocation = new int[2];
            if (wv != null) {
              wv.getLocationOnScreen(wvLocation);
            }
            // Makes y relative to the web view's top edge on screen. If wv is null the offset
            // stays 0 and the raw screen y is used.
            return interceptDownInArea = isInScrollableArea(event.getRawY() - wvLocation[1]);

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            return interceptDownInArea = false;

          case MotionEvent.ACTION_MOVE:
            return interceptDownInArea;

          default:
            break;
        }
        // Other actions, such as an extra pointer going down, keep the answer decided at the last
        // DOWN.
        return interceptDownInArea;
      });
    }
  }

  @Override public void onDestroyView() {
    // Cleared before super, so the pager no longer calls a decider that reads this fragment's
    // destroyed web view.
    clearParentPagerInterceptDecider();
    super.onDestroyView();
  }

  @SuppressWarnings("all")
  private void clearParentPagerInterceptDecider() {
    if (!(getParentFragment() instanceof HomeFragment)) {
      return;
    }
    final JX2HomeViewPager pager = ((HomeFragment) getParentFragment()).getPager();
    if (pager != null) {
      pager.setInterceptDecider(null);
    }
  }

  private boolean interceptDownInArea;


  /**
   * 判断传递进来的 y 值是否在滚动区域内
   * @param y y
   * @return true in area; false not in area
   */
  @SuppressWarnings("all")
  private boolean isInScrollableArea(float y) {
    final HashMap<String, JsCallClass.ViewClass> viewMap = jsCallClass.getViewMap();
    if (viewMap == null || viewMap.isEmpty()) {
      return false;
    }
    final Collection<JsCallClass.ViewClass> values = viewMap.values();
    if (values == null || values.isEmpty()) {
      return false;
    }
    // 滚动距离
    final int scrollY = wv == null ? 0 : wv.getScrollY();
    // 判断是否在滚动区域
    for (JsCallClass.ViewClass cls : values) {
      // Region edges are scaled by density and shifted by the page's scroll. For example, top 100,
      // bottom 300, density 3 and scrollY 150 give 150 to 750, so y 400 is inside and y 150 is
      // not, as both edges are excluded.
      int top = (int) (cls.getTop() * density) - scrollY;
      int bottom = (int) (cls.getBottom() * density) - scrollY;
      if (y > top && y < bottom) {
        // 区域内
        return true;
      }
    }
    return false;
  }


  @Override public void refreshData() {
    this.autoRefresh();
    HomeTabsObj.getInstance().getHomeTabs();
  }

  @Override public boolean onBackPressed() {
    return false;
  }
}

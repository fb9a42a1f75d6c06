/*
 * Game web view screen that swaps in LandGameWebViewFragment and hides the system bars. It keeps
 * the screen on only while in the foreground.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import barlibrary.BarHide;
import barlibrary.ImmersionBar;

public class LandGameWebViewActivity extends SimpleWebView {


  /**
   * A null context launches nothing; null params start the screen without the bundle extra.
   */
  public static void launch(Context context, final SimpleWebView.SimpleWebViewParams params) {
    if (context == null) {
      return;
    }
    final Intent intent = new Intent(context, LandGameWebViewActivity.class);
    if (params != null) {
      intent.putExtra("bundle", params.arguments);
    }
    context.startActivity(intent);
  }

  @Override protected SimpleWebViewFragment onCreateWebFragment(Bundle arguments) {
    return new LandGameWebViewFragment();
  }

  @Override public void onResume() {
    super.onResume();
    // Set in onResume and cleared in onPause, so the screen stays awake only while visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override public void onPause() {
    super.onPause();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }


  /**
   * 横屏 隐藏状态栏和导航栏
   */
  @Override protected void initImmersionBar() {
    ImmersionBar.with(this)
        .hideBar(BarHide.FLAG_HIDE_BAR)
        .statusBarDarkFont(isLightTheme())
        .init();
  }
}

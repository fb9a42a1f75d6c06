package cn.symetix.gallavia.ui;

/**
 * 横屏游戏 webview
 */
public class LandGameWebViewFragment extends SimpleWebViewFragment {

  /**
   * 横屏游戏页面，不应该预留 bottom margin 支持
   */
  @Override protected void fitBottomMargin(boolean isFit) {
  }
}

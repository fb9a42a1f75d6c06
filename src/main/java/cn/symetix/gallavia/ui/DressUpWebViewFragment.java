/*
 * Web fragment for the dress-up page that turns off the base class's VIP-charge broadcast and its
 * pause and resume hooks, and exposes two refreshes that call page JavaScript functions.
 */
package cn.symetix.gallavia.ui;

public class DressUpWebViewFragment extends SimpleWebViewFragment {
    private static final String Tag = DressUpWebViewFragment.class.getName();

    @Override
    protected boolean needRegistVipChargeBroadcast() {
        return false;
    }

    @Override
    protected void onLoadWebViewPause() {

    }

    @Override
    public void onLoadWebViewResume() {
    }

    public void refreshVipPager() {
        // wv is null until the web view exists; the call runs the page's vipState function.
        if(wv != null) {
            wv.loadUrl("javascript:vipState()");
        }
    }

    public void refreshNoblePager() {
        if(wv != null) {
            wv.loadUrl("javascript:nobleState()");
        }
    }
}

/*
 * Fenbei-to-aibi exchange page that adds only a static factory to its base fragment.
 */
package cn.symetix.gallavia.pay;

public class FenBeiExchangeAibiFragment extends BaseExchangeAibiFragment {

    public static FenBeiExchangeAibiFragment getInstance() {
        FenBeiExchangeAibiFragment fragment = new FenBeiExchangeAibiFragment();
        return fragment;
    }
}

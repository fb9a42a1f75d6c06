/*
 * Adds only a static factory; layout and binding come from the base class.
 */
package cn.symetix.gallavia.pay;

public class CashExchangeAibiFragment extends BaseExchangeAibiFragment {

    public static CashExchangeAibiFragment getInstance() {
        return new CashExchangeAibiFragment();
    }
}

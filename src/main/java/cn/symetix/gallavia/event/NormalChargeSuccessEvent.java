/*
 * Carries an int payState; the constructor accepts any int and does not check it against NO_PAY,
 * PAY_SUCCESS or PAYING.
 */
package cn.symetix.gallavia.event;

public class NormalChargeSuccessEvent {

    public int payState;
    public final static int NO_PAY = 1;// 未支付
    public final static int PAY_SUCCESS = 2;// 支付成功
    public final static int PAYING = 3;// 支付中

    public NormalChargeSuccessEvent(int payState) {
        this.payState = payState;
    }
}

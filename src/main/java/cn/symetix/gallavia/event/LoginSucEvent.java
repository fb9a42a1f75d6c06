/*
 * Field-free class whose constructor only calls Object's constructor.
 */
package cn.symetix.gallavia.event;

public class LoginSucEvent {
    public LoginSucEvent() {
        super();
    }
}

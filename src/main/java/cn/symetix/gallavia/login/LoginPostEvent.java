package cn.symetix.gallavia.login;

import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;

/**
 * The sign-up funnel of this process (login page opened, third-party or phone sign-up begun and
 * done, profile filled or skipped): its steps queue here, and they are sent once the account
 * proves to be a new one (setRegister(true)); for a plain login of an existing account nothing
 * is sent.
 */
public class LoginPostEvent {

    private static LoginPostEvent sInstance;

    private final TimeEventList mEvents = new TimeEventList();
    private boolean mRegister = false;

    public static synchronized LoginPostEvent shareInstance() {
        if (sInstance == null) {
            sInstance = new LoginPostEvent();
        }
        return sInstance;
    }

    public void setRegister(boolean register) {
        mRegister = register;
    }

    public void addEvent(TimeEvent event) {
        mEvents.addEvent(event);
    }

    public void postEvents() {
        if (mRegister) {
            mEvents.postEvents();
        }
    }
}

package cn.symetix.gallavia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.FriendsFragment;
import cn.symetix.gallavia.main.HotFragment;
import cn.symetix.gallavia.pay.ChargeCrashActivity;
import cn.symetix.gallavia.pay.DiamondOrdersFrament;
import cn.symetix.gallavia.ui.FindFragment;
import cn.symetix.gallavia.ui.SimpleMessageInputFragment;
import standin.server.StandInServerTest;

/** The older screens brought into the build open through their own launch methods and show their views. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensBTest {

    private static Activity open(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theOlderActivitiesOpen() throws Exception {
        StandInServerTest.awaitConfig();
        Session.getSharedSession().deleteAccount();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginByGallaViaActivity.launch(from);
        open(from);
        StandInServerTest.loginByPhone();
        Account account = Session.getCurrentAccount();

        ForgetPasswordActivity.launch(from);
        open(from);
        RegisterActivity.launch(from, null);
        open(from);
        ConfirmUserInfoActivity.launch(from, account);
        Activity confirm = open(from);
        assertEquals(account.nickname, ((EditText) confirm.findViewById(R.id.user_nike_name)).getText().toString());
        ChargeCrashActivity.launch(from, account);
        open(from);
    }

    @Test
    public void theOlderFragmentsShow() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] fragments = {new HotFragment(), FriendsFragment.newInstance(), new FindFragment(),
                new SimpleMessageInputFragment(), DiamondOrdersFrament.newInstance()};
        for (Fragment fragment : fragments) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(fragment.getClass().getSimpleName(), fragment.getView().isShown());
        }
        ViewPager friendsPages = fragments[1].getView().findViewById(R.id.pager);
        assertEquals(3, friendsPages.getAdapter().getCount());
    }
}

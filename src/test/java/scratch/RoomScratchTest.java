package standin.server;

import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerTest.await;
import static standin.server.StandInServerTest.awaitConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.gallavia.blackbeauty.base.bean.LoginResult;
import cn.gallavia.blackbeauty.base.bean.VerifiCodeResult;
import cn.gallavia.blackbeauty.login.presenter.LoginPresenter;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoomScratchTest {
    static void login() throws Exception {
        String phone = StandInServer.loginPhone();
        AtomicReference<String> sid = new AtomicReference<>();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(Robolectric.buildActivity(Activity.class).setup().get());
        presenter.setUIImpletation(new StandInServerTest.Ui() {
            @Override public void onVerifiResult(VerifiCodeResult result) { sid.set(result.getSmssid()); }
            @Override public void onLoginSuccess(LoginResult result) { login.set(result); }
        });
        presenter.getVerifiCode(phone);
        await(() -> sid.get() != null);
        presenter.loginByPhone(phone, sid.get(), StandInServer.lastSmsCode(phone));
        await(() -> login.get() != null);
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void roomInfo() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        awaitConfig();
        login();
        Room room = new Room();
        room.rid = "2004";
        AtomicReference<Integer> done = new AtomicReference<>();
        room.setListener(new com.garretra.kshare.requestobjs.SimpleRequestListener() {
            @Override public void onRequestFinished(com.garretra.kshare.requestobjs.RequestObj r) { done.set(r.getErrno()); }
            @Override public void onRequestFailed(com.garretra.kshare.requestobjs.RequestObj r) { done.set(r.getErrno()); }
        });
        room.getRoomInfo();
        await(() -> done.get() != null);
        System.out.println("ROOMINFO errno " + done.get() + " " + room.getErrObj() + " " + room);
    }

    @Test
    public void enterRoom() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        awaitConfig();
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Room room = new Room();
        room.rid = "2004";
        LiveRoomShareObject.launch(host, room);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        System.out.println("NEXT " + next);
        LiveRoomActivity a = Robolectric.buildActivity(LiveRoomActivity.class, next).setup().get();
        for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); }
        dump(a.getWindow().getDecorView(), "");
        System.out.println("FRAGS " + a.getSupportFragmentManager().getFragments());
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog()!=null) dump(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), "D ");
    }
}

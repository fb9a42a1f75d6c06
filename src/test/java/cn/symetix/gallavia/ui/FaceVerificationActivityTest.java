package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dtf.face.api.DTFacadeBuilder;
import com.dtf.face.api.DTResponse;
import com.garretra.kshare.requestobjs.UserIdentify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerTest;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.AccountManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class FaceVerificationActivityTest {

    /**
     * Verification starts only with the user notice agreed and both the ID number and the name given:
     * unticked it shows the notice tip, ticked it asks first for the ID number, then for the name.
     */
    @Test
    public void verificationWaitsForTheAgreementTheIdAndTheName() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceVerificationActivity.launch(host, UserIdentify.FROM_CREATE_ROOM);
        FaceVerificationActivity screen = Robolectric.buildActivity(FaceVerificationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.check_ruler_tips).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        StandInServerTest.tap(screen.findViewById(R.id.checkbox_layout));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
        ((EditText) screen.findViewById(R.id.et_input_name)).setText("Lin");
        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_input_name)).setText("");
        ((EditText) screen.findViewById(R.id.et_input_number)).setText("110101199001011234");
        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    private static FaceVerificationActivity filledIn() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceVerificationActivity.launch(host, UserIdentify.FROM_CREATE_ROOM);
        return filledIn(shadowOf(host).getNextStartedActivity());
    }

    /** The face SDK stand-in's next answer: a passed liveness check (the test's own answer). */
    private static void livenessPassesNext() {
        DTResponse passed = new DTResponse();
        passed.code = DTResponse.CODE_PASSED;
        passed.bitmap = new byte[]{1, 2, 3};
        DTFacadeBuilder.answerNext(passed);
    }

    private static FaceVerificationActivity filledIn(Intent open) {
        FaceVerificationActivity screen = Robolectric.buildActivity(FaceVerificationActivity.class, open).setup().get();
        StandInServerTest.tap(screen.findViewById(R.id.checkbox_layout));
        ((EditText) screen.findViewById(R.id.et_input_name)).setText("Lin");
        ((EditText) screen.findViewById(R.id.et_input_number)).setText("110101199001011234");
        return screen;
    }

    /**
     * A passed liveness check (a test's own answer of the face SDK stand-in) goes on, with the vendor's
     * certify id, to the app's identity check: the stand-in server passes it, the screen says so and closes.
     */
    @Test
    public void passedLivenessCheckIsConfirmedByTheServerAndTheScreenCloses() throws Exception {
        FaceVerificationActivity screen = filledIn();
        livenessPassesNext();
        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        StandInServerTest.await(screen::isFinishing);
        assertEquals("实名通过", ShadowToast.getTextOfLatestToast());
        assertEquals(FaceVerificationActivity.FaceVerifyOkResultCode, shadowOf(screen).getResultCode());
    }

    /** 账号管理's 实名认证 reads 未认证 and opens the face check until the user has passed it, then 已认证 and opens the success page. */
    @Test
    public void accountPageOffersTheCheckUntilItIsPassed() throws Exception {
        StandInServerTest.awaitConfig();
        StandInServerTest.loginByPhone();
        ActivityController<AccountManagerActivity> account = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        TextView tip = account.get().findViewById(R.id.real_name_tip_tv);
        StandInServerTest.await(() -> "未认证".contentEquals(tip.getText()));
        StandInServerTest.tap(account.get().findViewById(R.id.rl_account_verify));
        FaceVerificationActivity screen = filledIn(shadowOf(account.get()).getNextStartedActivity());
        account.pause();
        livenessPassesNext();
        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        StandInServerTest.await(screen::isFinishing);
        account.resume();
        StandInServerTest.await(() -> "已认证".contentEquals(tip.getText()));
        StandInServerTest.tap(account.get().findViewById(R.id.rl_account_verify));
        assertEquals(FaceVerificationSucActivity.class.getName(), shadowOf(account.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Left to itself the face SDK stand-in answers "not verified": the screen shows the SDK's code and stays. */
    @Test
    public void failedLivenessCheckShowsItsCodeAndTheScreenStays() throws Exception {
        FaceVerificationActivity screen = filledIn();
        StandInServerTest.tap(screen.findViewById(R.id.ll_face_verify));
        StandInServerTest.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("脸部验证错误"));
        assertEquals("脸部验证错误 10001", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }
}

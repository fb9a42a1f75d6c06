package cn.symetix.gallavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garretra.kshare.requestobjs.UserIdentify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.symetix.gallavia.R;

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

        screen.findViewById(R.id.ll_face_verify).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.check_ruler_tips).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        screen.findViewById(R.id.checkbox_layout).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox)).isChecked());
        ((EditText) screen.findViewById(R.id.et_input_name)).setText("Lin");
        screen.findViewById(R.id.ll_face_verify).performClick();
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_input_name)).setText("");
        ((EditText) screen.findViewById(R.id.et_input_number)).setText("110101199001011234");
        screen.findViewById(R.id.ll_face_verify).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }
}

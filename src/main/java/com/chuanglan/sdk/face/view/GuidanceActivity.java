/*
 * Builds the agreement page in code (a text, an agree button and a back button) and reports one
 * decision to VerifyModel. Agreeing stores a true flag through SpTool under the application
 * context, starts the verification and closes the page. Going back, by key or by button, first
 * reports a back action. The decided flag blocks a second report, and a static weak reference
 * exposes the live page to other code.
 */
package com.chuanglan.sdk.face.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuanglan.sdk.face.FaceVerifyApplication;
import com.chuanglan.sdk.face.model.VerifyModel;
import com.chuanglan.sdk.face.tools.SpTool;

import java.lang.ref.WeakReference;

/**
 * The privacy agreement page shown before the first face verification: agreeing is kept and starts the
 * verification; going back cancels it.
 */
public class GuidanceActivity extends Activity {
    public static WeakReference<GuidanceActivity> weakReference;
    /**
     * Set by whichever path reports first, so a back press after agreeing, or a repeated back
     * press, never reaches VerifyModel a second time.
     */
    private boolean decided;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weakReference = new WeakReference<>(this);
        // 16 dp converted to pixels; at density 3.0 this gives 48 px of padding on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(this);
        text.setText("刷脸认证需要使用摄像头采集您的面部信息，仅用于本次身份核验。请阅读并同意《人脸识别服务协议》后开始。");
        root.addView(text);
        Button agree = new Button(this);
        agree.setText("同意并开始");
        agree.setOnClickListener(v -> {
            decided = true;
            SpTool.putBoolean(FaceVerifyApplication.getContext(), "cl_face_a5", true);
            VerifyModel.getInstance().faceVerifyStartAction();
            finish();
        });
        root.addView(agree);
        Button back = new Button(this);
        back.setText("返回");
        // Routed through onBackPressed so the button and the hardware key share the single-report
        // guard.
        back.setOnClickListener(v -> onBackPressed());
        root.addView(back);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        if (!decided) {
            decided = true;
            VerifyModel.getInstance().faceVerifyBackAction();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this page, so a newer page created before this one is
        // destroyed keeps its reference.
        if (weakReference != null && weakReference.get() == this) {
            weakReference = null;
        }
    }
}

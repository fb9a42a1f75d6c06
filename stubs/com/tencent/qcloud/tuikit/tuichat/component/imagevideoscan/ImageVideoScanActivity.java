// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.component.imagevideoscan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/** Shows the picture of the message in "open_message_scan" full screen; a tap closes it. */
public class ImageVideoScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(v -> finish());
        setContentView(view);
        Object msg = getIntent().getSerializableExtra("open_message_scan");
        if (msg instanceof ImageMessageBean) {
            ImageMessageBean bean = (ImageMessageBean) msg;
            String path = TUIChatUtils.getOriginImagePath(bean);
            if (path == null) path = bean.getDataPath();
            if (path != null) Glide.with(this).load(path).into(view);
        }
    }
}

/*
 * Shows a preview of one image URL passed in through launch. onCreate inflates the popup layout,
 * binds the views, reads the URL extra and calls initView. initView makes the image a square as
 * wide as the screen and starts loading it. Tapping the content area finishes the activity, and
 * opening and finishing each play a bottom slide animation.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

public class IconPreviewActivity extends BaseFragmentActivity {

    private String pic;

    public ImageView iv_pic;
    public View ll_content;
    private View container;


    public static void launch(Context context, String pic) {
        Intent intent = new Intent(context, IconPreviewActivity.class);
        intent.putExtra("pic", pic);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);

        container = View.inflate(this,R.layout.popup_face_layout,null);

        setContentView(container);

        // Binds iv_pic and ll_content from the inflated layout, and initView dereferences both, so
        // binding must come first.
        ButterKnife.bind(this);

        pic = getIntent().getStringExtra("pic");

        initView();

    }

    private void initView() {

        ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewGroup.LayoutParams layoutParams = iv_pic.getLayoutParams();
        // Width and height both become the screen width, so the image is a square as wide as the
        // display.
        layoutParams.height = layoutParams.width = UIUtil.getInstance().getmScreenWidth();

        // The current time is added as a query string, so every open requests a distinct URI for
        // the same picture.
        ImageLoaderUtil.getInstance().displayImage(pic + "?" + System.currentTimeMillis(), iv_pic, ImageUtil.getDefaultStarOption());

    }


    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }
}

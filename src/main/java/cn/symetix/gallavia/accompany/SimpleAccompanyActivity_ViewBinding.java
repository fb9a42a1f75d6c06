/*
 * Binds SimpleAccompanyActivity's view fields by id and clears them again, as ButterKnife's
 * generated binding. The one-argument constructor searches the window's decor view. Each lookup
 * throws, naming the field, when the id is absent or the view has another type. unbind nulls every
 * field and may run only once.
 */
package cn.symetix.gallavia.accompany;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.sing.view.StickyNavScrollView;
import cn.symetix.gallavia.widget.TabPageIndicator;

public class SimpleAccompanyActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind clears it so a second call can be detected.
     */
    private SimpleAccompanyActivity target;

    public SimpleAccompanyActivity_ViewBinding(SimpleAccompanyActivity target) {
        // The decor view is the window root, so setContentView must already have run or every
        // lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    public SimpleAccompanyActivity_ViewBinding(SimpleAccompanyActivity target, View source) {
        this.target = target;

        target.head_layout = Utils.findRequiredViewAsType(source, R.id.head_layout, "field 'head_layout'", ViewGroup.class);
        target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
        target.head_back = Utils.findRequiredViewAsType(source, R.id.head_back, "field 'head_back'", ImageView.class);
        target.head_right = Utils.findRequiredViewAsType(source, R.id.head_right, "field 'head_right'", ImageView.class);
        target.iv_song_image = Utils.findRequiredViewAsType(source, R.id.iv_song_image, "field 'iv_song_image'", ImageView.class);
        target.iv_user_face = Utils.findRequiredViewAsType(source, R.id.iv_user_face, "field 'iv_user_face'", ImageView.class);
        target.tv_song_name = Utils.findRequiredViewAsType(source, R.id.tv_song_name, "field 'tv_song_name'", TextView.class);
        target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
        target.tv_hechang_number = Utils.findRequiredViewAsType(source, R.id.tv_hechang_number, "field 'tv_hechang_number'", TextView.class);
        target.tv_chang_type = Utils.findRequiredViewAsType(source, R.id.tv_chang_type, "field 'tv_chang_type'", TextView.class);
        target.song_has_pitch = Utils.findRequiredViewAsType(source, R.id.song_has_pitch, "field 'song_has_pitch'", TextView.class);
        // Here the field names differ from the ids: mPager reads vp_container, and navLayout below
        // reads rl_nav_layout.
        target.mPager = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'mPager'", ViewPager.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", StickyNavScrollView.class);
        target.ll_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_nav_container, "field 'll_nav_container'", LinearLayout.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
        target.navLayout = Utils.findRequiredViewAsType(source, R.id.rl_nav_layout, "field 'navLayout'", ViewGroup.class);
        target.ll_float_nav_container = Utils.findRequiredViewAsType(source, R.id.ll_float_nav_container, "field 'll_float_nav_container'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SimpleAccompanyActivity target = this.target;
        // A second unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.head_layout = null;
        target.head_title = null;
        target.head_back = null;
        target.head_right = null;
        target.iv_song_image = null;
        target.iv_user_face = null;
        target.tv_song_name = null;
        target.tv_user_name = null;
        target.tv_hechang_number = null;
        target.tv_chang_type = null;
        target.song_has_pitch = null;
        target.mPager = null;
        target.sv = null;
        target.ll_nav_container = null;
        target.indicator = null;
        target.navLayout = null;
        target.ll_float_nav_container = null;
    }
}

/*
 * Finds the cover image and content text views for JingxuanMessageHandler after the base binding
 * and stores them in its fields. A missing id or a wrong view type makes findRequiredViewAsType
 * fail. unbind clears target first, so a second call throws, then nulls both fields before the
 * base class unbinds.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class JingxuanMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
    private JingxuanMessageHandler target;

    public JingxuanMessageHandler_ViewBinding(JingxuanMessageHandler target, View view) {
        super(target, view);
        this.target = target;

        target.ivIncludeSongPic = Utils.findRequiredViewAsType(view, R.id.iv_include_song_pic, "field 'ivIncludeSongPic'", ImageView.class);
        target.tvIncludeContent = Utils.findRequiredViewAsType(view, R.id.tv_include_content, "field 'tvIncludeContent'", TextView.class);
    }

    @Override
    public void unbind() {
        JingxuanMessageHandler target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivIncludeSongPic = null;
        target.tvIncludeContent = null;

        super.unbind();
    }
}

/*
 * Binds the picture, the video badge and the nickname views of a TxShareDailyMsgHandler after the
 * base bindings, and nulls them on unbind. The lookups are required, so a missing id or a wrong
 * view type throws with the field name, and a second unbind throws as well.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TxShareDailyMsgHandler_ViewBinding extends BaseMessageHandler_ViewBinding {

    private TxShareDailyMsgHandler target;

    public TxShareDailyMsgHandler_ViewBinding(TxShareDailyMsgHandler target, View source) {
        super(target, source);

        this.target = target;

        target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
        target.video_tag_iv = Utils.findRequiredViewAsType(source, R.id.video_tag_iv, "field 'video_tag_iv'", ImageView.class);
        target.nickname_tv = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'nickname_tv'", TextView.class);
    }

    @Override
    public void unbind() {
        TxShareDailyMsgHandler target = this.target;
        // A null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_pic = null;
        target.video_tag_iv = null;
        target.nickname_tv = null;

        // Base bindings are released after this class's own fields.
        super.unbind();
    }
}

package cn.symetix.gallavia.dynamic.tximhander;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;

/**
 * Wires the text message handler's views: the constructor lets the base binding run first, then
 * finds seven views in source by resource ID and stores them on the target's fields. unbind
 * reverses this, nulling those fields before handing off to the base class. Each lookup throws an
 * exception naming the field if the view is missing or has the wrong type.
 */
public class TxTextMessageHandler_ViewBinding extends BaseMessageHandler_ViewBinding {
  /**
   * Non-null only while bound; unbind clears it and uses null to detect a second call.
   */
  private TxTextMessageHandler target;

  public TxTextMessageHandler_ViewBinding(TxTextMessageHandler target, View source) {
    super(target, source);
    this.target = target;

    target.smsText = Utils.findRequiredViewAsType(source, R.id.sms_TextView01, "field 'smsText'", EmojiTextView.class);
    target.item_message_rich_layout = Utils.findRequiredView(source, R.id.item_message_rich_layout, "field 'item_message_rich_layout'");
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    target.content_tv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'content_tv'", TextView.class);
    target.bt_tv = Utils.findRequiredViewAsType(source, R.id.bt_tv, "field 'bt_tv'", TextView.class);
    target.message_item_content = Utils.findRequiredView(source, R.id.message_item_content, "field 'message_item_content'");
    target.message_item_body = Utils.findRequiredView(source, R.id.message_item_body, "field 'message_item_body'");
  }

  @Override
  public void unbind() {
    TxTextMessageHandler target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smsText = null;
    target.item_message_rich_layout = null;
    target.title_tv = null;
    target.content_tv = null;
    target.bt_tv = null;
    target.message_item_content = null;
    target.message_item_body = null;

    // Base-class fields are cleared last, after this class's own.
    super.unbind();
  }
}

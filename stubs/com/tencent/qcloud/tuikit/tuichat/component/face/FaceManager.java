// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.widget.EditText;

/** Emoji text for the input box. There are no emoji pictures here, so the text stays plain. */
public class FaceManager {
    /** Shows content in the box (there are no emoji pictures to swap in); while typing the cursor goes to the end. */
    public static void handlerEmojiText(EditText editText, String content, boolean typing) {
        if (editText == null) return;
        editText.setText(content == null ? "" : content);
        if (typing) editText.setSelection(editText.getText().length());
    }
}

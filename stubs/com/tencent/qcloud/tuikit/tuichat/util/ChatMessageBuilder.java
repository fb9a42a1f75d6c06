// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.content.Context;
import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Makes the beans of messages to be sent. */
public class ChatMessageBuilder {

    public static TextMessageBean buildTextMessage(String text) {
        return (TextMessageBean) ChatMessageParser.parseMessage(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    /** A text that names users; the ids are kept in the message's cloud data as a JSON list. */
    public static TextMessageBean buildTextAtMessage(List<String> atUserList, String text) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createTextMessage(text);
        if (atUserList != null && !atUserList.isEmpty()) {
            msg.setCloudCustomData(new org.json.JSONArray(atUserList).toString());
        }
        return (TextMessageBean) ChatMessageParser.parseMessage(msg);
    }

    /** A custom message with the JSON data, the text lists show and an extension. */
    public static TUIMessageBean buildCustomMessage(String data, String description, byte[] extension) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(
                data == null ? new byte[0] : data.getBytes(), description, extension);
        TUIMessageBean bean = ChatMessageParser.parseMessage(msg);
        bean.setExtra(description);
        return bean;
    }

    /** A picture message of the image at uri (a content uri is copied to the app's files first). */
    public static TUIMessageBean buildImageMessage(Uri uri) {
        String path = localPath(uri);
        if (path == null) return null;
        return ChatMessageParser.parseMessage(V2TIMManager.getMessageManager().createImageMessage(path));
    }

    /** A voice message of the recording at recordPath, duration in milliseconds. */
    public static TUIMessageBean buildAudioMessage(String recordPath, int duration) {
        return ChatMessageParser.parseMessage(V2TIMManager.getMessageManager().createSoundMessage(recordPath, duration / 1000));
    }

    public static TUIMessageBean buildMessage(V2TIMMessage message) {
        return ChatMessageParser.parseMessage(message);
    }

    private static String localPath(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        Context context = TUIChatService.getAppContext();
        if (context == null) return null;
        File out = new File(context.getCacheDir(), "tuikit_image_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
        } catch (Exception e) {
            TUIChatLog.e("ChatMessageBuilder", "image not read: " + e);
            return null;
        }
        return out.getAbsolutePath();
    }
}

package cn.symetix.gallavia.input.phiz.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.symetix.gallavia.utils.DownloadFileHelper;
import cn.symetix.gallavia.utils.ZipUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Room games of the phiz board (dice and the like). It loads the room's game list, downloads and unpacks each
 * game's resource archive into {@link CommonUtil#getRoomGameMsgDir()}/name, and draws game messages.
 * <p>
 * A game message is "[name]" when sent and "[name:value]" when it comes back with its result (the name
 * before the first ':' is its summary). Shown the first time, the game's rolling picture (name/anim.png)
 * stands for the result; after {@link #PLAY_MILLIS} the message text is marked played ("[name:value:1]")
 * through {@link IText#setText}, and observers redraw it with the result picture (name/value.png).
 */
public class RoomGameHelper {
    private static final String TAG = "RoomGameHelper";
    static final long PLAY_MILLIS = 2000;
    private static final String SP_RES_URL = "room_game_res_url_";
    private static final Pattern GAME_PATTERN = Pattern.compile("\\[([^\\[\\]:]+):(-?\\d+)(:1)?\\]");

    /** Text of a message that holds game marks; the helper marks it played. */
    public interface IText {
        String getText();

        void setText(String text);
    }

    /** Told when a shown game message changed its state (played), to redraw it. */
    public interface Observer {
        void onStateChange(GameInfo info);
    }

    /** Told when the room's game list has loaded. */
    public interface GameMsgCallBack {
        void refresh();
    }

    /** Told when the room's game data is ready. */
    public interface RoomGameMsgCallBack {
        void onDataOk();
    }

    public static class GameInfo {
        public IText iText;
        public String name;
        public int value;

        GameInfo(IText iText, String name, int value) {
            this.iText = iText;
            this.name = name;
            this.value = value;
        }
    }

    private final RoomGameMsg roomGameMsg = new RoomGameMsg();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final Set<IText> playing = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameMsgCallBack gameMsgCallBack;
    private boolean destroyed;

    public RoomGameHelper() {
        roomGameMsg.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj ro) {
            }

            @Override
            public void onRequesting(RequestObj ro) {
            }

            @Override
            public void onRequestFinished(RequestObj ro) {
                if (!destroyed && gameMsgCallBack != null) {
                    gameMsgCallBack.refresh();
                }
            }

            @Override
            public void onRequestFailed(RequestObj ro) {
                ULog.out(TAG + ".getGameList failed");
            }

            @Override
            public void onRequestCancel(RequestObj ro) {
            }
        });
        roomGameMsg.getGameList();
    }

    public RoomGameMsg getRoomGameMsg() {
        return roomGameMsg;
    }

    public void setGameMsgCallBack(GameMsgCallBack callBack) {
        this.gameMsgCallBack = callBack;
    }

    public void addObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public DownloadFileHelper getDownloadHelper() {
        return DownloadFileHelper.getInstance();
    }

    public static boolean isMainProcess() {
        return CommonUtil.isMainProcess();
    }

    /**
     * True when the game's archive of the current res URL is downloaded and unpacked. With unzip, an archive
     * that is present but not unpacked is unpacked here.
     */
    public boolean isDownload(RoomGameMsg.Game game, boolean unzip) {
        if (game == null || TextUtils.isEmpty(game.name)) return false;
        String lastUrl = PreferencesUtils.loadPrefString(KShareApplication.getInstance(), SP_RES_URL + game.name, "");
        if (!TextUtils.isEmpty(game.res) && !game.res.equals(lastUrl)) return false;
        File dir = gameDir(game.name);
        String[] files = dir.list();
        if (files != null && files.length > 0) return true;
        File zip = new File(CommonUtil.getRoomGameMsgDir(), game.name + ".zip");
        if (zip.isFile() && zip.length() > 0) {
            if (unzip) {
                return unzip(zip, game.name);
            }
            return true;
        }
        return false;
    }

    /** The temp file an archive is downloaded to; null when the game folder can't be made. */
    public static File generateLocalTempPath(String name) {
        if (TextUtils.isEmpty(name)) return null;
        File folder = new File(CommonUtil.getRoomGameMsgDir());
        if (!folder.exists() && !folder.mkdirs()) return null;
        return new File(folder, name + ".temp");
    }

    public void beginDownload(RoomGameMsg.Game game, File tempFile, GameResourceCallBack callBack) {
        if (game == null || TextUtils.isEmpty(game.res) || tempFile == null) return;
        getDownloadHelper().download(game.res, tempFile, callBack);
    }

    private static File gameDir(String name) {
        return new File(CommonUtil.getRoomGameMsgDir(), name);
    }

    private static boolean unzip(File zip, String name) {
        File dest = gameDir(name);
        try {
            String base = new File(CommonUtil.getRoomGameMsgDir()).getCanonicalPath() + File.separator;
            if (!dest.getCanonicalPath().startsWith(base)) return false;
            dest.mkdirs();
            return ZipUtils.Decompress(zip.getPath(), dest.getPath(), false, null);
        } catch (Exception e) {
            ULog.out(TAG + ".unzip:" + e.getMessage());
            return false;
        }
    }

    /**
     * Replaces each game mark of text (a Spannable, as built for the view) by the game's picture of the given
     * size. The view's tag, when it is an {@link IText}, is the message: an unplayed mark starts its play.
     */
    public void addGameSpan(CharSequence text, TextView view, int size) {
        if (!(text instanceof Spannable) || view == null) return;
        Spannable spannable = (Spannable) text;
        Object tag = view.getTag();
        IText iText = tag instanceof IText ? (IText) tag : null;
        Matcher m = GAME_PATTERN.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            int value;
            try {
                value = Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                continue;
            }
            boolean played = m.group(3) != null || iText == null;
            Drawable d = findDrawable(view, name, played ? String.valueOf(value) : "anim", size);
            if (d == null && !played) {
                d = findDrawable(view, name, String.valueOf(value), size);
            }
            if (d != null) {
                spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!played) {
                play(iText, name, value);
            }
        }
    }

    private Drawable findDrawable(TextView view, String name, String picture, int size) {
        File f = new File(gameDir(name), picture + ".png");
        if (!f.isFile()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if (bitmap == null) return null;
        BitmapDrawable d = new BitmapDrawable(view.getResources(), bitmap);
        d.setBounds(0, 0, size, size);
        return d;
    }

    private void play(final IText iText, final String name, final int value) {
        if (!playing.add(iText)) return;
        handler.postDelayed(() -> {
            playing.remove(iText);
            if (destroyed) return;
            String text = iText.getText();
            if (text == null) return;
            Matcher m = GAME_PATTERN.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String mark = m.group(3) != null ? m.group() : "[" + m.group(1) + ":" + m.group(2) + ":1]";
                m.appendReplacement(sb, Matcher.quoteReplacement(mark));
            }
            m.appendTail(sb);
            iText.setText(sb.toString());
            GameInfo info = new GameInfo(iText, name, value);
            for (Observer o : observers) {
                o.onStateChange(info);
            }
        }, PLAY_MILLIS);
    }

    public void onDestory() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        observers.clear();
        playing.clear();
        gameMsgCallBack = null;
    }

    /**
     * Downloads a game's archive to name.temp; when done it becomes name.zip, is unpacked into the folder name,
     * and the res URL is kept so that a changed URL downloads again.
     */
    public static class GameResourceCallBack extends FileCallBack {
        protected final RoomGameMsg.Game data;

        public GameResourceCallBack(String destFileDir, String destFileName, RoomGameMsg.Game data) {
            super(destFileDir, destFileName);
            this.data = data;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            ULog.out(TAG + ".download error:" + e);
        }

        @Override
        public void onResponse(File response, int id) {
            File zip = new File(response.getParent(), data.name + ".zip");
            if (zip.exists()) zip.delete();
            if (!response.renameTo(zip)) return;
            File dir = gameDir(data.name);
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) f.delete();
            }
            if (unzip(zip, data.name)) {
                PreferencesUtils.savePrefString(KShareApplication.getInstance(), SP_RES_URL + data.name, data.res);
            }
        }
    }
}

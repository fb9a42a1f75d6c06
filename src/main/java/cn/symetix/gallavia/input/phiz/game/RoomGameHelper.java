package cn.symetix.gallavia.input.phiz.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import cn.symetix.gallavia.utils.DownloadFileHelper;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Room game emotes ("[name]" in a chat text, e.g. a dice throw): loads the room's game list
 * (RoomGameMsg), downloads and unpacks each game's resource zip into the game folder
 * (game/&lt;name&gt;/), and draws the games in a text as images: "[name:value]" shows the
 * result picture &lt;value&gt;.png, "[name]" the game's icon.png. A text whose game is not there
 * yet starts its download; when it is unpacked, the observers are told with the text (the
 * IText the view carries as tag) so that its row is drawn again.
 */
public class RoomGameHelper {

    /** A message whose text may hold game emotes. */
    public interface IText {
        String getText();

        void setText(String text);
    }

    /** Told when a game resource became ready for a text. */
    public interface Observer {
        void onStateChange(GameInfo info);
    }

    /** Told when the room's game list has been loaded. */
    public interface GameMsgCallBack {
        void refresh();
    }

    public static class GameInfo {
        public IText iText;
        public String name;

        GameInfo(IText iText, String name) {
            this.iText = iText;
            this.name = name;
        }
    }

    private static final Pattern GAME_TOKEN = Pattern.compile("\\[([^\\[\\]:]+)(?::(\\d+))?\\]");

    private final RoomGameMsg roomGameMsg = new RoomGameMsg();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final List<GameResourceCallBack> callBacks = new ArrayList<>();
    private GameMsgCallBack gameMsgCallBack;
    private boolean destroyed;

    public RoomGameHelper() {
        roomGameMsg.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (!destroyed && gameMsgCallBack != null) {
                    gameMsgCallBack.refresh();
                }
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

    /** The folder a game's resource is unpacked into. */
    public static File gameDir(String name) {
        return new File(CommonUtil.getRoomGameMsgDir(), name);
    }

    /** Where a game's zip is downloaded to (name.temp in the game folder); null if the folder can't be made. */
    public static File generateLocalTempPath(String name) {
        File dir = new File(CommonUtil.getRoomGameMsgDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name + ".temp");
    }

    /**
     * Whether the game's resource is unpacked. With unzip, a downloaded zip whose folder is
     * missing is unpacked first.
     */
    public boolean isDownload(RoomGameMsg.Game game, boolean unzip) {
        if (game == null || game.name == null) {
            return false;
        }
        File dir = gameDir(game.name);
        String[] files = dir.list();
        if (files != null && files.length > 0) {
            return true;
        }
        File zip = new File(CommonUtil.getRoomGameMsgDir(), game.name + ".zip");
        return unzip && zip.isFile() && unzip(zip, dir);
    }

    public void beginDownload(RoomGameMsg.Game game, File target, GameResourceCallBack callBack) {
        if (game == null || game.res == null || target == null) {
            return;
        }
        callBacks.add(callBack);
        getDownloadHelper().download(game.res, target, callBack);
    }

    /**
     * Replaces each game token of the text (when the text is Spannable) by the game's picture,
     * size pixels high. The view's tag, when it is an IText, is the message reported to the
     * observers once a missing game has been downloaded.
     */
    public void addGameSpan(CharSequence text, TextView view, int size) {
        if (!(text instanceof Spannable) || destroyed) {
            return;
        }
        Spannable spannable = (Spannable) text;
        Matcher m = GAME_TOKEN.matcher(text);
        while (m.find()) {
            RoomGameMsg.Game game = findGame(m.group(1));
            if (game == null) {
                continue;
            }
            if (!isDownload(game, true)) {
                Object tag = view == null ? null : view.getTag();
                download(game, tag instanceof IText ? (IText) tag : null);
                continue;
            }
            String file = m.group(2) != null ? m.group(2) + ".png" : "icon.png";
            Drawable drawable = loadDrawable(view, new File(gameDir(game.name), file), size);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void onDestory() {
        destroyed = true;
        observers.clear();
        gameMsgCallBack = null;
        callBacks.clear();
    }

    private RoomGameMsg.Game findGame(String name) {
        if (roomGameMsg.mGames == null) {
            return null;
        }
        for (RoomGameMsg.Game game : roomGameMsg.mGames) {
            if (game != null && name.equals(game.name)) {
                return game;
            }
        }
        return null;
    }

    private void download(RoomGameMsg.Game game, IText iText) {
        for (GameResourceCallBack c : callBacks) {
            if (c.game == game) {
                return;
            }
        }
        File f = generateLocalTempPath(game.name);
        if (f == null) {
            return;
        }
        beginDownload(game, f, new GameResourceCallBack(f.getParent(), f.getName(), game) {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                callBacks.remove(this);
            }

            @Override
            public void onResponse(File response, int id) {
                super.onResponse(response, id);
                callBacks.remove(this);
                notifyObservers(new GameInfo(iText, game.name));
            }
        });
    }

    private void notifyObservers(GameInfo info) {
        if (destroyed) {
            return;
        }
        for (Observer o : observers) {
            o.onStateChange(info);
        }
    }

    private static Drawable loadDrawable(TextView view, File file, int size) {
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        Drawable d = view != null ? new BitmapDrawable(view.getResources(), bitmap) : new BitmapDrawable(bitmap);
        int h = size > 0 ? size : bitmap.getHeight();
        int w = bitmap.getHeight() > 0 ? bitmap.getWidth() * h / bitmap.getHeight() : h;
        d.setBounds(0, 0, w, h);
        return d;
    }

    static boolean unzip(File zip, File dir) {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            new ZipFile(zip).extractAll(dir.getPath());
            String[] files = dir.list();
            return files != null && files.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Download of one game's zip: the finished name.temp becomes name.zip and is unpacked into
     * the game folder.
     */
    public static class GameResourceCallBack extends FileCallBack {
        protected final RoomGameMsg.Game game;

        public GameResourceCallBack(String destFileDir, String destFileName, RoomGameMsg.Game game) {
            super(destFileDir, destFileName);
            this.game = game;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(File response, int id) {
            if (response == null || game == null) {
                return;
            }
            File zip = new File(response.getParentFile(), game.name + ".zip");
            if (zip.exists()) {
                zip.delete();
            }
            if (response.renameTo(zip)) {
                unzip(zip, gameDir(game.name));
            }
        }
    }
}

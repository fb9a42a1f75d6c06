/*
 * Builds one horizontal row of title pieces, such as text, icons, badges and remote images, inside
 * a caller's container view through a shared singleton with chained calls. getInstance empties the
 * container, adds a fresh LinearLayout, and posts a task that nulls the context, container and
 * row, so a whole chain must run on that thread before its message queue runs the task. Each
 * builder method appends zero or more views in call order, and tag, click and showIfNeeded act on
 * whichever child was appended last. The pendant methods configure a separate PendantView instead
 * of adding to the row. Sizes given in dp are converted to pixels through UIUtil.
 */
package cn.symetix.gallavia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.UserIconBean;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.widget.AutoWidthTextView;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.LevelSvgaView;
import cn.symetix.gallavia.widget.PendantView;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.IconUrlConfig;
import com.garretra.kshare.requestobjs.IconUrlConfig2;
import com.garretra.kshare.requestobjs.Pendant;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserInfo;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;

public class TitleController {

    public static String TAG = "TitleController";
    /**
     * Used as the default icon edge in dp, the default text size in sp for title(String), and the
     * height and default width in dp of extension images.
     */
    public static final int ICON_SIZE_DEFAULT  = 16;

    /**
     * One instance is shared by every caller, so its fields carry over from one chain to the next
     * unless init or a setter overwrites them.
     */
    private static TitleController instance;
    private View container;
    private LinearLayout linearLayout;
    private Context context;

    /**
     * Read by identity to decide whether the identity badge keeps its click handler; it must be
     * non-null before identity is called.
     */
    public String from;//用于标记哪个地方使用

    /**
     * These three flags are not reset by init, so values from an earlier chain stay until lowKey
     * is called again; the pendant methods pass the peerage and room-vip flags to the PendantView.
     */
    private boolean lowKey;
    private boolean peerageLowKey;
    private boolean roomvipLowkey;

    /**
     * The no-argument Handler binds to the looper of the thread that first builds the singleton,
     * so the clearing task posted in getInstance runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Sets the caller tag, adopts the container's context, rebuilds the row and returns the shared
     * instance for chaining. With a null container, nothing new is adopted and init returns early,
     * so later calls use whatever row and context are still held from before, or fail once the
     * clearing task has run.
     */
    public static TitleController getInstance(String from, View container) {
        if (instance == null) {
            instance = new TitleController();
        }
        instance.from = from;
        if (container != null) {
            instance.container = container;
            instance.context = container.getContext();
            // Queued behind the current message, so it runs only after the caller's synchronous
            // chain finishes. Any builder call made later, for example from a callback, finds a
            // null context and row.
            instance.handler.post(() -> {
                instance.context = null;
                instance.container = null;
                instance.linearLayout = null;
            });
        }
        // Runs after the clearing task is queued, so the new row exists only until that task runs.
        instance.init();
        return instance;
    }

    private void init() {
        if (container == null)
            return;
        // The icon size goes back to the default on each chain, while the low-key flags do not.
        // The container is cast to ViewGroup, so it must be one, and removing its children means
        // reusing a container replaces the previous row rather than adding to it.
        iconSize = ICON_SIZE_DEFAULT;
        ((ViewGroup) container).removeAllViews();
        linearLayout = new LinearLayout(container.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        ((ViewGroup) container).addView(linearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Passes 0 for the room-vip flag, which leaves it off.
     */
    public TitleController lowKey(int lowKey, int peerage){
        return lowKey(lowKey,peerage,0);
    }

    /**
     * Only the value 1 turns a flag on; 0, 2 or any other value turns it off.
     */
    public TitleController lowKey(int lowKey, int peerage,int roomvip){
        this.lowKey = lowKey == 1;
        peerageLowKey = peerage == 1;
        roomvipLowkey = roomvip == 1;
        return this;
    }

    private float iconSize = ICON_SIZE_DEFAULT;
    /**
     * Changes the dp size used by icons added after this call; icons already added keep their
     * size. init resets it on the next getInstance.
     */
    public TitleController iconSize(float size){
        iconSize = size;
        return this;
    }

    public TitleController title(String title){
        // The size argument reuses ICON_SIZE_DEFAULT, so the text is 16 sp in the normal text
        // color.
        return title(title, ICON_SIZE_DEFAULT, ContextCompat.getColor(context, R.color.bb_text_normal));
    }

    public TitleController title(String strTitle, float size, int color){
        return titleW(strTitle,size,color,0);
    }

    /**
     * Adds nothing for null or empty text, which matters for a following tag, click or
     * showIfNeeded, because those then act on an earlier child. A weight of 0 keeps the natural
     * width; a positive weight lets the view share leftover row width.
     */
    public TitleController titleW(String strTitle, float size, int color, float weight) {
        if (TextUtils.isEmpty(strTitle))
            return this;

        AutoWidthTextView txtTitle = new AutoWidthTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txtTitle.setTextColor(color);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setText(strTitle);
        txtTitle.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        params.weight = weight;
        linearLayout.addView(txtTitle, params);
        // Sets the same text again on a later turn of the message queue, after the view has been
        // added to the row.
        txtTitle.post(() -> txtTitle.setText(strTitle));
        return this;
    }

    //房间消息
    public TitleController roomMsgtitle(String strTitle, float size, int color) {
        // Unlike titleW, this uses a plain TextView with weight 1 and a dark shadow whose offset
        // follows screen density. If density reads 0, 1.8 is used, so a 3.0 density gives 1.8 px
        // offsets and the fallback gives 1.08 px.
        if (TextUtils.isEmpty(strTitle))
            return this;

        float display = UIUtil.getInstance().getDisplayMetrics().density;
        if (display == 0)
            display = 1.8f;

        TextView txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txtTitle.setTextColor(color);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setText(strTitle);
        // The blur radius of 0.6 is not scaled by density; only the x and y offsets are.
        txtTitle.setShadowLayer(0.6f, 0.6f * display, 0.6f * display, Color.parseColor("#3d000000"));
        txtTitle.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        params.weight = 1;
        linearLayout.addView(txtTitle, params);
        txtTitle.post(() -> txtTitle.setText(strTitle));
        return this;
    }
    //房间礼物消息
    public TitleController roomGiftRecordTitle(String strTitle, float size, int color) {
        // Builds a weight-1 single-line TextView with the given sp size and color and no shadow;
        // the density value read here is not used later in the method.
        if (TextUtils.isEmpty(strTitle))
            return this;

        float display = UIUtil.getInstance().getDisplayMetrics().density;
        if (display == 0)
            display = 0;

        TextView txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txtTitle.setTextColor(color);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setText(strTitle);
        txtTitle.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        params.weight = 1;
        linearLayout.addView(txtTitle, params);
        txtTitle.post(() -> txtTitle.setText(strTitle));
        return this;
    }

    /**
     * Takes size and color from a style resource; weight 0 keeps the view at its natural width.
     */
    public TitleController title(String strTitle, @StyleRes int styleId) {
        return getTitle(strTitle, styleId,0f);
    }

    /**
     * Weight 1 lets this title take the row width left over by the other children.
     */
    public TitleController titleW(String strTitle, @StyleRes int styleId) {
        return getTitle(strTitle, styleId,1);
    }

    public TitleController getTitle(String strTitle, @StyleRes int styleId, float weight) {
        if (TextUtils.isEmpty(strTitle))
            return this;
        // Index 0 of the result is textSize and index 1 is textColor, in the order of this array.
        TypedArray typedArray = context.obtainStyledAttributes(styleId, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX
        // below; a style without textSize falls back to 10 px.
        float size = typedArray.getDimension(0, 10);
        int color = typedArray.getColor(1, ContextCompat.getColor(context, R.color.bb_text_normal));
        // The TypedArray must be recycled after reading and must not be used after this line.
        typedArray.recycle();

        AutoWidthTextView txtTitle = new AutoWidthTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        txtTitle.setTextColor(color);
        txtTitle.setSingleLine();
        txtTitle.setIncludeFontPadding(false);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setText(strTitle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        params.weight = weight;
        linearLayout.addView(txtTitle, params);
        txtTitle.post(() -> txtTitle.setText(strTitle));
        return this;
    }

    /**
     * Tags the most recently added row child. It must follow the call that added the target view,
     * because a builder that returned early shifts this to an earlier child.
     */
    public TitleController tag(Object tag) {
        if (linearLayout.getChildCount() == 0)
            return this;
        View child = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
        child.setTag(tag);
        return this;
    }

    /**
     * Sets the listener on the last row child and gives it a minimum size of 48 by 48 dp, which
     * can make the row taller than its other content.
     */
    public TitleController click(View.OnClickListener OnClickListener) {
        if (linearLayout.getChildCount() == 0)
            return this;
        View child = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
        child.setOnClickListener(OnClickListener);
        // a name that opens a page is a finger's size
        child.setMinimumWidth(UIUtil.getInstance().dp2px(48));
        child.setMinimumHeight(UIUtil.getInstance().dp2px(48));
        return this;
    }

    /**
     * Removes the last added child when need is false, so it must come straight after the call
     * that added that view; otherwise it removes an unrelated earlier piece.
     */
    public TitleController showIfNeeded(boolean need) {
        if (linearLayout.getChildCount() == 0)
            return this;
        if (!need)
            linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
        return this;
    }

    /**
     * A gender of 1 picks the boy icon, and every other value, including 0, picks the girl icon.
     * The icon is a square of iconSize dp.
     */
    public TitleController gender(int gender) {
        ImageView genderView = new ImageView(context);
        genderView.setImageResource(gender == 1 ? R.drawable.zone_image_boy : R.drawable.zone_image_girl);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(iconSize), UIUtil.getInstance().dp2px(iconSize));
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(genderView, params);
        return this;
    }

    /**
     * Builds the host detail page URL from the configured API key, appends the account uid as the
     * uid parameter, and opens it in SimpleWebView with the view's context.
     */
    private static void launchHongrenDetail(Account account, View v) {
        String url = UrlConfig.urlForApiKey(APIKey.APIKey_HOST_DETAIL_URL);
        url = SimpleWebView.appendParam(url, "uid", account.uid);
        SimpleWebView.launch(v.getContext(),
                new SimpleWebView.SimpleWebViewParams().url(url));
    }

    /**
     * Adds no view and returns the chain unchanged.
     */
    public TitleController hongren(Account account) {
        return this;
    }

    /**
     * Levels of 0 or below add nothing. The view is added first, and its layout params are then
     * passed to LevelSvgaView.show along with the level.
     */
    public TitleController level(int level) {
        if (level <= 0)
            return this;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LevelSvgaView view = new LevelSvgaView(context);
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);

        linearLayout.addView(view);
        view.show(level, params);
        return this;
    }

    public TitleController levelStr(String content) {
        // The default is 16 dp text in white.
        return levelStr(content, 16, Color.WHITE);
    }

    /**
     * Text size is in dip, not sp, so it does not follow the user's font scale. MATCH_PARENT width
     * lets the view take the rest of the row, which can squeeze views added after it.
     */
    public TitleController levelStr(String content, int size, int color) {
        if (TextUtils.isEmpty(content))
            return this;
        TextView txtTitle = new TextView(context);
        txtTitle.setText(content);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtTitle.setTextColor(color);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.getInstance().dp2px(4);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(txtTitle, params);
        return this;
    }

    /**
     * Glide loads the image asynchronously, so the square iconSize view is added empty and filled
     * once the load finishes.
     */
    public TitleController auth(String authIconUrl) {
        if (TextUtils.isEmpty(authIconUrl))
            return this;

        ImageView auth = new ImageView(context);
        GlideApp.with(context).load(authIconUrl).into(auth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(iconSize), UIUtil.getInstance().dp2px(iconSize));
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(auth, params);
        return this;
    }

    /**
     * Adds a single-line orange label at MATCH_PARENT width, which fills the rest of the row, and
     * logs the content.
     */
    public TitleController authStr(String content){
        if (TextUtils.isEmpty(content))
            return this;
        TextView txtTitle = new TextView(context);
        txtTitle.setText(content);
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.color_ff861e));
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(txtTitle, params);
        ULog.out("TitleController.authStr:"+content);
        return this;
    }

    /**
     * Vip or vip_once above 0 counts as a vip. Non-vip users get a local badge, chosen open when
     * finished is true and present otherwise, 2.714 times iconSize wide: 16 dp gives 43.4 dp. Vip
     * users get the remote vip_icon at 1.86 times iconSize, 29.76 dp at 16, or nothing if that URL
     * is empty.
     */
    public TitleController vip(Extension extension, boolean finished) {
        if (extension == null)
            return this;

        boolean isYearVip = (extension.vip > 0 || extension.vip_once > 0);

        if (!isYearVip) {
            int iconId = finished ? R.drawable.icon_vip_open : R.drawable.icon_vip_present;
            ImageView vip = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(2.714f * iconSize), UIUtil.getInstance().dp2px(iconSize));
            params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
            linearLayout.addView(vip, params);
            // Two dp of padding on each side shrinks the drawn image inside the fixed box.
            int padding = UIUtil.getInstance().dp2px(2);
            vip.setPadding(padding, padding, padding, padding);
            vip.setImageResource(iconId);
        } else {
            if (TextUtils.isEmpty(extension.vip_icon))
                return this;
            ImageView vip = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(1.86f * iconSize), UIUtil.getInstance().dp2px(iconSize));
            params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
            linearLayout.addView(vip, params);
            int padding = UIUtil.getInstance().dp2px(2);
            vip.setPadding(padding, padding, padding, padding);
            GlideApp.with(context).load(extension.vip_icon).into(vip);
        }
        return this;
    }

    /**
     * Leaves the small-icon mode off, so the badge uses the wide 2.33 ratio.
     */
    public TitleController identity(IdentityView.SHOW show, User user) {
        return identity(show, user, false);
    }

    /**
     * IdentityView.show decides from the SHOW mode and the user whether anything applies. When it
     * returns false the view is discarded and the row is unchanged.
     */
    public TitleController identity(IdentityView.SHOW show, User user, boolean showSmallIcon) {
        IdentityView identity = new IdentityView(context);
        identity.setShowSmallIcon(showSmallIcon);
        if (!identity.show(show, user))
            return this;

        //只有个人空间标题保留点击
        if (!from.contains("个人空间标题")) {
            // Click handling is kept only when the from tag contains the marker named above.
            identity.cancelClick();
        }

        // The width is iconSize for a small icon and 2.33 times iconSize otherwise, so 16 dp gives
        // 16 dp or 37.28 dp, with height always iconSize.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(iconSize * (showSmallIcon ? 1.0f : 2.33f)), UIUtil.getInstance().dp2px(iconSize));
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(identity, params);
        return this;
    }

    public TitleController fansTag(String uid, Extension extension, Room room, RoomUserInfo userInfo) {
        // When the room user info describes the same uid and has an extension, that extension
        // replaces the one passed in, so the room's copy takes priority.
        if (userInfo != null && userInfo.user != null && !TextUtils.isEmpty(uid) && uid.equals(userInfo.user.mUid)
                && userInfo.user.getExtension() != null) {
            extension = userInfo.user.getExtension();
        }

        if (extension == null)
            return this;
        // The tag needs both a fans group name from the room and a fansicon key from the
        // extension; if either is missing, nothing is added.
        if (room == null || room.fansGroup == null || TextUtils.isEmpty(extension.fansicon)
                || TextUtils.isEmpty(room.fansGroup.getName())) {
            return this;
        }
        // The layout is inflated without a parent, so the fixed 50 by 18 dp params below decide
        // its size rather than its XML root params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fans_tag, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context, 50),
                DisplayUtils.dip2px(context, 18));
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(view, params);

        TextView fans_group_name = view.findViewById(R.id.fans_group_name);
        fans_group_name.setText(room.fansGroup.getName());

        ImageView fansTagIV = view.findViewById(R.id.fans_tag_iv);
        // fansicon is a key that IconUrlConfig turns into the URL Glide loads.
        String url = IconUrlConfig.getConfigUrl(extension.fansicon);
        GlideApp.with(context).load(url).into(fansTagIV);

        return this;
    }

    /**
     * Adds a remote image 36 dp wide and iconSize dp high, loaded asynchronously.
     */
    public TitleController cpIcon(String url) {
        if (TextUtils.isEmpty(url))
            return this;

        ImageView cpIcon = new ImageView(context);
        GlideApp.with(context).load(url).into(cpIcon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(36), UIUtil.getInstance().dp2px(iconSize));
        params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(cpIcon, params);
        return this;
    }

    /**
     * Configures an existing PendantView outside the row, setting SVGA URL and frame size before
     * forceShow with the image URL. Null or other view types are ignored without error.
     */
    public TitleController pendantForce(View pendantView, String frameImgUrl, String frameSvgaUrl, int frameSize) {
        if (pendantView == null)
            return this;

        if (!(pendantView instanceof PendantView))
            return this;

        PendantView pendant = (PendantView) pendantView;
        pendant.setFrame_svga(frameSvgaUrl);
        pendant.setFrame_size(frameSize);
        pendant.forceShow(frameImgUrl);
        return this;
    }

    /**
     * Same as the four-flag version with both guest flags off.
     */
    public TitleController pendant(View pendantView, Extension extension) {
        return pendant(pendantView,extension,false,false);
    }

    /**
     * A null extension is replaced by a fresh Extension, so the view is still reset and shown with
     * that object's values. The peerage and room-vip low-key flags come from the last lowKey call,
     * which may belong to an earlier chain. Only-guest mode is forced off here.
     */
    public TitleController pendant(View pendantView, Extension extension,boolean showGuibin,boolean showGuibInByUrl) {
        if (pendantView == null)
            return this;

        if (!(pendantView instanceof PendantView))
            return this;

        if (extension == null) {
            extension = new Extension();
        }

        // frame_type is turned into a Privilege by Pendant.Privilege.parse before it is handed to
        // the view.
        Pendant.Privilege privilege = Pendant.Privilege.parse(extension.frame_type);

        String pendantUrl = extension.face_frame;
        PendantView pendant = (PendantView) pendantView;
        pendant.setFrame_svga(extension.frame_svga);
        pendant.setFrame_size(extension.frame_size);
        pendant.setGuibin(showGuibin);
        pendant.setOnlyGuibin(false);
        pendant.setShowGuiBinByUrl(showGuibInByUrl);
        pendant.setGuibinLowkey(roomvipLowkey);
        pendant.setPeerageLowkey(peerageLowKey);
        pendant.setPrivilege(privilege);
        // All setters run before show, so show sees the full configuration.
        pendant.show(pendantUrl);
        return this;
    }

    /**
     * Same as the previous overload, except the only-guest mode comes from showOnlyGuibin instead
     * of being fixed to false.
     */
    public TitleController pendant(View pendantView, Extension extension,boolean showGuibin,boolean showGuibInByUrl,boolean showOnlyGuibin) {
        if (pendantView == null)
            return this;

        if (!(pendantView instanceof PendantView))
            return this;

        if (extension == null) {
            extension = new Extension();
        }

        Pendant.Privilege privilege = Pendant.Privilege.parse(extension.frame_type);

        String pendantUrl = extension.face_frame;
        PendantView pendant = (PendantView) pendantView;
        pendant.setFrame_svga(extension.frame_svga);
        pendant.setFrame_size(extension.frame_size);
        pendant.setGuibin(showGuibin);
        pendant.setOnlyGuibin(showOnlyGuibin);
        pendant.setShowGuiBinByUrl(showGuibInByUrl);
        pendant.setGuibinLowkey(roomvipLowkey);
        pendant.setPeerageLowkey(peerageLowKey);
        pendant.setPrivilege(privilege);
        pendant.show(pendantUrl);
        return this;
    }


    /**
     * Width and height are in dp. The first child of the row gets no left margin, so the row
     * starts flush with the container; later ones get 2 dp on both sides.
     */
    public TitleController image(Drawable drawable, int width, int height) {
        if (drawable == null)
            return this;

        ImageView iv = new ImageView(context);
        iv.setImageDrawable(drawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(width), UIUtil.getInstance().dp2px(height));
        if (linearLayout.getChildCount() == 0) {
            params.leftMargin = 0;
            params.rightMargin = UIUtil.getInstance().dp2px(2);
        } else {
            params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        }
        linearLayout.addView(iv, params);
        return this;
    }

    /**
     * Same margin rule as the drawable version, with the image loaded asynchronously from the URL.
     */
    public TitleController image(String url, int width, int height) {
        if (TextUtils.isEmpty(url))
            return this;
        ImageView iv = new ImageView(context);
        GlideApp.with(context).load(url).into(iv);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(width), UIUtil.getInstance().dp2px(height));
        if (linearLayout.getChildCount() == 0) {
            params.leftMargin = 0;
            params.rightMargin = UIUtil.getInstance().dp2px(2);
        } else {
            params.leftMargin = params.rightMargin = UIUtil.getInstance().dp2px(2);
        }
        linearLayout.addView(iv, params);
        return this;
    }


    /**
     * Uses the small icons at the default 16 dp square.
     */
    public TitleController extensionImage(ArrayList<String> list) {
        return this.extensionImage(list, false);
    }

    /**
     * Each id is looked up in IconUrlConfig2; ids with no bean or an empty size string are
     * skipped. With isY, the width keeps the icon's aspect at a 16 dp height and the full icon is
     * used; otherwise the small icon at 16 by 16 dp is used.
     */
    public TitleController extensionImage(ArrayList<String> list, boolean isY) {
        if (list == null || list.size() == 0)
            return this;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String id = list.get(i);
            UserIconBean iconBean = IconUrlConfig2.getUserIconBean(id);
            if (iconBean != null && !TextUtils.isEmpty(iconBean.getSize())) {
                int width = ICON_SIZE_DEFAULT;
                if (isY && !TextUtils.isEmpty(iconBean.getSize())) {
                    // The size must be "WxH" with integer parts when isY is set: "60x20" gives 16
                    // / 20 * 60 = 48 dp. The float cast keeps 16 / 20 from becoming 0.
                    String[] sizes = iconBean.getSize().split("x");
                    width = (int) ((float) ICON_SIZE_DEFAULT / Integer.valueOf(sizes[1]) * Integer.valueOf(sizes[0]));
                }
                String url = isY ? iconBean.getIcon() : iconBean.getIcon_s();
                image(url, width, ICON_SIZE_DEFAULT);
            }
        }
        return this;
    }

    /**
     * The text size is in dip. The view width is fixed to the measured text width in pixels, so
     * the text is not cut when the row has room; margins are in dp.
     */
    public TitleController string(String content, int size, int color, int leftMargin, int rightMargin) {
        if (TextUtils.isEmpty(content))
            return this;

        TextView txtTitle = new TextView(context);
        txtTitle.setText(content);
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        txtTitle.setIncludeFontPadding(false);
        txtTitle.setTextColor(color);

        // The paint already has the dip text size set above, so the measurement matches what is
        // drawn.
        Paint paint = txtTitle.getPaint();
        int width = (int) paint.measureText(content);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.getInstance().dp2px(leftMargin);
        params.rightMargin = UIUtil.getInstance().dp2px(rightMargin);
        linearLayout.addView(txtTitle, params);
        return this;
    }
    /**
     * A positive width is used as pixels directly; zero or below falls back to the measured text
     * width. The text is centered over the given background resource.
     */
    public TitleController centerTextView(String content, int sizeTitle, int color, int leftMargin, int rightMargin,int resId_bg,int width) {
        if (TextUtils.isEmpty(content))
            return this;

        TextView view = new TextView(context);
        view.setText(content);
        view.setTextColor(Color.WHITE);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeTitle);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(resId_bg);

        Paint paint = view.getPaint();
        int widthCheng = (int) paint.measureText(content);
        if (width<=0)
            width = widthCheng;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.getInstance().dp2px(leftMargin);
        params.rightMargin = UIUtil.getInstance().dp2px(rightMargin);
        linearLayout.addView(view, params);
        return this;
    }

    //左侧内容 + 中间固定文字 + 右侧内容 + 尾部文字，左右两侧过长时限制其最大宽度
    public TitleController talkto(String leftContent, String midContent, String rightContent, int rightMarginDp, int leftColor) {
        // Adds four 14 dip views in order: left name in leftColor, a fixed resource string in
        // white, midContent in leftColor, and rightContent in white. Null or empty parts become
        // empty strings, so all four views are always added.
        if (TextUtils.isEmpty(leftContent)){
            leftContent = "";
        }
        int widthLeft = 0;
        int widthMid = 0;
        int widthRight = 0;
        int widthRightTail = 0;
        TextView viewLeft = new TextView(context);
        viewLeft.setText(leftContent);
        viewLeft.setSingleLine();
        viewLeft.setEllipsize(TextUtils.TruncateAt.END);
        viewLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        viewLeft.setTextColor(leftColor);
        Paint paint = viewLeft.getPaint();
        widthLeft = (int) paint.measureText(leftContent);
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(viewLeft, paramsLeft);

        TextView viewMid = new TextView(context);
        viewMid.setText(context.getString(R.string.room_message_nickname_mid));
        viewMid.setSingleLine();
        viewMid.setEllipsize(TextUtils.TruncateAt.END);
        viewMid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        viewMid.setTextColor(ContextCompat.getColor(context, R.color.bb_white));
        Paint paintMid = viewMid.getPaint();
        widthMid = (int) paintMid.measureText(context.getString(R.string.room_message_nickname_mid));
        LinearLayout.LayoutParams paramsMid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(viewMid, paramsMid);

        if (TextUtils.isEmpty(midContent)) {
            midContent = "";
        }
        TextView viewRight = new TextView(context);
        viewRight.setText(midContent);
        viewRight.setSingleLine();
        viewRight.setEllipsize(TextUtils.TruncateAt.END);
        viewRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        viewRight.setTextColor(leftColor);
        Paint paintRight = viewRight.getPaint();
        widthRight = (int) paintRight.measureText(midContent);
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(viewRight, paramsRight);

        if (TextUtils.isEmpty(rightContent)) {
            rightContent = "";
        }
        TextView viewRightTail = new TextView(context);
        viewRightTail.setText(rightContent);
        viewRightTail.setSingleLine();
        viewRightTail.setEllipsize(TextUtils.TruncateAt.END);
        viewRightTail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        viewRightTail.setTextColor(ContextCompat.getColor(context, R.color.bb_white));
        Paint paintRightTail = viewRightTail.getPaint();
        widthRightTail = (int) paintRightTail.measureText(rightContent);
        LinearLayout.LayoutParams paramsRightTail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(viewRightTail, paramsRightTail);

        // The available width is the screen width minus rightMarginDp. maxWidth is what the two
        // name views may share once the fixed middle and tail widths are taken away.
        float width = DisplayUtils.getDisplayWidth(context) - UIUtil.getInstance().dp2px(rightMarginDp);
        float widthTotal = widthLeft + widthMid + widthRight + widthRightTail;
        float maxWidth = width - widthMid - widthRightTail;//最大可显示宽度
        //左右两侧内容超出最大可显示宽度时，限制其最大宽度
        if ((widthLeft + widthRight) > maxWidth) {
            // Example: available 1020 px, middle 40, tail 100, so maxWidth is 880 and half is 440.
            // Left 600 and right 300 exceed 880, and only the left passes half, so the left is
            // capped at 880 - 300 = 580 px. Left and right of 500 each are both capped at 440 px.
            float maxWidthHalf = maxWidth / 2;//最大可显示宽度一半
            if (widthLeft > maxWidthHalf && widthRight > maxWidthHalf) {
                viewLeft.setMaxWidth((int) (maxWidthHalf));
                viewRight.setMaxWidth((int) (maxWidthHalf));
                ULog.out("TitleController.talkto.setMaxWidth1=" + (maxWidthHalf));
            } else if (widthLeft > maxWidthHalf) {
                viewLeft.setMaxWidth((int) maxWidth - widthRight);
                ULog.out("TitleController.talkto.setMaxWidth2=" + ((int) maxWidth - widthRight));
            } else if (widthRight > maxWidthHalf) {
                viewRight.setMaxWidth((int) maxWidth - widthLeft);
                ULog.out("TitleController.talkto.setMaxWidth3=" + ((int) maxWidth - widthLeft));
            }
        }
        // widthTotal is used only in this log line.
        ULog.out("TitleController.talkto.widthLeft=" + widthLeft + ",widthTo=" + widthMid + ",widthRight=" + widthRight + ",widthTail=" + widthRightTail + ",totalWidth=" + widthTotal + ",containerWidth=" + width);
        return this;
    }


    /**
     * Adds sp-sized text whose width is fixed to its measured pixel width, with 4 dp left and 2 dp
     * right margins.
     */
    public TitleController fixedWidthString(String content, float size, int color) {
        if (TextUtils.isEmpty(content))
            return this;
        TextView txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        txtTitle.setTextColor(color);
        txtTitle.setSingleLine();
        txtTitle.setText(content);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        Paint paint = txtTitle.getPaint();
        int textWidth = (int) paint.measureText(content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtil.getInstance().dp2px(4);
        params.rightMargin = UIUtil.getInstance().dp2px(2);
        linearLayout.addView(txtTitle, params);
        return this;
    }
}

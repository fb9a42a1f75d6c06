/*
 * Shows the room owner's gift wish list in a full-show live room and opens a bottom web dialog for
 * viewing or editing that wish. load() waits one second and then posts load_task, which calls
 * doAPI with the gift wish key; parseIn adds the owner uid, parseOut rebuilds wish_list, and
 * resetUI binds the entries into two stacked row holders. When there is more than one entry, run()
 * slides vh1 out and vh2 in on a timer, and the end of the hide animation rebinds the hidden
 * holder to the next entry and swaps the two holders. Links with the "gallavia:" scheme from the
 * page go through parseAichange to a recharge screen, a gift picker (whose choice onGiftSelect
 * turns into a new wish url), an item page or a further page load. check() must run first, because
 * it creates the holders; destory() removes pending callbacks and closes the dialogs.
 */
package cn.symetix.gallavia.room.fullshow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.GiftWishMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.widget.AbsWebDialog;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftWishManager extends RequestObj implements RequestObjParse, View.OnClickListener, Runnable {

    /**
     * When true and the viewer is the room owner, closing the web dialog asks for confirmation
     * first. onGiftSelect and an "access_type=7" link set it; tapping the container clears it.
     */
    private boolean check_quit = false;
    final FullShowLiveRoomFragment frag;
    final ViewGroup container;
    Animation anim_hide, anim_show;
    /**
     * Entries in server order. ViewHolder.bind_idx values are indices into this list, so they only
     * stay valid until the next parseOut.
     */
    final List<GiftWishObject> wish_list = new LinkedList<GiftWishObject>();

    /**
     * 3500 ms between rotations. resetUI waits 3500 - 2000 = 1500 ms before the first rotation.
     */
    private static final long switch_interval = 1000 * 3 + 1000 / 2;

    /**
     * One inflated view_gift_wish row. bind_idx records which wish_list entry the row shows, so
     * the animation listener can pick the entry after it.
     */
    private static class ViewHolder {
        final View root;
        final TextView tv_name;
        final TextView tv_progress;
        final RoundedImageView iv_icon;
        final ProgressBar progress_horizontal;

        int bind_idx;

        ViewHolder(View root) {
            this.root = root;
            this.tv_name = (TextView) root.findViewById(R.id.tv_name);
            this.iv_icon = (RoundedImageView) root.findViewById(R.id.iv_icon);
            this.tv_progress = (TextView) root.findViewById(R.id.tv_progress);
            this.progress_horizontal = (ProgressBar) root.findViewById(R.id.progress_horizontal);
        }

        /**
         * Progress is shown as display numbers, with "万" replaced by "w", and as an integer
         * percentage: 30 of 120 gives 25. amount must be nonzero, since it is the divisor.
         */
        void bind(GiftWishObject obj, int idx) {
            this.bind_idx = idx;
            String txt = String.format("%s/%s", RoomUtils.getDisplayNumber(obj.current),
                    RoomUtils.getDisplayNumber(obj.amount)).replace("万", "w");
            tv_progress.setText(txt);
            progress_horizontal.setProgress(obj.current * 100 / obj.amount);
            // Once the wish is complete and a user icon exists, that icon is shown as a cropped
            // circle. Otherwise the gift icon is shown fitted, or the image is cleared when there
            // is no path, so a reused row never keeps a previous picture.
            if (obj.user_icon != null && obj.current >= obj.amount) {
                iv_icon.setOval(true);
                iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(iv_icon).load(obj.user_icon).into(iv_icon);
            } else {
                iv_icon.setOval(false);
                iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (!TextUtils.isEmpty(obj.iconpath_s))
                    Glide.with(iv_icon).load(obj.iconpath_s).into(iv_icon);
                else
                    iv_icon.setImageDrawable(null);
            }

            // The "fansgroup" and "vip" gids get fixed labels. Any other gid shows an achieved or
            // wish label, depending on completion.
            if ("fansgroup".equals(obj.gid)) {
                tv_name.setText(R.string.txt_fansgroup);
            } else if ("vip".equals(obj.gid)) {
                tv_name.setText(R.string.gift_vip);
            } else {
                tv_name.setText(obj.current >= obj.amount ? R.string.tip_achieve : R.string.tip_wish);
            }
        }
    }

    /**
     * vh1 is the visible row and vh2 the one shown next; they are swapped after each hide
     * animation. Both stay null until check() inflates them.
     */
    ViewHolder vh1, vh2;

    /**
     * Without a wish_container view, container stays null and load, check, run and resetUI all
     * return at once.
     */
    public GiftWishManager(FullShowLiveRoomFragment frag) {
        this.frag = frag;

        container = (ViewGroup) frag.findViewById(R.id.wish_container);
        if (container == null) return;
        container.setVisibility(View.GONE);

        anim_show = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.bottom_in);
        anim_hide = AnimationUtils.loadAnimation(KShareApplication.getInstance(), R.anim.bottom_out2);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // At this point vh1 has slid out and vh2 is showing. The hidden vh1 is bound to
                // the entry after vh2's, wrapping to 0: with 3 entries and vh2 at index 2, vh1
                // gets index 0. The swap then makes vh1 the visible row again and vh2 the next
                // one.
                if (wish_list.size() <= 1) return;
                int idx = vh2.bind_idx + 1;
                if (idx >= wish_list.size()) {
                    idx = 0;
                }
                vh1.bind(wish_list.get(idx), idx);
                ViewHolder swap = vh1;
                vh1 = vh2;
                vh2 = swap;
            }
        });
    }

    /**
     * Returns null when either the room or its owner is unknown.
     */
    private String roomOwner() {
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room == null || room.owner == null)
            return null;
        return room.owner.mUid;
    }

    /**
     * Reloads only for a gift sent to the room owner whose gift id matches an existing wish entry.
     * While wish_list is empty, gifts cause no reload.
     */
    public void onGift(GiftMessage gift) {
        String owner = roomOwner();
        if (gift == null || TextUtils.isEmpty(gift.count) || wish_list.isEmpty()
                || owner == null || gift.mTo == null || !TextUtils.equals(gift.mTo.mUid, owner))
            return;

        String gid = gift.gift;
        boolean gift_mactch = false;
        for (int i = 0; i < wish_list.size(); i++) {
            if (TextUtils.equals(wish_list.get(i).gid, gid)) {
                gift_mactch = true;
                break;
            }
        }
        if (!gift_mactch) return;

        // Because load is debounced, a burst of matching gifts leads to a single request.
        load();
    }

    /**
     * Hides the container unless isZhuBoFullLiveRoom holds. The first call inflates two rows, both
     * hidden until resetUI runs, and starts a load. Later calls find children already in the
     * container and do nothing more.
     */
    public void check() {
        if (container == null) return;
        String uid = Session.getCurrentAccount().uid;
        if (!LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom()) {
            container.setVisibility(View.GONE);
            return;
        }

        if (container.getChildCount() == 0) {
            container.setOnClickListener(this);

            vh1 = new ViewHolder(View.inflate(frag.getActivity(), R.layout.view_gift_wish, null));
            vh2 = new ViewHolder(View.inflate(frag.getActivity(), R.layout.view_gift_wish, null));
            container.addView(vh1.root);
            container.addView(vh2.root);
            vh1.root.setVisibility(View.GONE);
            vh2.root.setVisibility(View.GONE);
            load();
        }
    }

    @Override
    public void onClick(View v) {
        onClick(v, v.getId());
    }

    /**
     * Dismisses both dialogs, drops the pending load and rotation together with everything else on
     * the handler, empties the list, hides the container and destroys the gift picker, then calls
     * the inherited cancel().
     */
    public void destory() {
        dismissAll();
        handler.removeCallbacks(load_task);
        handler.removeCallbacks(this);
        handler.removeCallbacksAndMessages(null);
        wish_list.clear();
        if (container != null) container.setVisibility(View.GONE);
        if (giftDialog != null) {
            giftDialog.destroy();
            giftDialog = null;
        }
        cancel();
    }

    /**
     * Each wish message triggers the same debounced reload as a matching gift.
     */
    public void handleMsg(GiftWishMessage msg) {
        load();
    }

    /**
     * Removes any further copy of itself before sending, so one request goes out per burst.
     * parseIn and parseOut handle the query and the response for the gift wish key.
     */
    private final Runnable load_task = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(load_task);
            doAPI(APIKey.APIKey_Live_Gift_Wish);
        }
    };

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that constructs
     * this object, and all posted work runs there.
     */
    private Handler handler = new Handler();

    /**
     * Skipped without a container or a room. Re-posting restarts the one-second delay, so only the
     * last call in a burst reaches the API.
     */
    private void load() {
        if (container == null) return;
        if (LiveRoomShareObject.getInstance().getRoom() == null) return;
        handler.removeCallbacks(load_task);
        handler.postDelayed(load_task, 1000);
    }

    /**
     * True when the current account's uid equals the room owner's uid.
     */
    private boolean isZhubo() {
        return TextUtils.equals(Session.getCurrentAccount().uid, roomOwner());
    }

    AlertDialog quit_dialog;
    SendGiftBottomDialog giftDialog;
    /**
     * The preset "&gids=..." and "&amount=..." segments and the base url, split apart by
     * parseAichange for data_type 76. They stay set until onGiftSelect or a container tap resets
     * them.
     */
    private String tmp_gids, tmp_counts, tmp_url;

    /**
     * Appends the chosen gift to the preset lists. With tmp_gids "&gids=5", tmp_counts
     * "&amount=10" and a gift with gid 8 and count 20, this gives "&gids=5,8" and "&amount=10,20".
     * Without presets, fresh segments are started and the room's wish_url is used as the base.
     * addURLPara adds rid and sig before the gid and amount segments are appended.
     */
    private void onGiftSelect(Gift gift) {
        if (gift == null) return;

        ULog.d("lz99_", "gift: " + gift.count + ", " + gift.name + ", " + gift.gid);

        String gids;
        if (TextUtils.isEmpty(tmp_gids))
            gids = "&gids=" + gift.gid;
        else
            gids = tmp_gids + "," + gift.gid;
        String counts;
        if (TextUtils.isEmpty(tmp_counts))
            counts = "&amount=" + gift.count;
        else
            counts = tmp_counts + "," + gift.count;
        String url = TextUtils.isEmpty(tmp_url) ?
                LiveRoomShareObject.getInstance().getRoom().wish_url : tmp_url;
        url = addURLPara(url) + gids + counts;
        showWeb(url);

        check_quit = true;
        resetTmp();
    }

    private void resetTmp() {
        tmp_gids = null;
        tmp_counts = null;
        tmp_url = null;
    }

    /**
     * Anonymous accounts get a login prompt instead. Nothing opens without a wish_url. A tap on
     * the container opens the plain wish page with the preset gift state cleared and no quit
     * confirmation.
     */
    public void onClick(View v, int id) {
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(frag.getActivity());
            return;
        }
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room == null || TextUtils.isEmpty(room.wish_url))
            return;
        if (v == container || id == R.id.wish_container) {
            resetTmp();
            check_quit = false;
            showWeb(room.wish_url + "?");
        }
    }

    /**
     * The web dialog is closed through doDismiss, so its page is blanked before the dialog goes
     * away.
     */
    private void dismissAll() {
        if (quit_dialog != null && quit_dialog.isShowing())
            quit_dialog.dismiss();
        if (web_dialog != null && web_dialog.isShowing())
            web_dialog.doDismiss();
    }

    WebViewDialog web_dialog;

    /**
     * A bottom-gravity dialog that fills the window with no dim. Its web view takes 70% of the
     * screen height unless view_size overrides it. The back key and a released touch on the root
     * view both go through checkBack.
     */
    private class WebViewDialog extends AbsWebDialog {

        ProgressBar progressBar;

        public WebViewDialog(Context context) {
            super(context);
        }

        View getRootView() {
            return root_view;
        }

        /**
         * A "WxH" view_size parameter scales the web view to the screen width: 750x1000 on a 1080
         * px screen gives 1000 * 1080 / 750 = 1440 px. The value is split at the last 'x'. A
         * missing or malformed value leaves the height unchanged, and parse errors are swallowed.
         */
        @Override
        public void load(String url) {
            super.load(url);

            try {
                Uri uri = Uri.parse(url);
                String vsize = uri.getQueryParameter("view_size");
                if (vsize == null) return;
                int dot = vsize.lastIndexOf('x');
                if (dot < 0) return;
                int w = Integer.parseInt(vsize.substring(0, dot));
                int h = Integer.parseInt(vsize.substring(dot + 1));
                int screen_w = DisplayUtils.getScreenWidthPix(KShareApplication.getInstance());
                int h2 = h * screen_w / w;
                setHeight(h2);
            } catch (Exception e) {}
        }

        @Override
        public void onBackPressed() {
            checkBack();
        }

        /**
         * Only the room owner, after an edit, is asked to confirm. The alert is built once and
         * reused. OK blanks and closes the web dialog; Cancel only closes the alert.
         */
        private void checkBack() {
            if (check_quit && isZhubo()) {
                if (quit_dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                doDismiss();
                            }
                        }
                    };
                    builder.setMessage(R.string.tip_save_wish)
                            .setTitle(R.string.tip_sure_quit)
                            .setPositiveButton(android.R.string.ok, l)
                            .setNegativeButton(android.R.string.cancel, l);
                    quit_dialog = builder.create();
                }
                quit_dialog.show();
            } else {
                doDismiss();
            }
        }

        /**
         * The progress bar is looked up after super.init, which presumably inflates the layout.
         * Touches on the root view are always consumed.
         */
        @Override
        protected void init(Window window) {
            super.init(window);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.height = WindowManager.LayoutParams.FILL_PARENT;
            params.dimAmount = 0.0f;
            window.setAttributes(params);
            setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams lp = webview.getLayoutParams();
            lp.height = DisplayUtils.getScreenHeightPix(getContext()) * 70 / 100;
            webview.setLayoutParams(lp);
            webview.getSettings().setTextZoom(100);
            root_view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        checkBack();
                    return true;
                }
            });
        }

        public void setHeight(int height) {
            ViewGroup.LayoutParams lp = webview.getLayoutParams();
            lp.height = height;
            webview.setLayoutParams(lp);
            webview.requestLayout();
        }

        /**
         * Loading about:blank stops the page first. The real dismiss runs 50 ms later, through the
         * superclass.
         */
        public void doDismiss() {
            webview.loadUrl("about:blank");
            webview.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WebViewDialog.super.dismiss();
                }
            }, 50);
        }


        @Override
        protected boolean shouldOverrideUrlLoading(WebView view, String url) {
            ULog.d("lz99_", url);
            // Only "gallavia:" links are handled here. Returning true keeps the WebView from
            // loading them.
            if (!url.startsWith("gallavia:"))
                return super.shouldOverrideUrlLoading(view, url);

            // The converted link loads in the same dialog. An empty result means the link was
            // handled elsewhere or has closed the dialog.
            url = parseAichange(url);
            if (!TextUtils.isEmpty(url))
                load(url);
            return true;
        }

        /**
         * The background is cleared now, and again on a later pass of the message loop, but only
         * while the dialog still shows. Hiding the progress bar makes the second check true, which
         * reverses what showWeb set: a half-transparent black root and a visible web view.
         */
        @Override
        protected void onPageFinished(WebView view, String url) {
            webview.setBackgroundColor(Color.TRANSPARENT);
            if (webview.getBackground() != null)
                webview.getBackground().setAlpha(0);
            webview.post(new Runnable() {

                @Override
                public void run() {
                    if (isShowing()) {
                        webview.setBackgroundColor(Color.TRANSPARENT);
                        if (webview.getBackground() != null)
                            webview.getBackground().setAlpha(0);
                    }
                }
            });

            if (progressBar.getVisibility() == View.VISIBLE) {
                web_dialog.progressBar.setVisibility(View.GONE);
            }
            if (progressBar.getVisibility() != View.VISIBLE) {
                web_dialog.getRootView().setBackgroundColor(0x80000000);
                web_dialog.getWebview().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected int getGravity() {
            return Gravity.BOTTOM;
        }

        @Override
        protected int getViewRes() {
            return R.layout.dialog_webview2;
        }
    }

    /**
     * Returns the url to load in the dialog, or "" when the link was handled. close_view=1 closes
     * the dialogs; data_type 41 opens recharge, 76 the gift picker, 77 an item page and 55 loads
     * the "url" parameter. Other types are ignored. A missing or non-numeric data_type makes
     * parseInt throw, and the outer catch returns "".
     */
    private String parseAichange(String uri) {
        if (TextUtils.isEmpty(uri) || !uri.startsWith("gallavia:")) return uri;

        String tmp;
        try {
            // A position greater than 0 suffices because the uri starts with "gallavia:".
            if (uri.indexOf("close_view=1") > 0) {
                dismissAll();
                if (uri.indexOf("data_type=76") > 0) {
                    Toaster.showShortToast(KShareApplication.getInstance().getString(R.string.tip_wish_close));
                }
                return "";
            }

            // This is a substring test, so "access_type=70" also matches.
            if (uri.indexOf("access_type=7") > 0)
                check_quit = true;

            Uri u = Uri.parse(uri);
            Set<String> set = u.getQueryParameterNames();

            tmp = u.getQueryParameter("url");

            int tmp_dataType = Integer.parseInt(u.getQueryParameter("data_type"));
            // 41: open the recharge page
            if (41 == tmp_dataType) {
                dismissAll();
                ChargeCashActivity.launch(frag.getActivity(), true);
                return "";
            }
            switch (tmp_dataType) {
                case 76: // choose gifts for the wish
                    dismissAll();
                    try {// keep the preset gids and amounts apart from the base url
                        tmp_gids = "";
                        tmp_counts = "";
                        tmp_url = tmp;
                        int pos = tmp.indexOf("&gids=");
                        if (pos >= 0) {
                            int pos2 = tmp.indexOf("&", pos + 1);
                            tmp_gids = tmp.substring(pos, pos2 < 0 ? tmp.length() : pos2);
                        }
                        int pos3 = tmp.indexOf("&amount=");
                        if (pos3 >= 0) {
                            int pos4 = tmp.indexOf("&", pos3 + 1);
                            tmp_counts = tmp.substring(pos3, pos4 < 0 ? tmp.length() : pos4);
                        }
                        if (!TextUtils.isEmpty(tmp_gids))
                            tmp_url = tmp_url.replace(tmp_gids, "");
                        if (!TextUtils.isEmpty(tmp_counts))
                            tmp_url = tmp_url.replace(tmp_counts, "");
                    } catch (Exception e1) {
                        return tmp;
                    }

                    // The picker is built once, using the light or dark theme, the room's rid and
                    // an initial count of 10. Each choice in it goes to onGiftSelect.
                    if (giftDialog == null) {
                        SendGiftBottomDialog.Builder builder = new SendGiftBottomDialog.Builder(frag.getActivity())
                                .setFrom(SendGiftBottomDialog.FROM.WISH);
                        SendGiftBottomDialog.Theme theme = ThemeUtils.getInstance().isLightTheme() ?
                                SendGiftBottomDialog.Theme.WHITE : SendGiftBottomDialog.Theme.BLACK;
                        giftDialog = builder.setTheme(theme)
                                .setRid(LiveRoomShareObject.getInstance().mRoom.rid)
                                .setGiftSelectListener(gift -> onGiftSelect(gift))
                                .setInitGiftNum(10)
                                .build();
                    }
                    giftDialog.show();
                    return "";
                // Type 55 breaks out of the switch to the parameter copying below, then loads the
                // target.
                case 55: // show the url in the web dialog
                    break;
                case 77: // open the linked item
                    if (uri.startsWith("gallavia://")) {
                        GuangChang.Item item = URLUtils.parseUrlToItem(uri.replaceFirst("gallavia://", "http://"));
                        if (item != null)
                            UIUtils.GuangChangItemEntry(frag.getActivity(), item, true);
                    }
                    return "";
                default:
                    return "";
            }

            try {
                if (!TextUtils.isEmpty(tmp)) {
                    // Every other parameter of the gallavia link is appended to the target.
                    // Existing "view_size" text in the target becomes "_", so WebViewDialog.load
                    // reads only the appended one.
                    for (String key : set) {
                        if ("data_type".equals(key) || "url".equals(key)) continue;
                        String value = u.getQueryParameter(key);
                        if ("view_size".equals(key)) tmp = tmp.replace(key, "_");
                        // Values are URL-encoded; keys are appended as they are.
                        tmp += "&" + key + "=" + URLEncoder.encode(value);
                    }
                }
            } catch (Exception e) {}
        } catch (Exception e) {
            return "";
        }

        if (TextUtils.isEmpty(tmp)) return "";

        // The target then gets rid and sig added, like any other wish url.
        return addURLPara(tmp);
    }

    /**
     * Appends "&rid=" with the room's rid unless one is already present, then signs the url with
     * UIUtils.addSigToUrl. A url that already carries "&sig=" comes back unchanged. A room is
     * required when the rid is missing.
     */
    private String addURLPara(String url) {
        String rid = (url.indexOf("&rid=") >= 0) ? null :
                LiveRoomShareObject.getInstance().getRoom().rid;
        String with_rid = url + (rid == null ? "" : "&rid=" + rid);
        if (with_rid.indexOf("&sig=") < 0)
            return UIUtils.addSigToUrl(with_rid);
        return url;
    }

    /**
     * Anonymous accounts and empty urls are ignored, and "gallavia:" links are converted first.
     * The dialog is created once and reused. Each time it shows, the page stays hidden behind the
     * progress bar on a transparent root until onPageFinished reveals it.
     */
    private void showWeb(String url) {
        if (TextUtils.isEmpty(url) || Session.getCurrentAccount().isAnonymous())
            return;
        ULog.d("lz99_", url);
        if (url.startsWith("gallavia:")) {
            url = parseAichange(url);
        }
        if (TextUtils.isEmpty(url))
            return;

        if (web_dialog == null) {
            web_dialog = new WebViewDialog(frag.getActivity());
        }
        web_dialog.progressBar.setVisibility(View.VISIBLE);
        web_dialog.getWebview().setVisibility(View.INVISIBLE);
        web_dialog.getRootView().setBackgroundColor(Color.TRANSPARENT);
        web_dialog.show();
        web_dialog.load(url);
    }

    /**
     * One rotation step, which re-posts itself every 3.5 s while more than one entry exists. vh1
     * is hidden and vh2 shown here; the holders are swapped later, in the hide animation's end
     * listener.
     */
    @Override
    public void run() {
        if (container == null) return;
        handler.removeCallbacks(this);
        if (wish_list.size() <= 1) {
            return;
        }
        handler.postDelayed(this, switch_interval);
        vh1.root.setVisibility(View.GONE);
        vh2.root.setVisibility(View.VISIBLE);
        vh1.root.startAnimation(anim_hide);
        vh2.root.startAnimation(anim_show);
    }

    /**
     * Adds the room owner's uid to the first query. Without a room, the query is left as it is.
     */
    @Override
    public void parseIn(APIKey key, List<KURL> querys, Object queryObj) {
        KURL k = querys.get(0);
        Room room = LiveRoomShareObject.getInstance().getRoom();
        if (room == null) return;
        k.getParameter.put("uid", room.owner.mUid);
    }

    /**
     * The list is cleared before parsing, so a response without a "result" hides the container
     * through resetUI. A result lacking "giftdata" also ends in resetUI, with an empty list. An
     * item missing amount, gid or current makes getInt or getString throw: the entries before it
     * stay in wish_list, but the views are not rebound.
     */
    @Override
    public void parseOut(APIKey key, Object result) {
        try {
            String msg = result.toString().trim();

            ULog.d("lz99_", "wish result: " + msg);

            JSONObject obj = new JSONObject(msg);
            wish_list.clear();
            if (obj.has("result") && !obj.isNull("result")) {
                JSONArray array;
                try {
                    JSONObject resu = obj.getJSONObject("result");
                    array = resu.getJSONArray("giftdata");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    resetUI();
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    GiftWishObject obj1 = new GiftWishObject();
                    obj1.amount = item.getInt("amount");
                    obj1.gid = item.getString("gid");
                    obj1.current = item.getInt("current");
                    // optString gives "" when iconpath_s is absent, and bind then clears the
                    // image.
                    obj1.iconpath_s = item.optString("iconpath_s");
                    if (item.has("user") && !item.isNull("user")) {
                        try {
                            JSONObject user = item.getJSONObject("user");
                            // The icon is taken from the first key of the user object. An empty
                            // object makes next() throw, and the icon stays null.
                            String userKey = (String) user.keys().next();
                            obj1.user_icon = user.getString(userKey);
                        } catch (Exception e) {
                            obj1.user_icon = null;
                        }
                    }
                    wish_list.add(obj1);
                }
            }

            resetUI();
        } catch (Exception e) {
            Log.e("lz99_", "", e);
        }
    }

    /**
     * Stops the rotation and hides the container for an empty list. Otherwise it clears running
     * animations, shows entry 0 in vh1, prepares entry 1 in vh2 and schedules the first rotation
     * 1.5 s later. A single entry is shown without rotation.
     */
    private void resetUI() {
        if (container == null) return;
        handler.removeCallbacks(this);
        if (wish_list.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        vh1.root.clearAnimation();
        vh2.root.clearAnimation();
        anim_hide.cancel();
        anim_show.cancel();
        vh1.root.setVisibility(View.VISIBLE);
        vh2.root.setVisibility(View.GONE);
        vh1.bind(wish_list.get(0), 0);
        if (wish_list.size() == 1) return;
        vh2.bind(wish_list.get(1), 1);
        handler.postDelayed(this, switch_interval - 2000 / 1);
    }

    /**
     * A network error only closes the open dialogs.
     */
    void netErr() {
        dismissAll();
    }

    /**
     * One wish entry: current counts toward amount, and user_icon is shown in place of the gift
     * icon once current reaches amount.
     */
    public static class GiftWishObject {
        public int amount;
        public String gid;
        public int current;
        public String iconpath_s;
        public String user_icon;
    }
}

/*
 * Builds bottom-anchored Android dialogs that offer a set of ItemInfo choices and report the
 * picked item through OnClickListener. They come in two forms: icon grids laid out four per row by
 * the nested GridView, and rounded list groups built by createListView. Each public show method
 * first calls the private showCustomerDialog, which inflates a container layout and shows the
 * dialog at once. It then resizes the window and adds the grid or list views into the container.
 * Item clicks call the listener and dismiss the dialog; cancel paths call onCancel. Light or dark
 * backgrounds are chosen through ThemeUtils at build time.
 */
package cn.symetix.gallavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogManager {
    /**
     * Lazily created by getInstance. The class keeps no per-instance state, so the instance only
     * serves to reach the private show helpers.
     */
    private static DialogManager manager;
    private static final int lineNum = 4;

    /**
     * Plain data holder for one choice. The same object is handed back as the third argument of
     * onItemClick, so extra values set on it, such as data, reach the caller unchanged.
     */
    public static class ItemInfo {
        public String name;
        public int index;
        public int notifyNum = 0;   // 右上角标记提醒数目
        public int iconLeft;
        public int iconRight;
        /**
         * Guards color. List rows apply color only when this flag is true, since an int field
         * defaults to 0. The five-argument constructor and setColor() are the only places that set
         * it.
         */
        public boolean setColor = false;
        public int color;

        /**
         * Applied by list rows only when greater than 0. It is passed to
         * TextView.setTextSize(float), which reads it in scaled pixels; grid cells ignore it.
         */
        public int textsize;
        public Object data;
        public String iconUrl = null;

        /**
         * When set, grid cells use the view this returns instead of inflating the default
         * icon-and-label cell. GridView still overwrites that view's tag, click listener and
         * layout params. List dialogs ignore it.
         */
        public IAdapter adapter;

        /**
         * Supplies a custom grid cell for one item. Only consulted for items that already pass the
         * grid's null and positive-iconLeft checks.
         */
        public static interface IAdapter {
            public View getView(ItemInfo itemInfo);
        }

        /**
         * Leaves iconLeft at 0, so this item is skipped in grid dialogs, which require iconLeft >
         * 0; it still shows in list dialogs.
         */
        public ItemInfo(String name, int index, int notifyNumber) {
            this.name = name;
            this.index = index;
            this.notifyNum = notifyNumber;
        }

        public ItemInfo(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public ItemInfo(int index, String name, int iconLeft) {
            this.index = index;
            this.name = name;
            this.iconLeft = iconLeft;
        }

        public ItemInfo(int index, String name, int iconLeft, IAdapter adapter) {
            this.index = index;
            this.name = name;
            this.iconLeft = iconLeft;
            this.adapter = adapter;
        }

        public ItemInfo(int index, String name, int leftIcon, int rightIcon) {
            this.index = index;
            this.name = name;
            this.iconLeft = leftIcon;
            this.iconRight = rightIcon;
        }

        /**
         * Only constructor that turns on setColor, making list rows use color instead of the
         * theme's normal text color.
         */
        public ItemInfo(int index, String content, int leftIcon, int rightIcon, int color) {
            this.index = index;
            this.name = content;
            this.iconLeft = leftIcon;
            this.iconRight = rightIcon;
            this.color = color;
            this.setColor = true;
        }

        /**
         * 网络图标，以图片左资源ID作为占位图标
         * @param index 序号
         * @param name 名称
         * @param url 图标地址
         * @param drawImgId 图片左资源ID
         */
        public ItemInfo(int index, String name, String url, int drawImgId) {
            this.index = index;
            this.name = name;
            this.iconUrl = url;
            this.iconLeft = drawImgId;
        }

        /**
         * 以网络图片作为图标
         * @param index 序号
         * @param name 名称
         * @param url 图标地址
         */
        public ItemInfo(int index, String name, String url) {
            // No iconLeft is set here. Grid dialogs skip items whose iconLeft is not positive, so
            // an item built this way appears only in list dialogs, where the URL is loaded as a
            // circle-cropped left icon.
            this.index = index;
            this.name = name;
            this.iconUrl = url;
        }

        /**
         * The fluent setters return this so they can be chained onto a constructor call inside a
         * list literal.
         */
        public ItemInfo setNotifyNum(int notifyNum) {
            this.notifyNum = notifyNum;
            return this;
        }

        public ItemInfo setIconLeft(int id) {
            this.iconLeft = id;
            return this;
        }

        public ItemInfo setIconRight(int id) {
            this.iconRight = id;
            return this;
        }

        public ItemInfo setColor(int color) {
            this.color = color;
            this.setColor = true;
            return this;
        }

    }

    /**
     * onItemClick gets the item's own index and name, not its position in the view. In list and
     * grid dialogs the dialog is dismissed after the callback returns. onCancel is reached through
     * the cancel button, the list dialog's close button, or a dialog cancel, depending on the
     * dialog type.
     */
    public static interface OnClickListener {
        public void onItemClick(int index, String name, ItemInfo Itemdata);
        public void onCancel();
    }

    private DialogManager() {

    }

    /**
     * Not synchronized; relies on being called from the UI thread like the rest of the dialog
     * code.
     */
    public static DialogManager getInstance() {
        if (null == manager) {
            manager = new DialogManager();
        }
        return manager;
    }

    /**
     * Returned to callers so they can dismiss the dialog or look up views inside it. contentView
     * is the inflated root for showCustomerDialog, but the inner view found by scrollId for
     * showCustomerScrollDialog.
     */
    public static class DialogInfo {
        public Dialog dialog;
        public View contentView;

        public DialogInfo(Dialog d, View v) {
            dialog = d;
            contentView = v;
        }
    }

    /**
     * The dialog is shown before being returned, so callers change window attributes and add child
     * views to an already visible dialog. The layout is inflated with no parent, so its root
     * layout params come from setContentView.
     */
    private DialogInfo showCustomerDialog(Context c, int layout, int dialogAttr) {
        Dialog dialog = new Dialog(c, dialogAttr);
        View content = View.inflate(c, layout, null);
        dialog.setContentView(content);
        dialog.show();
        return new DialogInfo(dialog, content);
    }

    /**
     * findViewById returns null when scrollId is not inside the layout, and that null is then
     * stored as contentView.
     */
    private DialogInfo showCustomerScrollDialog(Context c, int layout,int scrollId, int dialogAttr) {
        Dialog dialog = new Dialog(c, dialogAttr);
        View root = View.inflate(c, layout, null);
        View content = root.findViewById(scrollId);

        dialog.setContentView(root);
        dialog.show();
        return new DialogInfo(dialog, content);
    }

    /**
     * 分组Grid展示
     */
    public static DialogInfo showGroupGridDialog(final Context context, List<List<ItemInfo>> infosList, final OnClickListener listener, int contentHeight) {
        // An empty or null group list shows nothing and returns null, so callers must null-check
        // the result.
        if (infosList == null || infosList.size() <= 0)
            return null;

        // The window setup and all group grids sit inside the getWindow() null check. With no
        // window, the dialog is still shown but stays empty.
        final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_choose_group_scrollview_container,
                R.style.MyDialogStyleBottom);
        info.dialog.setCancelable(true);
        if (null != info.dialog.getWindow()) {
            info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
            params.width = DisplayUtils.getDisplayWidth(context);
            // Height is the content height plus a 54dp header, capped at 382dp, which equals 328 +
            // 54. Example at density 2: contentHeight 200px is under 656px, so height = 108 + 200
            // = 308px. contentHeight 800px is over the limit, so height = 764px and the ScrollView
            // scrolls.
            if (contentHeight > UIUtil.getInstance().dp2px(328)) {
                params.height = UIUtil.getInstance().dp2px(382);
            } else {
                params.height = UIUtil.getInstance().dp2px(54) + contentHeight;
            }
            ULog.d("TAG", "group grid height: " + contentHeight + "; " + params.height + "; max: "
                    + UIUtil.getInstance().dp2px(382));
            info.dialog.getWindow().setAttributes(params);
            info.dialog.setCanceledOnTouchOutside(true);
            LinearLayout scrollChild = new LinearLayout(context);
            scrollChild.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = (ScrollView) info.contentView.findViewById(R.id.scrollview);

            // The background is set on the container root here. Each GridView also gets the same
            // theme color in createNoCancelGridView, so the colors match.
            if (ThemeUtils.getInstance().isLightTheme()) {
                info.contentView.setBackgroundResource(R.color.wb_dialog_background);
            } else {
                info.contentView.setBackgroundResource(R.color.bb_dialog_background);
            }
            scrollView.addView(scrollChild, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // WindowManager.LayoutParams(-1, -2) sets type and flags, not width and height, so every
            // group grid gets MATCH_PARENT width and height. The ScrollView scrolls once the groups
            // are taller than the window.
            WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(-1, -2);

            // One non-reversed grid without a cancel button per group, stacked vertically. Every
            // grid shares one wrapper listener that forwards the pick and then dismisses the
            // dialog. That wrapper's onCancel is never reached here, because these grids have no
            // cancel button.
            for (List<ItemInfo> list : infosList) {
                scrollChild.addView(createNoCancelGridView(context, list, new OnClickListener() {
                    @Override
                    public void onItemClick(int index, String name, ItemInfo itemInfo) {
                        listener.onItemClick(index, name, itemInfo);
                        info.dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        info.dialog.dismiss();
                        listener.onCancel();
                    }

                }, info), params2);
            }


        }

        return info;
    }

    /**
     * Defaults hasReverse to true, which puts the short last row on top; see GridView.init.
     */
    public static DialogInfo showGridDialog(final Context context, List<ItemInfo> infos, final OnClickListener listener) {
        return showGridDialog(context, infos, listener, true);
    }

    /**
     * Unlike the list dialogs, no OnCancelListener is set on the dialog here. Only the grid's
     * Cancel button reports onCancel; back presses and outside touches close the dialog silently.
     */
    public static DialogInfo showGridDialog(final Context context, List<ItemInfo> infos, final OnClickListener listener, boolean hasReverse) {
        if (infos == null || infos.size() <= 0)
            return null;

        final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_choose_group_container, R.style.MyDialogStyleBottom);
        info.dialog.setCancelable(true);
        // The grid is only built when the window exists; otherwise an empty bottom dialog is
        // returned.
        if (null != info.dialog.getWindow()) {
            info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
            params.width = DisplayUtils.getDisplayWidth(context);
            info.dialog.getWindow().setAttributes(params);
            info.dialog.setCanceledOnTouchOutside(true);
            // The wrapper dismisses after an item pick but before onCancel. The window's own
            // attributes are then reused as the grid's layout params, so the grid takes the
            // window's width and height values.
            GridView girdView = createGridView(context, infos, new OnClickListener() {
                @Override
                public void onItemClick(int index, String name, ItemInfo itemInfo) {
                    listener.onItemClick(index, name, itemInfo);
                    info.dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    info.dialog.dismiss();
                    listener.onCancel();
                }

            }, info, hasReverse);
            ((LinearLayout) info.contentView).addView(girdView, params);
        }

        return info;
    }

    /**
     * Passes contentHeight 0, which leaves the window height from the MyDialogStyle theme.
     */
    public static DialogInfo showSelectGroupsDialog(Context context, List<List<ItemInfo>> infosList, int contentAlign, final OnClickListener listener) {
        return showSelectGroupsDialog(context, infosList, contentAlign, 0, listener);
    }

    /**
     * Each inner list becomes a rounded ListView group followed by a 7dp spacer, including after
     * the last group. Items and cancels go straight to listener with no wrapper; createListView
     * handles dismissing.
     */
    public static DialogInfo showSelectGroupsDialog(Context context, List<List<ItemInfo>> infosList, int contentAlign, int contentHeight, final OnClickListener listener) {
        if (infosList == null || infosList.size() <= 0)
            return null;

        final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_choose_group_container, R.style.MyDialogStyle);
        info.dialog.setCancelable(true);
        info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
        // The window is 20dp narrower than the display, leaving a side gap, unlike the full-width
        // grid dialogs.
        params.width = DisplayUtils.getDisplayWidth(context) - DisplayUtils.dip2px(context, 20);
        // A positive contentHeight fixes the window height exactly; zero or negative keeps the
        // theme's height.
        if (contentHeight > 0) {
            params.height = contentHeight;
        }
        info.dialog.getWindow().setAttributes(params);
        info.dialog.setCanceledOnTouchOutside(true);

        for (List<ItemInfo> list : infosList) {
            ListView lv = createListView(context, list, contentAlign, listener, info);
            LinearLayout container = (LinearLayout) info.contentView;
            container.addView(lv);
            View spaceView = createSpaceView(context);
            container.addView(spaceView);

        }

        return info;
    }

    /**
     * A titled list whose close button dismisses the dialog and then calls onCancel. Rows go into
     * the content_layout child, not into the root.
     */
    public static DialogInfo showListViewDialog(Context context, String title, List<ItemInfo> infos, int contentAlign, int contentHeight,   final OnClickListener listener) {
        if (infos == null || infos.size() <= 0)
            return null;

        final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_title_container, R.style.MyDialogStyle);
        info.dialog.setCancelable(true);
        info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getDisplayWidth(context);
        // Estimated height in dp: 54 per row plus 54 for the title plus three 8dp gaps. Example: 5
        // items give 270 + 54 + 24 = 348dp, about 1044px at density 3. With contentHeight 900 the
        // window is clamped to 900px; with contentHeight 1200 or 0 the theme height stays.
        int sum = infos.size() * 54 + 54 + 8 + 8 + 8;
        if (contentHeight > 0 && DisplayUtils.dip2px(context, sum) > contentHeight)
            params.height = contentHeight;
        info.dialog.getWindow().setAttributes(params);
        info.dialog.setCanceledOnTouchOutside(true);

        // Calling dismiss does not fire the OnCancelListener set in createListView, so onCancel is
        // called here explicitly, and only once.
        info.contentView.findViewById(R.id.close).setOnClickListener(view -> {
            info.dialog.dismiss();
            if (listener != null)
                listener.onCancel();
        });

        ListView lv = createListView(context, infos, contentAlign, listener, info);
        LinearLayout container = (LinearLayout) info.contentView.findViewById(R.id.content_layout);
        container.addView(lv);

        return info;
    }

    /**
     * A null entry in infos acts as a group separator. Each resulting group is drawn as its own
     * rounded list with a 7dp gap below it.
     */
    public static DialogInfo showSelectGroupDialog(Context context, List<ItemInfo> infos, int contentAlign, final OnClickListener listener) {

        if (infos == null || infos.size() <= 0)
            return null;

        final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_choose_group_container, R.style.MyDialogStyleBottom);
        info.dialog.setCancelable(true);
        if (null != info.dialog.getWindow()) {
            info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
            WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
            params.width = DisplayUtils.getDisplayWidth(context) - DisplayUtils.dip2px(context, 20);
            info.dialog.getWindow().setAttributes(params);
            info.dialog.setCanceledOnTouchOutside(true);
        }

        // Splits on nulls, always starting with one open group. Example: [A, B, null, C] gives
        // [[A, B], [C]]. A leading or trailing null produces an empty group, which becomes an
        // empty ListView plus a spacer.
        List<List<ItemInfo>> list = new ArrayList<List<ItemInfo>>();
        list.add(new ArrayList<ItemInfo>());
        for (int i = 0; i < infos.size(); i++) {
            ItemInfo item = infos.get(i);
            if (item == null) {
                list.add(new ArrayList<ItemInfo>());
            } else {
                list.get(list.size() - 1).add(item);
            }
        }
        ULog.out(list);

        // Unlike the overload with the boolean argument, the groups are added even if the window
        // was null, because this loop sits outside the null check.
        for (List<ItemInfo> l : list) {
            ListView lv = createListView(context, l, contentAlign, listener, info);
            LinearLayout container = (LinearLayout) info.contentView;
            container.addView(lv);
            View spaceView = createSpaceView(context);
            container.addView(spaceView);

        }

        return info;
    }

    /**
     * A vertical LinearLayout, not the platform grid widget. It builds rows of four cells once, in
     * setData, and acts as the click listener for every cell and the cancel button.
     */
    private static class GridView extends LinearLayout implements View.OnClickListener {
        private List<ItemInfo> itemInfos;
        private DialogManager.OnClickListener callback;
        private int iconWidth;
        /**
         * When false, no divider-following Cancel button is added, so onClick can only receive
         * item cells.
         */
        private boolean hasCancel = true;
        /**
         * Chooses between two row layouts in init and makes setData reverse the list first.
         */
        private boolean hasReverse = true;

        public GridView(Context context, DialogManager.OnClickListener listener) {
            super(context);
            this.callback = listener;
        }

        public GridView(Context context, DialogManager.OnClickListener listener, boolean hasCancel, boolean hasReverse) {
            super(context);
            this.callback = listener;
            this.hasCancel = hasCancel;
            this.hasReverse = hasReverse;
        }

        /**
         * Collections.reverse works in place, so a reversing grid changes the order of the
         * caller's list. Calling setData twice would also add a second set of rows, since init
         * never clears the existing views.
         */
        public void setData(List<ItemInfo> infos) {
            this.itemInfos = infos;
            if (hasReverse)
                Collections.reverse(itemInfos);
            init();
        }

        /**
         * Item cells carry their ItemInfo as tag. Any other view with this listener, such as the
         * Cancel button, has no ItemInfo tag and so maps to onCancel.
         */
        @Override
        public void onClick(View v) {
            if (callback != null && v.getTag() != null && v.getTag() instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) v.getTag();
                callback.onItemClick(item.index, item.name, item);
            } else if (callback != null) {
                callback.onCancel();
            }
        }

        private void init() {
            int paddingLeft = CommonUtil.dipToPixel(10);
            int paddingTop = UIUtil.getInstance().dp2px(16);
            iconWidth = (getResources().getDisplayMetrics().widthPixels - paddingLeft * 2) / 4 - paddingLeft * 4;
            setOrientation(VERTICAL);

            //一共有多少个
            int count = itemInfos == null ? 0 : itemInfos.size();
            // Row count is the ceiling of count / 4. Example: 10 items give 2 full rows plus a
            // remainder of 2, so n = 3.
            int n = count / 4; // 有几排
            int lefts = count % 4; // 最后一排还有几个
            if (lefts > 0) { // 有剩余
                n = n + 1;
            }

            // Row-major layout from the top. Positions past count get empty weighted placeholders,
            // so the last row's real cells keep the same width as full rows. Example: 6 items give
            // row 0 = items 0-3 and row 1 = items 4, 5 plus two blanks.
            if (!hasReverse) {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(0, paddingTop, 0, 0);
                params2.weight = 1;
                for(int i = 0; i < n; i ++) {
                    LinearLayout lineLayout = new LinearLayout(getContext());
                    lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    addView(lineLayout);

                    for (int j = 0; j < 4; j++) {
                        int id = i * 4 + j;
                        // Positions past the end become blank fillers. Skipped items (null, or
                        // with no left icon) get no filler, so the other cells in that row widen.
                        if (id >= count) {
                            LinearLayout imgLayout = new LinearLayout(getContext());
                            imgLayout.setLayoutParams(params2);
                            lineLayout.addView(imgLayout);
                            continue;
                        }
                        // Items need a positive iconLeft even when they carry an iconUrl, because
                        // iconLeft doubles as the network image's placeholder.
                        if (itemInfos.get(id) == null || itemInfos.get(id).iconLeft <= 0) {
                            continue;
                        }
                        View v = null;
                        // A custom adapter view replaces the default cell; either kind then gets
                        // this item as tag and this GridView as click listener.
                        if (itemInfos.get(id).adapter != null) {
                            v = itemInfos.get(id).adapter.getView(itemInfos.get(id));
                        } else {
                            v = getView(id, getContext());
                        }
                        v.setTag(itemInfos.get(id));
                        v.setOnClickListener(this);
                        v.setLayoutParams(params2);
                        lineLayout.addView(v);
                    }
                }
            } else {
                // Rows are added bottom index first and cells right to left over the already
                // reversed list, which restores the original order but puts the partial row on
                // top. Example: [A, B, C, D, E] reversed is [E, D, C, B, A]; row 1 gives A, then
                // row 0 gives B, C, D, E.
                for (int i = n - 1; i >= 0; i--) {
                    LinearLayout lineLayout = new LinearLayout(getContext());

                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            0);
                    params1.setMargins(0, paddingTop, 0, 0);
                    params1.weight = 1;
                    // A weight sum of 4 with weight-1 cells fixes each cell at a quarter of the
                    // row. A short top row therefore keeps narrow cells packed to the start
                    // instead of stretching, and no placeholders are needed.
                    lineLayout.setWeightSum(4);
                    lineLayout.setLayoutParams(params1);

                    addView(lineLayout);

                    // endIdx is the last real index in this row, so positions past count are
                    // skipped. Example: count 5, i = 1 gives endIdx 4, so only j = 4 is used.
                    for (int j = (i + 1) * 4 - 1; j >= i * 4; j--) {
                        int endIdx = Math.min((i + 1) * 4, count) - 1;
                        int id = j;
                        if (id > endIdx) {
                            continue;
                        }
                        if (itemInfos.get(id) == null || itemInfos.get(id).iconLeft <= 0) {
                            continue;
                        }
                        View v = null;
                        if (itemInfos.get(id).adapter != null) {
                            v = itemInfos.get(id).adapter.getView(itemInfos.get(id));
                        } else {
                            v = getView(id, getContext());
                        }
                        v.setTag(itemInfos.get(id));
                        v.setOnClickListener(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        v.setLayoutParams(params);
                        lineLayout.addView(v);
                    }
                }
            }

            // A 1dp divider with a 16dp top margin is always added, whether or not the Cancel
            // button follows.
            View line = new View(getContext());
            line.setBackgroundColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.primary_div_color, R.color.bb_line_div));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(1));
            params.setMargins(0, DisplayUtils.dip2px(getContext(), 16), 0, 0);
            line.setLayoutParams(params);
            addView(line);
            // The button has no tag, so its click falls through to callback.onCancel in onClick.
            // Clearing its background leaves only the text visible.
            if (hasCancel) {
                Button btn = new Button(getContext());
                btn.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(), R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
                btn.setText(R.string.cancel);
                btn.setBackgroundDrawable(null);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(48));
                params.setMargins(0, 0, 0, 0);
                btn.setLayoutParams(params);
                btn.setOnClickListener(this);
                addView(btn);
            }

        }

        /**
         * Default grid cell: an icon over a single-line label, with an optional count badge. It is
         * wrapped in a vertical LinearLayout that receives the tag and weights.
         */
        private LinearLayout getView(int pos, Context c) {
            LinearLayout item = new LinearLayout(c);
            item.setOrientation(VERTICAL);
            ItemInfo itemInfo = itemInfos.get(pos);
            View view = View.inflate(c, R.layout.dialog_choose_group_grid_item, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.item_image);
            // A non-empty URL is loaded as a bitmap, with iconLeft shown while loading and again
            // if the load fails.
            if (!TextUtils.isEmpty(itemInfo.iconUrl)) {
                GlideApp.with(getContext()).asBitmap().load(itemInfo.iconUrl).placeholder(itemInfo.iconLeft).error(itemInfo.iconLeft).into(iconView);
            } else {
                iconView.setImageResource(itemInfo.iconLeft);
            }

            TextView name = (TextView) view.findViewById(R.id.item_text);
            name.setTextColor(AttrsUtils.getValueOfColorAttrDefault(c, R.attr.bb_text_normal_color, R.color.bb_text_normal));
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(R.dimen.bb_small_medium_text_dp));
            name.setSingleLine();
            name.setGravity(Gravity.TOP | Gravity.CENTER);
            name.setText(itemInfo.name);

            // The badge is hidden unless notifyNum is positive; KShareUtil.setNumUpIcon formats
            // the count.
            TextView notify = (TextView) view.findViewById(R.id.item_notify);
            if (itemInfo.notifyNum > 0) {
                notify.setVisibility(View.VISIBLE);
                KShareUtil.setNumUpIcon(itemInfo.notifyNum, notify);
            } else {
                notify.setVisibility(View.GONE);
            }

            item.addView(view);
            return item;
        }
    }

    /**
     * Shows an arbitrary layout with the bottom dialog style and returns it already visible,
     * without any window resizing.
     */
    public static DialogManager.DialogInfo createDowningDialog(Context context, int layout) {
        return getInstance().showCustomerDialog(context, layout, R.style.MyDialogStyleBottom);
    }

    /**
     * Fixed to no Cancel button and no reversal, giving top-down rows with blank fillers for the
     * group grid dialog.
     */
    private static GridView createNoCancelGridView(Context context, List<ItemInfo> list, OnClickListener listener, final DialogInfo info) {
        GridView gv = new GridView(context, listener, false, false);
        gv.setData(list);
        if (ThemeUtils.getInstance().isLightTheme()) {
            gv.setBackgroundResource(R.color.wb_dialog_background);
        } else {
            gv.setBackgroundResource(R.color.bb_dialog_background);
        }
        return gv;
    }

    /**
     * Always adds the Cancel button; hasReverse picks the row layout and whether the caller's list
     * is reversed in place.
     */
    private static GridView createGridView(Context context, List<ItemInfo> list, OnClickListener listener, final DialogInfo info, boolean hasReverse) {
        GridView gv = new GridView(context, listener, true, hasReverse);
        gv.setData(list);
        if (ThemeUtils.getInstance().isLightTheme()) {
            gv.setBackgroundResource(R.color.wb_dialog_background);
        } else {
            gv.setBackgroundResource(R.color.bb_dialog_background);
        }
        return gv;
    }

    /**
     * Returns a ListView for one group. It also rewires the dialog: every item click calls
     * listener and then dismisses the dialog, and the dialog's cancel listener is replaced with
     * listener.onCancel. With several groups each call sets that cancel listener again, all
     * pointing to the same listener.
     */
    private static ListView createListView(Context context, List<ItemInfo> list,  int contentAlign, final OnClickListener listener, final DialogInfo info) {
        ListView lv = (ListView) View.inflate(context, R.layout.dialog_choose_group_list, null);
        // The adapter reads list directly, so the list must not change while the dialog shows.
        // getItemId always returns 0, so clicks resolve items through getItem(position).
        lv.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // visibility settings start from the layout defaults.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(context, R.layout.dialog_choose_group_dialog_list_item, null);
                LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                TextView content = (TextView) view.findViewById(R.id.tv_content);
                ImageView icon_l = (ImageView) view.findViewById(R.id.iv_icon_left);
                ImageView icon_r = (ImageView) view.findViewById(R.id.iv_icon_right);
                TextView notify = (TextView) view.findViewById(R.id.tv_notify);

                ItemInfo item = list.get(position);
                content.setText(item.name);
                // An explicit color wins over the theme color only when setColor is true.
                if (item.setColor) {
                    content.setTextColor(item.color);
                } else if (ThemeUtils.getInstance().isLightTheme()) {
                    content.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
                } else {
                    content.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
                }
                if (item.textsize > 0) {
                    content.setTextSize(item.textsize);
                }
                // Missing icons use INVISIBLE rather than GONE, so the text keeps the same offset
                // whether or not a row has icons.
                if (item.iconLeft != 0) {
                    icon_l.setImageResource(item.iconLeft);
                } else {
                    icon_l.setVisibility(View.INVISIBLE);
                }
                if (item.iconRight != 0) {
                    icon_r.setImageResource(item.iconRight);
                } else {
                    icon_r.setVisibility(View.INVISIBLE);
                }

                // The count appears as plain text in the badge view; the badge is removed only
                // when the count is 0 or below.
                if (item.notifyNum > 0) {
                    notify.setText(item.notifyNum + "");
                } else {
                    notify.setVisibility(View.GONE);
                }

                // A URL overrides the left-icon state: the view is made visible again even if
                // iconLeft was 0, and the image is circle-cropped over a default placeholder.
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    icon_l.setVisibility(View.VISIBLE);
                    GlideApp.with(context).load(item.iconUrl).placeholder(R.drawable.default_ovaled).circleCrop().into(icon_l);
                }

                // contentAlign 0 aligns left with a 24dp margin, 1 centers, and 2 aligns right
                // with a 24dp margin. Any other value adds no rule and keeps the layout's own
                // placement.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                if (params == null)
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // 0: 左对齐, 1: 居中, 2: 右对齐
                switch (contentAlign) {
                    case 1:
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        break;
                    case 0:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        params.leftMargin = DisplayUtils.dip2px(context, 24);
                        break;
                    case 2:
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        params.rightMargin = DisplayUtils.dip2px(context, 24);
                        break;
                }
                contentLayout.setLayoutParams(params);
                // The rounded background follows the row's position. A single row gets the fully
                // rounded drawable, the first row the top one, the last row the bottom one, and
                // all others the square center one. Example: 3 rows give top, center, bottom.
                if (list.size() == 1) {
                    if (ThemeUtils.getInstance().isLightTheme()) {
                        view.setBackgroundResource(R.drawable.wb_dialog_item_single);
                    } else {
                        view.setBackgroundResource(R.drawable.bg_dialog_item_single);
                    }
                } else {
                    if (position == 0) {
                        if (ThemeUtils.getInstance().isLightTheme()) {
                            view.setBackgroundResource(R.drawable.wb_dialog_item_top);
                        } else {
                            view.setBackgroundResource(R.drawable.bg_dialog_item_top);
                        }
                    } else if (position == list.size() - 1) {
                        if (ThemeUtils.getInstance().isLightTheme()) {
                            view.setBackgroundResource(R.drawable.wb_dialog_item_bottom);
                        } else {
                            view.setBackgroundResource(R.drawable.bg_dialog_item_bottom);
                        }
                    } else {
                        if (ThemeUtils.getInstance().isLightTheme()) {
                            view.setBackgroundResource(R.drawable.wb_dialog_item_center);
                        } else {
                            view.setBackgroundResource(R.drawable.bg_dialog_item_center);
                        }
                    }
                }

                return view;
            }
        });

        // The listener runs before dismiss. Dismissing does not fire the cancel listener below, so
        // a pick never also reports onCancel.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemInfo item = (ItemInfo) parent.getAdapter().getItem(position);
                listener.onItemClick(item.index, item.name, item);
                info.dialog.dismiss();
            }
        });
        // Fired only when the dialog is cancelled, such as by the back key or by an outside touch
        // where that is allowed, and not on a plain dismiss.
        info.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        return lv;
    }

    /**
     * The 7dp gap added under each list group.
     */
    private static View createSpaceView(Context context) {
        View spaceView = new View(context);
        LinearLayout.LayoutParams spaceparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(context, 7));
        spaceView.setLayoutParams(spaceparams);
        return spaceView;
    }

	/**
	 * Same null-separated grouping as the four-argument showSelectGroupDialog, except that is
	 * controls whether an outside touch cancels the dialog. Here the groups are only built when
	 * the window exists.
	 */
	public static DialogInfo showSelectGroupDialog(Context context, List<ItemInfo> infos, int contentAlign,
												   final OnClickListener listener, boolean is) {
		if (infos == null || infos.size() <= 0)
			return null;

		final DialogInfo info = DialogManager.getInstance().showCustomerDialog(context, R.layout.dialog_choose_group_container,
				R.style.MyDialogStyleBottom);
		info.dialog.setCancelable(true);
		if (null != info.dialog.getWindow()) {
			info.dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
			WindowManager.LayoutParams params = info.dialog.getWindow().getAttributes();
			params.width = DisplayUtils.getDisplayWidth(context) - DisplayUtils.dip2px(context, 20);
			info.dialog.getWindow().setAttributes(params);
			// With is false, only the back key cancels the dialog, which still reaches
			// listener.onCancel through the cancel listener set in createListView.
			info.dialog.setCanceledOnTouchOutside(is);

			// Example: [A, null, B, C] gives [[A], [B, C]], drawn as a single rounded row, a 7dp
			// gap, a two-row group and a final gap.
			List<List<ItemInfo>> list = new ArrayList<List<ItemInfo>>();
			list.add(new ArrayList<ItemInfo>());
			for (int i = 0; i < infos.size(); i++) {
				ItemInfo item = infos.get(i);
				if (item == null) {
					list.add(new ArrayList<ItemInfo>());
				} else {
					list.get(list.size() - 1).add(item);
				}
			}
			ULog.out(list);

			for (List<ItemInfo> l : list) {
				ListView lv = createListView(context, l, contentAlign, listener, info);
				LinearLayout container = (LinearLayout) info.contentView;
				container.addView(lv);
				View spaceView = createSpaceView(context);
				container.addView(spaceView);

			}
		}

		return info;
	}
}

/*
 * Static helpers that build and show prompt dialogs, list pickers and drop-down menus. The
 * showMyAlertDialog overloads fill in defaults and end in one builder that wraps SimpleDialog. The
 * list dialogs go through DialogManager, while showViewDialog and showPopupWindow use the platform
 * AlertDialog and PopupWindow. Most helpers report back through one int callback carrying either a
 * row position or MMAlertOK or MMAlertDismiss, so listeners tell a button press from a chosen row
 * only by value.
 */
package com.garretra.kshare.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.model.RedBagUser;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public final class MMAlert {
    private static String TAG = "MMAlert";
    /**
     * The select constants equal list positions 0 to 5, the values the list helpers pass for the
     * first six rows.
     */
    public static final int MMAlertSelect1 = 0;
    public static final int MMAlertSelect2 = 1;
    public static final int MMAlertSelect3 = 2;
    public static final int MMAlertSelect4 = 3;
    public static final int MMAlertSelect5 = 4;
    public static final int MMAlertSelect6 = 5;
    /**
     * Row positions and these codes share one int, so a position of 101 or 102 in a long list
     * would read the same as these codes.
     */
    public static final int MMAlertDismiss = 101;// 关闭就dismiss
    public static final int MMAlertOK = 102;// onclick 默认操作


    /**
     * Used by showMenuItemListView to hand back the tapped MenuItem itself along with its
     * position.
     */
    public static interface onItemClickListener {
        void onClick(int position, AlertAdapter.MenuItem item);
    }

    public static interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    /**
     * 显示一个提示框 带确定和取消按钮
     */
    public static Dialog showMyAlertDialog(Activity context, String message, OnAlertSelectId alertDo) {
        // Takes the title from R.string.alert and the OK and Cancel labels from resources, then
        // follows the overloads to the nine-argument builder with outside-touch closing on.
        return showMyAlertDialog(context, context.getString(R.string.alert), message, R.string.ok, R.string.cancel,
                alertDo);
    }

    /**
     * 显示一个提示框 带确定和取消按钮
     */
    public static Dialog showMyAlertDialog(Activity context, String title, String message, OnAlertSelectId alertDo) {
        return showMyAlertDialog(context, title, message, R.string.ok, R.string.cancel, alertDo);
    }

    /**
     * 显示一个提示框 带确定和取消按钮
     */
    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK, int msgCancel,
                                           OnAlertSelectId alertDo) {
        return showMyAlertDialog(context, title, message, msgOK, msgCancel, alertDo, true, true);
    }

    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK, int msgCancel,
                                           OnAlertSelectId alertDo, boolean cancelable) {
        return showMyAlertDialog(context, title, message, msgOK, msgCancel, alertDo, cancelable, true);
    }

    /**
     * 显示一个 确定对话框 一个取消按钮
     */
    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK,
                                           OnAlertSelectId alertDo) {
        // Still passes R.string.cancel, so the built dialog has a cancel button as well as OK.
        return showMyAlertDialog(context, title, message, msgOK, R.string.cancel, alertDo, true, false);
    }

    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK, OnAlertSelectId alertDo, boolean cancelable, boolean isHide, boolean show) {
        // isHide travels on as disappearButton, and show decides whether the dialog appears now.
        return showMyAlertDialog(context, title, message, msgOK, R.string.cancel, alertDo, cancelable, isHide, show);
    }

    /**
     * 需要回调按钮所点击位置
     *
     * @param title           标题
     * @param cancelable      按键外可以取消对话框
     */
    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK, int msgCancel,
                                           OnAlertSelectId alertDo, boolean cancelable, boolean disappearButton) {
        return showMyAlertDialog(context, title, message, msgOK, msgCancel, alertDo, cancelable, disappearButton, true);
    }


    /**
     * 确定和取消: OK runs okDo (with no view); onDismiss runs however the dialog closes.
     */
    public static Dialog showMyAlertDialog(Activity context, int title, int message, View.OnClickListener okDo,
                                           DialogInterface.OnDismissListener onDismiss) {
        // Only MMAlertOK reaches okDo; a cancel press reports MMAlertDismiss, which is dropped
        // here.
        Dialog dialog = showMyAlertDialog(context, context.getString(title), context.getString(message), which -> {
            if (which == MMAlertOK)
                okDo.onClick(null);
        });
        // Set after the dialog is already shown, which still catches any later dismiss; for a
        // finishing activity the listener goes on the unshown empty Dialog instead.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    public static Dialog showMyAlertDialog(Activity context, String title, String message, int msgOK, int msgCancel,
                                           OnAlertSelectId alertDo, boolean cancelable, boolean disappearButton, boolean show) {

        // A finishing activity gets an unshown plain Dialog rather than null, so callers can still
        // call methods on the result.
        if (context.isFinishing()) {
            return new Dialog(context);
        }

        // Null or empty titles fall back to a fixed default prompt title.
        title = TextUtils.isEmpty(title) ? "温馨提示" : title;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(context).setTitle(title).setContent(message).setContentGravity(Gravity.CENTER);
        // A resource id of 0 or less leaves that button out. button1 carries cancel and button2
        // carries OK, and each dismisses before reporting, so the callback runs with the dialog
        // already closing.
        if (msgCancel > 0) {
            builder.setButton1(context.getString(msgCancel), (dialog, which) -> {
                dialog.dismiss();
                if (alertDo != null)
                    alertDo.onClick(MMAlertDismiss);
            });
        }

        if (msgOK > 0) {
            builder.setButton2(context.getString(msgOK), (dialog, which) -> {
                dialog.dismiss();
                if (alertDo != null)
                    alertDo.onClick(MMAlertOK);
            });
        }

        Dialog dialog = builder.create();
        // Only controls closing by a touch outside; no listener set here reports such a close to
        // alertDo.
        dialog.setCanceledOnTouchOutside(cancelable);
        // With show false the dialog is returned built but hidden, for the caller to show later.
        if (show)
            dialog.show();
        return dialog;
    }

    /**
     * 需要回调按钮所点击位置
     *
     * @param cancelable      按键外可以取消对话框
     */
    public static Dialog showAlertDialog(Context context, String title, String message, int msgOK, int msgCancel,
                                         OnAlertSelectId alertDo, boolean cancelable, boolean disappearButton,
                                         boolean flag) {
        // Same as the next overload, with content aligned left rather than centred.
        return showAlertDialog(context, title, message, msgOK, msgCancel, alertDo, cancelable, disappearButton, flag, Gravity.LEFT);
    }

    public static Dialog showAlertDialog(Context context, String title, String message, int msgOK, int msgCancel, OnAlertSelectId alertDo, boolean cancelable, boolean disappearButton,boolean flag,int gravity) {

        // Accepts any Context; the finishing check applies only when it is an Activity, so other
        // contexts go straight to building.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return new Dialog(context);
        }

        title = TextUtils.isEmpty(title) ? "温馨提示" : title;

        SimpleDialog.Builder builder = new SimpleDialog.Builder(context).setTitle(title).setContent(message).setContentGravity(gravity);
        if (msgCancel > 0) {
            builder.setButton1(context.getString(msgCancel), (dialog, which) -> {
                dialog.dismiss();
                if (alertDo != null)
                    alertDo.onClick(MMAlertDismiss);
            });
        }

        if (msgOK > 0) {
            builder.setButton2(context.getString(msgOK), (dialog, which) -> {
                dialog.dismiss();
                if (alertDo != null)
                    alertDo.onClick(MMAlertOK);
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // flag plays the role that show has in showMyAlertDialog.
        if (flag)
            dialog.show();

        return dialog;
    }

    /**
     * 列表形式弹窗
     */
    public static Dialog showAlertListView(Activity context, String title, String[] items, String cancel, Boolean isCancel, OnAlertSelectId alertDo) {
        // A text size of 0 is passed through to every row, including the cancel row.
        return showAlertListView(context, title, items, 0, cancel, isCancel, alertDo);
    }

    public static Dialog showAlertListView(Activity context, String title, String[] items, int textsize, String cancel, Boolean isCancel, OnAlertSelectId alertDo) {

        // Rows get ids 0 to items.length - 1 in item order.
        List<DialogManager.ItemInfo> listItems = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            DialogManager.ItemInfo info = new DialogManager.ItemInfo(i, items[i]);
            info.textsize = textsize;
            listItems.add(info);
        }

        List<DialogManager.ItemInfo> listItemsCancel = new ArrayList<>();
        cancel = TextUtils.isEmpty(cancel) ? context.getString(R.string.cancel) : cancel;
        // The cancel row takes the next id, items.length; for items A and B it is 2.
        DialogManager.ItemInfo cancelInfo = new DialogManager.ItemInfo(items.length, cancel);
        cancelInfo.textsize = textsize;
        listItemsCancel.add(cancelInfo);

        List<List<DialogManager.ItemInfo>> groups = new ArrayList<>();
        groups.add(listItems);
        // The cancel row is always built, but its group is shown only when isCancel is true.
        if (isCancel)
            groups.add(listItemsCancel);

        DialogManager.DialogInfo dialog = DialogManager.showSelectGroupsDialog(context, groups, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String tag, DialogManager.ItemInfo info) {
                // Any position from items.length up is treated as the cancel row; with two items,
                // 0 and 1 are reported as they are and 2 becomes MMAlertDismiss.
                if (position < items.length)
                    alertDo.onClick(position);
                else
                    alertDo.onClick(MMAlertDismiss);
            }

            @Override
            public void onCancel() {
                alertDo.onClick(MMAlertDismiss);
            }
        });

        return dialog.dialog;
    }

    public static Dialog showViewDialog(Activity context, String title, View view, int positiveResId, int netureResId, OnAlertSelectId alertDo) {

        // Uses the platform AlertDialog with a centred TextView as its title instead of
        // SimpleDialog, so the given view fills the body.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.BBAlertDialog);
        title = TextUtils.isEmpty(title) ? "温馨提示" : title;
        TextView centerTV = new TextView(context);
        centerTV.setText(title);
        int padding = (int) context.getResources().getDimension(R.dimen.bb_all_medium_merge);
        centerTV.setPadding(padding,padding,padding,padding);
        centerTV.setGravity(Gravity.CENTER);
        centerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
        centerTV.setTextColor(AttrsUtils.getValueOfColorAttrDefault(context,R.attr.bb_text_normal_color,R.color.bb_text_normal));
        AlertDialog dialog = builder.setCustomTitle(centerTV).setPositiveButton(positiveResId, (dialog1, which) -> {
            if (alertDo != null)
                alertDo.onClick(MMAlertOK);
        }).setNegativeButton(netureResId, (dialog2, which) -> {
            if (alertDo != null)
                alertDo.onClick(MMAlertDismiss);
        }).create();

        // The view is set after create and before show, so it is in place when the dialog first
        // lays out.
        dialog.setView(view);
        dialog.show();

        // Buttons are fetched after show, because AlertDialog creates its button views only when
        // the dialog is shown.
        Button netureButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Equal weights of 10 give both buttons the same share of the bar; the casts expect the
        // buttons to sit in a LinearLayout.
        if (netureButton!=null && positiveButton!=null) {

            LinearLayout.LayoutParams positiveParam= (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            positiveParam.weight = 10;
            positiveButton.setLayoutParams(positiveParam);
            positiveButton.setTextColor(context.getResources().getColor(R.color.bb_text_select));

            LinearLayout.LayoutParams netureParam= (LinearLayout.LayoutParams) netureButton.getLayoutParams();
            netureParam.weight = 10;
            netureButton.setLayoutParams(netureParam);
        }
        return dialog;
    }

    /**
     * 显示一个窗口模式的Pop 选择框，在 parent 下方弹出
     */
    public static PopupWindow showPopupWindow(View parent, Activity context, String title, String[] items,
                                              int gravity, OnAlertSelectId alertDo) {
        // Unlike the dialog helpers, this returns null for a finishing activity, so callers must
        // check the result.
        if (context.isFinishing()) {
            return null;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout NoTitle = (LinearLayout) layoutInflater.inflate(R.layout.alert_dialog_menu_layout_listview, null);
        NoTitle.setBackgroundDrawable(null);
        final ListView alertList = (ListView) NoTitle.findViewById(R.id.content_list);
        // The adapter gets only the item list, as MenuItems from getItems.
        AlertAdapter mAdapter = new AlertAdapter(context, null, getItems(items), null, null);
        mAdapter.setBtnNormaNoBg(true);
        alertList.setAdapter(mAdapter);
        alertList.setDividerHeight(0);

        // Matches the anchor's current width; an anchor not yet laid out has width 0.
        final PopupWindow popupWindow = new PopupWindow(NoTitle, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ULog.d(TAG, "parent.getWidth()" + parent.getWidth());

        alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {


                // The adapter has no title row, so the reported index is the row position.
                if (title != null && !title.equals("") && (position - 1) >= 0) {
                    // Each tap reports the row position and then dismisses, which fires the
                    // dismiss listener too: choosing row 1 gives onClick(1) and then
                    // onClick(MMAlertDismiss).
                    alertDo.onClick(position);
                    popupWindow.dismiss();
                    alertList.requestFocus();
                } else {
                    alertDo.onClick(position);
                    popupWindow.dismiss();
                    alertList.requestFocus();
                }
            }

        });

        popupWindow.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.btn_style_popupwindow_background));
        // Focusable so the list takes focus and key events while the window is open.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Fires on every close, whether after a selection or any other dismiss.
                alertDo.onClick(MMAlertDismiss);
            }
        });
        popupWindow.showAsDropDown(parent, 0, 0);

        return popupWindow;
    }

    /**
     * Returns null for null input; otherwise one MenuItem per string, with only its text set, in
     * the same order.
     */
    public static List getItems(String[] items) {
        if (items == null) {
            return null;
        }
        List list = new ArrayList();
        for (String str : items) {
            AlertAdapter.MenuItem ami = new AlertAdapter.MenuItem();
            ami.text = str;
            list.add(ami);
        }
        return list;
    }

    /**
     * 列表中展示用户头像和名称
     */
    public static Dialog showAlertUserListView(Activity context, String title, List<RedBagUser> items, int cancel, OnAlertSelectId alertDo) {

        List<DialogManager.ItemInfo> listItems = new ArrayList<>();
        // Each row shows a user's nickname and face at text size 16, and rows are numbered by list
        // index.
        for (int i = 0; i < items.size(); i++) {
            DialogManager.ItemInfo info = new DialogManager.ItemInfo(i, items.get(i).getNickname(),items.get(i).getFace());
            info.textsize = 16;
            listItems.add(info);
        }

        // cancel is a string resource id passed to DialogManager; an empty title falls back to a
        // fixed default.
        DialogManager.DialogInfo dialog = DialogManager.showListViewDialog(context, TextUtils.isEmpty(title) ? "选择关注用户" : title , listItems ,  1, cancel,new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String tag, DialogManager.ItemInfo info) {
                // Positions from items.size() up report MMAlertDismiss, like the cancel row in
                // showAlertListView.
                if (position < items.size())
                    alertDo.onClick(position);
                else
                    alertDo.onClick(MMAlertDismiss);
            }

            @Override
            public void onCancel() {
                alertDo.onClick(MMAlertDismiss);
            }
        });

        return dialog.dialog;
    }

    /**
     * A list of menu items, with a cancel row when isCancel; a tap on an item tells the listener
     * its index and the item (the item's type says what to do), cancel only closes the list.
     */
    public static Dialog showMenuItemListView(Context context, String title, List<AlertAdapter.MenuItem> items, String cancel, boolean isCancel, onItemClickListener listener) {
        List<DialogManager.ItemInfo> listItems = new ArrayList<>();
        // Rows take ids equal to their index, so a reported position can index items directly.
        for (int i = 0; i < items.size(); i++) {
            listItems.add(new DialogManager.ItemInfo(i, items.get(i).text));
        }
        List<List<DialogManager.ItemInfo>> groups = new ArrayList<>();
        groups.add(listItems);
        if (isCancel) {
            List<DialogManager.ItemInfo> listItemsCancel = new ArrayList<>();
            cancel = TextUtils.isEmpty(cancel) ? context.getString(R.string.cancel) : cancel;
            listItemsCancel.add(new DialogManager.ItemInfo(items.size(), cancel));
            groups.add(listItemsCancel);
        }
        DialogManager.DialogInfo dialog = DialogManager.showSelectGroupsDialog(context, groups, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String tag, DialogManager.ItemInfo info) {
                // The cancel row, at position items.size(), and a null listener both pass without
                // a report.
                if (position < items.size() && listener != null) {
                    listener.onClick(position, items.get(position));
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // Guards a null DialogInfo from DialogManager by returning null.
        return dialog == null ? null : dialog.dialog;
    }

    /**
     * A message with one button: the button reports MMAlertOK and closes the dialog; a touch outside
     * closes it without a report.
     */
    public static Dialog showSingleBtnAlertDialog(Activity context, String title, String message, int msgOK, OnAlertSelectId alertDo) {
        // msgCancel 0 drops the cancel button, and going through showAlertDialog also means
        // left-aligned content.
        return showAlertDialog(context, title, message, msgOK, 0, alertDo, true, false, true);
    }
}

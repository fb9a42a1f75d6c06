/*
 * Builds selector entries for a SettingCode from two parallel string-array resources, one of
 * display keys and one of values. The entry whose value equals the current selection is marked,
 * and the list is used to launch SelectorActivity from an Activity or a Fragment. The SettingCode
 * overloads resolve the title and use the enum ordinal as the request code; the list overloads
 * don't launch for a null or empty list. findSelectItemByPos rebuilds the list to map a position
 * back to its entry.
 */
package cn.symetix.gallavia.room.card.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.activity.SelectorActivity;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.room.card.model.SettingCode;

import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;

public class SelectorUtil {
    /**
     * 组装selector需要的数据
     * @param selectedValue  已选中的值
     */
    public static ArrayList<SelectorFragment.SelectorItem> assembleSelectItemArr(SettingCode settingCode, String selectedValue) {
        // Zero means no array: any SettingCode without a case below leaves both at 0 and the
        // method returns null.
        int keysResId = 0;
        int valuesResId = 0;
        switch (settingCode) {
            case PokerDispatchPokerType:  // 发牌类型
                keysResId = R.array.card_dispatch_type_keys;
                valuesResId = R.array.card_dispatch_type_values;
                break;
            case PokerDispatchPokerCount:  // 扑克牌数量
                keysResId = R.array.card_dispatch_count_keys;
                valuesResId = R.array.card_dispatch_count_values;
                break;
        }
        if (keysResId == 0 || valuesResId == 0) return null;
        String[] keysArr = KShareApplication.getInstance().getResources().getStringArray(keysResId);
        String[] valuesArr = KShareApplication.getInstance().getResources().getStringArray(valuesResId);
        ArrayList<SelectorFragment.SelectorItem> itemArr = new ArrayList<>();
        if (keysArr != null && keysArr.length != 0) {
            for (int i = 0; i < keysArr.length; i++) {
                // Position i becomes the item id. If there are fewer values than keys, the extra
                // keys get a null value: with 3 keys and 2 values, the third item's value is null.
                SelectorFragment.SelectorItem item = new SelectorFragment.SelectorItem(i, keysArr[i], valuesArr == null || i >= valuesArr.length ? null: valuesArr[i]);
                // An item is selected only when its value and selectedValue are both non-empty and
                // equal; a null selectedValue selects nothing, and duplicate values would all be
                // marked.
                item.isSelected = !TextUtils.isEmpty(item.value) && !TextUtils.isEmpty(selectedValue) && item.value.equals(selectedValue);
                itemArr.add(item);
            }
        }
        return itemArr;
    }

    /**
     * 根据位置来匹配selectItem
     * @param position 在数组里面的位置
     */
    public static SelectorFragment.SelectorItem findSelectItemByPos(SettingCode settingCode, int position) {
        // Rebuilt with no selection on every call; position must not be negative, and one past the
        // end returns null.
        ArrayList<SelectorFragment.SelectorItem> itemArrayList = assembleSelectItemArr(settingCode, null);
        if (itemArrayList == null || itemArrayList.size() <= position) return null;
        return itemArrayList.get(position);
    }

    public static void goSelector(Activity activity, SettingCode settingCode, int titleResId, String selectedValue) {
        if (activity == null) return;
        // The request code is the enum ordinal, so reordering SettingCode constants changes the
        // codes callers receive.
        goSelector(activity, settingCode.ordinal(), activity.getString(titleResId), assembleSelectItemArr(settingCode, selectedValue));
    }

    public static void goSelector(Fragment fragment, SettingCode settingCode, int titleResId, String selectedValue) {
        if (fragment == null) return;
        goSelector(fragment, settingCode.ordinal(), fragment.getString(titleResId), assembleSelectItemArr(settingCode, selectedValue));
    }

    public static void goSelector(Activity activity, int code, String title, ArrayList<SelectorFragment.SelectorItem> selectorArr) {
        // A null or empty list, including the null returned for codes with no arrays, silently
        // skips the launch.
        if (activity == null || selectorArr == null || selectorArr.size() == 0) return;
        SelectorActivity.launch(activity, code, title, selectorArr);
    }

    public static void goSelector(Fragment fragment, int code, String title, ArrayList<SelectorFragment.SelectorItem> selectorArr) {
        if (fragment == null || selectorArr == null || selectorArr.size() == 0) return;
        SelectorActivity.launch(fragment, code, title, selectorArr);
    }
}

package cn.symetix.gallavia.share;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MultiItemTypeSupport;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.Constants;

/**
 * Rows of the private-message contact list: an account (type 1, selectable) or a section title
 * such as "recent contacts" / "all friends" (type 2), which RecentContactUtil adds as an account
 * with the placeholder uid.
 */
public class PMMultiItemTypeSupport implements MultiItemTypeSupport<Account> {
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_HOLDER = 2;

    @Override
    public int getLayoutId(int itemType) {
        return itemType == TYPE_HOLDER ? R.layout.layout_pm_account_holder : R.layout.layout_pm_account_rc;
    }

    @Override
    public int getItemViewType(int position, Account account) {
        if (account != null && Constants.USER_LIST_PLACE_HOLDER.equals(account.uid)) {
            return TYPE_HOLDER;
        }
        return TYPE_ACCOUNT;
    }
}

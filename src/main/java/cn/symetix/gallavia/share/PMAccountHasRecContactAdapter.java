/*
 * Binds a recycler list of two row kinds: selectable contact rows with an avatar, a name and a
 * checkbox, and name-only header rows. Selection is stored on each Account's isSelected flag and
 * in the selectedAccounts list. Tapping a contact row updates both, and checkSameAccount copies
 * the new state to every other entry with the same uid. Those entries are then redrawn, so repeats
 * of one contact stay in sync.
 */
package cn.symetix.gallavia.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.BaseMultiRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class PMAccountHasRecContactAdapter extends BaseMultiRecyclerAdapter<Account> {

    /**
     * Holds the tapped Account objects, at most ten; copies with the same uid are flagged but not
     * added here.
     */
    private List<Account> selectedAccounts = new ArrayList<>();
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();

    public PMAccountHasRecContactAdapter(Context context, int layoutId, PMMultiItemTypeSupport multiSupport) {
        super(context, layoutId, multiSupport);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final Account account, int position) {
        // Type 1 rows are selectable contacts and type 2 rows show a full name; any other type
        // binds nothing.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1: {
                final CheckBox checkBox = (CheckBox) holder.getView(R.id.checkBox);
                // The checkbox is reset from isSelected on every bind because holders are reused,
                // and the tag mirrors the checked state.
                if(account.isSelected){
                    checkBox.setChecked(true);
                    checkBox.setTag(true);
                }else {
                    checkBox.setChecked(false);
                    checkBox.setTag(false);
                }

                ImageView face = (ImageView) holder.getView(R.id.avatar);
                ImageLoaderUtil.getInstance().displayImage(account.getFace(), face, options);
                // An empty string is set explicitly so a reused holder does not keep the previous
                // row's name.
                if (!TextUtils.isEmpty(account.nickname)) {
                    holder.setText(R.id.name, account.nickname);
                } else {
                    holder.setText(R.id.name, "");
                }
                holder.setOnClickListener(R.id.itemLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (account.isSelected) {
                            account.isSelected = false;
                            checkBox.setChecked(false);
                            checkBox.setTag(false);
                            // Iterating backwards lets remove(i) run without skipping items, and
                            // it removes every entry with this uid. For example, [u1, u2, u1]
                            // loses index 2 and then index 0, leaving [u2].
                            for (int i = selectedAccounts.size() - 1; i >= 0; i--) {
                                if (selectedAccounts.get(i).uid.equals(account.uid)) {
                                    selectedAccounts.remove(i);
                                }
                            }
                            checkSameAccount(account, false);
                        } else {
                            // The limit counts entries in selectedAccounts, so an eleventh tap
                            // shows a toast and changes nothing. Here mContext must be an Activity
                            // for the cast to succeed.
                            if (selectedAccounts.size() >= 10) {
                                Toaster.showLong((Activity) mContext, R.string.too_much_friends);
                                return;
                            }
                            account.isSelected = true;
                            checkBox.setChecked(true);
                            checkBox.setTag(true);
                            selectedAccounts.add(account);
                            checkSameAccount(account, true);
                        }
                    }
                });
            }
            break;
            case 2:
                if (!TextUtils.isEmpty(account.getFullName())) {
                    holder.setText(R.id.holderName, account.getFullName());
                } else {
                    holder.setText(R.id.holderName, "");
                }
                break;
        }
    }

    /**
     * Returns the adapter's own list, so callers see later taps and their changes affect the
     * adapter.
     */
    public List<Account> getSelectedAccounts() {
        return selectedAccounts;
    }

    /**
     * The reference check skips the tapped object, which is already updated. The uid match finds
     * the other copies, and notifyItemChanged rebinds them so their checkboxes redraw; each uid
     * must be non-null.
     */
    public void checkSameAccount(Account account, boolean isSelected) {
        List<Account> dataAccounts  = getDataList();
        for (int i = 0; i < dataAccounts.size() ; i++) {
            Account account2 = dataAccounts.get(i);
            if (account2 != account && account2.uid.equals(account.uid)) {
                account2.isSelected = isSelected;
                notifyItemChanged(i);
            }
        }
    }
}

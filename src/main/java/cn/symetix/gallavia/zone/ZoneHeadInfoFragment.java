/*
 * Shows a profile header for one account: its signature, listen and like counts, and an optional
 * authentication line. The account comes from newInstance or from saved state under "account", and
 * onCreate falls back to the session's current account when neither gives one. onCreateView
 * inflates the layout, initView binds the text views, and showInfToView fills them. showInfToView
 * can be called again later to switch to another account.
 */
package cn.symetix.gallavia.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.widget.PullToRefreshBase;

public final class ZoneHeadInfoFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemLongClickListener
{

    private static final String TAG = "DynamicFragmentItem";
    private static final String KEY_CONTENT = "Fragment:Content";
    /**
     * The account being shown: set by newInstance, restored in onCreate and replaced by each
     * non-null account passed to showInfToView.
     */
    private Account account;

    private TextView mUserSignature;
    private TextView mLikeCount;
    private TextView mListenCount;

    private TextView authIcon;
    private TextView authText;

    private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh()
        {
        }
    };

    /**
     * The account goes into a plain field, not fragment arguments, so after the system recreates
     * the fragment it only comes back through onSaveInstanceState and onCreate.
     */
    public static ZoneHeadInfoFragment newInstance(Account account)
    {
        ZoneHeadInfoFragment fragment = new ZoneHeadInfoFragment();
        fragment.account = account;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A saved account wins over the field; if none was saved or it restores as null, the
        // session's current account is used instead.
        if (savedInstanceState != null)
        {
            account = (Account) savedInstanceState.get("account");
        }
        if (account == null)
        {
            account = Session.getCurrentAccount();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only a non-null account is written, so a later onCreate then falls back to the session
        // account.
        if (account != null)
        {
            outState.putSerializable("account", account);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        ViewGroup zoneHead = (ViewGroup) inflater.inflate(
                R.layout.activity_zone_head_frag2, null);
        // Drawable alpha runs from 0 to 255, so 50 leaves the background about 20 percent opaque.
        zoneHead.getBackground().setAlpha(50);
        // Views must be bound before showInfToView, which skips all text updates while
        // mUserSignature is still null.
        initView(zoneHead);
        showInfToView(account);
        return zoneHead;
    }

    /**
     * Of the views looked up here, only the signature edit button gets a click listener.
     */
    protected void initView(ViewGroup mZoneHead)
    {
        mUserSignature = (TextView) mZoneHead
                .findViewById(R.id.zone_user_sign);
        mZoneHead.findViewById(R.id.zone_user_sign_edit).setOnClickListener(
                this);

        mLikeCount = (TextView) mZoneHead.findViewById(R.id.zone_like_count);
        mListenCount = (TextView) mZoneHead
                .findViewById(R.id.zone_listen_count);
        authIcon = (TextView) mZoneHead
                .findViewById(R.id.zone_user_auth_info_icon);
        authText = (TextView) mZoneHead.findViewById(R.id.zone_user_auth_info);
    }

    public void showInfToView(Account account)
    {
        // A null account closes the whole hosting activity, not just this fragment.
        if (account == null)
        {
            getActivity().finish();
            return;
        }
        this.account = account;

        // Anonymous accounts keep whatever the inflated layout shows.
        if (account.isAnonymous())
            return;

        // mUserSignature is null until initView runs, so a call before onCreateView only records
        // the account, which onCreateView then shows.
        if (mUserSignature != null)
        {
            // The signature falls back in order: own signature, then default_signature, then a
            // generic text. The generic text depends on whether uid matches the session account's
            // uid; for example, both fields empty and a matching uid give default_signature_me.
            if (!TextUtils.isEmpty(account.signature))
            {
                mUserSignature.setText(account.signature);
            } else if (!TextUtils.isEmpty(account.default_signature))
            {
                mUserSignature.setText(account.default_signature);
            } else
            {
                if (account.uid.equals(Session.getCurrentAccount().uid))
                {
                    mUserSignature
                            .setText(R.string.default_signature_me);
                } else
                {
                    mUserSignature
                            .setText(R.string.default_signature_ta);
                }
            }
            mListenCount.setText(account.listend_count);
            mLikeCount.setText(account.liked_count);
            // The auth icon and text appear together only when auth_info is non-empty; otherwise
            // both are set to GONE so they take no space.
            if (!TextUtils.isEmpty(account.auth_info))
            {
                authIcon.setVisibility(View.VISIBLE);
                authText.setVisibility(View.VISIBLE);
                authText.setText(account.auth_info);
            } else
            {
                authIcon.setVisibility(View.GONE);
                authText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        default:
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id)
    {
        return true;
    }

}

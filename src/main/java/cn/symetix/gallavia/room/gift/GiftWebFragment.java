/*
 * Shows a user's gift wall as a web page inside a layout that also holds an empty-result view.
 * newInstance builds the URL and the arguments. onCreateView places the base fragment's web
 * content beneath the rest of fragment_gift_wall. onActivityCreated swaps the web content for the
 * empty view when the wall is private to others or there is no network.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SimpleWebRefreshFragment;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

public class GiftWebFragment extends SimpleWebRefreshFragment {
    RelativeLayout rootView_rl;
    private View view_Content;
    private Account	account;
    /**
     * account must be non-null, since its uid becomes the touid parameter. The parameters are
     * encoded into the URL before it passes through UIUtils.addSigToUrl, and the title and bottom
     * margin are turned off.
     */
    public static GiftWebFragment newInstance(Account account) {
        Map<String, String> parasMap = new HashMap<String, String>();
        parasMap.put("touid", account.uid);
        String url = UrlConfig.urlForApiKey(APIKey.APIKEY_USER_GIFTWALL);
        url = URLUtils.URLEncode(url, parasMap);
        SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
        url = UIUtils.addSigToUrl(url);
        params.url(url);
        params.showTitle(false);
        params.isSetBottomMargin(false);
        params.arguments.putSerializable("account", account);
        GiftWebFragment fr = new GiftWebFragment();
        fr.setArguments(params.arguments);

        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_Content = super.onCreateView(inflater, container, savedInstanceState);
        rootView_rl = (RelativeLayout)inflater.inflate(R.layout.fragment_gift_wall, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the web content first in drawing order, so the layout's other views, such
        // as no_result_layout, draw on top of it.
        rootView_rl.addView(view_Content, 0, params);
        ButterKnife.bind(this,rootView_rl);
        return rootView_rl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the privacy tip and hides the web content when the account has gift_lowkey set and
        // is not the signed-in user.
        if (account != null && account.getExtension() != null && account.getExtension().gift_lowkey != 0 && !TextUtils.equals(account.uid, Session.getCurrentAccount().uid)) {
            View no_result_layout = rootView_rl.findViewById(R.id.no_result_layout);
            no_result_layout.setVisibility(View.VISIBLE);
            TextView txtview_no_result_tip = (TextView) no_result_layout.findViewById(R.id.no_result_text_tip);
            txtview_no_result_tip.setText(R.string.tip_privacy_forbidden);
            view_Content.setVisibility(View.GONE);
        }
        // Runs after the privacy check and does not set the tip text, so when offline the layout
        // keeps whichever text it already has.
        if (!NetWorkUtil.isNetworkState(getActivity())) {
            View no_result_layout = rootView_rl.findViewById(R.id.no_result_layout);
            no_result_layout.setVisibility(View.VISIBLE);
            view_Content.setVisibility(View.GONE);
        }
    }
}

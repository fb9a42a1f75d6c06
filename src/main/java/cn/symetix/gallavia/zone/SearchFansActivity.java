/*
 * Searches the user's friend list by name. On creation it requests the friend list with a
 * cache-allowing policy. Each text change, or a send/done/Enter action, then filters whatever
 * accounts are loaded at that moment, with no further request per query. Matching accounts replace
 * the list's contents. Tapping one opens that user's zone page.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFansActivity extends BaseFragmentActivity {

    private ListView lv_content;

    private SimplePeopleAdapter mAdapter;

    private EditText search_user_edit;

    /**
     * The friend list is loaded once in initData; searchUser reads from it on each query.
     */
    private UserList mAllUser = new UserList(UserList.UserListType.FRIENDS);

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchFansActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fans);
        initView();
        initData();
    }

    /**
     * Search-button text colours, resolved from theme attributes with colour-resource fallbacks:
     * normal when there is text, dimmed when empty.
     */
    private int mTextColor;
    private int mTextDisColor;

    private void initData() {
        mAllUser.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mAllUser.refreshPage();
    }

    private void initView() {
        mTextColor = getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal);
        mTextDisColor = getValueOfColorAttr(R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light);
        findViewById(R.id.search_close_btn).setVisibility(View.VISIBLE);
        search_user_edit = (EditText) findViewById(R.id.search_edit_text);
        lv_content = (ListView) findViewById(R.id.lv_content);
        mAdapter = new SimplePeopleAdapter(this,false);
        lv_content.setAdapter(mAdapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZoneActivity.launch(SearchFansActivity.this, (Account) mAdapter.getItem(position) );
            }
        });
        // Fires on send, done, or an Enter key-down. Returning false leaves the event to the
        // default handling as well.
        search_user_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //搜索功能
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //获取EditText的文字
                    String searchstring = search_user_edit.getText().toString();
                    searchUser(searchstring);
                }
                return false;
            }
        });
        search_user_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon, dims the button and empties the results. Any
                // other text searches immediately, so results follow each keystroke.
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    findViewById(R.id.iv_search_cancel).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.search_btn)).setTextColor(mTextDisColor);
                }else{
                    findViewById(R.id.iv_search_cancel).setVisibility(View.VISIBLE);
                    // The clear listener is set again on every non-empty change. Clearing the text
                    // re-enters this watcher with an empty string, which empties the results.
                    findViewById(R.id.iv_search_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search_user_edit.setText("");
                        }
                    });
                    ((TextView)findViewById(R.id.search_btn)).setTextColor(mTextColor);
                }
                if (!TextUtils.isEmpty(str)) {
                    searchUser(str);
                }else {
                    mAdapter.clearItem();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Opens the soft keyboard 300 ms after setup instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KShareUtil.showSoftInputFromActivity(SearchFansActivity.this);
            }
        },300);

        findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the activity and also hides the keyboard.
                finish();
                KShareUtil.hideSoftInputFromActivity(SearchFansActivity.this);
            }
        });


    }

    private void searchUser(String str) {
        // Empty input shows a toast and leaves the current results. Only the editor action can
        // reach this, because the text watcher never passes an empty string.
        if(TextUtils.isEmpty(str)){
            ToastUtil.showLong("用户名不能为空");
            return;
        }
        List<Account> listAccounts = new ArrayList<>();
        for (Account account : mAllUser.getList()) {
            // The three tests are case-insensitive, and contains already covers startsWith and
            // equals, so any account whose full name holds the query matches. Example: "an"
            // matches a full name "Joan".
            if (account.getFullName().toLowerCase().startsWith(str.toLowerCase()) ||
                    account.getFullName().toLowerCase().contains(str.toLowerCase()) ||
                    account.getFullName().toLowerCase().equals(str.toLowerCase())) {
                listAccounts.add(account);
            }
        }
        mAdapter.clearItem();
        mAdapter.addItem(listAccounts);
    }
}

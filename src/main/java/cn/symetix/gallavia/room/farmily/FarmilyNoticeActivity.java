/*
 * Lets the user edit the family's welcome notice and save it. initData takes the Club from the
 * current account, falls back to the shared live-room object and then to an empty Club, so later
 * code always has an instance. initView prefills the editor and keeps a remaining-character
 * counter up to date. Saving writes the text into the club's room, sends editClub, and on success
 * stores the club back into the session and the shared object and posts a notice-change event.
 */
package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.FamilySetChangeEvent;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.BaseSwipeBackActivity;
import cn.symetix.gallavia.utils.KeyboardUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置公告
 * 
 */
public class FarmilyNoticeActivity extends BaseSwipeBackActivity implements View.OnClickListener
{
    private TextView textLenthTv;
    private EditText inputTextEt;
    /**
     * The counter subtracts the text length from this limit; a 20-character notice shows 480
     * remaining.
     */
    private int maxNum = 500;

    private String familyName;
    private String familyNotice;

    private Club mClub;
    private Room room;
    private boolean initData = false;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, FarmilyNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notice);
        // The window resizes when the keyboard opens, which initView triggers right away, so the
        // editor and the counter stay in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initData must run first, because initView reads mClub's name and welcome text.
        initData();
        initView();
    }

    private void initData() {
        mClub = Session.getCurrentAccount().mClub;
        if (mClub == null) {
            mClub = LiveRoomShareObject.getInstance().mClub;
        }
        if (mClub == null) {
            mClub = new Club();
        }

    }

    protected void initView() {
        headInitView();
        textLenthTv = (TextView) findViewById(R.id.text_length);
        inputTextEt = (EditText) findViewById(R.id.et_notice_text);
        KeyboardUtils.showSoftInput(this, inputTextEt);
        familyName = mClub.mName;
        familyNotice = mClub.welcome;
        // A null or empty notice falls back to a greeting built from the family name.
        if (!TextUtils.isEmpty(familyNotice)) {
            inputTextEt.setText(familyNotice);
        }
        else {
            inputTextEt.setText("欢迎来到" + familyName + "!");
        }
        textLenthTv.setText("剩余：" + (maxNum - inputTextEt.getText().length()) + "字");
        // Places the cursor after the prefilled text.
        inputTextEt.setSelection(inputTextEt.getText().length());

        inputTextEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the full length after every edit, so pastes and deletions are
                // counted the same way.
                textLenthTv.setText("剩余：" + (maxNum - s.length()) + "字");
            }
        });
    }

    public void headInitView() {
        // back
        View v = findViewById(R.id.header_back_button);
        v.setOnClickListener(this);
        // title
        TextView title = (TextView) findViewById(R.id.header_title_text);
        title.setText("公告");
        // button
        Button btn_right = (Button) findViewById(R.id.header_right_btn);
        btn_right.setOnClickListener(this);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("  保存  ");

        // A separate Info request for the user's club; its response is only written to the log,
        // and mClub is not updated from it.
        Club club = new Club(Club.ClubType.Info);
        club.getMyClub(true);
        club.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj object) {
                super.onRequestFinished(object);
                ULog.d("====mgetmyclub=", object.toString());
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back_button:
                KeyboardUtils.hideSoftInput(this, inputTextEt);
                finish();
                break;
            case R.id.header_right_btn: {
                KeyboardUtils.hideSoftInput(this, inputTextEt);
                mClub.mRoom.welcome = inputTextEt.getText().toString();
                mClub.editClub();
                mClub.setListener(new SimpleRequestListener() {

                    @Override
                    public void onRequestFinished(RequestObj object) {
                        super.onRequestFinished(object);
                        // On success the edited club replaces both the session's copy and the
                        // shared object's copy, so other screens read the new notice, and the
                        // event carries the club's welcome text to subscribers.
                        Session.getCurrentAccount().mClub = mClub;
                        LiveRoomShareObject.getInstance().setClub(mClub);
                        EventBus.getDefault().post(new FamilySetChangeEvent(FamilySetChangeEvent.Changetype.NoticeChange).setNewNotice(mClub.welcome));
                        ULog.d("====FarmilyNoticeAcitivy=", mClub.welcome + "robj" + object.toString());
                    }

                    @Override
                    public void onRequestFailed(RequestObj object) {
                        // On failure the server's status is shown as a toast and the screen
                        // closes.
                        KShareUtil.showToastJsonStatus(FarmilyNoticeActivity.this, object);
                        finish();
                    }

                });
                finish();
                break;
            }
            default:
                break;
        }

    }

}

/*
 * Shows a bottom-anchored panel listing the private conversations passed in with the launching
 * intent, and lets the user pick one. onCreate unpacks the list from a nested bundle, fills the
 * adapter and sizes the panel. Tapping a row sets its unread count to zero, posts a ChatEvent of
 * type 2 carrying that Talk on the default EventBus, and closes the screen. Tapping outside the
 * panel also closes it, and each close goes through the overridden finish with a fade.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.TalkListAdapter;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChatPrivateActivity extends BaseFragmentActivity {
    @BindView(R.id.public_items_listview)
    ListView mListView;

    @BindView(R.id.no_result_layout)
    View noResultView;

    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;

    @BindView(R.id.contentLayout)
    RelativeLayout contentLayout;

    private TalkListAdapter adapter;

    private ArrayList<Talk> mTalkList;

    /**
     * Key of the serialized Talk list inside the bundle stored under EXTRA_TALK_BUNDLE.
     */
    public static final String EXTRA_TALK_LIST = "extra_talk_list";

    public static final String EXTRA_TALK_BUNDLE = "extra_talk_bundle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_private);
        ButterKnife.bind(this);

        // Both the extras and the inner bundle are checked before reading. If either is missing,
        // mTalkList stays null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBundle(EXTRA_TALK_BUNDLE) != null) {
            try {
                mTalkList = (ArrayList<Talk>) getIntent().getExtras().getBundle(EXTRA_TALK_BUNDLE).getSerializable(EXTRA_TALK_LIST);
            } catch (NullPointerException e) {
            }
        }

        adapter = new TalkListAdapter(this, false);
        mListView.setAdapter(adapter);

        // Only an empty list shows the empty state. A null list (nothing passed in) hides it and
        // leaves the adapter empty. A list of 3 talks hides it and adds all 3 rows.
        if (mTalkList != null && mTalkList.size() == 0) {
            // The adapter holds no rows yet at this point, so updateNoResultView takes its visible
            // branch.
            updateNoResultView();
        } else {
            noResultView.setVisibility(View.GONE);
            if (mTalkList != null) {
                // Talks are added directly to the adapter's own list, and no change notification
                // is sent here.
                adapter.getList().addAll(mTalkList);
            }
        }

        // rootLayout is the backdrop around the panel, so a tap there dismisses the screen.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Swallow clicks on the content so they don't reach rootLayout and close the dialog
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // List positions include header views, so they are shifted to adapter indexes.
                // With one header, position 3 maps to index 2. The range check ignores taps on
                // headers (negative) and on footers (past the end).
                final int newPosition = position - mListView.getHeaderViewsCount();
                if (newPosition > -1 && newPosition < adapter.getList().size()) {
                    Talk talk = (Talk) adapter.getList().get(newPosition);
                    // The unread count is reset on the Talk object itself before it is posted, so
                    // the receiver gets it already at zero.
                    talk.setUnread(0);
                    EventBus.getDefault().post(new ChatEvent(2, talk));
                    finish();
                }
            }
        });

        // The panel fills the width and is a fixed 387 dp high, converted to pixels. Bottom
        // gravity pins it to the bottom of its FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(ChatPrivateActivity.this, 387));
        params.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(params);
    }

    private void updateNoResultView() {
        // The empty state is hidden when the adapter or its list is missing, or when it has rows.
        // Otherwise it shows the message icon and text, and blanks the second tip line.
        if (adapter == null || adapter.getList() == null || adapter.getList().size() > 0) {
            noResultView.setVisibility(View.GONE);
            return;
        }
        noResultView.setVisibility(View.VISIBLE);
        ((ImageView) noResultView.findViewById(R.id.no_result_icon)).setImageResource(R.drawable.message_no_view_icon);
        ((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.no_stranger_message);
        ((TextView) noResultView.findViewById(R.id.no_result_text_tip2)).setText("");
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so the fade replaces the default exit animation
        // for both the backdrop tap and the row selection.
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}

/*
 * Shows a title and one row per option string, marking the row equal to the current selection.
 * getInstance stores title, options and selection as fragment arguments, and onViewCreated reads
 * them back and builds the rows into llContent. Clicking a row hands that option to the host
 * activity as a RESULT_OK result and closes it. The back view, wired by the view binding, closes
 * it with no result.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;

import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;

public class GiftChallengeOptionPickerFragment extends BaseFragment {

    /**
     * Filled by GiftChallengeOptionPickerFragment_ViewBinding when onCreateView binds, and null
     * before that.
     */
    TextView headTitle;
    ViewGroup llContent;

    private String title;
    private ArrayList<String> options;
    private String selected;

    public static GiftChallengeOptionPickerFragment getInstance(String title,
                                                                ArrayList<String> options,
                                                                String selected) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArrayList("options", options);
        bundle.putString("selected", selected);
        // Passing the bundle through Fragment.instantiate keeps it as the fragment's arguments
        // across recreation; these keys are the ones onViewCreated reads.
        return (GiftChallengeOptionPickerFragment) Fragment.instantiate(
                KShareApplication.getInstance(),
                GiftChallengeOptionPickerFragment.class.getName(),
                bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_* attributes are not applied against any
        // container.
        View view = inflater.inflate(R.layout.frag_gift_challenge_option_picker, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing title or selection takes the default given here; a missing option list
            // becomes an empty list below, so no rows are added.
            title = bundle.getString("title", "");
            options = bundle.getStringArrayList("options");
            selected = bundle.getString("selected", "");
        }
        if (options == null) {
            options = new ArrayList<>();
        }
        headTitle.setText(title);
        // Drops any children already in the container before the rows are added.
        llContent.removeAllViews();
        for (int index = 0; index < options.size(); index++) {
            final String option = options.get(index);
            View itemView = View.inflate(getContext(), R.layout.frag_selector_item, null);
            View rlItem = itemView.findViewById(R.id.rl_item);
            TextView tvName = itemView.findViewById(R.id.tv_name);
            ImageView ivSelect = itemView.findViewById(R.id.iv_select);
            tvName.setText(option);
            // The check mark appears only on the row whose text equals the selection; INVISIBLE
            // keeps the mark's space so names stay aligned.
            ivSelect.setVisibility(option.equals(selected) ? View.VISIBLE : View.INVISIBLE);
            final int position = index;
            // The final copy of index lets the lambda read this row's option from the list at
            // click time.
            rlItem.setOnClickListener(v -> onPick(options.get(position)));
            llContent.addView(itemView);
        }
    }

    private void onPick(String option) {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, so a late click does nothing.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(GiftChallengeOptionPickerActivity.RESULT_SELECTED, option);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED and no data.
     */
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

package cn.symetix.gallavia.room.edit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

/**
 * Edit page with a title bar (head_title, back) over a list (recyclerView) of choices; the subclasses
 * fill the list. head_title and the back click are bound by EditDialogFragment_ViewBinding.
 */
public abstract class EditDialogFragment extends BaseEditDialogFragment {

    TextView head_title;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_edit_select, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    protected void setTitle(String title) {
        if (head_title != null) {
            head_title.setText(title);
        }
    }

    void clickBack() {
        dismiss();
    }
}

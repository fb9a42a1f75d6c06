/*
 * Shows a full-screen dialog that lists SelectorOption entries in a RecyclerView and passes the
 * tapped option to OnSelectorListener. getInstance puts the options into the arguments bundle.
 * createView inflates and binds the views, and onActivityCreated fills the adapter through
 * initView. Taps on cancel_tv or empty_vw dismiss the dialog.
 */
package cn.symetix.gallavia.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.SelectorOption;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import java.util.ArrayList;

public class SelectorDialog extends BaseDialogFragment {

    public static final String TAG = SelectorDialog.class.getSimpleName();

    private ArrayList<SelectorOption> options;

    /**
     * Set by the generated binding during ButterKnife.bind in createView, and set back to null by
     * unbind.
     */
    RecyclerView rev;

    protected SelectAdapter selectAdapter;

    /**
     * May be null; selections are then dropped.
     */
    private OnSelectorListener listener;

    public interface OnSelectorListener{
        void onSelect(SelectorOption option);
    }

    public void setListener(OnSelectorListener listener){
        this.listener = listener;
    }

    public static SelectorDialog getInstance( ArrayList<SelectorOption> options) {
        SelectorDialog redBagOptionDialog = new SelectorDialog();
        Bundle bundle = new Bundle();
        // Stored in the fragment's arguments because ArrayList is Serializable, so the list is
        // kept when the system recreates the fragment.
        bundle.putSerializable("options", options);
        redBagOptionDialog.setArguments(bundle);
        return redBagOptionDialog;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated with no parent, so the root's layout params are not applied; onStart makes the
        // window fill the screen instead.
        View view = inflater.inflate(R.layout.dialog_selector,null);
        ButterKnife.bind(this , view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after createView has bound rev, so rev is non-null when initView uses it.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog().getWindow() != null){
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // A transparent window background, so only the layout itself is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    private void initView() {
        selectAdapter = new SelectAdapter(getContext(), R.layout.item_redbag_selector);
        selectAdapter.addAll(options);
        rev.setLayoutManager(new LinearLayoutManager(getContext()));
        rev.setAdapter(selectAdapter);
    }

    public void onClick(View v) {
        int id = v.getId();
        // The generated binding sends clicks on only these two views here; any other id is
        // ignored.
        if(id == R.id.cancel_tv || id == R.id.empty_vw){
            dismiss();
        }
    }

    public class SelectAdapter extends BaseRecyclerAdapter<SelectorOption> {

        public SelectAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, SelectorOption s, int position) {
            holder.setText(R.id.item_tv, s.getOption());
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (listener != null) {
                        listener.onSelect(s);
                    }
                }
            });
        }
    }
}

/*
 * Input fragment that drives an EditText owned by the hosting activity rather than one of its own.
 * getInstance passes the view id, sets blankEnable false and uses the CAN_NOT_CLOSE mode, and
 * onViewCreated looks the view up by that id.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;

import com.garretra.kshare.KShareApplication;

public class StateInputFragment extends InputFragment {
    /**
     * 输入框的ID
     */
    private int editTextId;

    private EditText mEditText;

    public static StateInputFragment getInstance(int editTextId) {
        Bundle b = new Bundle();
        b.putInt("editTextId", editTextId);
        b.putBoolean("blankEnable", false);
        b.putSerializable("mCloseMode", CLOSEMODE.CAN_NOT_CLOSE);
        return (StateInputFragment) Fragment.instantiate(KShareApplication.getInstance(), StateInputFragment.class.getName(), b);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the activity, not in this fragment's view, so the id must exist in the
        // activity layout; otherwise findViewById returns null and onGetEditText returns null.
        mEditText = (EditText) getActivity().findViewById(editTextId);
    }

    @Override
    protected int onGetPhizBoardHeight() {
        return 0;
    }

    @Override
    public EditText onGetEditText() {
        return mEditText;
    }

    @Override
    public View onCreateExtraView() {
        return null;
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        return null;
    }

    @Override
    public String onGetDraftKey() {
        return null;
    }
}

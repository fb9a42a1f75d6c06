/*
 * Dialog for entering a room's maximum gift value and saving it to the server. It reuses the
 * text-input layout and restricts entry to digits. On the complete tap it validates the text,
 * builds a TiBaoSetting with the room id and number, and sends it with setMaxGift. Only a finished
 * request hides the keyboard, calls onSetMaxGiftFinish on the inherited listener and dismisses; a
 * failure shows the server error and leaves the dialog open for another try.
 */
package cn.symetix.gallavia.room.edit;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TiBaoSetting;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;

public class EditTiBaoDialog extends BaseEditDialogFragment {

    public static final String TAG = "EditTiBaoDialog";
    private static final String ROOM = "room";

    /**
     * Restored from the arguments; when it is absent, complete does nothing.
     */
    private Room room;
    /**
     * Not assigned in this class; the bind call in createView must fill it before onViewCreated
     * uses it.
     */
    EditText etInput;
    private Handler mHandler = new Handler();

    public static EditTiBaoDialog newInstance(Room room) {
        EditTiBaoDialog dialog = new EditTiBaoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM, room);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            room = (Room) getArguments().getSerializable(ROOM);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_edit_input, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.head_title)).setText(getResources().getString(R.string.max_gift));

        view.findViewById(R.id.back).setOnClickListener(v -> {
            if(getActivity() != null){
                KShareUtil.hideSoftInputFromWindow(getActivity(), etInput);
            }
            dismiss();
        });

        TextView tvComplete = (TextView) view.findViewById(R.id.long_title);
        tvComplete.setVisibility(View.VISIBLE);
        tvComplete.setText(getResources().getString(R.string.wan_cheng));
        // Looking up the color needs a context, so the white text is applied only while the
        // fragment is attached.
        if(getActivity() != null) {
            tvComplete.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }
        tvComplete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                complete();
            }
        });

        // The number keyboard plus the digits-only key listener means the field can hold only the
        // characters 0 to 9.
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setKeyListener(DigitsKeyListener.getInstance("0123456789")); // 仅允许数字
        etInput.setHint(getResources().getString(R.string.please_input_max_money_limit));
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears any pending messages and drops the handler once the view is gone; the null check
        // keeps a repeat call from failing.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void complete() {
        // Returns without feedback when no room was passed.
        if (room == null) {
            return;
        }

        if (TextUtils.isEmpty(etInput.getText().toString())) {
            Toaster.showShortToast(getResources().getString(R.string.please_set_max_gift));
            return;
        }

        int gift = 0;
        // Since only digits can be entered, parsing fails only for values above 2147483647, such
        // as 3000000000, which is why the failure message says the number is too large.
        try {
            gift = Integer.valueOf(etInput.getText().toString());
        } catch (NumberFormatException e) {
            Toaster.showShortToast(getResources().getString(R.string.max_gift_too_big));
            return;
        }

        // rid ties the setting to this room; maxgift carries the parsed number.
        TiBaoSetting setting = new TiBaoSetting();
        setting.rid = room.rid;
        setting.maxgift = gift;
        setting.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The type check confirms that the finished request is this setting before the
                // dialog closes.
                if (obj instanceof TiBaoSetting) {
                    if(getActivity() != null){
                        KShareUtil.hideSoftInputFromWindow(getActivity(), etInput);
                    }
                    if (mOnEditOperationListener != null) {
                        mOnEditOperationListener.onSetMaxGiftFinish();
                    }
                    dismiss();
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                // The error text is built from the request's error number and error object and is
                // skipped when detached; either way the dialog is not dismissed.
                if(getActivity() != null) {
                    ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
            }
        });
        // Starts the request; the listener above handles both outcomes.
        setting.setMaxGift();
    }
}

package com.garretra.kshare.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A list of choices under a title (such as copy / delete / resend for a message); a tap tells the
 * listener the entry and its position and closes the list.
 */
public class FavoriteCharacterDialogFragment extends DialogFragment {

	private static final String TAG = "favorite_character_dialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_ITEMS = "items";

	private IFavoriteCharacterDialogListener mListener;

	public static FavoriteCharacterDialogFragment show(FragmentActivity activity, String title, String[] items, IFavoriteCharacterDialogListener listener) {
		FavoriteCharacterDialogFragment dialog = new FavoriteCharacterDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_ITEMS, items);
		dialog.setArguments(args);
		dialog.mListener = listener;
		activity.getSupportFragmentManager().beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated (e.g. after a rotation) without the caller's listener, a pick would go nowhere:
		// the list closes instead, and the user opens it again.
		if (mListener == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] items = getArguments().getStringArray(ARG_ITEMS);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(ARG_TITLE))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onListItemSelected(items[which], which);
						}
						dismissAllowingStateLoss();
					}
				})
				.create();
	}
}

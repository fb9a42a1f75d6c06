package com.garretra.kshare.dialog;

/** Told which entry of a FavoriteCharacterDialogFragment list was picked. */
public interface IFavoriteCharacterDialogListener {
	void onListItemSelected(String item, int position);
}

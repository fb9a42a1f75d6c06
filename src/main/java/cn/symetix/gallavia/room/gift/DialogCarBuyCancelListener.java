/*
 * Click listener that cancels the dialog held by a DialogCarBuy; that dialog must be non-null when
 * the click arrives.
 */
package cn.symetix.gallavia.room.gift;

import android.view.View;

class DialogCarBuyCancelListener implements View.OnClickListener {
    final DialogCarBuy dialogCarBuy;

    DialogCarBuyCancelListener(DialogCarBuy buy)
    {
        dialogCarBuy = buy;
    }

    @Override
    public void onClick(View view)
    {
        dialogCarBuy.dialog.cancel();
    }
}

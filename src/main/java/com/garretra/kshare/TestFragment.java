/*
 * Shows the frag_test layout as a dialog that fills the screen with a transparent background. It
 * opens only from a FragmentActivity and is added to the back stack.
 */
package com.garretra.kshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

public class TestFragment extends DialogFragment {

    public static boolean launch(Context context) {
        // Only a FragmentActivity has the support fragment manager; for any other context, launch
        // returns false and shows nothing.
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        TestFragment fragment = new TestFragment();
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "RedBagDialog");
        // Because it is on the back stack, pressing back pops the transaction and removes the
        // dialog.
        transaction.addToBackStack("RedBagDialog");
        // This commit also works after the activity has saved its state, but the dialog is then
        // not restored if the activity is recreated.
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentFromBottom);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's window exists only by this callback. setLayout replaces the dialog's
        // default wrapping size with full screen.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout params of the XML root are not applied; the window layout
        // set above decides the size.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_test, null);
        return view;
    }

}

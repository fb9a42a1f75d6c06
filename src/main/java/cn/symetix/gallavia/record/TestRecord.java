/*
 * Fragment whose view is the inflated activity_preview layout.
 */
package cn.symetix.gallavia.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

public class TestRecord extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the view is not attached, and layout params from the root element are
		// not applied.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.activity_preview, null);
		return v;
	}

}

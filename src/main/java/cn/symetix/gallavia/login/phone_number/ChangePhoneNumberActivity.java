/*
 * Hosts the change-phone steps. It reads the current phone from the "data" extra, makes a bare
 * FrameLayout with id R.id.root its content, and pushes the first step into it.
 */
package cn.symetix.gallavia.login.phone_number;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 * 修改手机号码
 * */
public class ChangePhoneNumberActivity extends BaseFragmentActivity
{
	String phone;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("data");

		FrameLayout root = new FrameLayout(this);
		// Every step pushes its successor into R.id.root, so this id must stay the same.
		root.setId(R.id.root);
		setContentView(root);
		KShareUtil.pushNow(this, new Step1Fragment(phone), R.id.root);
	}
}

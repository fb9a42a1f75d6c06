/*
 * Base tab fragment holding an Account and a show-back flag. setAccount stores the account and
 * puts the flag into the arguments. onCreate copies the flag into isShowBack, so setAccount must
 * run before onCreate for the flag to apply.
 */
package cn.symetix.gallavia.zone;

import android.os.Bundle;

import cn.symetix.gallavia.ui.BaseFragmentTab;

import com.garretra.kshare.requestobjs.Account;

public class BaseZoneFragmentNew  extends BaseFragmentTab {

	public Account account;
	protected boolean isShowBack = false;
	
	public void setAccount(Account acc, boolean isShowBack) {
		this.account = acc;
		Bundle bundle = new Bundle();
		bundle.putBoolean("showback", isShowBack);
		setArguments(bundle);
	}
	
    public void initArguments() {
    	Bundle bundle = this.getArguments();
    	if (bundle != null) {
    		// The flag stays false when the arguments lack the showback key.
    		isShowBack = bundle.getBoolean("showback", false);
    	}
    }
	
	
	public Account getAccount() {
		return account;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

}

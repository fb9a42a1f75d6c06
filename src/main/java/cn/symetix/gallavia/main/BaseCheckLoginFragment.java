/*
 * Base fragment that shows a "log in" banner from the hosting activity's layout while the current
 * account is anonymous. Tapping the banner opens third-party login, and its close button hides it
 * for the rest of this fragment instance's life. The banner is looked up in onCreate and again in
 * onResume, because it may not be found the first time.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.livehall.BaseFragment;

import com.garretra.kshare.Session;

public class BaseCheckLoginFragment extends BaseFragment {

    public View tv_no_login;
    /**
     * Set once the user closes the banner; from then on, onResume leaves the banner alone for this
     * instance.
     */
    public boolean hasClosed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's view may not exist yet at this point, so a null result is allowed and
        // onResume tries again.
        if (tv_no_login == null) {
            tv_no_login = getActivity().findViewById(R.id.to_login_view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tv_no_login == null) {
            tv_no_login = getActivity().findViewById(R.id.to_login_view);
        }
        // If the activity has no such banner, nothing happens; a logged-in account gets the banner
        // hidden on every resume until it is closed.
        if (tv_no_login != null && !hasClosed) {
            boolean isAno = Session.getCurrentAccount().isAnonymous();
            if (isAno) {
                tv_no_login.setVisibility(View.VISIBLE);
                tv_no_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the concrete subclass's simple name, not BaseCheckLoginFragment,
                        // to the login screen.
                        LoginByThirdActivity.launch(getActivity(), BaseCheckLoginFragment.this.getClass().getSimpleName());
                    }
                });
                View closeBtn = tv_no_login.findViewById(R.id.to_login_close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_no_login.setVisibility(View.GONE);
                        // Only this instance remembers the close; a new fragment instance starts
                        // with the flag false.
                        hasClosed = true;
                    }
                });
            } else
                tv_no_login.setVisibility(View.GONE);
        }
    }
}

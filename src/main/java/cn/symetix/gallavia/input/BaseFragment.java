/*
 * Base fragment that, in onCreate, copies its argument Bundle into fields of the same name by
 * reflection. Once the activity is created it sizes a status-bar holder view, and on request it
 * matches or resets the host activity's bar theme. On each resume it compares the session account
 * with the one seen before and calls login, logout or account-switch hooks for subclasses, then
 * pops itself if popSelfAfterResumed was called. isOnSavedState is true from onSaveInstanceState
 * until the next resume.
 */
package cn.symetix.gallavia.input;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Field;
import java.util.Set;

public class BaseFragment extends Fragment {

	/**
	 * Read when the fragment is constructed and overwritten on every checkLoginState, so it holds
	 * the account seen at the previous check.
	 */
	private Account mAccoount = Session.getCurrentAccount();

	/**
	 * Set by popSelfAfterResumed and cleared by the next onResume.
	 */
	private boolean needPop;

	protected boolean isOnSavedState = false;

	/**
	 * The root view from onCreateView; throws while there is none (before onCreateView or after onDestroyView).
	 */
	public final android.view.View requireView() {
		android.view.View view = getView();
		if (view == null) {
			throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
		}
		return view;
	}

	protected void getArgs() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			ULog.out("getArgs:" + "key=" + key);
		}
		// A key with no matching field in this class or in a superclass below Fragment makes
		// onCreate throw a RuntimeException, which the catch below wraps once more.
		try {
			for (String key : keys) {
				if (!(getArg(getClass(), bundle, key))) {
					throw new RuntimeException("not find field[" + key
							+ "] in class[" + getClass() + "] with his super classes");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 利用反射，将 bundle 中 key 对应的值赋给本类或父类（直到 Fragment 为止）的同名字段
	 */
	protected boolean getArg(Class cla, Bundle bundle, String key) {
		ULog.out("getArg:clazz=" + cla + ",fieldName=" + key);

		Object value;
		boolean sign = true;
		try {
			value = bundle.get(key);
			// getDeclaredField sees only this class's own fields, so inherited fields are reached
			// by retrying on the superclass in the catch; a value of the wrong type for set also
			// lands there and is retried one level up.
			Field field = cla.getDeclaredField(key);
			field.setAccessible(true); //field为了可以访问原来类成员的
			field.set(this, value);
		} catch (Exception e) {
			Class superClass = cla.getSuperclass();
			ULog.out("getArg:exception=" + e.getMessage() + ",superclass=" + superClass.getName());
			// Returns false once the superclass is Fragment. Example: a key declared on
			// BaseFragment and read from a subclass fails on the subclass, then succeeds one level
			// up.
			sign = superClass != Fragment.class && getArg(superClass, bundle, key);
		}
		return sign;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.out("getArgs:" + "onCreate=" + savedInstanceState);
		getArgs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayUtils.setStatusBarHolderViewHeight(getActivity(), getView());
	}

	/**
	 * 适配主题状态
	 */
	public void fitThemeBarDark() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
			//获取当前systemBar状态
			boolean mCurrentThemeState = fragmentActivity.isLightTheme();
			//若状态不一致，则修改systemBar状态
			if (mCurrentThemeState != ThemeUtils.getInstance().isLightTheme()) {
				fragmentActivity.switchBarDark(ThemeUtils.getInstance().isLightTheme());
			}
		}
	}

	/**
	 * 重置状态栏状态
	 */
	public void resetBarDark() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getActivity();
			//获取当前systemBar状态
			boolean mCurrentThemeState = fragmentActivity.isLightTheme();
			//若状态不一致，则修改systemBar状态
			if (mCurrentThemeState != ThemeUtils.getInstance().isLightTheme()) {
				// Unlike fitThemeBarDark, this passes the activity's own current state rather than
				// the global theme.
				fragmentActivity.switchBarDark(fragmentActivity.isLightTheme());
			}
		}
	}

	/**
	 * OnSaveInstanceState时调用，保存当前fragment状态
	 *
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isOnSavedState = true;
	}

	@Override
	public void onPause() {
		ULog.d("lz99_", this.getClass().getSimpleName() + " __BaseFragment onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		ULog.d("lz99_", this.getClass().getSimpleName() + " __BaseFragment onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ULog.d("lz99_", this.getClass().getSimpleName() + " __BaseFragment onDestroyView");

	}

	@Override
	public void onStart() {
		super.onStart();
		ULog.d("lz99_", this.getClass().getSimpleName() + " __BaseFragment onStart");
	}

	@Override
	public void onResume() {
		ULog.d("lz99_", this.getClass().getSimpleName() + " __BaseFragment onResume, needPop:" + needPop);
		super.onResume();
		// The login check runs before isOnSavedState is cleared and before any pending pop.
		checkLoginState();
		isOnSavedState = false;
		// The pop is posted to a Handler so it runs after onResume returns, not during it.
		if (needPop) {
			needPop = false;
			// 通过 Handler 延后将自身出栈
			new Handler().post(() -> KShareUtil.pop(BaseFragment.this, getFragmentManager()));
		}
	}

	public void popSelfAfterResumed() {
		needPop = true;
	}

	protected void onLoginOutBack() {
	}

	protected void onLoginBack() {
	}

	protected void onChangeLoginBack() {
	}

	public boolean onBackPressed() {
		return false;
	}

	protected void checkLoginState() {
		// Anonymous now but signed in before means logout; anonymous before and signed in now
		// means login; two different uids mean an account switch; no change calls no hook.
		Account mNewAccount = Session.getCurrentAccount();
		if (mNewAccount.isAnonymous()) { // 未登录
			ULog.out("commonAd:  未登录");
			if (!mAccoount.isAnonymous()){
				ULog.out("commonAd:  刚进来是登录状态，然后退出登录");
				onLoginOutBack(); // 退出登录返回
			}
		} else { // 登录
			if (mAccoount.isAnonymous()){
				ULog.out("commonAd:  进入是未登录，登录后返回");
				onLoginBack(); // 登录返回
			}else if (!mAccoount.uid.equals(mNewAccount.uid)){
				ULog.out("commonAd:  切换登录");
				onChangeLoginBack();
			}
		}
		// Stored every time, so each change of account calls its hook only once.
		mAccoount = mNewAccount;
	}
}

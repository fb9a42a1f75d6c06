/*
 * Base dialog fragment that, on create, copies each argument Bundle entry into the field of the
 * same name by reflection and applies the BottomToTopDialog style. In onCreateView it pins the
 * window to the bottom at full width with no dimming, then hands view creation to the subclass.
 * Once the view exists it sets up an immersion status bar, with dark icons on light themes, and
 * releases it in onDestroy.
 */
package cn.gallavia.blackbeauty.base.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.lang.reflect.Field;
import java.util.Set;

public abstract  class BaseDialogFragment  extends DialogFragment {
    protected void getArgs()
    {
        Bundle bd = getArguments();
        if(null == bd)
            return;
        
        Set<String> set = bd.keySet();

        // Each argument key must match a field declared in this class or in a superclass below
        // Fragment; otherwise a RuntimeException aborts creation.
        for (String key : set) {
            try {
                for(String key1 : set){
                	if(!getArg(this.getClass(), bd, key1))
                		throw new RuntimeException("not find field["+ key1 + "] in class[" + this.getClass() + "] with his super classes");
                }
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
        }
    }
    
    /**
     * Looks for keyField among the fields declared directly on clz. On any failure, whether the
     * field is missing or the value does not fit its type, it retries on the superclass. It
     * returns false once the next superclass is Fragment, so fields down to DialogFragment are
     * searched.
     */
    protected boolean getArg(Class clz, Bundle bd, String keyField){
		try {
			Object obj = bd.get(keyField);
			Field f = clz.getDeclaredField(keyField);
			f.setAccessible(true);
			f.set(this, obj);
			
			return true;
		} catch (Exception e) {
		 
			Class clz2 = clz.getSuperclass();
			ULog.out("getArg:exception="+ e.getMessage()+",superclass="+ clz2.getName());
			if(clz2 == Fragment.class)
			{
				return false;
			}
			else{
				return getArg(clz2, bd, keyField);
			}
		}
    }
    
	@Override 
    public void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState);
        // Fields are injected before addStyle and before createView runs, so subclasses can rely
        // on them there. Overriding addStyle picks a different dialog style.
        getArgs();
        addStyle();
    } 
    
	protected void addStyle(){
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomToTopDialog);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This assumes the fragment is shown as a dialog, so that getDialog returns one here.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        if (null != window) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Bottom gravity with full width and zero dimAmount gives an undimmed panel across the
            // bottom of the screen.
            attrs.gravity = Gravity.BOTTOM;
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attrs.dimAmount = 0.0f;
            window.setAttributes(attrs);
        }

        return createView(inflater, container);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * 沉浸式状态栏
     */
    protected ImmersionBar mImmersionBar;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initImmersionBar();
    }

    protected void initImmersionBar() {
        // Honor devices on HarmonyOS skip this setup and leave mImmersionBar null, so onDestroy
        // has nothing to release.
        if (!(CommonUtil.isHarmonyOS() && CommonUtil.isisHonorDevice())) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarDarkFont(ThemeUtils.getInstance().isLightTheme());
            mImmersionBar.init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }
}

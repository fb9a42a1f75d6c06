/*
 * Fragment base that adds typed readers for fragment state. Each reader takes its value from the
 * saved-instance Bundle when one is passed and otherwise from the fragment's arguments. It also
 * declares empty hook methods that subclasses may override.
 */
package cn.gallavia.blackbeauty.base.ui;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseFragment extends cn.symetix.gallavia.input.BaseFragment {
    /**
     * The saved state fully replaces the arguments, so a key missing from a non-null saved bundle
     * is not looked up in the arguments. With neither bundle the result is an empty string, but a
     * bundle that lacks the key gives null.
     */
    protected String getArgumentBundleString(Bundle savedInstanceState, String key) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
        }

        if (null == bd)
            return "";
        else
            return bd.getString(key);
    }

    /**
     * defValue applies only when reading from the arguments. From saved state a missing key yields
     * 0; for example, defValue 5 with an empty saved bundle returns 0.
     */
    protected int getArgumentBundleInt(Bundle savedInstanceState, String key, int defValue) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return bd.getInt(key, defValue);
            } else
                return defValue;
        } else
            return bd.getInt(key);
    }

    /**
     * From saved state a missing key yields 0L regardless of defValue. When the arguments are
     * read, defValue is unboxed, so it must not be null.
     */
    protected Long getArgumentBundleLong(Bundle savedInstanceState, String key, Long defValue) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return bd.getLong(key, defValue);
            } else
                return defValue;
        } else
            return bd.getLong(key);
    }

    /**
     * From saved state a missing key yields false regardless of defValue.
     */
    protected boolean getArgumentBundleBoolean(Bundle savedInstanceState, String key, boolean defValue) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return bd.getBoolean(key, defValue);
            } else
                return defValue;
        } else
            return bd.getBoolean(key);
    }


    /**
     * Returns null when neither bundle exists or the key is absent. The element type is not
     * checked here, so a mismatch surfaces at the caller's assignment.
     */
    protected <T extends Parcelable> T getArgumentBundleParcelable(Bundle savedInstanceState, String key) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return bd.getParcelable(key);
            } else
                return null;
        } else
            return bd.getParcelable(key);
    }

    /**
     * The unchecked cast defers any type mismatch to the caller's use of the result.
     */
    protected <T extends Serializable> T getArgumentBundleSerializable(Bundle savedInstanceState, String key) {
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return (T)bd.getSerializable(key);
            } else
                return null;
        } else
            return (T)bd.getSerializable(key);
    }

    /**
     * Same lookup order as the other readers; a missing list gives null.
     */
    protected <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Bundle savedInstanceState, String key){
        Bundle bd = savedInstanceState;

        if (null == bd) {
            bd = getArguments();
            if (null != bd) {
                return (ArrayList<T>)bd.getParcelableArrayList(key);
            } else
                return null;
        } else
            return (ArrayList<T>)bd.getParcelableArrayList(key);
    }

    /**
     * Empty hooks with no behaviour here; subclasses override the ones they need.
     */
    public void refreshData() {}

    public void startUmeng() {}
    public void endUmeng() {}

    public void startUmengEvent(){}

    public void updateNotify() {}
}

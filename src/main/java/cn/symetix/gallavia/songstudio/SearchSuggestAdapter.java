package cn.symetix.gallavia.songstudio;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretra.kshare.adapter.ArrayListAdapter;

/**
 * The suggestions under the song search box while typing: one line each, the typed text marked
 * in the accent colour wherever it occurs.
 */
public class SearchSuggestAdapter extends ArrayListAdapter<String> {
    private static final int HIGHLIGHT = Color.parseColor("#FFEC2D64");

    private String mSearchText = "";

    public SearchSuggestAdapter(Activity context) {
        super(context);
    }

    public void setSearchText(String text) {
        mSearchText = text == null ? "" : text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newRow(parent);
        String item = (String) getItem(position);
        tv.setText(highlight(item == null ? "" : item));
        return tv;
    }

    private TextView newRow(ViewGroup parent) {
        TextView tv = new TextView(parent.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private CharSequence highlight(String item) {
        SpannableString s = new SpannableString(item);
        if (mSearchText.isEmpty()) {
            return s;
        }
        String lower = item.toLowerCase();
        String key = mSearchText.toLowerCase();
        int from = 0;
        int at;
        while ((at = lower.indexOf(key, from)) >= 0) {
            s.setSpan(new ForegroundColorSpan(HIGHLIGHT), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = at + key.length();
        }
        return s;
    }
}

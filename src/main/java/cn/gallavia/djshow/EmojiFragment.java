/*
 * Builds its grid in code: the 80 code points U+1F600 to U+1F64F as strings, followed by a delete
 * key, in seven columns of text cells. A tap on the delete key calls onEmojiDelete, any other cell
 * passes its emoji to onEmojiClick, and with no listener taps do nothing.
 */
package cn.gallavia.djshow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji page of the DJ keyboard: a grid of unicode emoji (the emoticons block) ending with a
 * delete key; a tap hands the emoji to the listener's onEmojiClick, the delete key calls
 * onEmojiDelete.
 */
public class EmojiFragment extends Fragment {
    private static final String DELETE = "\u232B";

    private final KeyboardListener listener;

    public EmojiFragment() {
        // A page made with this constructor has no listener, so its taps are ignored.
        this(null);
    }

    public EmojiFragment(KeyboardListener listener) {
        this.listener = listener;
    }

    static List<String> emojis() {
        List<String> list = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            // These code points lie above U+FFFF, so toChars gives a surrogate pair and each emoji
            // string is two chars long.
            list.add(new String(Character.toChars(cp)));
        }
        // The delete key comes last, giving 81 items in all.
        list.add(DELETE);
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(7); // a cell at least 48dp wide on a 360dp screen
        grid.setGravity(Gravity.CENTER);
        final List<String> items = emojis();
        // getView is overridden and builds its own TextView, so the resource id 0 passed here is
        // never inflated.
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, parent.getResources().getDisplayMetrics());
                tv.setPadding(0, pad, 0, pad);
                // 8 times the 6 dp padding gives cells at least 48 dp tall.
                tv.setMinHeight(pad * 8);
                tv.setText(getItem(position));
                return tv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) return;
                String emoji = items.get(position);
                // The delete key is recognized by its text, so it must differ from every emoji in
                // the list.
                if (DELETE.equals(emoji)) {
                    listener.onEmojiDelete();
                } else {
                    listener.onEmojiClick(emoji);
                }
            }
        });
        return grid;
    }
}

/*
 * Inserts @mentions into a chat EditText and keeps a map from the shown mention text to user id.
 * updateInputText builds the display string from parallel name and uid lists, inserts it at the
 * cursor, passes the text to FaceManager for emoji handling, and moves the cursor past the insert.
 * The constructor registers a text watcher on the input. A wrapping input connection turns a
 * backspace inside a recorded @xxx range into a two-step delete: the first press selects the whole
 * range, and the second deletes it. Range objects do the bounds checks for that delete.
 */
package cn.symetix.gallavia.input;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to manage @ string for inputting
 */

public class AtUserHelper {
    private Activity mActivity;

    /**
     * Filled with uid-to-name pairs by updateAtUserInfoMap, then replaced in updateInputText by
     * the display-text-to-uid map from getDisplayAtNameMap, so its key meaning depends on which
     * step ran last.
     */
    private Map<String, String> atUserInfoMap = new HashMap<>();
    /**
     * Rebuilt by updateAtUserInfoMap and read straight after by updateInputText; null until the
     * first update.
     */
    private String displayInputString;

    public AtUserHelper(Activity activity, EditText textInput) {
        this.mActivity = activity;
        this.mTextInput = textInput;
        // Field initialisers run before the constructor body whatever their position in the class,
        // so mentionTagList already exists here and ends up holding exactly the half-width and
        // full-width @ tags.
        mentionTagList.clear();
        mentionTagList.add(TIM_MENTION_TAG);
        mentionTagList.add(TIM_MENTION_TAG_FULL);
        // 监听输入
        mTextInput.addTextChangedListener(new MentionTextWatcher());
    }

    public static final String TIM_MENTION_TAG = "@";
    public static final String TIM_MENTION_TAG_FULL = "＠";

    private EditText mTextInput;
    private boolean mIsSelected;
    /**
     * The range that the first backspace selected.
     */
    private Range mLastSelectedRange;

    /**
     * Prefixes that start an @xxx string, half width and full width
     */
    private List<String> mentionTagList = new ArrayList<>();
    /**
     * Ranges of the @xxx strings in the input
     */
    private List<Range> mRangeArrayList = new ArrayList<>();
    private Map<String, String> mentionList = new HashMap<>();

    /**
     * Update the input string @uid/nick context map and modify the input string
     * @param nameList
     * @param uidList
     */
    public void updateInputText(ArrayList<String> nameList,ArrayList<String> uidList){
        // A null or empty uid list inserts nothing; nameList must be at least as long as uidList,
        // since both are read with the same index.
        if(uidList==null || uidList.isEmpty()){
            return;
        }
        // Must run first, because it builds displayInputString, which the insert below uses.
        updateAtUserInfoMap(nameList,uidList);
        if(mTextInput!=null){
            // Runs before the insert, so getDisplayAtNameMap reads the character just left of the
            // cursor as the text was before insertion.
            atUserInfoMap = getDisplayAtNameMap(nameList,uidList);
            int mCursorIndex = mTextInput.getSelectionEnd();
            // getSelectionEnd gives -1 when the EditText has no selection, and then the text is
            // left unchanged.
            if(mCursorIndex != -1) {
                Editable editable = mTextInput.getText();
                editable.insert(mCursorIndex,displayInputString);
                // Example: cursor at 3 and display string "Tom @2 " (7 chars) puts the cursor at
                // 10, right after the inserted text.
                mCursorIndex+=displayInputString.length();
                String content = editable.toString();
                FaceManager.handlerEmojiText(mTextInput, content, true);
                mTextInput.setSelection(mCursorIndex);
            }
        }
    }

    /**
     * Update the @uid/nick context map. The name can be empty to enter uid directly. Input format name1 @name2 @uid3
     * @param nameList
     * @param uidList
     */
    private void updateAtUserInfoMap(ArrayList<String> nameList,ArrayList<String> uidList){
        // Reset on each call, so only the latest batch is displayed.
        displayInputString = "";
        // Each entry appends its name, or its uid when the name is empty, then a space and an @.
        // For example, names ["Tom", ""] with uids ["1", "2"] give "Tom @2 @".
        for(int i=0;i<uidList.size();i++){
            atUserInfoMap.put(uidList.get(i),nameList.get(i));
            if(TextUtils.isEmpty(nameList.get(i))){
                displayInputString += uidList.get(i);
                displayInputString += " ";
                displayInputString += "@";
            } else {
                displayInputString += nameList.get(i);
                displayInputString += " ";
                displayInputString += "@";
            }
        }
        // 最后不需要@字符
        if(!displayInputString.isEmpty()){
            // Drops only the final @ and keeps the trailing space, so "Tom @2 @" becomes "Tom @2
            // ". The first entry gets no @ of its own.
            displayInputString = displayInputString.substring(0,displayInputString.length()-1);
        }
    }

    /**
     * Get the nick name map displayed in the input box, @nick1@nick2@nick3
     * @param nameList
     * @param uidList
     * @return
     */
    private Map<String, String> getDisplayAtNameMap(List<String> nameList,List<String> uidList){
        Map<String, String> atNameMap = new HashMap<>();
        // Used as the first entry's prefix when the cursor is at 0 or the text is empty; otherwise
        // it is replaced by whatever character sits just before the cursor.
        String firstManword="@";
        if (mTextInput!=null) {
            Editable editable = mTextInput.getText();
            int cursorIndex=mTextInput.getSelectionEnd();
            if (editable!=null && cursorIndex>0) {
                String text = editable.toString();
                if (!TextUtils.isEmpty(text)) {
                    // cursorIndex > 0 keeps the substring start at 0 or above; the single
                    // character taken may be an @ or ＠ already typed.
                    firstManword = text.substring(cursorIndex-1, cursorIndex);
                }
            }
        }
        for(int i=0;i<uidList.size();i++){
            //The format of the first nickname is firstManword uid / username, and subsequent nicknames are @ + username / uid
            if(i==0){
                if(TextUtils.isEmpty(nameList.get(0))){
                    // Keys end with a space to match the space inserted after each name, and
                    // values are uids, so two entries that show the same text keep only the last
                    // uid.
                    atNameMap.put(firstManword + uidList.get(0) + " ",uidList.get(0));
                } else {
                    atNameMap.put(firstManword + nameList.get(0) + " ",uidList.get(0));
                }
            } else {
                String nickName = TextUtils.isEmpty(nameList.get(i))?"@"+uidList.get(i):"@"+nameList.get(i);
                atNameMap.put(nickName + " ",uidList.get(i));
            }
        }
        return atNameMap;
    }

    private class MentionTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whether a single character is set or enlarged
            if (count == 1 && !TextUtils.isEmpty(s)) {
                // With count 1, start is the index of the one inserted character.
                char c = s.toString().charAt(start);
                for (String prefix : mentionTagList) {
                    prefix.equals(String.valueOf(c));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    /**
     * HackInputConnection dummy class
     * Perform some hacks on @ strings when entering mentions
     */
    private class HackInputConnection extends InputConnectionWrapper {
        private EditText editText;

        /**
         * Wraps the connection an input method uses, so its deletes pass through sendKeyEvent
         * below; editText supplies the current selection.
         */
        HackInputConnection(InputConnection target, boolean mutable, EditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only backspace key-down is handled here; every other event goes straight to the
            // wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                // A range is hit only when it covers the whole selection, its bounds included.
                Range range = getRangeOfClosestMentionString(selectionStart, selectionEnd);
                if (range == null) {
                    mIsSelected = false;
                    return super.sendKeyEvent(event);
                }

                // On a first backspace inside a mention, when the selection does not start at the
                // mention's start, the whole mention is selected and backspace is sent again. That
                // second press finds mIsSelected true, takes the else branch and passes the delete
                // of the selected text to the wrapped connection.
                if (!mIsSelected && selectionStart != range.from) {
                    mIsSelected = true;
                    mLastSelectedRange = range;
                    setSelection(range.to, range.from);
                    // Goes back through this method; its result is ignored and true is returned.
                    this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    mIsSelected = false;
                    return super.sendKeyEvent(event);
                }
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // deleting one char before the cursor goes through sendKeyEvent
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is not a key-down, so it passes straight through; && skips it when
                // the down press returns false.
                boolean ret = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return ret;
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Whether the current selection range is within the range of @xxx
     * If so, return
     */
    private Range getRangeOfClosestMentionString(int from, int to) {
        if (mRangeArrayList == null) {
            return null;
        }

        // Returns the first range in list order that contains the selection, or null if there is
        // none.
        for (Range range : mRangeArrayList) {
            if (range.contains(from, to)) {
                return range;
            }
        }

        return null;
    }

    /**
     * The @xxx that either end of the input range lies strictly inside
     */
    private Range getRangeOfNearbyMentionString(int from, int to) {
        if (mRangeArrayList == null) {
            return null;
        }

        for (Range range : mRangeArrayList) {
            if (range.isWrappedBy(from, to)) {
                return range;
            }
        }

        return null;
    }

    private class Range {
        /**
         * Start and end offsets of one mention in the input text; isEqual accepts the pair in
         * either order.
         */
        int from;
        int to;

        Range(int from, int to) {
            this.from = from;
            this.to = to;
        }

        /**
         * 选择区域的任一端是否在@xxx内部（不含边界）
         */
        boolean isWrappedBy(int from, int to) {
            // Example with range 4..9: a selection end at 4 or 9 is not inside, but one at 5 is.
            return (from > this.from && from < this.to) ||
                    (to > this.from && to < this.to);
        }

        /**
         * 选择的区域时候是内容的子区域(包括边界)
         */
        boolean contains(int from, int to) {
            return (this.from <= from &&
                    this.to >= to);
        }


        /**
         * 选择的区域是否等于当前@xxx的内容
         */
        boolean isEqual(int from, int to) {
            return (this.from == from && this.to == to)
                    || (this.from == to && this.to == from);
        }

        /**
         * 返回离给定位置较近的@xxx边界
         */
        int getAnchorPosition(int from) {
            int start = this.from;
            int end = this.to;

            // Compares the distance to each end, with ties going to the end. With 4..10, position
            // 7 is 3 from each end and gives 10, while position 6 (2 vs 4) gives 4.
            if (from - start - (end - from) >= 0) {
                return this.to;
            } else {
                return this.from;
            }
        }
    }
}

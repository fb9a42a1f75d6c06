/*
 * An EditText that treats "packets" as single units. A packet is a run of text opened by a head
 * character and closed by a tail character, such as #topic#, "@name " or [face]. On every text
 * change the PacketFinder rescans the whole text and rebuilds its list of packets with their
 * half-open offsets. The editor then replaces every PacketSpan with fresh spans that colour each
 * packet. The selection and backspace handlers read that shared list: a caret inside a packet
 * snaps to the nearer edge, a range selection is pushed to whole-packet bounds, and a backspace
 * right after a packet first selects the packet. No packet handling happens until setFinder
 * supplies a finder.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.ui.SimpleProgramListActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能简述 支持特殊包（话题、@好友、表情等）的自定义EditText
 */
public class PublishEditText extends EditText {

    /**
     * When null, all span, selection, delete and paste handling is skipped.
     */
    private PacketFinder mFinder;
    /**
     * Read by onBeforeDeleteChar. When false, the key event is consumed after the packet is
     * selected, so the first backspace only selects it. The next one sees a non-empty selection,
     * is not intercepted, and deletes the selection normally.
     */
    private boolean immediatelyDel = false;

    /**
     * @param imm 为true时按删除键会直接删除整个包，而不是先选中它
     */
    public void setImmediatelyDel(boolean imm) {
        this.immediatelyDel = imm;
    }


    /**
     * Raised by the delete handler just before it selects a packet. A collapsed-caret selection
     * change then reselects the whole packet instead of snapping to an edge. Every selection
     * change that reaches a packet clears it again.
     */
    boolean vivo_y66l;
    private Song uploadSong;

    public PublishEditText(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public void setFinder(PacketFinder mFinder) {
        this.mFinder = mFinder;
    }

    public PacketFinder getFinder() {
        return mFinder;
    }

    public void setUploadSong(Song uploadSong) {
        this.uploadSong = uploadSong;
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {

            // Holds the whole text before each change, so afterTextChanged can tell whether the
            // box was empty.
            String beforeText = "";
            // The first afterTextChanged call is skipped outright, so that change can never add
            // the singer prefix.
            boolean isFirst = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
                ULog.out("beforeTextChanged:s=" + s + ",start=" + start + ",after=" + after + ",count=" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ULog.out("onTextChanged:s=" + s + ",start=" + start + ",before=" + before + ",count=" + count);
                // The pasted range is start..start+count. The flag is cleared before replace() so
                // the nested change callbacks that replace() fires take the normal rescan path.
                // That nested pass rebuilds the spans, which is why this branch returns without
                // doing so.
                if (paste) {
                    paste = false;
                    int end = start + count;
                    CharSequence text = s.subSequence(start, end);
                    ULog.out("paste text=" + text);
                    Editable editable = PublishEditText.this.getText();
                    editable.replace(start, end, doPaste(text + ""));
                    return;
                }
                if (mFinder != null) {
                    // Spans are rebuilt from a full rescan each time, so their offsets always
                    // match the current text. Both casts require the Editable to be a
                    // SpannableStringBuilder.
                    removeAllSpan(s);
                    setPacketsSpan(mFinder.findPacket(s), (SpannableStringBuilder) s);
                }
                if (count > 0) {
                    CharSequence addStr = s.subSequence(start, start + count);
                    ULog.out("replaceTopic.addstr:" + addStr);
                    // The inserted text begins with the topic head '#' and topics are registered.
                    // The rescanned list holds the new packet at start, or a topic that this '#'
                    // closes and that ends at start+1. Both are excluded, and the first other
                    // topic is deleted. Example: in "#abc# hi", typing '#' at 8 opens a packet
                    // there, and #abc# at 0..5 is removed.
                    if (mFinder != null && mFinder.packetList != null && mFinder.classList.contains(PacketTopic.class) && addStr.charAt(0) == new PacketTopic().head()) {
                        for (Packet apacket : mFinder.packetList) {
                            if (apacket instanceof PacketTopic) {
                                if (apacket.start != start && apacket.end != start + 1) {
                                    // 如果当前添加#，并且已有一个#key，则替换
                                    PublishEditText.this.getText().delete(apacket.start, apacket.end);
                                    // addStr is only the inserted characters, while apacket.text
                                    // includes its '#' marks. Any mismatch shows the toast.
                                    if (!addStr.toString().equals(apacket.text)) {
                                        ToastUtil.showLong("已换成新活动");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // An empty beforeText means this change filled an empty box. The insert below
                // fires the watcher again, but beforeText is non-empty by then, so the prefix is
                // added only once.
                if (beforeText.length() == 0) {
                    // 如果输入框原有的内容是空，在开头插入@合唱用户的名字
                    if (uploadSong == null) {
                        return;
                    }
                    if (!uploadSong.is_hechang) {
                        return;
                    }
                    String singer = "@" + uploadSong.singer + " ";
                    PublishEditText.this.getText().insert(0, singer);
                }
            }
        });

        // Only a DEL key-down with a collapsed selection is examined. Returning true consumes the
        // key, so the default deletion does not run.
        setOnKeyListener((v, keyCode, event) -> {
            boolean ret = false;
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 监听删除事件
                ULog.out("KEYCODE_DEL!!!");
                if (getSelectionStart() == getSelectionEnd()) {
                    // s is the index of the character before the caret. A caret at 0 maps to 0,
                    // which onBeforeDeleteChar rejects.
                    int s = getSelectionStart() != 0 ? getSelectionStart() - 1 : 0;
                    ret = onBeforeDeleteChar(getText().toString(), s);
                }
            }
            return ret;
        });
    }

    private boolean onBeforeDeleteChar(CharSequence before, int s) {
        if (TextUtils.isEmpty(before) || s == 0) {
            return false;
        }
        if (mFinder == null) {
            return false;
        }
        // Looks s up in the packet list built by the last text change.
        Packet packet = mFinder.findPacket(s);
        ULog.out("onBeforeDeleteChar.packet=" + packet + ",char=" + before.charAt(s));
        ULog.out("onBeforeDeleteChar.getSelectionStart=" + getSelectionStart() + ",getSelectionEnd=" + getSelectionEnd());
        if (packet != null) {
            ULog.out("onBeforeDeleteChar.setSelection=" + packet.start + "," + packet.end);
            // Raised before the selection call, so the selection handling that follows can tell
            // the change came from a delete.
            vivo_y66l = true;
            setSelection(packet.start, packet.end);
            return !immediatelyDel;
        }
        return false;
    }

    /**
     * Removes only PacketSpan instances and leaves other spans untouched. Removal failures are
     * ignored.
     */
    private void removeAllSpan(CharSequence s) {
        SpannableStringBuilder builder = (SpannableStringBuilder) s;
        PacketSpan[] spans = builder.getSpans(0, builder.length(), PacketSpan.class);
        if (spans != null && spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                PacketSpan span = spans[i];
                ULog.out("find span=" + span);
                try {
                    builder.removeSpan(span);
                } catch (Exception e) {
                }
            }
        }
    }

    private void setPacketsSpan(List<Packet> packetList, SpannableStringBuilder builder) {
        for (Packet aPacketList : packetList) {
            setSpan(builder, aPacketList);
        }
    }

    /**
     * A start of -1 means there is no selection. When both ends touch a packet, the packet at the
     * start wins.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        ULog.out("------------------------------------------------------------\n");
        ULog.out("onSelectionChanged:onSelectionChanged:selStart=" + selStart + ",selEnd=" + selEnd);
        if (selStart == -1) {
            return;
        }
        if (mFinder == null) {
            return;
        }
        Packet packetStart = mFinder.findPacket(selStart);
        Packet packetEnd = mFinder.findPacket(selEnd);
        Packet selectPacket;
        if (packetStart != null) {
            selectPacket = packetStart;
        } else {
            selectPacket = packetEnd;
        }
        ULog.out("onSelectionChanged:selStart=" + selStart + ",selEnd=" + selEnd);
        ULog.out("onSelectionChanged:packetStart=" + packetStart);
        ULog.out("onSelectionChanged:packetEnd=" + packetEnd);
        ULog.out("onSelectionChanged:selectPacket=" + selectPacket);
        if (selectPacket == null) {
            return;
        }
        // A collapsed caret snaps to the nearer packet edge, and a tie goes to the end. Example:
        // for #abc# at 0..5, a caret at 2 (left 2, right 3) moves to 0, and a caret at 3 (left 3,
        // right 2) moves to 5.
        if (selStart == selEnd) {
            int left = selStart - selectPacket.start;
            int right = selectPacket.end - selStart;
            if (vivo_y66l) {
                ULog.out("onSelectionChanged:vivo_y66l=" + vivo_y66l);
                // This condition holds only when the packet end does not pass the text length.
                if (getText().length() + 1 > selectPacket.end) {
                    setSelection(selectPacket.start, selectPacket.end);
                }
            } else if (left < right) {
                setSelection(selectPacket.start);
            } else {
                setSelection(selectPacket.end);
            }
            vivo_y66l = false;
        } else {
            vivo_y66l = false;
            ULog.out("onSelectionChanged:doSelect_startPacket=" + selectPacket);
            // Each end is adjusted against its own packet, and -1 keeps the original value. The
            // setSelection below fires this method again with the corrected bounds.
            int newStart = doSelect(packetStart, selStart, selEnd, true);
            ULog.out("onSelectionChanged:doSelect_endPacket=" + selectPacket);
            int newEnd = doSelect(packetEnd, selStart, selEnd, false);
            if (newStart != -1) {
                selStart = newStart;
            }
            if (newEnd != -1) {
                selEnd = newEnd;
            }
            ULog.out("onSelectionChanged.setSelection!!!!!!!!!!!!:start=" + selStart + ",end=" + selEnd);
            setSelection(selStart, selEnd);
        }
    }

    /**
     * Returns the adjusted start (isStart) or end, or -1 when there is no packet. Example: packet
     * 4..9 and selection 2..6 is the right-in case with left 2 and right 3, so the end becomes 4
     * and excludes the packet. For 2..8 (left 4, right 1) the end becomes 9.
     */
    private int doSelect(Packet selectPacket, int selStart, int selEnd, boolean isStart) {
        if (selectPacket == null) {
            return -1;
        }
        // Both ends lie inside the packet, so the result is the full packet bound.
        if (selStart >= selectPacket.start && selEnd <= selectPacket.end) {
            // 全在range里
            ULog.out("onSelectionChanged:all in---->start=" + selectPacket.start + ",end=" + selectPacket.end);
            return isStart ? selectPacket.start : selectPacket.end;
        } else if (selStart <= selectPacket.start && selEnd >= selectPacket.start && selEnd <= selectPacket.end) {
            // 右侧在range里
            int left = selEnd - selectPacket.start;
            int right = selectPacket.end - selEnd;
            if (left < right) {
                ULog.out("onSelectionChanged:right in(L)---->start=" + selStart + ",end=" + selectPacket.start);
                return isStart ? selStart : selectPacket.start;
            } else {
                ULog.out("onSelectionChanged:right in(R)---->start=" + selStart + ",end=" + selectPacket.end);
                return isStart ? selStart : selectPacket.end;
            }
        } else if (selEnd >= selectPacket.end && selStart >= selectPacket.start && selStart <= selectPacket.end) {
            // 左侧在range里
            int left = selStart - selectPacket.start;
            int right = selectPacket.end - selStart;
            if (left < right) {
                ULog.out("onSelectionChanged:left in(R)---->start=" + selectPacket.start + ",end=" + selEnd);
                return isStart ? selectPacket.start : selEnd;
            } else {
                ULog.out("onSelectionChanged:left in(R)---->start=" + selectPacket.end + ",end=" + selEnd);
                return isStart ? selectPacket.end : selEnd;
            }
        }
        // The selection does not overlap the packet, so the bound is returned unchanged.
        return isStart ? selStart : selEnd;
    }

    /**
     * Set by a paste menu action and consumed by the next onTextChanged.
     */
    boolean paste;

    @Override
    public boolean onTextContextMenuItem(int id) {
        ULog.out("onTextContextMenuItem:=,id=" + id);
        if (id == android.R.id.paste) {
            // The flag is set before super performs the paste, so the text change that paste
            // causes sees it.
            paste = true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * For each registered class whose paste() is true, every occurrence of its head and tail
     * character is removed, and a space marker is skipped. Example: with PacketTopic registered,
     * "#song# hi" becomes "song hi". PacketPhiz opts out, so its brackets survive. Each class is
     * created with its no-arg constructor, and a class that fails is logged and skipped.
     */
    private String doPaste(String text) {
        // 去掉粘贴内容中允许粘贴的包的头尾字符
        if (mFinder != null && mFinder.classList != null) {
            for (Class<? extends Packet> clazz : mFinder.classList) {
                try {
                    Packet packet = clazz.newInstance();
                    if (packet.paste()) {
                        if (packet.head() != ' ') {
                            text = text.replace(String.valueOf(packet.head()), "");
                        }
                        if (packet.tail() != ' ') {
                            text = text.replace(String.valueOf(packet.tail()), "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    private void setSpan(SpannableStringBuilder stringBuilder, Packet p) {
        if (p == null) {
            return;
        }
        try {
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span. Spans are
            // rebuilt on each change anyway.
            stringBuilder.setSpan(new PacketSpan(p), p.start, p.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks go to the packet. Because updateDrawState does not call super, the usual link colour
     * and underline of ClickableSpan are not applied.
     */
    private class PacketSpan extends ClickableSpan {
        Packet packet;

        public PacketSpan(Packet p) {
            packet = p;
        }

        public void onClick(View view) {
            packet.onClick();
        }

        public void updateDrawState(TextPaint ds) {
            int color = packet.color();
            // -1 means the packet has no colour of its own, so the paint keeps the normal text
            // colour.
            if (color != -1) {
                ds.setColor(color);
            }
        }
    }

    /**
     * A packet with '$' head and '!' tail, drawn in a resource colour.
     */
    public static class PacketTest extends Packet {
        @Override
        char head() {
            return '$';
        }

        @Override
        char tail() {
            return '!';
        }

        @Override
        int color() {
            return ContextCompat.getColor(KShareApplication.getInstance(), R.color.left_green);
        }
    }

    /**
     * A bracketed packet that is left out of paste stripping, so pasted brackets stay.
     */
    public static class PacketPhiz extends Packet {
        @Override
        char head() {
            return '[';
        }

        @Override
        char tail() {
            return ']';
        }

        @Override
        int color() {
            return ContextCompat.getColor(KShareApplication.getInstance(), R.color.bb_white);
        }

        public boolean paste() {
            return false;
        }
    }

    /**
     * Uses the same markers as PacketAt but keeps the default colour, click and head-input
     * behaviour. findClassByHeadChar returns the first registered class for '@', so only the
     * earlier of the two is used if both are added.
     */
    public static class PacketAt2 extends Packet {

        @Override
        char head() {
            return '@';
        }

        @Override
        char tail() {
            return ' ';
        }

    }

    /**
     * Ends at a space, at another head character, or at the end of the text. Its head-input action
     * opens the friend list for a result.
     */
    public static class PacketAt extends Packet {
        @Override
        char head() {
            return '@';
        }

        @Override
        char tail() {
            return ' ';
        }

        @Override
        int color() {
            return Color.parseColor("#04ACF5");
        }

        @Override
        void onClick() {
            ToastUtil.showLong(text + " was clicked");
        }

        @Override
        public void onHeadCharInput(Activity activity) {
            UserList userlist = new UserList(UserList.UserListType.FRIENDS);
            userlist.mTitle = "我的好友";
            userlist.isStartForResult = true;
            SimpleUserListActivity.launchActivityForResult(activity, userlist);
        }

    }

    /**
     * Head and tail are both '#'. Because the scan tests the tail before any head, a second '#'
     * closes the open topic instead of starting a new one.
     */
    public static class PacketTopic extends Packet {
        @Override
        char head() {
            return '#';
        }

        @Override
        char tail() {
            return '#';
        }

        @Override
        int color() {
            return Color.parseColor("#04ACF5");
        }

        @Override
        public void onHeadCharInput(Activity activity) {
            SimpleProgramListActivity.launchActivityForResult(activity);
        }

    }

    /**
     * Packet classes are tried in registration order. packetList is replaced by each text scan and
     * read by the offset lookups.
     */
    public static class PacketFinder {
        private List<Packet> packetList;
        private List<Class<? extends Packet>> classList;

        public List<Packet> getPacketList() {
            return packetList;
        }

        /**
         * Returns a new finder on each call.
         */
        public static PacketFinder getInstance() {
            PacketFinder mFinder = new PacketFinder();
            return mFinder;
        }

        /**
         * Duplicates are not checked. Returns this so registrations can be chained.
         */
        public PacketFinder addPacketClass(Class<? extends Packet> p) {
            if (classList == null) {
                classList = new ArrayList<Class<? extends Packet>>();
            }
            classList.add(p);
            return this;
        }

        /**
         * Creates each class on every lookup and returns the first whose head matches. Classes
         * that cannot be created are skipped.
         */
        public Class<? extends Packet> findClassByHeadChar(char headChar) {
            if (classList == null || classList.size() == 0) {
                return null;
            }
            for (Class<? extends Packet> clazz : classList) {
                try {
                    Packet p = clazz.newInstance();
                    if (p.head() == headChar) {
                        ULog.out("findClassByHeadChar(" + headChar + "):" + p.getClass().getSimpleName());
                        return clazz;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            return null;
        }

        /**
         * Ranges are half-open. For a packet at 0..5, positions 0 through 4 match and 5 does not.
         */
        private Packet findPacket(int position) {
            if (packetList == null || packetList.size() == 0) {
                return null;
            }
            for (Packet p : packetList) {
                if (position >= p.start && position < p.end) {
                    return p;
                }
            }
            return null;
        }

        /**
         * 按各包的头尾字符遍历文本，重新生成packetList
         */
        private List<Packet> findPacket(CharSequence s) {
            // With no registered classes the result is null and the old packet list is kept.
            if (classList == null || classList.size() == 0) {
                return null;
            }
            // flag is true while a packet is open; ss collects its text, head included. The open
            // packet is always the last one in packetList.
            packetList = new ArrayList<Packet>();
            StringBuilder ss = new StringBuilder();
            boolean flag = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!flag) {
                    // 没找到头
                    if (i != s.length() - 1) {
                        // Reached only when c is not the last character. A head as the very last
                        // character opens nothing, so a just-typed '#' or '@' stays plain until
                        // more text follows.
                        Class<? extends Packet> item = findClassByHeadChar(c);
                        if (item != null) {
                            ss.append(c);
                            flag = true;
                            openPacket(item, i);
                            continue;
                        }
                    }
                } else {
                    // 找到头
                    Packet packet = packetList.get(packetList.size() - 1);
                    // The tail check comes first, so a shared head and tail character closes the
                    // packet.
                    if (c == packet.tail()) {
                        flag = false;
                        ss.append(c);
                        closePacket(packet, ss.toString());
                        ss.delete(0, ss.length());
                        continue;
                    } else if (findClassByHeadChar(c) != null) {
                        // 遇到另一个包的头字符，结束当前包，并重新处理该字符
                        flag = false;
                        closePacket(packet, ss.toString());
                        ss.delete(0, ss.length());
                        // The loop revisits this character so it can open the next packet.
                        // Example: in "@amy#x#", the '#' at 4 closes "@amy" as 0..4 and then opens
                        // a topic at 4.
                        i = i - 1;
                        continue;
                    } else {
                        ss.append(c);
                        // The end of the text closes the open packet with what has been gathered,
                        // so a trailing "#abc" becomes a packet at 0..4 with no closing '#'.
                        if (i != s.length() - 1) {
                            continue;
                        } else {
                            flag = false;
                            closePacket(packet, ss.toString());
                            ss.delete(0, ss.length());
                        }
                        continue;
                    }
                }
            }
            if (packetList.size() > 0) {
                for (Packet ap : packetList) {
                    ULog.out("findPacket:" + ap);
                }
            }
            return packetList;
        }

        /**
         * end stays 0 until closePacket runs. If instantiation fails, nothing is added.
         */
        private void openPacket(Class<? extends Packet> packet, int start) {
            Packet p = null;
            try {
                p = packet.newInstance();
                p.start = start;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (p != null) {
                packetList.add(p);
            }
        }

        private void closePacket(Packet packet, String text) {
            if (packet == null) {
                return;
            }
            packet.text = text;
            // end is derived from the collected text length, which includes the head and any tail.
            packet.end = packet.start + text.length();
        }

    }

    /**
     * start and end are half-open offsets into the text, and text holds the packet with its
     * markers.
     */
    public static abstract class Packet {
        public String text;
        int start;
        int end;

        @Override
        public String toString() {
            return "Packet{" +
                    "text='" + text + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    '}';
        }

        abstract char head();

        abstract char tail();

        /**
         * The default of -1 leaves the text colour unchanged.
         */
        int color() {
            return -1;
        }

        void onClick() {

        }

        public void onHeadCharInput(Activity activity) {

        }

        /**
         * The default of true lets doPaste remove this packet's markers from pasted text.
         */
        public boolean paste() {
            return true;
        }
    }

}

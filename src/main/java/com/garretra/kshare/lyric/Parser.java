/*
 * Turns lyric text into a Lyric of indexed Sentences, each split into timed Words. parseLyric
 * strips a BOM, splits the lines and hands them to LyricTagParser for the tags, then reads each
 * line as word-timed or else as LRC time tags. If any line was word-timed, only word-timed
 * sentences are kept; otherwise lrcSentences sorts the LRC entries. The Lyric starts at the first
 * sentence's start and spans to the last sentence's end.
 */
package com.garretra.kshare.lyric;

import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads lyric text into a Lyric. Two line forms are read:
 * - word-timed (KRC style): "[start,span]<offset,span,0>word<offset,span,0>word..." with times in
 *   ms, word offsets relative to the line start;
 * - LRC: "[mm:ss.xx]text" (several time tags may lead one line); the line's words are its
 *   characters, spread evenly until the next line.
 * Tag lines such as [ti:..] or [x-origin:krc] go to the lyric's tags. A line whose text starts
 * with "@" or with "R:" is sung by the second (RIGHT) part; "L:" marks the first.
 */
public class Parser {
    private static final String TAG = "Parser";
    /**
     * Groups: the line start, the line span, and the rest of the line holding the word tags.
     */
    private static final Pattern KRC_LINE = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Groups: the word offset, the word span, and the word text up to the next '<'. A third number
     * in the tag is matched and dropped.
     */
    private static final Pattern KRC_WORD = Pattern.compile("<(\\d+),(\\d+)(?:,\\d+)?>([^<]*)");
    private static final Pattern LRC_TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private String mEigenFile;

    public void setEigenFile(String path) {
        mEigenFile = path;
    }

    public String getEigenFile() {
        return mEigenFile;
    }

    public Lyric paraLyricFile(File file) {
        if (file == null || !file.exists())
            return null;
        try {
            // The whole file is read as UTF-8; a read failure is logged and yields null.
            return parseLyric(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            ULog.d(TAG, "paraLyricFile: " + e.getMessage());
            return null;
        }
    }

    public Lyric parseLyric(String content) {
        if (content == null)
            return null;
        if (content.startsWith("\uFEFF"))
            content = content.substring(1);
        List<String> lines = Arrays.asList(content.split("\\r?\\n"));
        LyricTags tags = new LyricTags();
        new LyricTagParser().parse(lines, tags);

        List<Sentence> sentences = new ArrayList<Sentence>();
        boolean wordTimed = false;
        List<long[]> lrcTimes = new ArrayList<long[]>();
        List<String> lrcTexts = new ArrayList<String>();
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty())
                continue;
            Matcher m = KRC_LINE.matcher(line);
            if (m.matches()) {
                wordTimed = true;
                sentences.add(krcSentence(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), m.group(3)));
                continue;
            }
            Matcher t = LRC_TIME.matcher(line);
            int end = 0;
            List<Long> times = new ArrayList<Long>();
            // Only tags that follow one another from the start of the line count. For example,
            // "[00:01.00][00:30.00]hi" gives 1000 and 30000 ms, both for "hi". A tag line such as
            // [ti:x] matches nothing and is skipped here.
            while (t.find() && t.start() == end) {
                long ms = Long.parseLong(t.group(1)) * 60000L + Long.parseLong(t.group(2)) * 1000L;
                if (t.group(3) != null) {
                    String f = t.group(3);
                    // A fraction is scaled by its digit count: "5" is 500 ms and "45" is 450 ms.
                    // Three or more digits use the first three as ms, so "1234" gives 123.
                    ms += f.length() == 1 ? Long.parseLong(f) * 100 : f.length() == 2 ? Long.parseLong(f) * 10
                            : Long.parseLong(f.substring(0, 3));
                }
                times.add(ms);
                end = t.end();
            }
            if (!times.isEmpty()) {
                String text = line.substring(end);
                for (Long ms : times) {
                    // Each time tag makes its own entry with the same text, so a repeated line
                    // appears once per time.
                    lrcTimes.add(new long[]{ms});
                    lrcTexts.add(text);
                }
            }
        }
        if (!wordTimed)
            sentences = lrcSentences(lrcTimes, lrcTexts);

        for (int i = 0; i < sentences.size(); i++) {
            sentences.get(i).setIndex(i);
        }
        Lyric lyric = new Lyric();
        lyric.setTags(tags);
        lyric.setIsLycx(wordTimed);
        lyric.setSentences(sentences);
        if (!sentences.isEmpty()) {
            lyric.setTimeStart(sentences.get(0).getTimeStart());
            lyric.setTotalTimespan((int) sentences.get(sentences.size() - 1).getTimeEnd());
        } else {
            lyric.setTotalTimespan(0);
        }
        return lyric;
    }

    private static Sentence krcSentence(long start, long span, String body) {
        Sentence s = new Sentence();
        s.setTimeStart(start);
        s.setTimespan(span);
        List<Word> words = new ArrayList<Word>();
        StringBuilder content = new StringBuilder();
        // Removes the word tags to get the line's plain text, which decides the part: "@" or "R:"
        // marks RIGHT, and anything else is LEFT.
        String plain = KRC_WORD.matcher(body).replaceAll("$3");
        Sentence.Position pos = plain.startsWith("R:") || plain.startsWith("@")
                ? Sentence.Position.RIGHT : Sentence.Position.LEFT;
        // mark is how many leading characters of the plain text form the part marker: 1 for "@", 2
        // for "R:" or "L:", else 0.
        int mark = plain.startsWith("@") ? 1 : (plain.startsWith("R:") || plain.startsWith("L:")) ? 2 : 0;
        int skip = mark;
        Matcher w = KRC_WORD.matcher(body);
        while (w.find()) {
            long offset = Long.parseLong(w.group(1));
            String text = w.group(3);
            // The marker is cut across words. With skip 2 and the words "R" and ":la", the first
            // becomes "" and the second "la"; the empty word is still added.
            int cut = Math.min(skip, text.length());
            text = text.substring(cut);
            skip -= cut;
            // Word offsets are relative to the line, so the absolute begin is start plus offset; a
            // line start of 12000 and an offset of 300 give 12300.
            words.add(new Word(text, offset, start + offset, Long.parseLong(w.group(2))));
            content.append(text);
        }
        // A line with text but no word tags becomes one word covering the whole line, with the
        // marker removed.
        if (words.isEmpty() && !body.isEmpty()) {
            String text = body.substring(Math.min(mark, body.length()));
            words.add(new Word(text, 0, start, span));
            content.append(text);
        }
        s.setWords(words);
        s.setContent(content.toString());
        s.setPosition(pos);
        return s;
    }

    private static List<Sentence> lrcSentences(List<long[]> times, List<String> texts) {
        Integer[] order = new Integer[times.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        // Sorts indices instead of the lists, so each time stays paired with its text. Arrays.sort
        // on objects is stable, which keeps file order for equal times.
        Arrays.sort(order, (a, b) -> Long.compare(times.get(a)[0], times.get(b)[0]));
        List<Sentence> list = new ArrayList<Sentence>();
        for (int k = 0; k < order.length; k++) {
            long start = times.get(order[k])[0];
            String text = texts.get(order[k]);
            Sentence.Position pos = Sentence.Position.LEFT;
            if (text.startsWith("R:") || text.startsWith("@")) {
                pos = Sentence.Position.RIGHT;
                text = text.substring(text.startsWith("@") ? 1 : 2);
            } else if (text.startsWith("L:")) {
                text = text.substring(2);
            }
            // A line that is empty after its marker is dropped, but its time still ends the line
            // before it.
            if (text.trim().isEmpty())
                continue;
            // A line lasts until the next time tag, and the last line gets 5000 ms; equal times
            // give a span of 1 through the max.
            long next = k + 1 < order.length ? times.get(order[k + 1])[0] : start + 5000;
            long span = Math.max(next - start, 1);
            Sentence s = new Sentence();
            s.setTimeStart(start);
            s.setTimespan(span);
            s.setContent(text);
            s.setPosition(pos);
            List<Word> words = new ArrayList<Word>();
            // Each character gets span/length ms, rounded down. For example, 1000 ms over 3
            // characters gives 333 ms each at offsets 0, 333 and 666.
            long each = span / text.length();
            for (int i = 0; i < text.length(); i++) {
                words.add(new Word(String.valueOf(text.charAt(i)), each * i, start + each * i, each));
            }
            s.setWords(words);
            list.add(s);
        }
        return list;
    }
}

package cn.symetix.gallavia.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMakeFragment;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.widget.ScoreDialog;
import standin.server.StandInServerTest;

/**
 * The score of a scored song's take (Blue Sky has a pitch file) on its make page: the page opens the score pop-up
 * (ScoreDialog) by itself, and its 逐句评分 shows each line's score (LineScoreView). The host's recording engine hears
 * no voice (its pitch is the native default, 0), so the take scores 0分.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    /** Waits, the looper's clock running (the pop-up opens and closes over a second's animation), until done. */
    private static void awaitShown(BooleanSupplier done) throws InterruptedException {
        StandInServerTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The score pop-up the make page opened by itself, once shown. */
    private static Dialog scorePopUp() throws InterruptedException {
        awaitShown(() -> ShadowDialog.getLatestDialog() instanceof ScoreDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("0分", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        StandInServerTest.assertTouchable(score.getWindow().getDecorView());
        return score;
    }

    /**
     * A solo take, finished by 完成: its make page opens the score pop-up; 逐句评分 closes it and shows the lyric
     * with the playing line's time and score, under the player bar moved there; 返回 gives the page back its player bar.
     */
    @Test
    public void theSoloMakePageShowsTheScoreAndEachLinesScore() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.open("502");
        StandInServerTest.tap(record.findViewById(R.id.download_button));
        RecordTouchTest.finish(record);
        RecordMakeFragment2 make = (RecordMakeFragment2) record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        Dialog score = scorePopUp();

        StandInServerTest.tap(score.findViewById(R.id.tv_line_score));
        awaitShown(() -> !score.isShowing() && make.lsv.isShown());
        // the line playing, shown as the page plays the take: it played it on opening, but the host plays it out faster than
        // the looper's clock runs the page's progress, so maybe showing none; ▶ in the bar plays it again (tapped while playing, it pauses)
        RecordTouchTest.tapUntilTaken(make.lsv.findViewById(R.id.playmusic_imgbtn_pauseorplay), () -> StandInServerTest.withText(make.lsv, "la la la") != null
                && make.lsv.tv_time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("0分", make.lsv.tv_line_score.getText().toString());
        assertSame(make.lsv.v_score_detail, make.musicControllerContainer.getParent());
        StandInServerTest.assertTouchable(make.lsv);

        StandInServerTest.tap(make.getView().findViewById(R.id.header_btn_back));
        assertFalse(make.lsv.isShown());
        assertSame(make.record_player_layout, make.musicControllerContainer.getParent());
        assertFalse(record.isFinishing());
    }

    /**
     * A chorus take (合唱) of a scored song: its make page (record/realtime/RecordMakeFragment) opens the score
     * pop-up, whose 关闭 closes it; the page's own score (0分) opens it again.
     */
    @Test
    public void theChorusMakePageShowsTheScoreWhichClosesAndOpensAgain() throws Exception {
        RecordFragmentActivity record = RecordTouchTest.startChorus("502");
        RecordTouchTest.finish(record);
        Fragment make = record.getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        assertEquals(RecordMakeFragment.class, make.getClass());
        Dialog score = scorePopUp();

        StandInServerTest.tap(score.findViewById(R.id.iv_close));
        awaitShown(() -> !score.isShowing());
        TextView pageScore = make.getView().findViewById(R.id.tv_score);
        assertEquals("0分", pageScore.getText().toString());
        StandInServerTest.tap(pageScore);
        assertNotNull(scorePopUp());
        assertFalse(score == ShadowDialog.getLatestDialog());
    }
}

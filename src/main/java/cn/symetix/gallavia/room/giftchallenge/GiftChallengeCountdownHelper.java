/*
 * Converts a challenge snapshot into the seconds left in the current round and in the revive
 * phase. Round time combines the server's remaining_seconds with a local clock estimate based on
 * started_at, or on updated_at when started_at is missing; these timestamps may be in seconds or
 * in milliseconds. Each branch logs the path it took and its inputs.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.util.Log;

import com.garretra.kshare.requestobjs.LiveGame;

import java.util.Locale;

/**
 * 礼物闯关倒计时 / 复活倒计时换算。
 */
public final class GiftChallengeCountdownHelper {

    private static final String TAG = "GiftChallengeCountdown";

    private GiftChallengeCountdownHelper() {
    }

    /**
     * 本轮剩余秒：新开局时按时长计算；否则优先取服务端 remaining_seconds（按时间戳校正），
     * 再按起始时间戳或已用秒数推算，最后回退完整时长。
     */
    public static int roundRemainingSeconds(LiveGame.DataGiftChallenge.Challenge challenge) {
        if (challenge == null) {
            Log.d(TAG, "roundRemainingSeconds: challenge=null -> 0");
            return 0;
        }
        // Wall-clock seconds; every local estimate compares this value with server timestamps, so
        // a skewed device clock shifts the result.
        long nowSec = System.currentTimeMillis() / 1000L;
        long startedSec = epochToSeconds(challenge.started_at);
        if (startedSec <= 0L) {
            startedSec = epochToSeconds(challenge.updated_at);
        }
        if (challenge.duration_seconds > 0 && startedSec > 0L) {
            long elapsedFromTs = Math.max(0L, nowSec - startedSec);
            // A round counts as fresh when the server reports no elapsed time and the round
            // started at most 3 seconds ago; a larger clock estimate then replaces
            // remaining_seconds, which may still belong to the previous round, so duration 60,
            // started 2 s ago and remaining 0 gives 58.
            boolean freshRound = challenge.round_elapsed_seconds <= 0 && elapsedFromTs <= 3L;
            if (freshRound) {
                int fromRound = (int) Math.max(0L, challenge.duration_seconds - elapsedFromTs);
                if (fromRound > challenge.remaining_seconds) {
                    Log.d(TAG, String.format(Locale.US,
                            "roundRemainingSeconds: fresh round use duration round=%d dur=%d elapsed=%d remStale=%d -> %d",
                            challenge.current_round,
                            challenge.duration_seconds,
                            elapsedFromTs,
                            challenge.remaining_seconds,
                            fromRound));
                    return fromRound;
                }
            }
        }
        if (challenge.remaining_seconds > 0) {
            int rem = challenge.remaining_seconds;
            if (startedSec > 0L && challenge.duration_seconds > 0) {
                long elapsedFromTs = Math.max(0L, nowSec - startedSec);
                int fromRound = (int) Math.max(0L, challenge.duration_seconds - elapsedFromTs);
                // The clock estimate can only lower the server value, never raise it: duration 60,
                // started 10 s ago, with remaining 55 gives 50.
                if (fromRound < rem) {
                    Log.d(TAG, String.format(Locale.US,
                            "roundRemainingSeconds: clamp stale remaining round=%d rem=%d elapsedRem=%d",
                            challenge.current_round, rem, fromRound));
                    rem = fromRound;
                }
            }
            Log.d(TAG, String.format(Locale.US,
                    "roundRemainingSeconds: use remaining_seconds round=%d rem=%d",
                    challenge.current_round, rem));
            return rem;
        }
        if (challenge.duration_seconds <= 0) {
            Log.d(TAG, String.format(Locale.US,
                    "roundRemainingSeconds: duration_seconds<=0 round=%d -> 0",
                    challenge.current_round));
            return 0;
        }
        // With no positive remaining_seconds, the time comes from the start timestamp, then from
        // round_elapsed_seconds, and finally the full duration is used.
        if (startedSec > 0L) {
            long elapsed = Math.max(0L, nowSec - startedSec);
            int remaining = (int) Math.max(0L, challenge.duration_seconds - elapsed);
            Log.d(TAG, String.format(Locale.US,
                    "roundRemainingSeconds: elapsed-from-ts round=%d now=%d started=%d(updated=%d) dur=%d elapsed=%d -> %d",
                    challenge.current_round,
                    nowSec,
                    epochToSeconds(challenge.started_at),
                    epochToSeconds(challenge.updated_at),
                    challenge.duration_seconds,
                    elapsed,
                    remaining));
            return remaining;
        }
        if (challenge.round_elapsed_seconds > 0) {
            int remaining = Math.max(0, challenge.duration_seconds - challenge.round_elapsed_seconds);
            Log.d(TAG, String.format(Locale.US,
                    "roundRemainingSeconds: use round_elapsed_seconds round=%d dur=%d elapsed=%d -> %d",
                    challenge.current_round,
                    challenge.duration_seconds,
                    challenge.round_elapsed_seconds,
                    remaining));
            return remaining;
        }
        Log.d(TAG, String.format(Locale.US,
                "roundRemainingSeconds: fallback full duration round=%d dur=%d",
                challenge.current_round,
                challenge.duration_seconds));
        return challenge.duration_seconds;
    }

    /**
     * A value above 10^12 is read as milliseconds and divided by 1000, a smaller positive value is
     * read as seconds, and 0 or a negative value counts as absent.
     */
    private static long epochToSeconds(long epoch) {
        if (epoch <= 0L) {
            return 0L;
        }
        return epoch > 1_000_000_000_000L ? epoch / 1000L : epoch;
    }

    /**
     * 复活阶段剩余秒：直接取服务端 revive_phase.remaining_seconds（不做本地重算）。
     */
    public static int reviveRemainingSeconds(LiveGame.DataGiftChallenge.Challenge challenge) {
        if (challenge == null || challenge.revive_phase == null
                || challenge.revive_phase.remaining_seconds <= 0) {
            Log.d(TAG, "reviveRemainingSeconds: no revive_phase -> 0");
            return 0;
        }
        // Taken without any clock correction, so it reflects the time of the snapshot rather than
        // the current time.
        int rem = challenge.revive_phase.remaining_seconds;
        Log.d(TAG, String.format(Locale.US,
                "reviveRemainingSeconds: round=%d rem=%d", challenge.current_round, rem));
        return rem;
    }
}

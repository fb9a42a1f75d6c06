package cn.symetix.gallavia.room.game.guess.event;

import com.garretra.kshare.requestobjs.LiveGame;

/**
 * What the guessing game's views tell the room, by type: 2 betting closed (waiting for the
 * answer), 3 show the award list of dataGuess, 4 bet on option of dataGuess, 5 a second of the
 * betting time passed, 6 the game was closed, 7 the game ended, 8 the host asks to start one,
 * 9 the host may start one (is on the mic), 10 give the input back after the result.
 */
public class GuessEvent {
    public final int type;
    public LiveGame.DataGuess dataGuess;
    public int option;

    public GuessEvent(int type) {
        this.type = type;
    }

    public GuessEvent(int type, LiveGame.DataGuess dataGuess) {
        this.type = type;
        this.dataGuess = dataGuess;
    }

    public GuessEvent(int type, LiveGame.DataGuess dataGuess, int option) {
        this.type = type;
        this.dataGuess = dataGuess;
        this.option = option;
    }
}

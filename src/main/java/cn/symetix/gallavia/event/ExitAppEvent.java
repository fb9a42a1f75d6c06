/*
 * Wraps a single ExitType saying which kind of exit is requested; the value can be replaced later
 * through setExitType.
 */
package cn.symetix.gallavia.event;

/**
 * @Description 退出程序所有界面
 */
public class ExitAppEvent {
    /**
     * The constructor always overwrites this default, so a null argument leaves null here, not
     * NULL.
     */
    private ExitType exitType = ExitType.NULL;

    public ExitAppEvent(ExitType exitType) {
        this.exitType = exitType;
    }

    public ExitType getExitType() {
        return exitType;
    }

    public void setExitType(ExitType exitType) {
        this.exitType = exitType;
    }

    public enum ExitType {
        EXIT_ALL_DEVICD,
        NULL
    }

}

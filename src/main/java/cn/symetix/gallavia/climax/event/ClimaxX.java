/*
 * Holds one public, mutable int x, set by the only constructor and open to direct writes.
 */
package cn.symetix.gallavia.climax.event;

public class ClimaxX {
    public ClimaxX(int x) {
        this.x = x;
    }

    public int x;
}

/*
 * Drag queries for horizontal, general, upward and downward list movement.
 */
package cn.symetix.gallavia.room.agora.ui;

public interface ListViewOnTouch {
    public boolean OnDragXMove();
    public boolean OnDrag();
    public boolean OnDragUpMove();
    public boolean OnDragDownMove();
}

// Stand-in for ImmersionBar 2.x (barlibrary, not served on Maven Central): only what the app calls.
package barlibrary;

/** The status bar settings an {@link ImmersionBar} applies. */
public class BarParams implements Cloneable {
    public int statusBarColor = android.graphics.Color.TRANSPARENT;
    public boolean darkFont;
    public boolean fits;
    public boolean layoutFullScreen = true;
    public BarHide barHide = BarHide.FLAG_SHOW_BAR;

    @Override
    public BarParams clone() {
        try {
            return (BarParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

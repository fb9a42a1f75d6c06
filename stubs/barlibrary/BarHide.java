// Stand-in for ImmersionBar 2.x (barlibrary, not served on Maven Central): only what the app calls.
package barlibrary;

/** Which system bars to hide. */
public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR,
    FLAG_SHOW_BAR
}

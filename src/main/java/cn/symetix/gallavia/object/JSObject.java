package cn.symetix.gallavia.object;

/**
 * The object the app's web views hand to their pages as window.jsObject. The pages this build opens call
 * nothing on it, so it offers no script methods.
 */
public class JSObject {
}

package cn.symetix.gallavia.room;

/**
 * Base of the room's pages and lists (and of the pages that import it from here): the app's
 * common page base, with its theme-bar fitting, argument reading, login-state checks and
 * back-press hook.
 */
public class BaseFragment extends cn.symetix.gallavia.input.BaseFragment {
}

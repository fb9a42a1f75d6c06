package cn.symetix.gallavia.mv;

/**
 * The base of the MV dialogs: the app's BaseDialogFragment (arguments copied into fields,
 * createView for the content).
 */
public abstract class BaseDialogFragment extends cn.gallavia.blackbeauty.base.ui.BaseDialogFragment {
}

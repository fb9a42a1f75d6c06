package cn.gallavia.blackbeauty.base.presenter.view;

/**
 * What every MVP screen offers its presenter: a loading indicator and an error message.
 */
public interface UIInterface {
    void showLoading();

    void hideLoading();

    void onError(String msg);
}

// Stand-in for Luban 1.1 (top.zibin, not served on Maven Central): only what the app calls.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}

/*
 * Runs an EGL context with OpenGL ES 2 on a worker thread, either its own thread or one taken from
 * a shared static pool, and executes queued Command batches on that thread. Other threads append
 * work through add and setSurface, which share the batch queue and this object's monitor with the
 * loop in run. Each loop pass removes the first batch under the lock, runs it unlocked, and swaps
 * buffers when any command in it returned true. setSurface switches rendering between a window
 * surface and a small pbuffer, and stop queues a command that ends the loop, after which EGL is
 * torn down on the same thread.
 */
package com.gallavia.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLRender implements Runnable {
    /**
     * Used as the attribute key in createContext, paired with the value 2 to request an ES 2
     * context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final String LOG_TAG = "GLRender";
    private boolean useThreadPool;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private EGLSurface eglOfflineSurface;
    protected boolean running = true;
    /**
     * Queue of batches guarded by this monitor. add appends to the last batch, so commands added
     * while a batch is still pending merge into it. setSurface always appends a fresh batch.
     */
    List<List<Command>> runnablesList = new LinkedList<>();
    /**
     * Sixteen threads are created and started when the class loads, even if no instance uses the
     * pool. A running render occupies its pool thread until its loop ends.
     */
    static ThreadPool threadPool = new ThreadPool(16);
    private Thread thread;

    public EGLContext getEglContext() {
        return eglContext;
    }

    static private class ThreadPool {
        AttachedThread[] threads = null;

        ThreadPool(int size) {
            this.threads = new AttachedThread[size];
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new AttachedThread();
                threads[i].setName("GLRender-" + i);
                threads[i].start();
            }
        }

        /**
         * isBusy is read without the thread's lock, so setRunnable re-checks under it. The scan
         * stops at the first thread that accepts the runnable and throws when all sixteen refuse.
         */
        void attach(Runnable runnable) throws RuntimeException {
            boolean attached = false;
            for (int i = 0; i < threads.length; i++) {
                if (!threads[i].isBusy()) {
                    if (threads[i].setRunnable(runnable)) {
                        attached = true;
                        break;
                    }
                }
            }
            if (!attached) {
                throw new RuntimeException("GLRender ThreadPool full");
            }
        }

    }

    private static class AttachedThread extends Thread {
        boolean busy;
        Runnable runnable;

        /**
         * Refuses while a runnable is pending or still running. It notifies only when no runnable
         * was set, which is the only state in which run waits.
         */
        synchronized boolean setRunnable(Runnable runnable) {
            if (this.busy) {
                return false;
            }
            boolean wakeup = this.runnable == null;
            this.runnable = runnable;
            this.busy = runnable != null;
            if (wakeup) {
                notify();
            }
            return true;
        }

        boolean isBusy() {
            return busy;
        }

        @Override
        public void run() {
            Runnable runnable;
            for (; ; ) {
                synchronized (this) {
                    // Waits in 5-second slices, and the loop re-checks, so a timeout or spurious
                    // wakeup just waits again.
                    while (this.runnable == null) {
                        try {
                            this.wait(5000);
                        } catch (Exception ex) {
                        }
                    }
                    runnable = this.runnable;
                }
                // Runs outside the lock. Because busy stays true until the runnable returns,
                // setRunnable cannot assign this thread new work meanwhile.
                runnable.run();
                synchronized (this) {
                    this.runnable = null;
                    busy = false;
                }
            }
        }

    }

    public GLRender(boolean useThreadPool) {
        this.useThreadPool = useThreadPool;
    }

    public void start() throws RuntimeException {
        if (this.useThreadPool) {
            this.running = true;
            threadPool.attach(this);
        } else {
            this.thread = new Thread(this);
            this.running = true;
            this.thread.start();
        }
        return;
    }

    @Override
    public void run() {
        // EGL is created on the executing thread, so the context is current on the thread that
        // runs every later command.
        this.onEGLCreate();
        List<Command> runnables = new ArrayList();
        while (this.running) {
            runnables.clear();
            // The batch is copied and removed under the lock, then run without it, so add and
            // setSurface do not block during GL work. The 100 ms wait bounds how long the loop
            // sleeps before re-checking running.
            synchronized (this) {
                if (this.runnablesList.isEmpty()) {
                    try {
                        this.wait(100);
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                if (!this.running) {
                    break;
                }
                runnables.addAll(this.runnablesList.get(0));
                this.runnablesList.remove(0);
            }
            boolean doSwap = false;
            for (Command command : runnables) {
                if (!this.running) {
                    break;
                }
                if (command != null) {
                    // The command is called before doSwap is tested, so it still runs when an
                    // earlier command already requested a swap.
                    doSwap = command.run() || doSwap;
                }
            }
            if (doSwap) {
                this.eglSwap();
            }
        }
        this.onEGLDestroy();
    }

    protected void eglSwap() {
        this.egl.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * Commands are dropped once running is false. notify is needed only when the queue is empty,
     * since the loop waits only in that case.
     */
    public synchronized void add(Command runnable) {
        if (!this.running) {
            return;
        }
        if (this.runnablesList.isEmpty()) {
            this.runnablesList.add(new ArrayList());
            this.notify();
        }
        this.runnablesList.get(this.runnablesList.size() - 1).add(runnable);
    }

    public interface Command {
        boolean run();
    }

    /**
     * The queued command clears running and any pending batches, and the loop skips whatever
     * follows it in its own batch. Only the dedicated-thread mode waits for the loop, and so for
     * onEGLDestroy, to finish. In pooled mode stop returns at once.
     */
    public void stop() {
        this.add(new Command() {
            @Override
            public boolean run() {
                GLRender.this.running = false;
                clear();
                return false;
            }
        });
        if (!this.useThreadPool) {
            try {
                this.thread.join();
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void clear() {
        this.runnablesList.clear();
    }

    String getErrorString() {
        // GLUtils.getEGLErrorString exists from API 14; older devices get the raw numeric code
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return GLUtils.getEGLErrorString(egl.eglGetError());
        } else {
            return "eglError errno = " + egl.eglGetError();
        }
    }

    public void onEGLCreate() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);
        EGLConfig eglConfig = chooseEglConfig();
        eglContext = createContext(egl, eglDisplay, eglConfig);
        // The 64x64 pbuffer lets the context be made current before any window exists, and it
        // stays as the fallback surface for setSurface.
        eglOfflineSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        });
        eglSurface = eglOfflineSurface;
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("GL Error: " + getErrorString());
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("GL Make current error: " + getErrorString());
        }
        Log.d(LOG_TAG, "EGL Created.");
    }

    public void onEGLDestroy() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        // When a window surface is current, both surfaces are destroyed. Otherwise both fields
        // hold the pbuffer, and it is destroyed once.
        if (eglOfflineSurface != eglSurface) {
            egl.eglDestroySurface(eglDisplay, eglOfflineSurface);
        }
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
        Log.d(LOG_TAG, "EGL Destroyed.");
    }

    protected EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        });
    }

    private EGLConfig chooseEglConfig() {
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        int[] configSpec = getConfig();
        // Requests at most one matching config and returns null when none matches.
        if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount)) {
            throw new IllegalArgumentException("Failed to choose config: " + getErrorString());
        } else if (configsCount[0] > 0) {
            return configs[0];
        }
        return null;
    }

    private int[] getConfig() {
        return new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Queues a new batch rather than merging into the last one, so the switch runs after all work
     * queued before it. Unlike add, it does not check running.
     */
    public synchronized void setSurface(SurfaceTexture surface) {
        final SurfaceTexture finalSurface = surface;
        List<Command> runnables = new ArrayList<>();
        runnables.add(new Command() {
            @Override
            public boolean run() {
                EGLConfig eglConfig = chooseEglConfig();
                // The previous window surface is destroyed before a new one is created; the
                // pbuffer is never destroyed here.
                if (eglOfflineSurface != eglSurface) {
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                    eglSurface = EGL10.EGL_NO_SURFACE;
                }
                if (finalSurface != null) {
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, finalSurface, null);
                    if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                        Log.d(LOG_TAG, "GL Error: " + getErrorString());
                    }
                }
                // A null SurfaceTexture, or a window surface that failed to create, leaves the
                // pbuffer current. For example, setSurface(null) after a window was attached
                // destroys the window surface and reverts to the pbuffer.
                if ((finalSurface == null
                        || eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
                        && eglSurface != eglOfflineSurface) {
                    eglSurface = eglOfflineSurface;
                }
                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    throw new RuntimeException("GL Make current error: " + getErrorString());
                }
                Log.d(LOG_TAG, "EGL Surface Changed. eglSurface=" + eglSurface + ", offline=" + eglOfflineSurface);
                // Returns false because switching surfaces draws nothing to swap.
                return false;
            }
        });
        if (this.runnablesList.isEmpty()) {
            this.notify();
        }
        this.runnablesList.add(runnables);
    }
}

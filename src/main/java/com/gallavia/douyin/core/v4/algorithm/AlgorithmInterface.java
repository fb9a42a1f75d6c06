package com.gallavia.douyin.core.v4.algorithm;

/** Detection tasks run by the effect engine on each frame. */
public interface AlgorithmInterface {
    /** Takes the results of one task; seq is the frame's number. */
    abstract class ResultCallback<T> {
        protected abstract void doResult(T result, int seq);

        public void onResult(T result, int seq) {
            doResult(result, seq);
        }
    }
}

package com.torvolio.ecgcard.algorithm.callback;

import com.torvolio.ecgcard.algorithm.bean.AlgorithmResult;

/**
 * Receives the result of an asynchronous full analysis, on the analysis thread.
 */
public interface AlgorithmResultListener {
    /**
     * Runs on the analysis thread, not the caller's, so guard any shared state.
     */
    void receiveAlgorithmResult(AlgorithmResult algorithmResult);
}

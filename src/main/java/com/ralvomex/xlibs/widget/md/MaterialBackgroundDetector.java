package com.ralvomex.xlibs.widget.md;

/**
 * Touch ripple of the material widgets.
 */
public class MaterialBackgroundDetector {

    /**
     * A widget whose click is delivered after its ripple has played.
     */
    public interface Callback {
        /**
         * Implementers carry out the click here instead of in an immediate click handler.
         */
        void performClickAfterAnimation();
    }
}

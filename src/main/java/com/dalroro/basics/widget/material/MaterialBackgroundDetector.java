package com.dalroro.basics.widget.material;

/**
 * Touch ripple of the material widgets.
 */
public class MaterialBackgroundDetector {

    /**
     * A widget whose click is delivered after its ripple has played.
     */
    public interface Callback {
        /**
         * Implementers do their click work here rather than directly on touch.
         */
        void performClickAfterAnimation();
    }
}

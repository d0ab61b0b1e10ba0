/*
 * Keeps one process-wide ScanConfig, created eagerly with the builder's defaults; setConfig
 * replaces it, and readers see whichever config was set last.
 */
package com.dravanex.qnble.scanner;

public class ScanConfigManager {

    private static final ScanConfigManager instance = new ScanConfigManager();

    private ScanConfig config = ScanConfig.builder().build();

    public static ScanConfigManager getInstance() {
        return instance;
    }

    public ScanConfig getConfig() {
        return config;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }
}

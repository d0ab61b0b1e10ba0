/*
 * Eager singleton holding one pending ProductionConfig. It is null until setProductionConfig runs,
 * and setting null clears it, so readers must check for null.
 */
package com.dravanex.scale.config;

/**
 * 待写入秤的型号配置；写入成功后清空。
 */
public class ProductionManager {

    private static final ProductionManager instance = new ProductionManager();

    private ProductionConfig productionConfig;

    public static ProductionManager getInstance() {
        return instance;
    }

    public ProductionConfig getProductionConfig() {
        return productionConfig;
    }

    public void setProductionConfig(ProductionConfig productionConfig) {
        this.productionConfig = productionConfig;
    }
}

package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (not served by a registry).
 */
public interface RefreshHeader extends RefreshInternal {
}

package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshFooter (not served by a registry).
 */
public interface RefreshFooter extends RefreshInternal {
}

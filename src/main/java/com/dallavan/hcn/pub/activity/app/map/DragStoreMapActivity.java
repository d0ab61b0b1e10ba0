/*
 * Reuses the nearby-places page from MuyiHouseMapActivity. It overrides only the title, the server
 * query method and the noun used in the empty-list message.
 */
package com.dallavan.hcn.pub.activity.app.map;

/**
 * 便民地图：我附近的便民药店，由近到远
 */
public class DragStoreMapActivity extends MuyiHouseMapActivity {
    @Override
    protected String title() {
        return "便民地图";
    }

    @Override
    protected String method() {
        return "queryDragStoreMapList";
    }

    @Override
    protected String what() {
        return "药店";
    }
}

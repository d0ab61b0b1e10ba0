/*
 * Adds two more colour getters on top of the base palette; DPTheme does not declare them, so
 * callers need a DPCNTheme reference to reach them.
 */
package com.brarivik.base_module.datepicker.bizs.themes;

import android.graphics.Color;

public class DPCNTheme extends DPBaseTheme{

    public int colorDeferred() {
        return Color.parseColor("#50B48172");
    }

    public int colorL() {
        return Color.parseColor("#EE888888");
    }

}

/*
 * Callback contract for the two toolbar side buttons, left and right.
 */
package com.rallavel.lib.customhead;

public interface ToolBarListener {
    void clickLeft();

    void clickRight();
}

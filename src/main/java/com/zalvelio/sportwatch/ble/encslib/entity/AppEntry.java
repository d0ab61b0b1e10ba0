/*
 * Pairs an app package name with a priority. The two-argument constructor also sets type to 2,
 * while the empty one leaves every field at its default.
 */
package com.zalvelio.sportwatch.ble.encslib.entity;

public final class AppEntry
{

    public AppEntry()
    {
    }

    public AppEntry(String packageName, int priority)
    {
        this.packageName = packageName;
        this.priority = priority;
        type = 2;
    }

    public final int getPriority()
    {
        return priority;
    }

    private String packageName;
    private int priority;
    private int type;
}

package me.jessyan.autosize.unit;

/**
 * Stand-in for AndroidAutoSize's Subunits (not served by Maven Central): the less common units a
 * layout may be adapted in.
 */
public enum Subunits {
    NONE, PT, IN, MM
}

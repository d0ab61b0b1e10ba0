package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

/**
 * Stand-in for AndroidAutoSize's AutoSizeConfig (not served by Maven Central): holds the unit
 * settings; screens are not rescaled here (the layouts are laid out as written).
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}

package com.solmeza.multi.event.stat;

/**
 * Collects the causes seen during one flow, in order, for the event that ends it.
 */
public class EventEffectCause {
    private final StringBuilder causes = new StringBuilder();

    public void addCause(String cause) {
        // The separator goes only between entries. "a" then "b" gives "a | b", one cause gives no
        // separator, and no causes gives "".
        if (causes.length() > 0) {
            causes.append(" | ");
        }
        causes.append(cause);
    }

    public String getResult() {
        return causes.toString();
    }
}

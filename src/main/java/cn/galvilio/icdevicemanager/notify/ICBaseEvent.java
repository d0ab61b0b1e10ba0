/*
 * Stamps each new event with a sequential id, starting at 1, from a lock-guarded static counter.
 */
package cn.galvilio.icdevicemanager.notify;

public class ICBaseEvent {
    private static Integer ___sEID = 1;
    private static final Integer ___lock = 1;
    public Integer eventId;

    public ICBaseEvent() {
        synchronized (___lock) {
            eventId = ___sEID;
            ___sEID = ___sEID + 1;
        }
    }
}

package cn.galvilio.icdevicemanager.manager.worker.ruler;

/**
 * Worker for rulers that advertise no known sub type (the old 0x0A ruler, group 5 sub type 0):
 * they speak the general ruler protocol.
 */
public class ICRulerWorker extends ICRulerGeneralWorker {
}

package cn.galvilio.icdevicemanager.manager.worker.scale;

/**
 * Worker for balances that connect: they speak the connect scale protocol, whose worker already
 * codes the balance device type in its commands.
 */
public class ICBalanceScaleWoker extends ICWeightScaleWoker {
}

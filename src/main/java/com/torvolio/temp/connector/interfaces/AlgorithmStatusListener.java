/*
 * Callback base with empty hooks for temperature-curve events: first rise, its drop, a stick flag,
 * stable temperature and a second rise.
 */
package com.torvolio.temp.connector.interfaces;

public class AlgorithmStatusListener
{

    public void receiveFirstTempRise()
    {

    }

    public void receiveFirstTempRiseDrop()
    {

    }

    public void receiveStick(boolean stick)
    {

    }

    public void receiveTempStable()
    {

    }

    public void receiveSecondTempRise()
    {

    }
}

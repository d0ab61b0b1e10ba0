/*
 * One temperature reading with its time; toString prints it as time:temp, e.g. 1000:36.5.
 */
package com.torvolio.temp.connector.bean;

/**
 * 一条体温记录
 */
public class TempDataBean
{
    private long time;
    private float temp;

    public TempDataBean(long time, float temp)
    {
        this.time = time;
        this.temp = temp;
    }

    @Override
    public String toString()
    {
        return time + ":" + temp;
    }
}

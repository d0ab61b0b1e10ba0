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

    /** 测量时间，毫秒 */
    public long getTime()
    {
        return time;
    }

    /** 体温，摄氏度 */
    public float getTemp()
    {
        return temp;
    }

    @Override
    public String toString()
    {
        return time + ":" + temp;
    }
}

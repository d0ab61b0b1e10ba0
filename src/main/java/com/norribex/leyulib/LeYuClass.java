/*
 * Splits an incoming byte stream into frames that start with 0xd5, carry a length byte at index 3
 * and end with 0x0d, and hands each complete frame to the native leyuSDK.LeYuData. AddMeterBuffer
 * appends input to the instance buffer and calls possdata, which consumes whole frames and keeps a
 * partial one for later calls; callback registration goes straight to the native side.
 */
package com.norribex.leyulib;

public class LeYuClass {
    /**
     * Recomputed for each frame as the length byte plus 5.
     */
    private int datalength = 4;
    /// <summary>
    /// 起始字节
    /// </summary>
    private byte dataStartByte = (byte)0xd5;
    /// <summary>
    /// S 结束字节1
    /// </summary>
    private byte dataEndByte1 = 0x0d;

    private ByteArrayList inputbuffer = new ByteArrayList();

    /**
     * 设置相关回调函数接口
     * @param callback
     */
    public void setMultimeterDataCallback(LeYuDataCallback callback) {
        leyuSDK.LeYuDataCallback(callback);
    }

    /**
     * 返回连接蓝牙握手字符串
     * @return
     */
    public byte[] getDataLog() {
        // Builds a new fixed four-byte array on every call.
        byte[] b = {(byte)0xd5,(byte)0xfc,(byte)0xe2,(byte)0x0d};
        return b;
    }

    /// <summary>
    /// 添加输入流数据
    /// </summary>
    /// <param name="buff">数据输入流</param>
    public void AddMeterBuffer(byte[] buff)
    {
        if (buff != null)
        {
            inputbuffer.AddRange(buff);
            if (inputbuffer.size() > 0)
            {
                if (inputbuffer.get(0) == null)
                {
                    inputbuffer.clear();
                }
                else
                {
                    possdata();
                }
            }
        }
    }

    /**
     * Does nothing below five bytes; e.g. a length byte of 0x02 gives a 7-byte frame whose index 6
     * must be 0x0d, and &0xff keeps length bytes of 0x80 and above positive.
     */
    private void possdata()
    {
        //判断数据长度
        if (inputbuffer.size() >= 5)
        {
            //判断第一个字节是否为起始字节
            if (inputbuffer.get(0) == dataStartByte)
            {
                //获取实际数据长度
                datalength = (inputbuffer.get(3)&0xff) + 5;
                //判断长度
                if (datalength > 0)
                {
                    // A shorter buffer is left intact until more bytes arrive.
                    if (inputbuffer.size() >= datalength)
                    {
                        //判断结束字节
                        if (inputbuffer.get(datalength - 1) != dataEndByte1)
                        {
                            // Discards all but the frame's last byte and stops; resynchronising
                            // happens on a later call.
                            inputbuffer.RemoveRange(0, datalength - 1);
                            return;
                        }
                        else
                        {
                            // Removes exactly one frame before delivering it, then recurses so
                            // further buffered frames are processed too.
                            leyuSDK.LeYuData(inputbuffer.CopyTo(datalength));
                            possdata();
                        }
                    }
                }
                else
                {
                    //长度错误，清楚缓存区
                    inputbuffer.clear();
                }
            }
            else
            {
                // Drops leading bytes up to the next start byte, but parses nothing more until new
                // data arrives.
                while (inputbuffer.size() > 0)
                {
                    if (inputbuffer.get(0) != dataStartByte)
                    {
                        inputbuffer.remove(0);
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
    }
}

package com.solmeza.multi.jsonprotocol;

/**
 * 血压测量命令：flag 1 开始，2 结束，3 取数据
 */
public class BPMeasure {
    public int flag;

    /**
     * The command carries only the flag; readings come back in BPMeasureReply.
     */
    public BPMeasure(int flag) {
        this.flag = flag;
    }
}

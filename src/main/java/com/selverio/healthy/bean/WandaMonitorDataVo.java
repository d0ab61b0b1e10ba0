/*
 * Holds one result row: the result text for one item within the measurement identified by id, with
 * its date and inputer.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * getMeasureList 的一行：一次测量（id）中的一项（item_sn）的结果
 */
public class WandaMonitorDataVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String item_sn;
    public String result;
    public String measure_date;
    public String inputer;
}

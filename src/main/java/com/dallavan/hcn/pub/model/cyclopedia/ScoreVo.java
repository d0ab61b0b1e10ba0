/*
 * Holds one constitution's total score and its state verdict, keyed by fileId.
 */
package com.dallavan.hcn.pub.model.cyclopedia;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一种体质的得分（hcn.physiqueService.getTcmResults）：state 1 是，2 倾向是（平和质为基本是），3 否
 */
public class ScoreVo extends BaseVo {
    public int fileId;
    public int score;
    public int state;
}

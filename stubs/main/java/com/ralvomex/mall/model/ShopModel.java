/*
 * Stand-in for the AIJK health mall SDK (com.ralvomex.mall, not in the tree and not served by a
 * registry): a goods item of the mall's lists.
 */
package com.ralvomex.mall.model;

import java.io.Serializable;

public class ShopModel implements Serializable {

    public long goodsCommonid;
    public String goodsName;
    public String goodsPrice;
    public String goodsImage;
    public String goodsJingle;

    public long getGoodsCommonid() {
        return goodsCommonid;
    }
}

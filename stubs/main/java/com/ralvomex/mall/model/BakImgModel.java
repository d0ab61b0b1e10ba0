/*
 * Stand-in for the AIJK health mall SDK (com.ralvomex.mall): a banner of the mall. category 1 opens
 * an article (id), 2 a web address (url), 3 a goods item (mallId), other values the mall.
 */
package com.ralvomex.mall.model;

import java.io.Serializable;

public class BakImgModel implements Serializable {

    public int category;
    public String id;
    public String url;
    public String imgUrl;
    public long mallId;

    public long getMallId() {
        return mallId;
    }
}

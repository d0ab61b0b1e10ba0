/*
 * Stand-in for the AIJK health mall SDK (com.ralvomex.mall): an article of the mall, its body as HTML.
 */
package com.ralvomex.mall.model;

import java.io.Serializable;

public class ImageTextModel implements Serializable {

    public String id;
    public String title;
    public String note;
}

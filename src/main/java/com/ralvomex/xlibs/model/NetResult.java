package com.ralvomex.xlibs.model;

import java.util.ArrayList;

/**
 * What a request brought: a list of items, or one item.
 */
public class NetResult {

    /**
     * A request fills one of the two. Both start null, and the list is raw, so readers cast its
     * items.
     */
    private ArrayList resultList;
    private Object resultData;

    public ArrayList getResultList() {
        return resultList;
    }

    public void setResultList(ArrayList resultList) {
        this.resultList = resultList;
    }

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }
}

package com.alvalin.protocal;

import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Several settings written in one rich page.
 */
public class BatchSettings {
    private final List<Value> params = new ArrayList<>();

    /**
     * Returns the params as one msgpack array, keeping list order.
     */
    public Value fromParams() {
        return ValueFactory.newArray(params);
    }
}

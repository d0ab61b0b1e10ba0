package com.ksyun.ks3.model.result;

import com.ksyun.ks3.model.Ks3Object;

/**
 * Stand-in for the KS3 SDK's GetObjectResult (not served by a registry): the downloaded object.
 */
public class GetObjectResult {

    private final Ks3Object object;

    public GetObjectResult(Ks3Object object) {
        this.object = object;
    }

    public Ks3Object getObject() {
        return object;
    }
}

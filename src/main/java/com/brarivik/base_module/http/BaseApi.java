/*
 * Retrofit service with one POST call that sends a Patient as the request body and emits the
 * response, wrapped in BaseDataModel, as an Observable.
 */
package com.brarivik.base_module.http;

import com.brarivik.base_module.Patient;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BaseApi {


    /**
     * BaseInterceptor matches this path and sends this call without an Authorization header.
     */
    @POST("/cs_server/srm/public/search/user")
    Observable<BaseDataModel<ModelUser>> loginPaxz(@Body Patient patient);

}

/*
 * Wraps a set of JSON-over-HTTP endpoints behind one shared RestApi instance obtained through
 * get(). Every endpoint method runs the same pipeline: it gathers named fields into a map, or
 * takes a ready object, and turns that into a body string with the inherited parser helpers. It
 * then resolves a path with obtainUrl and wraps body and URL in a GsonRequest typed to the
 * expected response class. Finally it attaches the caller's client token, registers the callback
 * and hands the request to submitRequest. Results reach callers only through RequestCallback.
 */
package com.zalsarel.android.api.net;

import com.zalsarel.android.api.net.dto.BaseObject;
import com.zalsarel.android.api.net.dto.ClientInfo;
import com.zalsarel.android.api.net.dto.DTODevice;
import com.zalsarel.android.api.net.dto.DTODeviceConfig;
import com.zalsarel.android.api.net.dto.DTOGuestInfo;
import com.zalsarel.android.api.net.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.api.net.dto.Entity;
import com.zalsarel.android.api.net.dto.MeasurementRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state, so one instance can serve every endpoint call.
 */
public class RestApi extends BaseClientApi {
    /**
     * Created lazily by get() and never reset in this class, so it lives as long as the class
     * stays loaded.
     */
    private static RestApi instance;

    /**
     * T matches the class handed to GsonRequest in each method, for example DTODevice for
     * retrieveDeviceByMacAddress, so the callback is typed to what the response is parsed into.
     */
    public interface RequestCallback<T> {
        public void onSuccess(final Object url, T response );
        public void onResponseError( int statusCode, String appendMsg);
    }

    /**
     * Only retrieveDeviceByMacAddress applies this value; the other requests keep whatever header
     * type GsonRequest uses otherwise.
     */
    private static final String PROTOCAL_HEADER_TYPE = "application/json";

    /**
     * Private so that every caller goes through get() and shares the single instance.
     */
    private RestApi() {
        super();
    }

    public static RestApi get() {
        if(instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

    /**
     * Identifies the user by externalUserId and posts to the /sdk path; the response is parsed
     * only as a plain Object.
     */
    @SuppressWarnings("unchecked")
    public <T> void prepareMeasurement(String clientToken, String macAddress, String externalUserId, final DTOGuestInfo guest, RequestCallback<Object> callback) {
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("scaleMac", macAddress);
        postBody.put("externalUserId", externalUserId);
        postBody.put("guest", guest);

        String requestBody = parserRequestBodyFromMap(postBody);
        final String url =obtainUrl("/sdk/prepareMeasurement");
        GsonRequest<Object> request = new GsonRequest<Object>(url, requestBody, Object.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    /**
     * Unlike the other overload, this one names a target Entity plus the specified flag and posts
     * to the /analytics path rather than /sdk.
     */
    @SuppressWarnings("unchecked")
    public <T> void prepareMeasurement(String clientToken, String macAddress, Entity entity, boolean specified, final DTOGuestInfo guest, RequestCallback<Object> callback) {
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("scaleMac", macAddress);
        postBody.put("target", entity);
        postBody.put("specified", specified);
        postBody.put("guest", guest);

        final String url =obtainUrl("/analytics/prepareMeasurement");
        String requestBody = parserRequestBodyFromMap(postBody);
        GsonRequest<Object> request = new GsonRequest<Object>(url, requestBody, Object.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    /**
     * Serializes the whole MeasurementRequest with parserRequestBodyFromObject instead of building
     * a map. It is the only method that returns its request, so the caller can keep it, for
     * example to cancel it through Volley's Request.cancel().
     */
    @SuppressWarnings("unchecked")
    public <T> Request<?> measurement(String clientToken,MeasurementRequest measurementRequest, RequestCallback<DTOPersonalAnalyticsData> callback) {
        final String requestBody = parserRequestBodyFromObject(measurementRequest);
        final String url =obtainUrl("/sdk/measurement");
        GsonRequest<DTOPersonalAnalyticsData> request = new GsonRequest<DTOPersonalAnalyticsData>(url, requestBody, DTOPersonalAnalyticsData.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
        return request;
    }

    /**
     * The body carries only macAddress, and the reply is parsed into DTODeviceConfig.
     */
    @SuppressWarnings("unchecked")
    public <T> void retrieveConfigurations(String clientToken, String macAddress, RequestCallback<DTODeviceConfig> callback) {
        final String url =obtainUrl("/sdk/retrieveConfigurations");
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("macAddress", macAddress);
        String requestBody = parserRequestBodyFromMap(postBody);
        GsonRequest<DTODeviceConfig> request = new GsonRequest<DTODeviceConfig>(url, requestBody, DTODeviceConfig.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    /**
     * The whole config object goes under a single deviceConfig key, and the reply is parsed as a
     * Long.
     */
    @SuppressWarnings("unchecked")
    public <T> void updateConfigurations(String clientToken, DTODeviceConfig deviceConfig, RequestCallback<Long> callback) {
        final String url =obtainUrl("/sdk/updateConfigurations");
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("deviceConfig", deviceConfig);
        String requestBody = parserRequestBodyFromMap(postBody);
        GsonRequest<Long> request = new GsonRequest<Long>(url, requestBody, Long.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    @SuppressWarnings("unchecked")
    public <T> void updateScaleBattery(String clientToken, String macAddress, float voltage, RequestCallback<BaseObject> callback) {
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("macAddress", macAddress);
        // The float is autoboxed into the map as a Float before serialization.
        postBody.put("voltage", voltage);
        String requestBody = parserRequestBodyFromMap(postBody);
        final String url =obtainUrl("/sdk/updateScaleBattery");
        GsonRequest<BaseObject> request = new GsonRequest<BaseObject>(url, requestBody, BaseObject.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    @SuppressWarnings("unchecked")
    public <T> void retrieveDeviceByMacAddress(String clientToken, String macAddress, RequestCallback<DTODevice> callback) {
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("macAddress", macAddress);
        String requestBody = parserRequestBodyFromMap(postBody);
        final String url =obtainUrl("/sdk/retrieveDeviceByMacAddress");
        GsonRequest<DTODevice> request = new GsonRequest<DTODevice>(url, requestBody, DTODevice.class);
        appendClientTokenAuthorizationHeader(request, clientToken);
        // This is the only request here that overrides the header type.
        request.setHeaderType(PROTOCAL_HEADER_TYPE);
        request.setRequestCallback(callback);
        submitRequest(request);
    }

    /**
     * This is the only endpoint that attaches no client token header; the client id and secret
     * travel in the body instead.
     */
    @SuppressWarnings("unchecked")
    public <T> void authenticateClient(String clientID, String clientSecret, RequestCallback<ClientInfo> callback) {
        Map<String, Object> postBody = new HashMap<String,Object>();
        postBody.put("clientId", clientID);
        postBody.put("clientSecret", clientSecret);
        String requestBody = parserRequestBodyFromMap(postBody);
        final String url =obtainUrl("/sdk/authenticateClient");
        GsonRequest<ClientInfo> request = new GsonRequest<ClientInfo>(url, requestBody, ClientInfo.class);
        // In Volley, this means a 10000 ms first timeout and up to 3 retries. With the default
        // backoff multiplier of 1, each retry doubles the timeout: 10000, then 20000, 40000 and
        // 80000 ms across at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setRequestCallback(callback);
        submitRequest(request);
    }
}

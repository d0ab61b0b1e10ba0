/*
 * Parses body-fat scale frames received over BLE. The native helper checks each frame first, then
 * parses it together with the last measurement time and the token, and the runtime type of the
 * result decides which event goes out through dispatchResult. A weight comes back as a Float and
 * is dispatched rounded to one decimal. A complete measurement comes back as a MeasureBean: it is
 * dispatched at once and also sent on a background thread to the measurement endpoint, whose reply
 * is dispatched later on the main thread. Call initData and init before parsing, because the
 * request reads requestData, token and encodeKey, and token and encodeKey stay null until init
 * runs.
 */
package beltero.scale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.briririo.blesdk.business.BaseParser;
import com.briririo.blesdk.business.bean.MeasureBean;
import com.briririo.blesdk.business.bean.MeasureResp;
import com.briririo.blesdk.business.bean.RequestData;
import com.briririo.blesdk.business.interf.IHandle;
import com.briririo.blesdk.business.interf.IParseBack;
import com.briririo.blesdk.business.natives.NativeBleParseHelper;
import com.briririo.blesdk.common.ApiConfig;
import com.briririo.blesdk.common.Md5Util;
import com.briririo.blesdk.common.ParseStateCode;
import com.briririo.blesdk.common.PathConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 体脂秤解析：校验与解析由本地库完成，本类按结果分发事件；带阻抗的测量数据提交到体脂接口，
 * 由接口算出体脂结果（30002）。秤帧的第 2 个字节为指令字：01 连接，05 测脂/单位设置结果，其余为测量中。
 */
public class HandleImpl extends BaseParser implements IHandle {
    private static final String TAG = "HandleImpl";
    private static final int CMD_CONNECT = 0x01;
    private static final int CMD_FAT_UNIT = 0x05;

    /**
     * One native helper per handler does both the frame check and the parsing.
     */
    private final NativeBleParseHelper nativeHelper = new NativeBleParseHelper();
    /**
     * requestMeasure posts its outcome through this main-looper handler, so dispatchResult runs on
     * the main thread even though the HTTP call finishes on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as an empty RequestData so requestMeasure never reads from null before initData. Any
     * getter that returns null is sent as an empty string.
     */
    private RequestData requestData = new RequestData();
    private String token;
    private String encodeKey;
    //上次测量的时间戳
    private String lastMeasureTime = "0";

    @Override
    public IHandle initData(Context context, RequestData requestData) {
        this.requestData = requestData;
        return this;
    }

    @Override
    public IHandle init(String token, String encodeKey) {
        this.token = token;
        this.encodeKey = encodeKey;
        return this;
    }

    @Override
    public IHandle initIParseBack(IParseBack parseCallback) {
        this.parseCallback = parseCallback;
        return this;
    }

    @Override
    public IHandle parseFromBle(String content) {
        // A frame that fails the native check is dispatched as BS_ERROR_CHECK with the raw content
        // and is never parsed.
        if (!nativeHelper.checkResult(content)) {
            dispatchResult(ParseStateCode.BS_ERROR_CHECK, content);
            return this;
        }
        // The type of the returned object picks the branch below. Any other type, null included,
        // dispatches nothing.
        Object result = nativeHelper.parseData(content, lastMeasureTime, token);
        if (result instanceof Float) {
            dispatchResult(ParseStateCode.BS_DATA_WEIGH, roundOneDecimal((Float) result));
        } else if (result instanceof MeasureBean) {
            MeasureBean bean = (MeasureBean) result;
            // Set to the current time in milliseconds when a full measurement arrives, so the next
            // parseData call receives this measurement's time instead of "0".
            lastMeasureTime = String.valueOf(System.currentTimeMillis());
            dispatchResult(ParseStateCode.BS_PARSE_MEASURE, bean.getParse());
            // The parsed text is dispatched first. The server's result follows later, as
            // BS_DATA_MEASURE or BS_ERROR_HTTP.
            requestMeasure(bean);
        } else if (result instanceof String) {
            // Characters 2–3 of the hex text are the second byte, the command. For example,
            // content starting "xx01" gives 1 and is dispatched as connect, "xx05" gives 5 and is
            // dispatched as the fat/unit result, and any other command counts as a measurement in
            // progress.
            int cmd = parseHex(safeSubstring(content, 2, 4));
            if (cmd == CMD_CONNECT) {
                dispatchResult(ParseStateCode.BS_PARSE_CONNECT, result);
            } else if (cmd == CMD_FAT_UNIT) {
                dispatchResult(ParseStateCode.BS_PARSE_FATUNIT, result);
            } else {
                dispatchResult(ParseStateCode.BS_PARSE_MEASURE, result);
            }
        }
        return this;
    }

    @Override
    public String parseFatAndUnit(String weight, String curUnit) {
        // Returns the reply text that the native helper builds for this weight and current unit.
        return nativeHelper.parseFatUnitResult(weight, curUnit);
    }

    /**
     * 提交体重与阻抗，签名为各参数值依次相连再加 encodeKey 的 md5
     */
    private void requestMeasure(final MeasureBean bean) {
        // Order matters: the signature joins the values in this array's order, so reordering or
        // adding a pair changes the sign the server checks.
        final String[][] params = {
                {"auth_code", token}, {"userid", requestData.getUserid()}, {"height", requestData.getHeight()},
                {"age", requestData.getAge()}, {"gender", requestData.getGender()}, {"mac", requestData.getMac()},
                {"weight", bean.getWeight()}, {"bia", bean.getBia()}};
        // Runs the network call off the calling thread, which is usually the BLE thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                Object result;
                try {
                    StringBuilder body = new StringBuilder();
                    StringBuilder signText = new StringBuilder();
                    for (String[] param : params) {
                        // A null value becomes "" in both the body and the signature.
                        String value = param[1] == null ? "" : param[1];
                        // Each pair ends in '&', so the body reads
                        // "auth_code=…&userid=…&…&bia=…&sign=…". Values are URL-encoded in the
                        // body but enter the signature raw.
                        body.append(param[0]).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                        signText.append(value);
                    }
                    // The signature is the md5 of the raw values joined with no separator,
                    // followed by encodeKey. For example, values a, b, …, bia give md5("ab…bia" +
                    // encodeKey).
                    body.append("sign=").append(Md5Util.md5Hex(signText + encodeKey));
                    JSONObject reply = new JSONObject(post(ApiConfig.serverUrl + PathConfig.measurePath, body.toString()));
                    // Only code 0 counts as success. A reply with no code reads as -1 and takes
                    // the error branch, which carries the reply's msg.
                    if (reply.optInt("code", -1) == 0) {
                        // getJSONObject throws when "data" is missing, and the catch below reports
                        // that as BS_ERROR_HTTP.
                        JSONObject data = reply.getJSONObject("data");
                        MeasureResp resp = new MeasureResp();
                        resp.setCode(0);
                        resp.setMsg(reply.optString("msg"));
                        resp.setWeight(data.optString("weight"));
                        resp.setBodyFat(data.optString("bodyFat"));
                        resp.setTbw(data.optString("tbw"));
                        resp.setBone(data.optString("bone"));
                        resp.setBoneMuscle(data.optString("boneMuscle"));
                        resp.setBmi(data.optString("bmi"));
                        resp.setkCal(data.optString("kCal"));
                        resp.setvFat(data.optString("vFat"));
                        code = ParseStateCode.BS_DATA_MEASURE;
                        result = resp;
                    } else {
                        code = ParseStateCode.BS_ERROR_HTTP;
                        result = reply.optString("msg");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    code = ParseStateCode.BS_ERROR_HTTP;
                    result = e.toString();
                }
                // Copied into final locals so the posted Runnable can capture them.
                final int finalCode = code;
                final Object finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(finalCode, finalResult);
                    }
                });
            }
        }).start();
    }

    private String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only for HTTPS with verifyEnabled does this verifier replace the default one. It then
        // accepts only a hostname equal to ApiConfig.serverHost.
        if (connection instanceof HttpsURLConnection && ApiConfig.verifyEnabled) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return ApiConfig.serverHost.equals(hostname);
                }
            });
        }
        // 10 000 ms each for connect and read. A timeout throws, and requestMeasure reports it as
        // an HTTP error.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Any status other than 200 throws before the body is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies the whole response in 1024-byte chunks, then decodes it as UTF-8.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

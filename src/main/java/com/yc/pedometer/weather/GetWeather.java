/*
 * Runs as a background thread that fetches the weather for one city over HTTPS, stores the result
 * and passes it to the BLE layer. run calls fetchWeather, which builds the request URL from the
 * city name and the default locale, executes it with a client from getClient, and passes a 200
 * response body to parseWeather. parseWeather reads current conditions, optional air quality and
 * the first two daily forecasts. It writes them to the settings SharedPreferences, wraps them in a
 * single WeatherInfo and then calls WriteCommandToBLE.sendKeyWeatherForecast. run discards the
 * returned list, so results leave this class only through the preferences and that BLE call.
 */
package com.yc.pedometer.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yc.pedometer.sdk.WriteCommandToBLE;
import com.yc.pedometer.utils.GlobalVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeather extends Thread {
	/** 天气服务器地址的设置 */
	public static final String SERVER_PROPERTY = "yc.weather.server";
	/**
	 * Rewritten in place by fetchWeather with spaces encoded, so a later call on the same instance
	 * sees the encoded form.
	 */
	private String cityName;
	private Context context;
	/**
	 * Preference file and editor opened once in the constructor; parseWeather puts values through
	 * this editor and commits them.
	 */
	private SharedPreferences setSp;
	private SharedPreferences.Editor editor;

	public GetWeather(String cityName,Context context) {
		this.cityName = cityName;
		this.context = context;


		setSp = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		editor = setSp.edit();
	}

	private ArrayList fetchWeather() {

		HttpResponse response = null;
		String url="";
		if (cityName != null) {
			// Encodes spaces so the city can sit in a URL path segment, e.g. "New York" becomes
			// "New%20York".
			cityName = cityName.replaceAll(" ", "%20");
		}
		String local=Locale.getDefault().toString();
		// The check uses substring matching on the locale string, so "zh_CN" and variants such as
		// "zh_CN_#Hans" get the plain path. Every other locale appends "/en".
		if (local.contains("zh_CN")||local.contains("zh_TW")||local.contains("zh_MO")||local.contains("zh_HK")) {
			url = System.getProperty(SERVER_PROPERTY, "https://api.example") + "/ci3/index.php/weather/getweatherforglobal/"+cityName;
		}else{
			url =  System.getProperty(SERVER_PROPERTY, "https://api.example") + "/ci3/index.php/weather/getweatherforglobal/"+cityName+"/en";
		}
		Log.i("sendWeather","locale ="+local+",city="+cityName+",uriAPI ="+url);
		HttpGet request = new HttpGet(url);
		try {
			// A new client is built for every request.
			response = getClient().execute(request);
			int  code=response.getStatusLine().getStatusCode();
			Log.i("sendWeather","code="+code);
			// Only status 200 is parsed; any other code falls through to return null.
			if ( code== HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				Log.i("sendWeather","strResult="+strResult);
				return parseWeather(strResult);
			}
		} catch (ClientProtocolException e1) {
			Log.i("sendWeather","e1="+e1);
			e1.printStackTrace();
		} catch (IOException e2) {
			Log.i("sendWeather","e2="+e2);
			e2.printStackTrace();
		}catch (Exception e) {
			Log.i("sendWeather","e3="+e);
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 天气信息
	 */
	private ArrayList parseWeather(String weather) {

		ArrayList weatherList =null;
		try {

			JSONObject object = new JSONObject(weather);

			// "list" is read back as its JSON text and re-parsed into an array.
			String json2 = object.getString("list");
			Log.i("sendWeather", "json2="+json2);
			JSONArray jayList = new JSONArray(json2);
			if (jayList.length() > 0) {
				JSONObject objectDetail = jayList.getJSONObject(0);
				JSONObject objectNow = new JSONObject(objectDetail.getString("now"));
				JSONObject objectCond = new JSONObject(objectNow.getString("cond"));
				String weatherDescribe = objectCond.getString("code");
				String weatherDescribe2 = objectCond.getString("txt");
				String now_tmp = objectNow.getString("tmp");
				Log.i("sendWeather", "weatherDescribe=" + weatherDescribe + weatherDescribe2 + "now_tmp=" + now_tmp);
				// Defaults of "0" are stored when the response has no air-quality block.
				String aqi_city="0";
				String pm25="0";
				// This try is nested so that a missing or malformed "aqi" section only keeps the
				// defaults and does not abort the whole parse.
				try {
					String aqi = objectDetail.getString("aqi");
					Log.i("sendWeather","aqi="+aqi);
					String city = new JSONObject(aqi).getString("city");
					Log.i("sendWeather","city="+city);
					JSONObject objectCity = new JSONObject(city);
					 aqi_city = objectCity.getString("aqi");
					 pm25 = objectCity.getString("pm25");
				}catch (Exception e){
					Log.i("sendWeather","没有aqi Exception ="+e);
				}
			Log.i("sendWeather","aqi_city="+aqi_city+",pm25="+pm25);
				JSONArray jsonForecast = new JSONArray(objectDetail.getString("daily_forecast"));
				String tmp_max=null;
				String tmp_min=null;
				String tommorrow_tmp_max=null;
				String tommorrow_tmp_min=null;
				String tommorow_code=null;
				String tommorow_txt=null;
				// Only indices 0 (today) and 1 (tomorrow) are read; with a single forecast entry
				// the tomorrow values stay null and are stored as null.
				for (int k = 0; k < jsonForecast.length(); k++) {
					if(k==0){// 今天
						JSONObject todayForecast = jsonForecast.getJSONObject(k);
						JSONObject tmp_day_night = new JSONObject(todayForecast.getString("tmp"));
						tmp_max = tmp_day_night.getString("max");
						tmp_min = tmp_day_night.getString("min");

				}
					if(k==1){
						JSONObject tommorrowForecast = jsonForecast.getJSONObject(k);

						JSONObject tmp_max_min = new JSONObject(tommorrowForecast.getString("tmp"));
						tommorrow_tmp_max= tmp_max_min.getString("max");
						tommorrow_tmp_min= tmp_max_min.getString("min");
						JSONObject tommorrowCode_txt = new JSONObject(tommorrowForecast.getString("cond"));
						// Tomorrow uses the daytime fields "code_d" and "txt_d"; the text is only
						// logged, not stored.
						tommorow_code = tommorrowCode_txt.getString("code_d");
						tommorow_txt = tommorrowCode_txt.getString("txt_d");

					}

				}

				Log.i("sendWeather", "today_tmp_max=" + tmp_max + ",today_tmp_min=" + tmp_min);
				Log.i("sendWeather", "tommorow_tmp_max=" + tommorrow_tmp_max
						+ ",tommorow_tmp_min=" + tommorrow_tmp_min+ ",tomorow_weather=" + tommorow_code +tommorow_txt);
				// 保存信息
				editor.putString("todayWeather", weatherDescribe);
				editor.putString("todayCurrentTmp", now_tmp);
				editor.putString("todayTmpMax", tmp_max);
				editor.putString("todayTmpMin", tmp_min);
				editor.putString("todayPM25", pm25);
				editor.putString("todayAqi", aqi_city);

				editor.putString("tommorrowWeather", tommorow_code);
				editor.putString("tommorrowTmpMax", tommorrow_tmp_max);
				editor.putString("tommorrowTmpMin", tommorrow_tmp_min);
				// The commit is synchronous and runs before the BLE forecast command is issued.
				editor.commit();

				weatherList =new ArrayList();
				WeatherInfo info=new WeatherInfo();
				info.setTodayWeather(weatherDescribe);
				info.setTodayCurrentWeather(now_tmp);
				info.setTodayTmpMax(tmp_max);
				info.setTodayTmpMin(tmp_min);
				info.setTodayPM25(pm25);
				info.setTodayAqi(aqi_city);
				info.setTommorrowWeather(tommorow_code);
				info.setTommorrowTmpMax(tommorrow_tmp_max);
				info.setTommorrowTmpMin(tommorrow_tmp_min);
				weatherList.add(info);


				WriteCommandToBLE.getInstance(context).sendKeyWeatherForecast();
			}
		} catch (JSONException e) {
			Log.i("sendWeather","ee="+e);
			e.printStackTrace();
			
		}

		return weatherList;
	
	}

	/**
	 * Registers only an "https" scheme on port 443 with the socket factory from
	 * SslSocketFactoryProvider, so only https URLs can be executed. It uses HTTP/1.1, an
	 * ISO-8859-1 default content charset and Expect: 100-continue.
	 */
	public static HttpClient getClient()  {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params,true);
		//设置组装协议注册表
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("https", SslSocketFactoryProvider.getSocketFactory(), 443));
		ClientConnectionManager conn = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conn, params);
	}

	@Override
	public void run() {
		// The returned list is not used here.
		fetchWeather();
		// No Runnable was passed to the Thread constructor, so Thread.run has nothing to run.
		super.run();
	}
}

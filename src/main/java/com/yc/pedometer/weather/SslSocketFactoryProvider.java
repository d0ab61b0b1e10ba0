/*
 * Returns the Apache HTTP library's default SSL socket factory without any configuration of its
 * own.
 */
package com.yc.pedometer.weather;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 天气接口(https)用的SSL套接字工厂：系统信任的证书，校验主机名
 */
class SslSocketFactoryProvider {

	static SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}
}

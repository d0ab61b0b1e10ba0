/*
 * Wraps another SSLSocketFactory so that every socket it creates has SSLv3 removed from its
 * enabled protocols. Each createSocket variant forwards to the delegate and passes the result
 * through noSSLv3. Cipher suite queries go straight to the delegate unchanged.
 */
package com.zalsarel.android.api.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 包装 SSLSocketFactory：建立的连接不启用 SSLv3。
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a new list of the socket's enabled protocols without "SSLv3" and sets it back; a
     * socket that is not an SSLSocket is returned untouched.
     */
    private Socket noSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            List<String> protocols = new ArrayList<String>();
            for (String protocol : ((SSLSocket) socket).getEnabledProtocols()) {
                // The comparison is exact, so only the name "SSLv3" is dropped:
                // {"SSLv3","TLSv1.2"} becomes {"TLSv1.2"}.
                if (!"SSLv3".equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            ((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return noSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }
}

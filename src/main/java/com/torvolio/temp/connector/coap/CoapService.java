/*
 * Android service that runs a CoAP server on port 5683 and adds one resource per key passed to
 * connect, each answering GET and POST with "OK". connect does nothing for a key already present;
 * otherwise it registers the resource, sets the shared connected flag and, when a status listener
 * is given, reports success and stores both listeners. disConnect drops the listeners, clears the
 * flag and removes the resource. The server is built in onCreate, started in onStartCommand and
 * destroyed in onDestroy, so connect and disConnect rely on onCreate having run.
 */
package com.torvolio.temp.connector.coap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torvolio.temp.connector.bean.ListenerBean;
import com.torvolio.temp.connector.interfaces.ConnectStatusListener;
import com.torvolio.temp.connector.interfaces.DataListener;
import com.torvolio.temp.connector.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.server.resources.CoapExchange;

public class CoapService extends Service
{
    private CoapServer mCoapServer;
    /**
     * One flag for all keys: any disConnect clears it, even for an unknown key or while other
     * resources stay registered.
     */
    private boolean isConnected;
    private Map<String, CoapResource> mCoapResourceMap = new HashMap<>();
    private Map<String, ListenerBean> mConnectListeners = new HashMap<>();

    @Override
    public void onCreate()
    {
        mCoapServer = new CoapServer(5683);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mCoapServer.start();
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        mCoapServer.destroy();
        mConnectListeners.clear();
    }
    public void connect(String ble)
    {
        connect(ble,null,null);
    }
    public void connect(String ble, ConnectStatusListener connectStatusListener, DataListener dataListener)
    {
        if(mCoapResourceMap.containsKey(ble))
        {
            return;
        }

        mCoapResourceMap.put(ble, new TopicResource(ble));
        mCoapServer.add(mCoapResourceMap.get(ble));

        isConnected = true;

        // With no status listener, the data listener is not stored either.
        if (connectStatusListener != null)
        {
            connectStatusListener.onConnectSuccess();
            mConnectListeners.put(ble, new ListenerBean(connectStatusListener,dataListener));
        }
    }

    public void disConnect(String ble)
    {
        if(mConnectListeners.containsKey(ble))
        {
            mConnectListeners.remove(ble);
        }

        isConnected = false;

        if (mCoapResourceMap.get(ble) == null)
        {
            return;
        }
        mCoapServer.remove(mCoapResourceMap.get(ble));
        mCoapResourceMap.remove(ble);
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new LocalBinder, which has no members.
        return new LocalBinder();
    }

    public final class LocalBinder extends Binder
    {

    }

    final class TopicResource extends CoapResource
    {
        private String macAddress;

        TopicResource(String macAddress)
        {
            // The resource name is derived from the key by Utils.getTopicByMacAddress.
            super(Utils.getTopicByMacAddress(macAddress));
            this.macAddress = macAddress;
            getAttributes().setTitle("Hello,Docker");
        }

        @Override
        public final void handleGET(CoapExchange exchange)
        {
            handlePOST(exchange);
        }

        @Override
        public final void handlePOST(CoapExchange exchange)
        {
            exchange.respond("OK");
        }
    }

}

/*
 * Bound service that connects to a device over Bluetooth LE or SPP, chosen by hardware name, and
 * exchanges command frames with it. Client requests become command objects queued in CmdQueue.
 * Connector events arrive on InnerBTListenerImpl, which logs them and reposts status events to the
 * BTStatusListener through the handler. Incoming frames go to processData, which dispatches on the
 * command byte, writes any reply and calls notifySendCmd so the queue can move on.
 */
package com.cyrevo.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cyrevo.sdk.bt.BluetoothConnector;
import com.cyrevo.sdk.bt.InnerBTListener;
import com.cyrevo.sdk.bt.le.LeBluetoothConnector;
import com.cyrevo.sdk.bt.spp.SppBluetoothConnector;
import com.cyrevo.sdk.cmd.Cmd15_09;
import com.cyrevo.sdk.cmd.Cmd1C;
import com.cyrevo.sdk.cmd.Cmd1D;
import com.cyrevo.sdk.cmd.Cmd1E;
import com.cyrevo.sdk.cmd.Cmd1F;
import com.cyrevo.sdk.cmd.Cmd20;
import com.cyrevo.sdk.cmd.Cmd21_01;
import com.cyrevo.sdk.cmd.Cmd21_02;
import com.cyrevo.sdk.cmd.Cmd22;

public class BluetoothManagerService
    extends Service
{

  /**
   * The handler takes the looper of the thread that builds the service, so every posted callback
   * runs on that thread. connectedAddress starts empty, so the first connectBT never takes its
   * same-address shortcut.
   */
  public BluetoothManagerService()
  {
    binder = new LocalBinder();
    cmdQueue = CmdQueue.getInstance();
    innerBTListener = new InnerBTListenerImpl();
    handler = new Handler(Looper.myLooper());
    bodyinfo = new BodyInfo();
    connectedAddress = "";
  }

  /**
   * Checks and dispatches one received frame. Byte 1 must equal the frame's total length and byte
   * 3 is the command id; for example, a 6-byte frame is accepted only if values[1] is 6.
   * dataListener is called without a null check, so init must run before frames arrive.
   */
  private void processData(final byte values[])
      throws BTNotReadyException
  {
    if (values == null || values.length == 0)
    {
      Log.i("BluetoothManagerService", "\u63A5\u6536\u5230\u7684\u6570\u636E\u4E3A\u7A7A");
      return;
    }
    // A frame shorter than 4 bytes, or one whose length byte disagrees with its size, is logged
    // and dropped without calling notifySendCmd.
    if (values.length < 4 || values.length != values[1])
    {
      Log.i(TAG, String.format("\u63A5\u6536\u5230\u9519\u8BEF\u7684\u6570\u636E:%s", new Object[] {
          HexUtils.byte2HexLog(values)
      }));
      return;
    }
    final byte cmdId = values[3];
    // Command 21 (0x15) answers weighVisitor. The parsed user value goes to onScaleUser and the
    // queue is released.
    if (cmdId == 21)
    {
      final Cmd15_09 cmd15_09 = new Cmd15_09();
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          dataListener.onScaleUser(cmd15_09.s2a(values, cmdId).byteValue());
        }
      });
      cmdQueue.notifySendCmd();
      return;
    }
    // Command 33 (0x21) carries body info split over two frames, told apart by byte 5. A frame
    // shorter than 6 bytes cannot hold that byte and is dropped.
    if (cmdId == 33)
    {
      if (values.length < 6)
      {
        Log.i(TAG, String.format("\u63A5\u6536\u5230\u9519\u8BEF\u7684\u6570\u636E:%s", new Object[] {
            HexUtils.byte2HexLog(values)
        }));
        return;
      }
      // Part 1 empties the shared bodyinfo before filling it, so values from an earlier reading do
      // not mix in. It does not release the queue, which waits for part 2. Any byte 5 other than 1
      // or 2 is ignored.
      if (values[5] == 1)
      {
        bodyinfo.emtpy();
        Cmd21_01 cmd21_01 = new Cmd21_01();
        cmd21_01.s2a(values, bodyinfo);
        // Each part is acknowledged with the command's reply. A failed write throws
        // BTNotReadyException. For part 2 the listener call and notifySendCmd still run.
        write(cmd21_01.a2s());
      } else if (values[5] == 2)
      {
        // Part 2 adds to the bodyinfo that part 1 filled. The listener receives that same object,
        // which the next part 1 frame empties and refills.
        Cmd21_02 cmd21_02 = new Cmd21_02();
        cmd21_02.s2a(values, bodyinfo);
        try
        {
          this.write(cmd21_02.a2s());
        } finally
        {
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              dataListener.onNotificationBodyInfo(BluetoothManagerService.this.bodyinfo);
            }
          });
          cmdQueue.notifySendCmd();
        }

      }
    } else
    {
      if (cmdId == 32)
      {
        // Command 32 (0x20) reports a weight. The stable flag becomes the listener's first
        // argument, the reply is written after the post, and the queue is not released.
        Cmd20 cmd20 = new Cmd20();

        final Cmd20.Cmd20Values weightValues = new Cmd20.Cmd20Values();
        cmd20.s2a(values, weightValues);
        handler.post(new Runnable()
        {

          @Override
          public void run()
          {
            dataListener.onNotificationWeight(weightValues.stableFlag, weightValues.weight);
          }
        });
        write(cmd20.a2s());

      } else
      {
        if (cmdId == 29)
        {
          // Command 29 (0x1D) answers readHardwareID. The frame is parsed inside the runnable, on
          // the handler's thread.
          final Cmd1D cmd1d = new Cmd1D();
          handler.post(new Runnable()
          {

            @Override
            public void run()
            {
              String id = cmd1d.s2a(values, "");
              dataListener.onReadHardwareID(id);
            }
          });
          cmdQueue.notifySendCmd();
        } else
        {
          if (cmdId == 28)
          {
            final Cmd1C cmd1c = new Cmd1C();
            handler.post(new Runnable()
            {

              @Override
              public void run()
              {
                byte result = cmd1c.s2a(values, cmdId);
                dataListener.onSetHardwareId(result);
              }
            });
            cmdQueue.notifySendCmd();

          } else
          {
            if (cmdId == 31)
            {
              final Cmd1F cmd1f = new Cmd1F();
              handler.post(new Runnable()
              {

                @Override
                public void run()
                {
                  byte result = cmd1f.s2a(values, cmdId);
                  dataListener.onResetHardwareId(result);
                }
              });
              cmdQueue.notifySendCmd();

            } else
            {
              if (cmdId == 30)
              {
                // Commands 28, 31 and 30 (0x1C, 0x1F, 0x1E) follow the same pattern. For 0x1E the
                // byte result is widened to int for onReadHardwareSoftVar.
                final Cmd1E cmd1e = new Cmd1E();
                handler.post(new Runnable()
                {

                  @Override
                  public void run()
                  {
                    byte result = cmd1e.s2a(values, cmdId);
                    dataListener.onReadHardwareSoftVar(result);
                  }
                });
                cmdQueue.notifySendCmd();

              } else
              {
                if (cmdId == 34)
                {
                  // Command 34 (0x22) gets only a reply write, and the finally block releases the
                  // queue even if that write throws. Any other command id is ignored.
                  Cmd22 cmd22 = new Cmd22();
                  try
                  {
                    this.write(cmd22.a2s());
                  } finally
                  {
                    this.cmdQueue.notifySendCmd();
                  }
                }
              }
            }
          }
        }
      }

    }
  }

  /**
   * Turns a false result from the connector into BTNotReadyException, so this method returns only
   * true.
   */
  private boolean write(byte values[]) throws BTNotReadyException
  {
    boolean written = connector.write(values);
    if (!written)
      throw new BTNotReadyException();

    return written;
  }

  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  /**
   * Only queues the request and returns true. The ID arrives later through onReadHardwareID, when
   * a 0x1D frame is processed.
   */
  public boolean readHardwareID() throws BTNotReadyException
  {
    Cmd1D cmd1d = new Cmd1D();
    cmdQueue.addCmd(cmd1d);
    return true;
  }

  public boolean readHardwareSoftVar()
      throws BTNotReadyException

  {

    Cmd1E cmd1e = new Cmd1E();
    cmdQueue.addCmd(cmd1e);
    return true;
  }

  public boolean resetHardWareId() throws BTNotReadyException
  {
    Cmd1F cmd1f = new Cmd1F();
    cmdQueue.addCmd(cmd1f);
    return true;
  }

  /**
   * The id is stored in the command before it is queued. The outcome comes back through
   * onSetHardwareId.
   */
  public boolean setHardwareID(String id) throws BTNotReadyException
  {
    final Cmd1C cmd1c = new Cmd1C();
    cmd1c.setId(id);
    cmdQueue.addCmd(cmd1c);
    return true;
  }

  /**
   * Queues a visitor weighing with sex as 0 or 1, which is what the two wrappers below pass. The
   * reply reaches onScaleUser.
   */
  public boolean weighVisitor(int age, int height, int sex) throws BTNotReadyException
  {
    final Cmd15_09 cmd15 = new Cmd15_09();
    cmd15.setValues(age, height, sex);
    cmdQueue.addCmd(cmd15);
    return true;
  }

  public boolean weightVisitorMan(int age, int height) throws BTNotReadyException
  {
    return weighVisitor(age, height, 0);
  }

  public boolean weightVisitorWoman(int age, int height) throws BTNotReadyException
  {
    return weighVisitor(age, height, 1);
  }

  /**
   * getService is package-private, so only code in this package can reach the service through the
   * binder.
   */
  public class LocalBinder extends Binder
  {

    BluetoothManagerService getService()
    {
      return BluetoothManagerService.this;
    }
  }

  /**
   * Each connector event is logged. Status events are posted with a null check because
   * removeListeners can clear btStatusListener.
   */
  private class InnerBTListenerImpl
      implements InnerBTListener
  {
    @Override
    public void connectFailed(String name, String address)
    {
      Log.i("BluetoothManagerService", String.format("\u8FDE\u63A5\u5931\u8D25:%s,%s", new Object[] {
          name, address
      }));
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (BluetoothManagerService.this.btStatusListener != null)
            BluetoothManagerService.this.btStatusListener.onConnectFailed();
        }
      });
    }

    @Override
    public void connectStart(String name, String address)
    {
      Log.i("BluetoothManagerService", String.format("\u5F00\u59CB\u8FDE\u63A5:%s,%s", new Object[] {
          name, address
      }));
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (BluetoothManagerService.this.btStatusListener != null)
            btStatusListener.onConnectStart();
        }
      });
    }

    @Override
    public void connectSuccess(final String name, final String address)
    {
      Log.i("BluetoothManagerService", String.format("\u8FDE\u63A5\u6210\u529F:%s,%s", new Object[] {name, address}));
      handler.post(new Runnable()
      {

        @Override
        public void run()
        {

          if (btStatusListener != null)
            btStatusListener.onConnectSuccess(name, address);
        }
      });
    }

    @Override
    public void connecting(String name, String address)
    {
      Log.i("BluetoothManagerService", String.format("\u6B63\u5728\u8FDE\u63A5:%s,%s", new Object[] {
          name, address
      }));
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (btStatusListener != null)
            btStatusListener.onConnecting();
        }
      });
    }

    @Override
    public void disconnected(String name, String address)
    {
      Log.i("BluetoothManagerService", String.format("\u65AD\u5F00\u8FDE\u63A5:%s,%s", new Object[] {
          name, address
      }));
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (btStatusListener != null)
            btStatusListener.onDisconnected();
        }
      });
    }

    /**
     * processData runs on the connector's calling thread. A failed reply write is only printed
     * here, after any finally block in processData has released the queue.
     */
    @Override
    public void notificationData(String name, byte[] data)
    {
      Log.i("BluetoothManagerService", String.format("\u63A5\u6536\u5230\u6570\u636E:%s,%s", new Object[] {
          name, HexUtils.byte2HexLog(data)
      }));
      try
      {
        processData(data);
      } catch (BTNotReadyException e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public void readWriteStatus(final boolean isCanRead, final boolean isCanWrite)
    {
      Log.i("BluetoothManagerService", String.format("\u662F\u5426\u53EF\u8BFB\u53D6\uFF1A%s,\u662F\u5426\u53EF\u5199\u5165\uFF1A%s", new Object[] {
          Boolean.valueOf(isCanRead), Boolean.valueOf(isCanWrite)
      }));
      // Read/write status reaches the listener 500 ms after the event, while the other callbacks
      // are posted at once.
      handler.postDelayed(new Runnable()
      {
        public void run()
        {

          if (btStatusListener != null)
            btStatusListener.onReadWriteStatus(isCanRead, isCanWrite);
        }

      }, 500L);
    }

    @Override
    public void writeDataSuccess(String name, byte[] data)
    {
      Log.i("BluetoothManagerService", String.format("\u5199\u6570\u636E\u6210\u529F:%s,%s", new Object[] {
          name, HexUtils.byte2HexLog(data)
      }));
    }

    @Override
    public void writeDateFailed(String name, byte[] data)
    {
      Log.i("BluetoothManagerService", String.format("\u5199\u6570\u636E\u5931\u8D25:%s,%s", new Object[] {
          name, HexUtils.byte2HexLog(data)
      }));
    }
  }

  private static final String TAG = "BluetoothManagerService";
  /**
   * connectBT compares hardware names with these exact strings: 01 selects the LE connector and 02
   * selects the SPP one.
   */
  public static final String HARD_NAME_01 = "cyrevo hs 01";
  public static final String HARD_NAME_02 = "cyrevo hs 02";
  private final IBinder binder;
  /**
   * Shared outgoing-command queue. connectBT resets it and hands it the new connector on each
   * fresh connection.
   */
  CmdQueue cmdQueue;
  private BluetoothConnector connector;
  private BTStatusListener btStatusListener;
  private IDataListener dataListener;
  private InnerBTListener innerBTListener;
  private Handler handler;
  private BodyInfo bodyinfo;
  /**
   * The address passed to the last connectBT that chose a connector. It is set as connecting
   * starts, before the link is up.
   */
  private String connectedAddress;

  /**
   * Returns false for a null or unknown name, keeping the previous connector and address. If the
   * address matches and the link is up, it reports read/write as true at once on the calling
   * thread and does nothing else. Otherwise it drops any live link, resets the queue and builds a
   * new connector; for example, "cyrevo hs 02" builds an SppBluetoothConnector.
   */
  protected boolean connectBT(String hardName, String address)
  {
    if (connectedAddress.equals(address) && isConnected())
    {
      if (btStatusListener != null)
      {
        btStatusListener.onReadWriteStatus(true, true);
      }
      return true;
    }
    if (isConnected())
    {
      disconnectBT();
    }
    cmdQueue.resetState();
    if (hardName != null && hardName.equals("cyrevo hs 01"))
    {
      Log.i(TAG, String.format("\u4F7F\u7528\u4F4E\u8017\u84DD\u7259\u8FDE\u63A5\u5230\u8BBE\u5907\uFF1A%s[%s]", new Object[] {
          hardName, address
      }));
      connector = new LeBluetoothConnector(getApplicationContext(), innerBTListener);
    } else if (hardName != null && hardName.equals("cyrevo hs 02"))
    {
      connector = new SppBluetoothConnector(innerBTListener);
      Log.i(TAG, String.format("\u4F7F\u7528SPP\u84DD\u7259\u8FDE\u63A5\u5230\u8BBE\u5907\uFF1A%s[%s]", new Object[] {
          hardName, address
      }));
    } else
    {
      return false;
    }
    connector.connect(address, false);
    connectedAddress = address;
    cmdQueue.setConnector(connector);
    return true;
  }

  /**
   * When connected, the queue is reset before the connector is told to disconnect; otherwise
   * nothing happens.
   */
  public void disconnectBT()
  {
    Log.i(TAG, String.format("disconnectBt:%s", new Object[] { Boolean.valueOf(isConnected()) }));
    if (isConnected())
    {
      cmdQueue.resetState();
      connector.disconnect();
    }
  }

  /**
   * Posted runnables read these fields when they run, so callbacks already queued also go to the
   * new listeners.
   */
  protected void init(BTStatusListener btstatuslistener, IDataListener dataListener)
  {
    this.btStatusListener = btstatuslistener;
    this.dataListener = dataListener;

  }

  public boolean isConnected()
  {
    return connector != null && connector.isConnected();
  }

  /**
   * Clears only the status listener; dataListener stays set, so data callbacks keep arriving.
   */
  public void removeListeners()
  {
    this.btStatusListener = null;

  }

}

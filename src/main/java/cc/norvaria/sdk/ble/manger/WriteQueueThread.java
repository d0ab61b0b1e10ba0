/*
 * Watches GattS02 writes while threadRunning is set. It waits for a write to start, counts how
 * long it stays busy, and on a stall resends the last write; after repeated resends of the same
 * write it drops the whole queue and moves on.
 */
package cc.norvaria.sdk.ble.manger;

import android.os.SystemClock;

import java.util.Arrays;

final class WriteQueueThread extends Thread {
	private GattS02 gatt;

	WriteQueueThread(GattS02 gattS02) {
		this.gatt = gattS02;
	}

	public final void run() {
		while (true) {
			if (!this.gatt.threadRunning) {
				return;
			}
			if (gatt.writeBusy) {		
				// Reached after six waits of about 500 ms each, that is 50 sleeps of 10 ms per
				// wait.
				if (gatt.writeRetries == 6) {
				
					// writeCounter counts consecutive resends of one write, compared by type and
					// Arrays.toString of the data. The first resend sets it to 1 and the next two
					// raise it to 3; the following stall clears the queue instead of sending the
					// write again.
					if (gatt.writeCounter == 3) {
						gatt.setWriting(false);
						gatt.writeQueue.clear();
						gatt.writeCounter = 0;
						gatt.onReceiveData(0);
						gatt.sendNextWrite();
					}else{
						if ((gatt.retryWrite != null)
								&& (gatt.lastWrite != null)
								&& (gatt.retryWrite.write_type == gatt.lastWrite.write_type)
								&& (Arrays.toString(gatt.retryWrite.write_data)
										.equals(Arrays
												.toString(gatt.lastWrite.write_data)))) {				
							gatt.writeCounter ++;	
						}else{
							gatt.writeCounter = 1;						
						}
						if (gatt.lastWrite != null){
							gatt.executeWrite(gatt.lastWrite);
							gatt.retryWrite = gatt.lastWrite;			
						}		
						gatt.onReceiveData(0);
					}   
				}else {				
					int counter = 0;
					while (gatt.writeBusy) {					
						SystemClock.sleep(10L);
						if (++counter == 50)
							break;
					}	
					gatt.writeRetries++;								
				}
			}else{
				// While idle it checks every 10 ms for up to 1000 tries, about 10 seconds, before
				// checking threadRunning again.
				int waitCount =0;
				while (!this.gatt.writeBusy) {
					SystemClock.sleep(10L);
					if (++waitCount == 1000) {
						break;
					}					
				}	
			}
		}
	}
}

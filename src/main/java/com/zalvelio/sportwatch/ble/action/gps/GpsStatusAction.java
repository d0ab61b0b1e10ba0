/*
 * Asks whether GPS is enabled with the request 67, 4 under command 6 and turns the reply into a
 * Boolean result.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;

public final class GpsStatusAction extends BaseAction<Boolean> {
	
	private boolean gpsEnable = false;

	private GpsStatusAction() {
		setCommand(6);
	}

	public static GpsStatusAction create() {
		return new GpsStatusAction();
	}

	@Override
	public final void fillRequest(byte[] packageData) {
		
		packageData[0] = 67; // 0x43
		packageData[1] = 4;//0x04
	}

	@Override
	public final void parseResponse(byte[] packageData) {
		
		byte[] prefix = new byte[1];
		byte[] state  = new byte[1];
		prefix[0] = packageData[0];
		// The flag comes from the state byte at index 2, and setResult is called here because
		// notifyResult does nothing.
		state[0]  = packageData[2];		
		if("".equals(new String(prefix))){
			
			if(packageData[1] == 4){
				if("".equals(new String(state))){
					gpsEnable = false;
				}else if("".equals(new String(state))){
					gpsEnable = true;
				}
				setResult(gpsEnable);
			}
		}
	}

	@Override
	protected final void notifyResult() {
		
	}

	@Override
	public final boolean isResponseValid(byte[] packageData) {
		
		byte[] prefix = new byte[1];
		prefix[0] = packageData[0];
		if("".equals(new String(prefix))){
			
			// Besides the prefix matching, byte 1 must echo the request code 4.
			if(packageData[1] == 4){
				return true;
			}
		}
		return false;
	}

	}

/*
 * Picks a scan operator by open type and starts it. Open types 10 and 12 select BLEScanOperator;
 * any other type keeps whatever operator an earlier call chose. The result is the live map from
 * the operator's start, or the previous map when there is no operator. cancel forwards to the last
 * chosen operator.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.content.Context;

import com.talvelio.api.lling.ScanOperator;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.sdk.key.LLingKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanDeviceForBluetoothHelper implements ScanOperator {
	private static ScanDeviceForBluetoothHelper instance = null;
	
	private IBTScanOperator operator = null;
	
	private Context context = null;
	
	private Map<String, String> foundDevices = null;
	
	private ScanDeviceForBluetoothHelper(Context context){
		foundDevices = new HashMap<String, String>();
		this.context = context;
	}
	
	public static ScanDeviceForBluetoothHelper getSingle(Context context){
		if(instance == null){
			synchronized(ScanDeviceForBluetoothHelper.class){
				if(instance == null && context != null)
					instance = new ScanDeviceForBluetoothHelper(context);
			}
		}
		return instance;
	}

	@Override
	public void cancel() {
		if(operator != null)
			operator.cancel();
	}

	@Override
	public Map<String, String> scanDevice(List<LLingKey> deviceList,
			int openType,ScanDeviceStateListener btStateListener, int scanTime) {
		switch (openType) {
		case 10:
		case 12:
			// scanTime only takes effect here when the singleton is first built; start receives it
			// again for each scan.
			operator = BLEScanOperator.getSingle(context, scanTime);
			break;
		default:
			break;
		}
		// On a first call with an unknown openType there is no operator, so the empty map from the
		// constructor is returned and the listener is never called.
		if(operator != null){
			foundDevices = operator.start(deviceList, btStateListener, scanTime);
			Logger.log("LHYyy", "operator.start");
		}
			
		
		return foundDevices;
	}

}

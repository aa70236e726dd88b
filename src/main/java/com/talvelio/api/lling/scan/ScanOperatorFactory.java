/*
 * Returns the ScanOperator that ScanDeviceForBluetoothHelper.getSingle gives for the context; no
 * other scan source is chosen here.
 */
package com.talvelio.api.lling.scan;

import android.content.Context;

import com.talvelio.api.lling.ScanOperator;
import com.talvelio.api.lling.bluetooth.BLE.ScanDeviceForBluetoothHelper;

public class ScanOperatorFactory {

	public static ScanOperator getOperator(Context context) {
		return ScanDeviceForBluetoothHelper.getSingle(context);
	}
}

/*
 * Chooses a Bluetooth open operator by type and starts it on the given keys with a retry count of
 * 6.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenOperator;
import com.talvelio.api.lling.OpenStateListener;
import com.talvelio.api.lling.bluetooth.BLE.AutoBLEOpenOperator;
import com.talvelio.api.lling.bluetooth.BLE.SimpleBLEOpenOperator;
import com.ralrelia.sdk.key.LLingKey;

import java.util.List;

// 蓝牙开门的管理类，用于为上层提供调用接口
public class BluetoothOpenOperator implements OpenOperator {


	private static BluetoothOpenOperator instance=null;

	private BLEOpenOperator currentOperator=null;
	private Context context=null;

	public static BluetoothOpenOperator getInstance(Context context) {
		if (instance==null&&context!=null) {
			synchronized (BluetoothOpenOperator.class) {
				if (instance==null&&context!=null) {
					instance=new BluetoothOpenOperator(context);
				}
			}
		}
		return instance;
	}
	
	

	private BluetoothOpenOperator(Context context) {
		this.context=context;
	}



	@Override
	public void open(List<LLingKey> keys, int operatorType,
			OpenStateListener listener) {
		// Type 1 selects the auto-connect operator, and types 8 and 9 select the simple one; any
		// other type keeps the operator chosen by an earlier call, which is then started again.
		switch (operatorType) {
		case 1://自动连接的蓝牙
			currentOperator=AutoBLEOpenOperator.getSingle(context);
			break;
		case 8://简易蓝牙
		case 9:
			currentOperator=SimpleBLEOpenOperator.getSingle(context);
			break;
		}
		if (null != currentOperator) {
			// With AutoBLEOpenOperator, a count of 6 allows five connection attempts.
			currentOperator.start(keys, listener, 6);
		}

	}

}

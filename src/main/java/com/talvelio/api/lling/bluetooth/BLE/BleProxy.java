/*
 * Opens a door either directly, using a device found by an earlier scan, or through the normal
 * open flow. doDirectOpen looks the id up in BLEAdmin.cacheMap, which BLEScanOperator fills. On a
 * hit it casts the key by its type and hands the key and its cached BluetoothDevice to
 * AutoBLEOpenOperator. On a miss it builds an LLingOpenDoorConfig mapping the id to eventExId and
 * delegates to LLingOpenDoorHandler.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.content.Context;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.sdk.key.BtDualKey;
import com.ralrelia.sdk.key.BtKey;
import com.ralrelia.sdk.key.LLingKey;
import com.ralrelia.sdk.key.MofKey;
import com.ralrelia.sdk.key.NbKey;

import java.util.HashMap;
import java.util.Map;

public class BleProxy {
	private Context mContext;
	
	private BleProxy(Context mContext) {
		super();
		this.mContext = mContext;
	}

	private static BleProxy INSTANCE = null;
	
	/**
	 * The first context passed in is kept for the life of the process; contexts passed later are
	 * ignored.
	 */
	public static BleProxy getINSTANCE(Context context){
		if(INSTANCE  == null){
			synchronized (BleProxy.class) {
				if(INSTANCE == null){
					INSTANCE = new BleProxy(context);
				}
			}
		}
		return INSTANCE;
	}
	
	public void doDirectOpen(String deviceID,	String eventExId, LLingOpenDoorStateListener openDeviceStateListener) {
		if(deviceID != null && BLEAdmin.cacheMap != null && BLEAdmin.cacheMap.get(deviceID) != null){
			LLingKey key = BLEAdmin.cacheMap.get(deviceID);
			int type = key.getType();
			Logger.debug("存在扫描缓存----直接连接");
			// Types 3 to 7 map to concrete key classes; any other type ends here without an open
			// attempt or a listener call.
			switch (type) {
			case 4:
				MofKey mofKey = (MofKey) key;
				AutoBLEOpenOperator.getSingle(mContext).doOpenDoor(mofKey,mofKey.getDevice(), openDeviceStateListener,0,6);
				break;
			case 3:
			case 6:
				BtKey btKey = (BtKey) key;
				AutoBLEOpenOperator.getSingle(mContext).doOpenDoor(btKey,btKey.getDevice(), openDeviceStateListener,0,6);
				break;
			case 7:
				NbKey nbKey = (NbKey) key;
				AutoBLEOpenOperator.getSingle(mContext).doOpenDoor(nbKey,nbKey.getDevice(), openDeviceStateListener,0,6);
				break;
			case 5:
				BtDualKey btDualKey = (BtDualKey) key;
				AutoBLEOpenOperator.getSingle(mContext).doOpenDoor(btDualKey,btDualKey.getDevice(), openDeviceStateListener,0,6);
				break;
			default:
				break;
			}
		}else{
			Logger.debug("不存在扫描缓存---正常连接");
			Map<String,String> deviceIdMap = new HashMap<String, String>();
			// A null deviceID also takes this path and becomes a null map key.
			deviceIdMap.put(deviceID, eventExId);
			LLingOpenDoorConfig config = new LLingOpenDoorConfig(1,deviceIdMap);
			LLingOpenDoorHandler.getSingle(mContext).doOpenDoor(config, openDeviceStateListener);
		}
	}
}

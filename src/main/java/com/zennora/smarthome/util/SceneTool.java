/*
 * Builds the display label for a scene step from its stored name, swapping the device part for the
 * device's current name. The step's MAC looks up the managed device, and for the listed device
 * types the last space-separated word of the stored name is kept with the device name put in
 * front. For three gateway-like types the name comes instead from a sub-device. Its key is the MAC
 * joined with the sub index parsed from the step's first stored command.
 */
package com.zennora.smarthome.util;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceType;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.db.dao.SceneContentCmdDataDao;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.db.data.SceneContentCmdData;
import com.zennora.smarthome.db.data.SceneContentData;
import com.zennora.smarthome.db.data.SubDevice;

/**
 * 场景工具类
 */
public class SceneTool {

	/**
	 * 获取情景编辑列表指令名称
	 * @param sceneContentData
	 * @return
	 */
	public static String getSceneOrderName(SceneContentData sceneContentData){

		String order = sceneContentData.getName();

		try {
			ManageDevice device = GreeApplaction.mManageDeviceDao.queryForId(sceneContentData.getMac());
			if(device!=null){
				// Other device types, or a MAC with no stored device, keep the stored name
				// unchanged.
				if (device.getDeviceType() == DeviceType.SP2 || device.getDeviceType() == DeviceType.SP_MINI_V2
						|| device.getDeviceType() == DeviceType.GREE_CUSTOM_AC || device.getDeviceType() == DeviceType.M1
						|| device.getDeviceType() == DeviceType.GREE_EAIR || device.getDeviceType() == DeviceType.DOOYA_CURTAIN
						|| device.getDeviceType() == DeviceType.DOOYA_CURTAIN_V2 || device.getDeviceType() == DeviceType.HONYAR_SL_SCENE_A
						|| device.getDeviceType() == DeviceType.HONYAR_SL_SCENE_B || device.getDeviceType() == DeviceType.HONYAR_SL_MAIN_D800
						|| device.getDeviceType() == DeviceType.HONYAR_SL_MAIN_D480 || device.getDeviceType() == DeviceType.GREE_AC
						|| device.getDeviceType() == DeviceType.GREE_GATEWAY || device.getDeviceType() == DeviceType.GREE_ROUTER) {
					String  orderName = device.getDeviceName();
					// 子设备类型使用子设备名称
					if (device.getDeviceType() == DeviceType.GREE_AC
							|| device.getDeviceType() == DeviceType.GREE_GATEWAY
							|| device.getDeviceType() == DeviceType.GREE_ROUTER) {
						SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(GreeApplaction.mHelper);
						// Takes the first command stored for this step, and an empty result throws
						// into the catch, which leaves the stored name.
						SceneContentCmdData sceneContentCmdData = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentData.getId()).get(0);
						DeviceControlParam<Integer> mDeviceControlParam = JSON.parseObject(sceneContentCmdData.getCmd(), DeviceControlParam.class);
						// The sub-device key is the parent MAC string with the sub value appended
						// directly.
						SubDevice subDevice = GreeApplaction.mSubDeviceDao.queryForId(device.getMac()+mDeviceControlParam.getSub());
						orderName = subDevice.getSubDeviceName();
					}

					String [] names = order.split(" ");
					// With stored name "Hall Light On" and device name "Desk Lamp", this gives
					// "Desk Lamp On", and a name without spaces is kept whole after the device
					// name.
					order = orderName+" "+names[names.length-1];
				}
			}
		} catch (Exception e) {
			// Because order is only reassigned after every lookup succeeds, any failure returns
			// the stored name.
			e.printStackTrace();
		}
		return order;
	}

}

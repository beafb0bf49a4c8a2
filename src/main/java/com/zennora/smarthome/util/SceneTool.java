package com.zennora.smarthome.util;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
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

		// Any failure, such as no command row or a missing sub device, returns the stored name
		// unchanged.
		try {
			ManageDevice device = GreeApplaction.mManageDeviceDao.queryForId(sceneContentData.getMac());
			if(device!=null){
				// For these types the leading text is replaced by the device name and only the
				// last word is kept. For example, "Hall AC On" with device "Bedroom" becomes
				// "Bedroom On".
				if (device.getDeviceType() == 10001 || device.getDeviceType() == 10024
						|| device.getDeviceType() == 20001 || device.getDeviceType() == 10015
						|| device.getDeviceType() == 20002 || device.getDeviceType() == 45
						|| device.getDeviceType() == 20045 || device.getDeviceType() == 10020
						|| device.getDeviceType() == 10021 || device.getDeviceType() == 10022
						|| device.getDeviceType() == 10023 || device.getDeviceType() == 20049
						|| device.getDeviceType() == 20053 || device.getDeviceType() == 20055) {
					String  orderName = device.getDeviceName();
					// 子设备类型使用子设备名称
					if (device.getDeviceType() == 20049
							|| device.getDeviceType() == 20053
							|| device.getDeviceType() == 20055) {
						SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(GreeApplaction.mHelper);
						SceneContentCmdData sceneContentCmdData = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentData.getId()).get(0);
						DeviceControlParam<Integer> mDeviceControlParam = JSON.parseObject(sceneContentCmdData.getCmd(), DeviceControlParam.class);
						// Sub devices are keyed by device mac followed by the sub value from the
						// first command.
						SubDevice subDevice = GreeApplaction.mSubDeviceDao.queryForId(device.getMac()+mDeviceControlParam.getSub());
						orderName = subDevice.getSubDeviceName();
					}

					// A name without spaces is kept whole after the new name.
					String [] names = order.split(" ");
					order = orderName+" "+names[names.length-1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

}

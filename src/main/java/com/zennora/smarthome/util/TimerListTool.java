/*
 * Filters timer lists, removing entries whose id or first command fails the validity rule.
 */
package com.zennora.smarthome.util;

import com.zennora.smarthome.net.data.GreeDomestiTimerInfo;
import com.zennora.smarthome.net.data.GreeTimerCommadInfo;

import java.util.ArrayList;

/**
 * 定时列表工具类
 */
public class TimerListTool {
	
	/**
	 * 删除不符合规则的定时
	 * @param greeTimerList
	 */
	public static void deleteErrTimer(ArrayList<GreeDomestiTimerInfo> greeTimerList){
		
			// Iterating from the end lets remove(i) drop entries without shifting those not yet
			// visited.
			for(int i = greeTimerList.size()-1;i>=0;i--){
				
				if(!validateTimer(greeTimerList.get(i))){
					greeTimerList.remove(i);
				
				}
			}
  }
	
	/**
	 * 校验定时是否符合规则
	 * @param timer
	 * @return
	 */
	public static boolean validateTimer(GreeDomestiTimerInfo timer){
		
		// A timer is valid only if its id is at most 10 and its first command has non-empty mac,
		// opt and p lists; an empty cmd list fails before get(0) runs.
		return  timer.getId() > 10 || timer.getCmd().size() == 0 || ((GreeTimerCommadInfo) timer.getCmd().get(0)).getMac().size() == 0
				|| ((GreeTimerCommadInfo) timer.getCmd().get(0)).getOpt().size() == 0|| ((GreeTimerCommadInfo) timer.getCmd().get(0)).getP().size() == 0? false:true;
  }
}

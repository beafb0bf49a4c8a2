/*
 * Lets the user pick a target temperature for the air conditioner held in a shared application
 * field, and sends it to that device. onCreate takes the device and its info, builds the control
 * unit, then finds views, wires listeners and fills the wheel in the unit the info reports. A base
 * click or a wheel selection builds a control parameter from the current wheel item and sends it.
 * Local info is updated and the screen closed only when the send succeeds.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.util.GreeAcTool;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WheelEventListener;
import com.zennora.smarthome.view.WheelView;

/** 选择家用机空调温度的Conrtoller **/
public class GreeDomesticAcTempSetActivity extends GreeAcBottomActivity {
	/**
	 * Wheel bounds: an item index plus the minimum gives the degrees, so Celsius has 15 items
	 * (16..30) and Fahrenheit 26 (61..86).
	 */
	private final int C_MIN_TEM = 16;
	private final int C_MAX_TEM = 30;
	private final int F_MIN_TEM = 61;
	private final int F_MAX_TEM = 86;

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;

	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	private WheelView mTempWheelView;
	private ImageView mIvTemUn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_select_temp_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}
	private void initView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);
		// A unit value of 0 builds the Celsius wheel; any other value builds the Fahrenheit one.
		if (mGreeAcInfo.getTemUn() == 0) {
			mIvTemUn.setImageResource(R.drawable.icon_celsius);
			mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));
			// A stored value below 16 lands on item 0; otherwise, for example, 24 maps to item 8.
			if (mGreeAcInfo.getTem() < C_MIN_TEM)
				mTempWheelView.setCurrentItem(0);
			else
				mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - C_MIN_TEM);
		} else {
			mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
			mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM, F_MAX_TEM, "%02d"));
			// The Fahrenheit item comes from the stored Celsius value and TemRec through tempC2F;
			// a result of 75 selects item 14.
			mTempWheelView.setCurrentItem(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec())
					- F_MIN_TEM);
		}
	}

	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				clickTemLayout();
			}
		});
		mTempWheelView.setOnWheelEventListener(new WheelEventListener(){
			@Override
			public void SelectEvent() {
				clickTemLayout();
			}});
	}

	/** 以下都是点击事件 **/
	public void clickTemLayout() {
		// Captured so the success callback uses the item that was sent, even if the wheel moves
		// before the reply.
		final int sentItem = mTempWheelView.getCurrentItem();
		DeviceControlParam<Integer> controlParam = new DeviceControlParam<>();
		// opt and P are filled in step, so each field name pairs with the value at the same
		// position; the unit goes first, unchanged.
		controlParam.getOpt().add(GreeAcFieldInfo.TemUn);
		controlParam.getP().add(mGreeAcInfo.getTemUn());
		if (mGreeAcInfo.getTemUn() == 0) {
			controlParam.getOpt().add(GreeAcFieldInfo.SetTem);
			controlParam.getP().add(mTempWheelView.getCurrentItem() + C_MIN_TEM);
		} else {
			// tempF2C gives a pair: index 0 is sent as SetTem and index 1 as TemRec.
			int[] resultTem = GreeAcTool.tempF2C(mTempWheelView.getCurrentItem() + F_MIN_TEM);
			controlParam.getOpt().add(GreeAcFieldInfo.SetTem);
			controlParam.getP().add(resultTem[0]);// 按协议定义。直接发送这个参数。
			controlParam.getOpt().add(GreeAcFieldInfo.TemRec);
			controlParam.getP().add(resultTem[1]);
		}
		mGreeControlUnit.accesser(mSubDevice, controlParam, null, new GreeNewProtocolPackControlUnit.ControlLister() {
			@Override
			public void fail() {
			}
			@Override
			public <T> void success(T greeAcInfo) {
				// Local state changes only after the device accepts the command, from the wheel
				// item that was sent; on failure nothing is updated and the screen stays open.
				if (mGreeAcInfo.getTemUn() == 0) {
					mGreeAcInfo.setTem(sentItem + C_MIN_TEM);
				} else {
					int[] resultTem = GreeAcTool.tempF2C(sentItem + F_MIN_TEM);
					mGreeAcInfo.setTem(resultTem[0]);
					mGreeAcInfo.setTemRec(resultTem[1]);
				}
				back();
			}
		});
	}
}

/*
 * Lets the user pick a target temperature on a cyclic wheel and sends it to the air conditioner
 * held in GreeApplaction.mControlDevice. initView chooses the wheel by the cached TemUn: 0 gives a
 * Celsius wheel from 16 to 30 in half-degree items, and any other value gives a Fahrenheit wheel
 * from 61 to 86 in whole degrees. Both the bottom confirm click and a wheel selection event call
 * FnClick, which sends TemUn unchanged together with either SetTem and Add0_5 or SetTem and
 * TemRec. After a successful reply the cached info is rebuilt from the same wheel item, and the
 * screen closes.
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
import com.zennora.smarthome.view.NumberWheelAdapter;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.WheelEventListener;
import com.zennora.smarthome.view.WheelView;

public class GreeUzunAcTempSetActivity extends GreeAcBottomActivity {
	private final double C_MIN_TEM = 16;
	private final double C_MAX_TEM = 30;
	private final int C_MIN_TEM_INT = 16;
	private final int F_MIN_TEM = 61;
	private final int F_MAX_TEM = 86;
	private ImageView mIvTemUn;
	private WheelView mTempWheelView;
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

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

	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}

	private void initView() {

		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);
		if (mGreeAcInfo.getTemUn() == 0) {
			mIvTemUn.setImageResource(R.drawable.icon_celsius);
			mTempWheelView.setAdapter(new NumberWheelAdapter(C_MIN_TEM,
					C_MAX_TEM));

			if (mGreeAcInfo.getAdd0_5() == 1) {
				// The item index is twice the offset from 16, plus 1 for the half degree: 18 with
				// Add0_5 set gives item 5, and a plain 18 gives item 4.
				int currentItem = (mGreeAcInfo.getTem() - C_MIN_TEM_INT) * 2 + 1;
				mTempWheelView.setCurrentItem(currentItem);
			} else {
				int currentItem = (int) (mGreeAcInfo.getTem() - C_MIN_TEM) * 2;
				mTempWheelView.setCurrentItem(currentItem);
			}
		} else {
			mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
			mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM,
					F_MAX_TEM, "%02d"));
			// The Fahrenheit item is the converted value minus 61, so 61 is item 0 and 86 is item
			// 25.
			mTempWheelView
					.setCurrentItem(GreeAcTool.tempC2F(mGreeAcInfo.getTem(),
							mGreeAcInfo.getTemRec()) - F_MIN_TEM);
		}

	}

	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				FnClick();
			}
		});

		mTempWheelView.setOnWheelEventListener(new WheelEventListener() {

			@Override
			public void SelectEvent() {
				FnClick();
			}
		});
	}

	private void FnClick() {
		// Read once so the success callback caches the item that was sent, even if the wheel moves
		// before the reply arrives.
		final int sentItem = mTempWheelView.getCurrentItem();
		DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
		param.getOpt().add(GreeAcFieldInfo.TemUn);
		// TemUn goes first and keeps its cached value, so the unit on the device does not change
		// here.
		param.getP().add(Integer.valueOf(mGreeAcInfo.getTemUn()));
		if (mGreeAcInfo.getTemUn() == 0) {
			// wheel items step by 0.5 degrees
			double temOffset = mTempWheelView.getCurrentItem() / 2.0d;
			int temp = Integer.valueOf((int) temOffset);
			// Odd items give an offset ending in .5: item 5 gives 2.5 and sends SetTem 18 with
			// Add0_5 1, while item 4 gives 2.0 and sends 18 with 0.
			if (String.valueOf(temOffset).endsWith(".5")) {
				param.getOpt().add(GreeAcFieldInfo.SetTem);
				param.getP().add(temp + C_MIN_TEM_INT);
				param.getOpt().add(GreeAcFieldInfo.Add0_5);
				param.getP().add(1);
			} else {
				param.getOpt().add(GreeAcFieldInfo.SetTem);
				param.getP().add(temp + C_MIN_TEM_INT);
				param.getOpt().add(GreeAcFieldInfo.Add0_5);
				param.getP().add(0);
			}
		} else {

			// The first element of the array returned by tempF2C goes out as SetTem and the second
			// as TemRec.
			int[] SetWData = GreeAcTool.tempF2C(mTempWheelView.getCurrentItem()
					+ F_MIN_TEM);
			param.getOpt().add(GreeAcFieldInfo.SetTem);
			param.getP().add(SetWData[0]);
			param.getOpt().add(GreeAcFieldInfo.TemRec);
			param.getP().add(SetWData[1]);
		}
		mGreeControlUnit.accesser(mSubDevice, param, null,
				new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public <T> void success(T t) {
						// The cache is rebuilt from the wheel item that was read when the param
						// was sent.
						if (mGreeAcInfo.getTemUn() == 0) {
							double temOffset = sentItem / 2.0d;
							int temp = (int) temOffset;
							// Uses the same parity as the .5 test used when sending, so item 5
							// caches 18 with Add0_5 set to 1.
							if (sentItem % 2 == 1) {
								mGreeAcInfo.setTem(temp + C_MIN_TEM_INT);
								mGreeAcInfo.setAdd0_5(1);
							} else {
								mGreeAcInfo.setTem(temp + C_MIN_TEM_INT);
								mGreeAcInfo.setAdd0_5(0);
							}
						} else {
							int[] SetWData = GreeAcTool
									.tempF2C(sentItem
											+ F_MIN_TEM);
							mGreeAcInfo.setTem(SetWData[0]);
							mGreeAcInfo.setTemRec(SetWData[1]);
						}

						// Reached only on success; on fail the cache keeps its old values and the
						// screen stays open.
						back();
					}

					@Override
					public void fail() {

					}
				});
	}
}

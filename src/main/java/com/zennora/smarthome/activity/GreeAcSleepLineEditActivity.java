/*
 * Keeps an eight-point sleep curve in mSleepPointList, one PointInfo per point labelled 1-8, and
 * an on/off flag in mSleepEnable. onCreate fills every point with the set temperature clamped to
 * 16-30, then queryCurve asks the device for SlpMod and both columns of each point and overwrites
 * points that get valid TemH values. Pad clicks edit the list in place and redraw the graph.
 * sendCurve packs the switch and all sixteen point columns into one command and, on success,
 * copies the switch into the cached info and closes the screen.
 */
package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit;
import com.zennora.smarthome.common.GreeNewProtocolPackControlUnit.ControlLister;
import com.zennora.smarthome.data.GreeAcFieldInfo;
import com.zennora.smarthome.data.GreeDomesticDoAcInfo;
import com.zennora.smarthome.db.data.ManageDevice;
import com.zennora.smarthome.view.IrDIYLineGraph;
import com.zennora.smarthome.view.MiCyclView;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.PointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep curve editor of an AC (the ManageDevice in GreeApplaction.mControlDevice), opened by the CJ
 * and RV homes. The info object has no place for the eight curve points, so the screen reads them
 * (with SlpMod) from the device; until then every point holds the set temperature. The pad moves
 * the selected point (left/right) and its temperature (up/down, 16-30); the button sends the
 * switch as SwhSlp and SlpMod together with the curve.
 */
public class GreeAcSleepLineEditActivity extends TitleActivity {

	/**
	 * Bounds of the temperature scale: starting points are clamped into it, pad steps stop at it
	 * and queried values outside it are ignored.
	 */
	private static final int MIN_TEM = 16;
	private static final int MAX_TEM = 30;

	/**
	 * Low and high temperature columns of the points 1-8. What the pair means is not known from the
	 * code: a point has one temperature, which is read from TemH and sent as both.
	 */
	private static final String[][] POINT_COLS = {
			{ GreeAcFieldInfo.DIYGra1Tm1TemL, GreeAcFieldInfo.DIYGra1Tm1TemH },
			{ GreeAcFieldInfo.DIYGra1Tm2TemL, GreeAcFieldInfo.DIYGra1Tm2TemH },
			{ GreeAcFieldInfo.DIYGra1Tm3TemL, GreeAcFieldInfo.DIYGra1Tm3TemH },
			{ GreeAcFieldInfo.DIYGra1Tm4TemL, GreeAcFieldInfo.DIYGra1Tm4TemH },
			{ GreeAcFieldInfo.DIYGra1Tm5TemL, GreeAcFieldInfo.DIYGra1Tm5TemH },
			{ GreeAcFieldInfo.DIYGra1Tm6TemL, GreeAcFieldInfo.DIYGra1Tm6TemH },
			{ GreeAcFieldInfo.DIYGra1Tm7TemL, GreeAcFieldInfo.DIYGra1Tm7TemH },
			{ GreeAcFieldInfo.DIYGra1Tm8TemL, GreeAcFieldInfo.DIYGra1Tm8TemH } };

	/** Pad images: idle, up, right, down, left. */
	private static final int[] PAD_RES = { R.drawable.btn_ir_cycle_default, R.drawable.btn_ir_up,
			R.drawable.btn_ir_right, R.drawable.btn_ir_down, R.drawable.btn_ir_left };

	private IrDIYLineGraph mSleepLineView;
	private MiCyclView mMiCyclView;
	private View mSleepEnableButton;
	private TextView mSleepText;

	/**
	 * Index i holds point i+1 and matches POINT_COLS[i], so the list must keep POINT_COLS.length
	 * entries.
	 */
	private List<PointInfo> mSleepPointList = new ArrayList<PointInfo>();
	/**
	 * Index of the point the pad edits, always in 0..7 through the modulo steps.
	 */
	private int mSelectPostion = 0;
	/**
	 * 1 when sleep is on, 0 when off; any non-zero SlpMod from the device counts as on.
	 */
	private int mSleepEnable;

	private ManageDevice mDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_diy_layout);
		setBackVisible();
		setTitle(R.string.label_sleep_curve);
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mDevice.getGreeAcInfo();
		mSleepEnable = mGreeAcInfo.getSlpMod() != 0 ? 1 : 0;
		// For example a cached set temperature of 32 starts every point at 30, and one of 10
		// starts them at 16.
		int tem = Math.max(MIN_TEM, Math.min(MAX_TEM, mGreeAcInfo.getTem()));
		for (int i = 0; i < POINT_COLS.length; i++) {
			PointInfo po = new PointInfo();
			po.setTem(tem);
			po.setTimer(i + 1 + "");
			mSleepPointList.add(po);
		}
		findView();
		setListener();
		mMiCyclView.setBgList(PAD_RES);
		mSleepLineView.setSelection(mSelectPostion);
		initView();
		queryCurve();
	}

	private void findView() {
		mSleepLineView = (IrDIYLineGraph) findViewById(R.id.sleep_line_graph);
		mMiCyclView = (MiCyclView) findViewById(R.id.cycle_view);
		mSleepEnableButton = findViewById(R.id.btn_sleep_enable);
		mSleepText = (TextView) findViewById(R.id.txt_sleep);
	}

	private void setListener() {
		mSleepEnableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle only changes the screen; nothing is sent until the confirm button.
				mSleepEnable = mSleepEnable == 1 ? 0 : 1;
				initView();
			}
		});
		mMiCyclView.setOnItemListener(new MiCyclView.OnItemClickListener() {
			@Override
			public void onItemClick(int postion) {
				PointInfo point = mSleepPointList.get(mSelectPostion);
				switch (postion) {
				case MiCyclView.POSITION_UP:
					point.setTem(Math.min(MAX_TEM, point.getTem() + 1));
					break;
				case MiCyclView.POSITION_DOWN:
					point.setTem(Math.max(MIN_TEM, point.getTem() - 1));
					break;
				case MiCyclView.POSITION_RIGHT:
					// Right wraps from the last point to the first: from index 7, (7 + 1) % 8 is
					// 0.
					mSelectPostion = (mSelectPostion + 1) % mSleepPointList.size();
					break;
				case MiCyclView.POSITION_LEFT:
					// Adding the size before subtracting keeps the value non-negative: from index
					// 0, (0 + 8 - 1) % 8 is 7.
					mSelectPostion = (mSelectPostion + mSleepPointList.size() - 1) % mSleepPointList.size();
					break;
				default:
					break;
				}
				// Up and down change the PointInfo inside the list, so passing the same list again
				// redraws the new temperature.
				mSleepLineView.setSelection(mSelectPostion);
				mSleepLineView.setPoints(mSleepPointList);
			}
		});
		findViewById(R.id.btn_confim).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				sendCurve();
			}
		});
	}

	private void queryCurve() {
		QueryDeviceStateParam param = new QueryDeviceStateParam();
		param.setMac(mDevice.getMac());
		param.getCols().add(GreeAcFieldInfo.SlpMod);
		for (String[] cols : POINT_COLS) {
			param.getCols().add(cols[0]);
			param.getCols().add(cols[1]);
		}
		mGreeControlUnit.accesserDialog(mDevice, param, QueryDeviceStateResult.class, new ControlLister() {
			@Override
			public <T> void success(T t) {
				QueryDeviceStateResult<?> result = (QueryDeviceStateResult<?>) t;
				GreeAcFieldInfo.parseDataToAcInfo(result.getCols(), result.getDat(), mGreeAcInfo);
				mSleepEnable = mGreeAcInfo.getSlpMod() != 0 ? 1 : 0;
				for (int i = 0; i < POINT_COLS.length; i++) {
					// Values are matched to columns by their position in the reply, and only the
					// TemH column is read; a missing column leaves the point as it was.
					int index = result.getCols().indexOf(POINT_COLS[i][1]);
					if (index >= 0 && index < result.getDat().size()) {
						// The value goes through its string form, so any numeric type in the reply
						// parses as an int.
						int tem = Integer.parseInt(String.valueOf(result.getDat().get(index)));
						// A point the device has not set (outside the scale) keeps the set temperature.
						if (tem >= MIN_TEM && tem <= MAX_TEM) {
							mSleepPointList.get(i).setTem(tem);
						}
					}
				}
				initView();
			}

			@Override
			public void fail() {
			}
		});
	}

	private void sendCurve() {
		DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
		param.getOpt().add(GreeAcFieldInfo.SwhSlp);
		// SwhSlp and SlpMod get the same 0 or 1, then each point adds its L and H columns with one
		// temperature, so opt and p stay the same length and in step: 18 pairs in all.
		param.getP().add(mSleepEnable);
		param.getOpt().add(GreeAcFieldInfo.SlpMod);
		param.getP().add(mSleepEnable);
		for (int i = 0; i < POINT_COLS.length; i++) {
			param.getOpt().add(POINT_COLS[i][0]);
			param.getP().add(mSleepPointList.get(i).getTem());
			param.getOpt().add(POINT_COLS[i][1]);
			param.getP().add(mSleepPointList.get(i).getTem());
		}
		// No result class is given because only success or failure matters; on failure the screen
		// stays open with the edits.
		mGreeControlUnit.accesserDialog(mDevice, param, null, new ControlLister() {
			@Override
			public <T> void success(T t) {
				// The cached info changes only after the device accepts, so a failed send leaves
				// it as it was.
				mGreeAcInfo.setSleep(mSleepEnable);
				mGreeAcInfo.setSlpMod(mSleepEnable);
				back();
			}

			@Override
			public void fail() {
			}
		});
	}

	private void initView() {
		mSleepLineView.setPoints(mSleepPointList);
		mSleepEnableButton.setBackgroundResource(mSleepEnable == 1 ? R.drawable.wind_velocity_new
				: R.drawable.wind_velocity_pre_new);
		mSleepText.setText(mSleepEnable == 1 ? R.string.open : R.string.close);
	}
}

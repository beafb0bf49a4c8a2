/*
 * Lets the user edit an air conditioner's custom sleep temperature curve and send it by infrared.
 * The settings object comes from the launching intent's "INTENT_ACTION" extra. Each entry of its
 * sleep temperature array becomes a point on a line graph, and a cycle view moves the selection
 * and raises or lowers the selected temperature. The enable area toggles mSleepEnable. On confirm
 * the edits are written back into the settings object, encoded by GreeIrParser into a pulse
 * pattern, sent through ConsumerIrManager and saved to shared preferences, and the screen closes.
 */
package com.zennora.smarthome.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.net.lib.GreeIrParser;
import com.talveren.net.lib.data.GreeAcIrControlInfo;
import com.zennora.smarthome.R;
import com.zennora.smarthome.common.GreeIrSharedPreferencesUint;
import com.zennora.smarthome.view.IrDIYLineGraph;
import com.zennora.smarthome.view.MiCyclView;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.PointInfo;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrDIYSleepContolActivity extends IrTitleActivity {

	private RelativeLayout mSleepEnableButton;
	private Button mCongimButton;

	private GreeAcIrControlInfo mGreeAcIrControlInfo;
	private GreeIrParser mGreeIrParser;

	private GreeIrSharedPreferencesUint mGreeIrSharedPreferencesUint;
	private ConsumerIrManager mCIrManager;

	private IrDIYLineGraph mSleepLineView;
	private MiCyclView mMiCyclView;

	/**
	 * Point i mirrors slot i of the settings' sleep temperature array, and saveData relies on that
	 * one-to-one order to copy the values back.
	 */
	private List<PointInfo> mSleepPointList = new ArrayList<PointInfo>();

	/**
	 * Index of the highlighted point, kept within 0..size-1 by the wraparound in the cycle
	 * listener.
	 */
	private int mSelectPostion = 0;
	/**
	 * 1 means enabled; any other value is shown as closed and becomes 1 on the next toggle.
	 */
	private int mSleepEnable;

	private int mResId[] = { R.drawable.btn_ir_cycle_default, R.drawable.btn_ir_up, R.drawable.btn_ir_right,
			R.drawable.btn_ir_down, R.drawable.btn_ir_left, };
	private TextView txt_sleep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ir_diy_layout);
		// The settings object is read first because the enable flag, the graph points and the
		// final command all come from it.
		mGreeAcIrControlInfo = (GreeAcIrControlInfo) this.getIntent().getSerializableExtra("INTENT_ACTION");
		mGreeIrSharedPreferencesUint = new GreeIrSharedPreferencesUint(this);
		mSleepEnable = mGreeAcIrControlInfo.getDiySleepEnable();
		init();
		// findView must run before setListener and initSleepLine, which attach listeners to and
		// fill the views it looks up.
		findView();
		setListener();
		initSleepLine();
		mSleepLineView.setSelection(mSelectPostion);
		mMiCyclView.setBgList(mResId);
		initSleepEnableButton();
	}

	private void findView() {
		mSleepEnableButton = (RelativeLayout) this.findViewById(R.id.btn_sleep_enable);
		mCongimButton = (Button) this.findViewById(R.id.btn_confim);
		mSleepLineView = (IrDIYLineGraph) this.findViewById(R.id.sleep_line_graph);
		mMiCyclView = (MiCyclView) this.findViewById(R.id.cycle_view);
		txt_sleep = (TextView) this.findViewById(R.id.txt_sleep);
	}

	private void setListener() {
		mSleepEnableButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the flag, so 1 becomes 0 and 0 becomes 1, then redraws the button to
				// match.
				mSleepEnable = (mSleepEnable == 1) ? 0 : 1;
				initSleepEnableButton();
			}
		});

		mMiCyclView.setOnItemListener(new MiCyclView.OnItemClickListener() {

			@Override
			public void onItemClick(int postion) {
				// Position 0 raises the selected temperature and 2 lowers it, clamped to 16..30.
				// Positions 1 and 3 move the selection forward and back, wrapping at the ends.
				switch (postion) {
				case 0:
					// Example: 29 becomes 30, but at 30 nothing changes; the graph is redrawn
					// either way.
					if( mSleepPointList.get(mSelectPostion).getTem()<30){
					mSleepPointList.get(mSelectPostion).setTem(mSleepPointList.get(mSelectPostion).getTem() + 1);
					}
					mSleepLineView.setPoints(mSleepPointList);
					break;
				case 1:
					mSelectPostion++;
					// Moving past the last point wraps to the first, so with 8 points, index 7
					// goes to 0.
					if (mSelectPostion >= mSleepPointList.size()) {
						mSelectPostion = 0;
					}
					mSleepLineView.setSelection(mSelectPostion);
					break;
				case 2:
					if( mSleepPointList.get(mSelectPostion).getTem()>16){
					mSleepPointList.get(mSelectPostion).setTem(mSleepPointList.get(mSelectPostion).getTem() - 1);
					}
					mSleepLineView.setPoints(mSleepPointList);
					break;
				case 3:
					mSelectPostion--;
					// Moving back from the first point wraps to the last, so with 8 points, index
					// 0 goes to 7.
					if (mSelectPostion < 0) {
						mSelectPostion = mSleepPointList.size() - 1;
					}

					mSleepLineView.setSelection(mSelectPostion);
					break;
				default:
					break;
				}
			}
		});
			
		mCongimButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				controlIrDevice();
			}
		});
	}

	private void init() {
		mCIrManager = (ConsumerIrManager) this.getSystemService(Context.CONSUMER_IR_SERVICE);
		mGreeIrParser = GreeIrParser.getInstance();
		this.setBackVisible();
		this.setTitle(R.string.diy_sleep);
	}

	private void controlIrDevice() {
		// saveData must come first so the encoded command carries the edited temperatures and
		// flag.
		saveData();
		int[] data = mGreeIrParser.setNoTimerCommand(mGreeAcIrControlInfo);
		// 37800 is the carrier frequency in hertz passed to ConsumerIrManager.transmit, followed
		// by the encoded pattern.
		mCIrManager.transmit(37800,data);
		mGreeIrSharedPreferencesUint.putGreeIrInfo(mGreeAcIrControlInfo);
		this.finish();
	}

	private void saveData() {
		mGreeAcIrControlInfo.setDiySleepEnable(mSleepEnable);
		// The same flag drives both the custom sleep enable and the general sleep setting.
		mGreeAcIrControlInfo.setSleep(mSleepEnable);
		for( int i=0;i<mSleepPointList.size();i++ ){
			// Writes each point's temperature into the array from getDiySleepTem at the same
			// index.
			mGreeAcIrControlInfo.getDiySleepTem()[i] = mSleepPointList.get(i).getTem();
		}
	}

	private void initSleepLine() {

		for (int i = 0; i < mGreeAcIrControlInfo.getDiySleepTem().length; i++) {
			PointInfo po = new PointInfo();
			po.setTem(mGreeAcIrControlInfo.getDiySleepTem()[i]);
			// Labels are 1-based, so the first point is labelled "1".
			po.setTimer(i + 1 + "");
			mSleepPointList.add(po);
		}
		mSleepLineView.setPoints(mSleepPointList);
	}

	private void initSleepEnableButton() {
		// Background image and text both reflect the flag: "open" for 1, "close" otherwise.
		if (mSleepEnable == 1) {
			mSleepEnableButton.setBackgroundResource(R.drawable.wind_velocity_new);
			txt_sleep.setText(R.string.open);
		} else {
			mSleepEnableButton.setBackgroundResource(R.drawable.wind_velocity_pre_new);
			txt_sleep.setText(R.string.close);
		}
	}
}

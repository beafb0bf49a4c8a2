package com.zennora.smarthome.view;

/**
 * The values minValue to maxValue in steps of 0.5; item i is minValue + i / 2, e.g. 16.0, 16.5,
 * 17.0 for a minimum of 16.
 */
public class NumberWheelAdapter implements WheelAdapter {

	private static final double STEP = 0.5;

	private double mMinValue;
	private double mMaxValue;

	public NumberWheelAdapter(double minValue, double maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return (int) Math.round((mMaxValue - mMinValue) / STEP) + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(mMinValue + index * STEP);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

}

package com.zennora.smarthome.view;

/**
 * The integers minValue to maxValue; item i is minValue + i written with format, e.g. "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		return String.format(mFormat, mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

}

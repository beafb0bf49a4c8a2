package com.zennora.smarthome.view;

/**
 * Items shown by a WheelView. Indexes run from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	/** Length in characters of the longest item, used to size a wrap_content wheel. */
	int getMaximumLength();

}

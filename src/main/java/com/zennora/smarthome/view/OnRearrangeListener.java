package com.zennora.smarthome.view;

/**
 * Both arguments are positions; the callback may fire repeatedly during one move.
 */
public interface OnRearrangeListener {

	/**
	 * Called when the user is moving the itemi object from position chagingPositionFrom to
	 * position chagingPositionTo.
	 */
	void onRearrange(final int chagingPositionFrom, final int chagingPositionTo);

}

/*
 * Inflates m1_set_music_source_layout and returns it as the fragment's view, adding no listeners
 * and binding no data.
 */
package com.zennora.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennora.smarthome.R;

public class M1SetMusicSourceFragment extends BaseFragment {

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.m1_set_music_source_layout, container, false);
		return view;
	}
}

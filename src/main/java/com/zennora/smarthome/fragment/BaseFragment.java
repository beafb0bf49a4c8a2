package com.zennora.smarthome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zennora.smarthome.db.DatabaseHelper;

/**
 * Base of the app's fragments: the view comes from setContentView, and getHelper() gives the
 * database, also from background threads. The helper is released in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

	private volatile DatabaseHelper mHelper;

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(inflater, container, savedInstanceState);
	}

	public synchronized DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return mHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			if (mHelper != null) {
				OpenHelperManager.releaseHelper();
				mHelper = null;
			}
		}
	}

}

package com.zennora.smarthome.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zennora.smarthome.GreeApplaction;
import com.zennora.smarthome.R;
import com.zennora.smarthome.db.DatabaseHelper;
import com.zennora.smarthome.view.OnSingleClickListener;

/**
 * Base of the screens with the common title bar (title_activity_layout): a back button, a title,
 * two tab buttons in place of the title, a right text button and a right image button. The
 * subclass layout goes into the body below the bar. The back button and the Back key both call
 * back(), so a subclass that overrides back() sees every way out of the screen.
 */
public class TitleActivity extends FragmentActivity {

	protected GreeApplaction mApplication;

	private RelativeLayout mTitleLayout;
	private TextView mTitle;
	private Button mBackButton;
	private Button mRightButton;
	protected ImageView mImageRightButton;
	protected Button mTopGreeLeftButton;
	protected Button mTopGreeRightButton;
	private FrameLayout mBody;

	private volatile DatabaseHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (GreeApplaction) getApplication();
		// The base version: the override below inflates into mBody, which is not found yet.
		super.setContentView(R.layout.title_activity_layout);
		findView();
		setListener();
	}

	/** Puts the subclass layout into the body below the title bar. */
	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}

	private void findView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.btn_back);
		mRightButton = (Button) findViewById(R.id.btn_right);
		mImageRightButton = (ImageView) findViewById(R.id.iv_right);
		mTopGreeLeftButton = (Button) findViewById(R.id.top_gree_left_button);
		mTopGreeRightButton = (Button) findViewById(R.id.top_gree_right_button);
		mBody = (FrameLayout) findViewById(R.id.body);
	}

	private void setListener() {
		mBackButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				back();
			}
		});
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** Leaves the screen. Subclasses override it to hand a result back first. */
	public void back() {
		finish();
	}

	@Override
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setBackVisible() {
		mBackButton.setVisibility(View.VISIBLE);
	}

	/** Shows the back button with the given icon on its left and the given text colour. */
	public void setBackVisible(int drawableRes, int colorRes) {
		mBackButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
		mBackButton.setTextColor(getResources().getColor(colorRes));
		mBackButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonOnClick(int textRes, OnSingleClickListener listener) {
		mRightButton.setText(textRes);
		mRightButton.setOnClickListener(listener);
		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonOnClick(int textRes, int colorRes, OnSingleClickListener listener) {
		mRightButton.setTextColor(getResources().getColor(colorRes));
		setRightButtonOnClick(textRes, listener);
	}

	public void setRightImageButtonOnClick(int drawableRes, OnSingleClickListener listener) {
		mImageRightButton.setImageResource(drawableRes);
		setControlButtonOnClick(listener);
	}

	/** Shows the right image button (the power switch of the device screens, which set its image). */
	public void setControlButtonOnClick(OnSingleClickListener listener) {
		mImageRightButton.setOnClickListener(listener);
		mImageRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the visibility of the two tab buttons (View.VISIBLE = 0, View.GONE); their texts are set
	 * by the screen.
	 */
	public void setTabVisible(int visibility) {
		mTopGreeLeftButton.setVisibility(visibility);
		mTopGreeRightButton.setVisibility(visibility);
	}

	/** Light title bar with dark text (the M1 screens). */
	public void titleSytleWhite() {
		mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
		mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
	}

	/** The database; callable from background tasks too. Released in onDestroy. */
	public synchronized DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			if (mHelper != null) {
				OpenHelperManager.releaseHelper();
				mHelper = null;
			}
		}
	}

}

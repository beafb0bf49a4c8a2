/*
 * Lets the user edit a start time and an end time with two cyclic wheels, hours 0–23 and minutes
 * 0–59, and returns both as "HH:mm" strings. mInSelectOnTime picks which text field the wheels
 * write into. Tapping the start or end layout switches that target, highlights the layout and
 * moves the wheels to that field's current value. Save checks the pair with checkTimer and sends
 * both back in the result intent.
 */
package com.zennora.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.view.NumericWheelAdapter;
import com.zennora.smarthome.view.OnSingleClickListener;
import com.zennora.smarthome.view.OnWheelChangedListener;
import com.zennora.smarthome.view.WheelView;

public class SelectHourActivity extends TitleActivity {
  
  private LinearLayout mStartTimeLayout;
  private LinearLayout mEndTimeLayout;
  private TextView mStartTimeView;
  private TextView mEndTimeView;
  
  private WheelView mHourView;
  private WheelView mMinView;
  
  /**
   * Starts true, so the wheels edit the start time until the end layout is tapped.
   */
  private boolean mInSelectOnTime = true;
  
  private String mStartTime;
  private String mEndTime;
  
  /**
   * When the caller passes this value as INTENT_ACTION, saving requires the start time to be
   * strictly before the end time.
   */
  public static final int CHECK_TIME = 2;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a1_select_time_layout);
    setBackVisible();
    
    setTitle(R.string.set_time);
    
    // Either extra may be absent. initView then shows empty text, and its parse fails inside the
    // try, so the wheels keep their default position.
    mStartTime = getIntent().getStringExtra("INTENT_START_TIME");
    mEndTime = getIntent().getStringExtra("INTENT_END_TIME");
    findView();
    setListener();
    
    // The "%02d" format shows single digits with a leading zero, e.g. 7 as "07".
    mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
    mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
    
    mHourView.setCyclic(true);
    mMinView.setCyclic(true);
    
    mHourView.setLabel(getString(R.string.alert_hour));
    mMinView.setLabel(getString(R.string.alert_min));
  
    mHourView.setVisibleItems(5);
    mMinView.setVisibleItems(5);
    
    initView();
  }
  
  private void findView() {
    mStartTimeLayout = (LinearLayout) findViewById(R.id.set_start_time_layout);
    mEndTimeLayout = (LinearLayout) findViewById(R.id.set_end_time_layout);
    mStartTimeView = (TextView) findViewById(R.id.start_time);
    mEndTimeView = (TextView) findViewById(R.id.end_time);
    mHourView = (WheelView) findViewById(R.id.wheel_hour);
    mMinView = (WheelView) findViewById(R.id.wheel_min);
  }
  
  private void setListener() {
    mStartTimeLayout.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        mInSelectOnTime = true;
        mStartTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
        mEndTimeLayout.setBackgroundDrawable(null);
        
        // Text such as "08:30" moves the wheels to hour 8 and minute 30. Anything that does not
        // split into two integers puts both wheels at 00.
        try {
          String[] times = mStartTimeView.getText().toString().split(":");
          mHourView.setCurrentItem(Integer.parseInt(times[0]));
          mMinView.setCurrentItem(Integer.parseInt(times[1]));
        } catch (Exception e) {
          mHourView.setCurrentItem(0);
          mMinView.setCurrentItem(0);
        }
      }
    });
    
    mEndTimeLayout.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        mInSelectOnTime = false;
        mStartTimeLayout.setBackgroundDrawable(null);
        mEndTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
        
        try {
          String[] times = mEndTimeView.getText().toString().split(":");
          mHourView.setCurrentItem(Integer.parseInt(times[0]));
          mMinView.setCurrentItem(Integer.parseInt(times[1]));
        } catch (Exception e) {
          mHourView.setCurrentItem(0);
          mMinView.setCurrentItem(0);
        }
      }
    });
    
    // Both wheel listeners read both wheels, so turning either one rewrites the whole time of the
    // active field.
    mHourView.addChangingListener(new OnWheelChangedListener() {

      @Override
      public void onChanged(WheelView wheel, int indexStart, int indexEnd) {
        if(mInSelectOnTime) {
          mStartTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
        } else {
          mEndTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
        }
      }
    });
    
    mMinView.addChangingListener(new OnWheelChangedListener() {

      @Override
      public void onChanged(WheelView wheel, int indexStart, int indexEnd) {
        if(mInSelectOnTime) {
          mStartTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
        } else {
          mEndTimeView.setText(formatTime(mHourView.getCurrentItem(), mMinView.getCurrentItem()));
        }
      }
    });
    
    setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
      
      @Override
      public void doOnClick(View v) {
        String startTime = mStartTimeView.getText().toString();
        String endTime = mEndTimeView.getText().toString();
        
        if(checkTimer(startTime, endTime)) {
          Intent intent = new Intent();
          intent.putExtra("INTENT_START_TIME", startTime);
          intent.putExtra("INTENT_END_TIME", endTime);
          setResult(RESULT_OK, intent);
          back();
        }
      }
    });
  }
  
  private boolean checkTimer(String startTime, String endTime) {
    // Without the CHECK_TIME flag, any pair is accepted, including an end time earlier than the
    // start time.
    if(getIntent().getIntExtra("INTENT_ACTION", 0) == CHECK_TIME) {
      String[] startTimes = startTime.split(":");
      String[] endTimes = endTime.split(":");
      // Times become minutes since midnight, e.g. "08:30" gives 510. With an end time of "08:00"
      // (480), 510 >= 480, so the pair is rejected. Equal times are also rejected, and a range
      // that crosses midnight, such as 22:00–06:00, cannot pass.
      int startIndex = Integer.parseInt(startTimes[0]) * 60 + Integer.parseInt(startTimes[1]);
      int endIndex = Integer.parseInt(endTimes[0]) * 60 + Integer.parseInt(endTimes[1]);
      if(startIndex >= endIndex) {
        CommonUnit.toastShow(this, R.string.error_time_set);
        return false;
      }
    }
    return true;
  }

  private void initView() {
    // The text fields are filled from the extras before the wheels are positioned, so they show
    // the caller's values even when parsing fails.
    mStartTimeView.setText(mStartTime);
    mEndTimeView.setText(mEndTime);
    
    try {
      String[] startTimes = mStartTime.split(":");
      mHourView.setCurrentItem(Integer.parseInt(startTimes[0]));
      mMinView.setCurrentItem(Integer.parseInt(startTimes[1]));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Produces the same two-digit form that the click handlers and checkTimer split on ':', e.g. (9,
   * 5) gives "09:05".
   */
  private String formatTime(int hour, int min) {
    return String.format("%02d:%02d", hour, min);
  }
  
}

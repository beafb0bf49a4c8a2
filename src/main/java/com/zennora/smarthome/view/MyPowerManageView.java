/*
 * Draws an energy line chart: setmDegree picks day (24 hourly points), month (31 daily points) or
 * year (12 monthly points), and setmEnergyData supplies the raw values. onMeasure gives each point
 * one mSingleWidth column. Each onDraw calls setmLenght, then setDates to build the labels
 * counting back from now, then setEnergyData to turn the values into pixel points, and draws
 * labels, dashed drop lines, dots and segments. data[0] is plotted in the rightmost column, under
 * the label of the current hour, day or month.
 */
package com.zennora.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.ac.parse.CommonUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyPowerManageView extends View {
	/**
	 * Static, so all instances share it; dip2px reads it, so init must store the density before
	 * any dp value is converted.
	 */
	private static float mDensity;
	/**
	 * Raw readings in tenths (setEnergyData divides by 10); it must hold at least mLenght entries,
	 * which is 31 in month mode.
	 */
	private int[] mEnergyData = new int[31];
	private int mDegree = 0; // 0 day 1month 2year ,default is day 
	private int Date[];
	private Paint paintStrokeLine;
	private Paint paintLine;
	private Paint paintPoint;
	private TextPaint paintText;
	private int TextSize = 10;
	private int radius = 3;
	private int mWidth = 1800;
	private int mHeight =480;
	private int mSingleWidth = 25;
	private int mSingleHeight;
	private int mLenght;
	private int mOffSetX = 3;
	private int mOffSetY = 12;
	private int FontHeight;
	private Path path;
	private List<EnergyData> list;

	public MyPowerManageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MyPowerManageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density; // 得到像素密度
		TextSize = dip2px(context, TextSize);
		radius = dip2px(context, radius);
		mOffSetX =  dip2px(context, mOffSetX);
		mOffSetY =  dip2px(context, mOffSetY);
		// At density 3 the 25 dp column becomes 75 px, so the day chart is 24 × 75 = 1800 px wide.
		mSingleWidth =  dip2px(context, mSingleWidth);

		// 画 文字 的 Paint
		paintText = new TextPaint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(TextSize);

		// 画 点 的 Paint
		paintPoint = new Paint();
		paintPoint.setAntiAlias(true);
		paintPoint.setStyle(Paint.Style.FILL);
		paintPoint.setColor(Color.WHITE);

		// 画 连线 的 Paint
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(2.0f);
		paintLine.setColor(Color.WHITE);
		//画 柱线 的 Paint
		paintStrokeLine = new Paint();
		paintStrokeLine.setAntiAlias(true);
		paintStrokeLine.setStyle(Paint.Style.STROKE);
		paintStrokeLine.setStrokeWidth(2.0f);
		paintStrokeLine.setColor(Color.WHITE);
		//柱线 虚线效果
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);  
		paintStrokeLine.setPathEffect(effects);  
	}
	
	
	/**
	 * Ignores the parent's measure specs. setmDegree does not request a new layout, so a caller
	 * changing the mode must trigger one for the width to follow.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
		switch (mDegree){
			case 0:  mWidth = mSingleWidth * 24; break;
			case 1:  mWidth = mSingleWidth * 31;; break;
			case 2:  mWidth = mSingleWidth * 12 ;	break;
		}
		// 设置高度
		 mHeight = (int) (160 * mDensity);
        setMeasuredDimension(mWidth, mHeight); 
	}
	
	private void setWidth(){
		switch (mDegree){
		case 0:  mWidth = mSingleWidth * 24; break;
		case 1:  mWidth = mSingleWidth * 31;; break;
		case 2:  mWidth = mSingleWidth * 12 ;	break;
	}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setmLenght();
		setDates();
		//单位高度
        mSingleHeight = mHeight / 6;
        list = new ArrayList<EnergyData>();
        list = setEnergyData(mEnergyData);
        
        int x = 0;
        int y = mHeight;
		for(int i = 0; i < mLenght; i++){
			// Date[0] lands at x = 0, and Date[mLenght-1], the current period, lands in the
			// rightmost column.
			canvas.drawText(String.valueOf(Date[i]), x, y, paintText); 
			x += mSingleWidth;
		}
		x=0;
		y= mHeight;
		path = new Path();
		for(int i = 0; i < mLenght; i++){
			// A zero value gets no dashed drop line to the baseline, but it still gets its dot.
			if(list.get(i).Data != 0){
			path.moveTo(list.get(i).x, list.get(i).y); 
			path.lineTo(list.get(i).x, mHeight-mSingleHeight);
			}
			canvas.drawPath(path, paintStrokeLine);
			canvas.drawCircle(list.get(i).x, list.get(i).y, radius, paintPoint); 
			x += mSingleWidth;
		}
	
		// List order runs right to left, so each segment joins a column to the one on its left.
		for(int i = 1; i< mLenght; i++){
			canvas.drawLine(list.get(i-1).x, list.get(i - 1).y,list.get(i).x,list.get(i).y, paintLine);
		}
		
	}

	public int getFontHeight(float fontSize) { 
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Runs from the top of the tallest glyph down to the descent, rounded up, plus 2 px.
		return (int) Math.ceil(fm.descent - fm.top) + 2; 
	}

	/**
	 * Fills Date backwards from the current value, counting down with wrap-around: at hour 2 the
	 * tail reads ..., 24, 1, 2. In month mode each wrap moves cal back one month and restarts at
	 * that month's length, so on 1 March of a non-leap year the tail reads ..., 28, 1.
	 */
	private void setDates() {
		Date = new int[31];
		int Num;
		switch (mDegree){
		case 0:
			 Num = CommonUnit.getPhoneHour(); 
			for(int i=mLenght-1;i>=0 ;i--){
				Date[i] = Num;
				if(Num>1){
				Num--;
				}else {
					Num = 24;
				}
			}
			break;
		case 1: 
			Num = CommonUnit.getDay(); 
			Calendar cal = Calendar.getInstance();
			for(int i=mLenght-1;i>=0;i--){
				Date[i] = Num;
				if(Num>1){
				Num--;
				}else{
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.add(Calendar.MONTH, -1);
					Num = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
			}
			break;
		case 2:
			Num = CommonUnit.getMonth(); 
			for(int i=mLenght-1;i>=0;i--){
				Date[i] = Num;
				if(Num>1){
					Num--;
				}else{
					Num = 12;
				}
			}
			break;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel, using the static mDensity
		// rather than the context.
		return (int) (dpValue * mDensity + 0.5f);
	}

	/**
	 * Index i goes to column mLenght-1-i plus mOffSetX. Its value divided by 10 is raised mCellY
	 * pixels per unit above mHeight - mSingleHeight, and y is clamped to 0 when it would pass the
	 * top edge.
	 */
	private ArrayList<EnergyData> setEnergyData(int[] data) {
		List<EnergyData> list = new ArrayList<EnergyData>();
		float[] floatdatas = new float[31];
		float mCellY = 0;
		switch (mDegree) {
		// Pixels per unit; day and month use integer division. With mSingleHeight 80: day 26, month 40, year
		// 1.6. A day value of 30 gives y = 480 - 3.0×26 - 80 = 322.
		case 0:
			mCellY = (mSingleHeight / 3);
			break;
		case 1:
			mCellY = (mSingleHeight / 2);
			break;
		case 2:
			mCellY = (mSingleHeight /50f);
			break;
		}
		int inTurn = mLenght - 1;
		for (int i = 0; i<mLenght; i++) {
			EnergyData mEnergyData = new EnergyData();
			mEnergyData.x =  mSingleWidth * inTurn + mOffSetX;
			floatdatas[i] = data[i] / 10.0f;
			if((mHeight - (floatdatas[i]*mCellY)-mSingleHeight)>0){
				mEnergyData.y = mHeight - (floatdatas[i]*mCellY)-mSingleHeight;
			}else{
				mEnergyData.y = 0;
			}
			mEnergyData.Data = floatdatas[i];
			list.add(mEnergyData);
			inTurn--;
		}
		return (ArrayList<EnergyData>) list;
	}

	class EnergyData {
		protected float x;
		protected float y;
		protected float Data;
	}

	public int[] getmEnergyData() {
		return mEnergyData;
	}

	public void setmEnergyData(int[] mEnergyData) {
		if (this.mEnergyData != null) {
			this.mEnergyData = new int[31];
		}
		this.mEnergyData = mEnergyData;
	}

	public int getmDegree() {
		return mDegree;
	}

	/**
	 * Only stores the mode; mLenght and the labels are recomputed at the next onDraw.
	 */
	public void setmDegree(int mDegree) {
		this.mDegree = mDegree;
	}

	public int getmLenght() {
		return mLenght;
	}

	/**
	 * Any mDegree other than 0, 1 or 2 leaves mLenght unchanged.
	 */
	public void setmLenght() {
		switch (mDegree) {
		case 0:
			mLenght = 24;
			break;
		case 1:
			mLenght = 31;
			break;
		case 2:
			mLenght = 12;
			break;
		default:
			break;
		}
	}

}

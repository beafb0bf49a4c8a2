package com.zennora.smarthome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.BitMapHelpUnit;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.common.Settings;
import com.zennora.smarthome.db.data.SceneData;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The home scene strip: one page per scene, its picture (SCENE_ICON_PATH/&lt;icon&gt;) filling
 * the page with the scene name on it. Taps are handled by the pager, not by the pages. The list
 * is the caller's; after changing it the caller calls notifyDataSetChanged, which rebuilds every
 * page, so removed scenes disappear.
 */
public class SceneAdapter extends PagerAdapter {

	private Context mContext;
	private List<SceneData> mSceneList;
	private FinalBitmap mBitmapUtils;

	public SceneAdapter(Context context, List<SceneData> sceneList) {
		mContext = context;
		mSceneList = sceneList;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mSceneList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		SceneData scene = mSceneList.get(position);
		FrameLayout page = new FrameLayout(mContext);

		ImageView icon = new ImageView(mContext);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		mBitmapUtils.display(icon, Settings.SCENE_ICON_PATH + File.separator + scene.getIcon());
		page.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView name = new TextView(mContext);
		name.setText(scene.getName());
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		name.setTextColor(mContext.getResources().getColor(R.color.white));
		name.setShadowLayer(2, 1, 1, mContext.getResources().getColor(R.color.eair_text_black));
		int padding = CommonUnit.dip2px(mContext, 16);
		name.setPadding(padding, 0, padding, 0);
		page.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, so pages of removed or edited scenes do not
	 * linger.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Shows a list of music names and marks the row whose position equals mPlayMusicId with an
 * animated MusicPlayView. setPlayMusicId records the playing position and whether playback is
 * active. getView captures the marked row's MusicPlayView in mMusicPlayView, and startPlayView and
 * cancelPlayView drive only that one view. A value of -1 matches no position, so no row is marked.
 */
package com.zennora.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.net.data.M1QueryMusicListResult;
import com.zennora.smarthome.view.MusicPlayView;

import java.util.List;
import java.util.Timer;

public class M1MusicAdapter extends ArrayAdapter<M1QueryMusicListResult.MusicInfo> {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mPlayMusicId = -1;
	private MusicPlayView mMusicPlayView;
	private Timer mTimer;
	private boolean mInPlaySource;
	
	public M1MusicAdapter(Context context,
			List<M1QueryMusicListResult.MusicInfo> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setPlayMusicId(int id, boolean in){
		// When either value changes, the old animation is stopped and the cached view is dropped,
		// so the next getView for the playing row captures the new view. After that, the animation
		// is started or stopped according to in, even if nothing changed.
		if(mInPlaySource != in || mPlayMusicId != id){
			this.mPlayMusicId = id;
			this.mInPlaySource = in;
			cancelPlayView();
			mMusicPlayView = null;
			notifyDataSetChanged();
		}
		if(in)
			startPlayView();
		else
			cancelPlayView();
			
	}
	
	private void startPlayView(){
		// This does nothing while no view is cached, as happens right after a change; getView then
		// starts the animation once it captures the view.
		if(mInPlaySource && mMusicPlayView != null){
			mMusicPlayView.startPlayView();
		}
	}
	
	private void cancelPlayView(){
		if(mMusicPlayView != null){
			mMusicPlayView.stopPlayView();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.m1_music_list_item_layout,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.music_name);
			holder.musicPlayView = (MusicPlayView) convertView.findViewById(R.id.play_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(position == mPlayMusicId){
			holder.musicPlayView.setVisibility(View.VISIBLE);
			// The animation is started only when the cached view changes, so redraws of the same
			// row do not restart it.
			if(mMusicPlayView != holder.musicPlayView){
				mMusicPlayView = holder.musicPlayView;
				startPlayView();
			}
		}else{
			holder.musicPlayView.setVisibility(View.GONE);		
		}
		
		holder.name.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		MusicPlayView musicPlayView;
	}


}

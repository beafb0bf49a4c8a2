/*
 * Lists net radio channels in the shared source-item layout. Each row shows the channel's name,
 * with the bind value drawable cleared and the source icon hidden, and only the last row hides its
 * divider. The language flag is read once in the constructor, so a locale change during the
 * adapter's lifetime does not affect the choice of name.
 */
package com.zennora.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennora.smarthome.R;
import com.zennora.smarthome.common.CommonUnit;
import com.zennora.smarthome.db.data.M1NetRadioInfo;

import java.util.List;

public class M1NetSourceAdapter extends BaseAdapter {

    /**
     * The list is held by reference; changes made to it by the caller appear after
     * notifyDataSetChanged.
     */
    private List<M1NetRadioInfo> mNetSourceList;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isZH;
    
    public M1NetSourceAdapter(Context context, List<M1NetRadioInfo> listName) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mNetSourceList = listName;
        isZH = CommonUnit.isZh(mContext);
    }

    @Override
    public int getCount() {
        return mNetSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNetSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.m1_bind_soure_item_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.source_name);
            holder.bindName = (TextView) convertView.findViewById(R.id.bind_value);
            holder.bindIcon = (TextView) convertView.findViewById(R.id.source_icon);
            holder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // getChannelName is used when isZH is set or the English name is null or empty. For
        // example, an item with an empty getChannelEnName falls back to getChannelName even when
        // isZH is false.
        if(isZH || TextUtils.isEmpty(mNetSourceList.get(position).getChannelEnName())){
	        holder.name.setText(mNetSourceList.get(position)
	        		.getChannelName());
	        
        }else{
        	 holder.name.setText(mNetSourceList.get(position)
        			 .getChannelEnName());
        }
        
        // Both resets run on every bind, so a recycled row never keeps a drawable or a visible
        // icon.
        holder.bindName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.bindIcon.setVisibility(View.INVISIBLE);
        // Only the last row hides its divider; the else branch restores the divider on a recycled
        // row that was last in the list before.
        if(position == getCount() - 1){
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView bindName;
        TextView bindIcon;
        View lineView;
    }

}

/*
 * Feeds a list of ChatBean messages to an Android list view, filling one row layout per message
 * with either the own-message block or the other-party block. The adapter keeps the caller's list
 * itself rather than a copy of its own, so changes to it appear once the view refreshes. Item ids
 * are simply the positions.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class ChatListAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<ChatBean> list;
	protected int layout;
	protected int cell_width;
	protected LayoutInflater inflater;
	
	public ChatListAdapter(Context context, ArrayList<ChatBean> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
	}
	public int getCount(){
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reuses convertView when one is given and inflates the layout only for new rows; the six
	 * lookups below assume the layout holds all of these ids.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(layout, parent, false);	
		}
					RelativeLayout mymsglayout = (RelativeLayout) convertView.findViewById(R.id.mymsglayout);
				    TextView mymsg = (TextView)convertView.findViewById(R.id.mymsg);
				    TextView mydate = (TextView)convertView.findViewById(R.id.mytime);
				    RelativeLayout yourmsglayout = (RelativeLayout) convertView.findViewById(R.id.yourmsglayout);
				    TextView yourmsg = (TextView)convertView.findViewById(R.id.yourmsg);
				    TextView yourdate = (TextView)convertView.findViewById(R.id.yourtime);
			
				
				// An ind of 1 marks one's own message and any other value shows the other side.
				// Both branches set visibility on both blocks because a recycled row may still
				// show the opposite state.
				if(list.get(position).getInd() == 1){
					yourmsglayout.setVisibility(View.GONE);
					yourmsg.setVisibility(View.GONE);
					
					mymsglayout.setVisibility(View.VISIBLE);
					mymsg.setVisibility(View.VISIBLE);
					// Commas in the message text arrive as "&#44;" and are turned back into commas
					// for display.
					mymsg.setText(list.get(position).getMsg().replace("&#44;", ","));
					mydate.setText(list.get(position).getDate());
				}else{
					mymsglayout.setVisibility(View.GONE);
					mymsg.setVisibility(View.GONE);
					
					yourmsglayout.setVisibility(View.VISIBLE);
					yourmsg.setVisibility(View.VISIBLE);
					yourmsg.setText(list.get(position).getMsg().replace("&#44;", ","));
					yourdate.setText(list.get(position).getDate());
				}
		return convertView;
	}
}

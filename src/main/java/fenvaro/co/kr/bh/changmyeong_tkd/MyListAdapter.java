/*
 * Binds MyItem rows to list row views: each row shows a server-hosted icon, name, memo, grade,
 * department and an optional check mark. getView inflates a row only when no recycled view is
 * given and keeps its child views in a ViewHolder set as the view's tag, so later calls reuse
 * them. Name and memo have "&#44;" turned back into commas, and the SET string supplies the grade,
 * check flag and department by comma position.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MyListAdapter extends BaseAdapter {
	
	/**
	 * getView never uses this; it is only handed out by getImageDownloader.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();
    	    
    	    LayoutInflater Inflater;
    	    ArrayList<MyItem> arSrc;
    	    int layout;
    	    Context maincon;
    	    
    	    public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
    	        maincon = context;
    	        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        arSrc = aarSrc;
    	        layout = alayout;
    	    }
    	    
    	    class ViewHolder
    	    {
    	    	TextView txt_memo,txt_name,txt_depart,txt_grade;
                ImageView img_friend , m_check;
                Button img_call , img_msg;
    	    }
    	    
    	    @Override
    	    public int getCount() {
    	        return arSrc.size();
    	    }
    	    
    	    /**
    	     * Returns the row's name, not the MyItem itself.
    	     */
    	    @Override
    	    public String getItem(int position) {
    	        return arSrc.get(position).Name;
    	    }
    	    
    	    @Override
    	    public long getItemId(int position) {
    	        // The id is simply the position, so it changes if the list is reordered.
    	        return position;
    	    }
    	    
    	    @Override
    	    public View getView(final int position, View convertView, ViewGroup parent) {
    	        if(convertView == null){
    	            convertView = Inflater.inflate(layout, parent, false);
    	            
    	            ViewHolder holder = new ViewHolder();
    	            holder.txt_memo = (TextView) convertView.findViewById(R.id.txt_memo);
    	            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
    	            holder.txt_grade = (TextView) convertView.findViewById(R.id.txt_grade);
    	            holder.txt_depart = (TextView) convertView.findViewById(R.id.txt_depart);
    	            holder.img_friend = (ImageView) convertView.findViewById(R.id.img_friend);
    	            holder.m_check = (ImageView) convertView.findViewById(R.id.m_check);
    	            holder.img_call = (Button) convertView.findViewById(R.id.img_call);
    	            holder.img_msg = (Button) convertView.findViewById(R.id.img_msg);
    	               
    	            convertView.setTag(holder);
    	       }
    	    	ViewHolder holder = (ViewHolder) convertView.getTag();
    	    	
    	    	
    	    	// The icon comes from func_opt.k_html + "/image/" + Icon + ".png"; Icon "7" loads
    	    	// <k_html>/image/7.png into img_friend.
    	    	ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + "/image/"+arSrc.get(position).Icon+".png" , holder.img_friend );
    	    	
    	    	
    	    	// "&#44;" is turned back into a comma for display, because raw commas act as field
    	    	// separators in these strings.
    	    	holder.txt_name.setText(arSrc.get(position).Name.replace("&#44;", ",") );
    	    	holder.txt_memo.setText(arSrc.get(position).Info.replace("&#44;", ","));

    	    	// SET needs at least three comma-separated fields: index 0 is the grade text, 1
    	    	// the check flag, 2 the department. "B,1,Kids" shows grade "B", the check and
    	    	// department "Kids"; fewer fields throw ArrayIndexOutOfBoundsException. set_a and
    	    	// set_grade hold the same split.
    	    	String[] set_a = arSrc.get(position).SET.split(",");
    	    	
    	    	String[] set_grade = arSrc.get(position).SET.split(",");
    	    	holder.txt_grade.setText( set_grade[0] );
    	    	holder.txt_depart.setText( set_a[2] );
    	    	
    	    	// Only the value "1" shows the check image; any other value hides it, as a recycled row may show it.
    	    	if( set_grade[1].equals("1") )
    	    	{
    	    		holder.m_check.setVisibility(View.VISIBLE);
    	    	}
    	    	else
    	    	{
    	    		holder.m_check.setVisibility(View.GONE);
    	    	}
    	    	
    	    	return convertView;
    	    }
    	    public ImageDownloader getImageDownloader() {
    	        return imageDownloader;
    	    }
    
}

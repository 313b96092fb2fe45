/*
 * Binds MysItem_edu entries to rows that show a type icon, the name and the Set text. The Info
 * value picks one of four bundled drawables as the icon's background. Row views are recycled
 * through a ViewHolder kept as the view's tag.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MysListAdapter_edu extends BaseAdapter {
	
	/**
	 * getView does not use it; it is only returned by getImageDownloader.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

    	    LayoutInflater Inflater;
    	    ArrayList<MysItem_edu> arSrc;
    	    int layout;
    	    Context maincon;
    	    
    	    
    	    public MysListAdapter_edu(Context context, int alayout, ArrayList<MysItem_edu> aarSrc) {
    	        maincon = context;
    	        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        arSrc = aarSrc;
    	        layout = alayout;
    	    }
    	    
    	    class ViewHolder
    	    {
    	    	TextView txt,adress;
    	    	ImageView imageView;
    	    }
    	    
    	    @Override
    	    public int getCount() {
    	        return arSrc.size();
    	    }

    	    @Override
    	    public String getItem(int position) {
    	        return arSrc.get(position).Name;
    	    }

    	    @Override
    	    public long getItemId(int position) {
    	        return position;
    	    }

    	    @Override
    	    public View getView(final int position, View convertView, ViewGroup parent) {
    	        // Views are looked up once per inflated row and reused through the tag afterwards.
    	        if(convertView == null){
    	            convertView = Inflater.inflate(layout, parent, false);
    	            
    	            ViewHolder holder = new ViewHolder();
    	            holder.txt = (TextView) convertView.findViewById(R.id.text);
    	            holder.adress = (TextView) convertView.findViewById(R.id.adress);
    	            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
    	            

    	            convertView.setTag(holder);
    	       }
    	    	ViewHolder holder = (ViewHolder) convertView.getTag();
    	    	
    	    	
    	    	// Info must match "kid", "tkd", "cpn" or "edu" exactly; any other value sets no
    	    	// background, so the icon keeps whatever it already had, from the layout or from
    	    	// an earlier row bound to this view. Info must not be null.
    	    	if( arSrc.get(position).Info.equals("kid") )
    			{
    				holder.imageView.setBackgroundResource(R.drawable.icon_kid);
    			}
    			else if( arSrc.get(position).Info.equals("tkd") )
    			{
    				holder.imageView.setBackgroundResource(R.drawable.icon_tkd);
    			}
    			else if( arSrc.get(position).Info.equals("cpn") )
    			{
    				holder.imageView.setBackgroundResource(R.drawable.icon_cpn);
    			}
    			else if( arSrc.get(position).Info.equals("edu") )
    			{
    				holder.imageView.setBackgroundResource(R.drawable.icon_edu);
    			}
    	    	
    	    	// Name has "&#44;" turned back into commas. Set, below, is shown exactly as
    	    	// stored.
    	    	holder.txt.setText(arSrc.get(position).Name.replace("&#44;", ",") );
    	    	holder.adress.setText( arSrc.get(position).Set );
    	    	
    	        return convertView;
    	    }
    	    public ImageDownloader getImageDownloader() {
    	        return imageDownloader;
    	    }
}

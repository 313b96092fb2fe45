/*
 * Binds MysItem posts to list rows: an author icon, a thumbnail, the title, view and comment
 * counts, the memo and the date with time. Each Info string is split on commas into the shared set
 * field; position 1 picks the thumbnail kind, 3 is a file name, 4 a board path, 5 and 6 the
 * comment and view counts, 7 a file extension. Thumbnails are fetched through ImageRepository from
 * URLs joining func_opt.k_html, the board path and an "_img/" or "_file/" folder. Row views are
 * recycled through a ViewHolder stored as the view's tag.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MysListAdapter extends BaseAdapter {
	
	ImageView ImgView;
	String ef;
	WebView webimg;
	int mBackValue = 0; int pendingOffset = 0;
	String blist = "";
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Rewritten on every getView call, so it holds only the fields of the row bound last.
	 */
	String[] set;
	
	
	LayoutInflater Inflater;
    ArrayList<MysItem> arSrc;
    int layout;
    Context maincon;
    
    
    public MysListAdapter(Context context, int alayout, ArrayList<MysItem> aarSrc) {
        maincon = context;
        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arSrc = aarSrc;
        layout = alayout;
    }
    
    class ViewHolder
    {
    	TextView msg_tx;
    	TextView name_tx;
    	TextView date_tx;
    	TextView info_tx;
    	ImageView imageView,imageView1;
    }
    
    @Override
    public int getCount() {
        return arSrc.size();
    }

    @Override
    public Object getItem(int position) {
        return arSrc.get(position).Name;
    }

    /**
     * Returns the post's title string rather than the MysItem.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and its ViewHolder built only when no recycled view is given.
        if(convertView == null){
            convertView = Inflater.inflate(layout, parent, false);
            
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.myimg);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.suda_img);
            holder.name_tx = (TextView) convertView.findViewById(R.id.myname);
            holder.msg_tx = (TextView) convertView.findViewById(R.id.content);
            holder.date_tx = (TextView) convertView.findViewById(R.id.mytime);
            holder.info_tx = (TextView) convertView.findViewById(R.id.myinfo);

            convertView.setTag(holder);
       }
    	ViewHolder holder = (ViewHolder) convertView.getTag();
    	
    	// Info must split into at least seven fields, and eight for kind "1" or for kind "2" on a
    	// board listed below, since set[7] is read there. Example: "a,2,b,pic,/photo,4,10,jpg"
    	// gives kind 2, board /photo, file pic.jpg, 4 comments and 10 views.
    	set = arSrc.get(position).Info.split(",");
    	

    	// The author icon URL is k_html + "/image/" + Icon + ".png", as in MyListAdapter.
    	ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + "/image/"+arSrc.get(position).Icon+".png" , holder.imageView );

    	// Kind "1" always loads the file itself from "<board>_img/<name>.<ext>", whatever the
    	// extension.
    	if( set[1].equals("1") )
    	{
    		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[3]+"."+set[7] , holder.imageView1 );
    	}
    	else if( set[1].equals("2") )
    	{
    		// Kind "2": these boards keep attachments under "<board>_img/"; the example above
    		// loads k_html + "/photo_img/pic.jpg".
    		if( set[4].equals("/showkids") || set[4].equals("/boss") || set[4].equals("/together") || set[4].equals("/spot_study") || set[4].equals("/photo") || set[4].equals("/Notice") || set[4].equals("/Board") || set[4].equals("/freeboard") )
    		{
    			Log.e("set[4]",set[4]);
    			Log.e("set[7]",set[7]);
    			// jpg and png load the file itself; each listed document or media extension loads
    			// an icon named after it, so "pdf" on /Board gives "/Board_img/pdf.png"; any other
    			// extension falls back to "0.png" in the same folder.
    			if( set[7].equals("jpg") || set[7].equals("png") )
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html +set[4]+"_img/"+set[3]+"."+set[7] , holder.imageView1 );
            	}
            	else if( set[7].equals("hwp") )
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("doc" ))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("docx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("gul"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("mp3"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("mp4"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("pdf"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("ppt"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("pptx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("xls"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("xlsx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+set[7]+".png" , holder.imageView1 );
            	}
            	else
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+"0.png" , holder.imageView1 );
            	}
    	
    		}
    		else if( set[4].equals("/weekend_study") || set[4].equals("/Media")  || set[4].equals("/Home") || set[4].equals("/Document") )
    		{
    			Log.e("set[4]",set[4]);
    			Log.e("set[7]",set[7]);
    			if( set[7].equals("jpg") || set[7].equals("png") )
            	{
    				ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[3]+"."+set[7] , holder.imageView1 );
            	}
            	else if( set[7].equals("hwp") )
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("doc" ))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("docx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("gul"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("mp3"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("mp4"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("pdf"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("ppt"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("pptx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("xls"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else if( set[7].equals("xlsx"))
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+set[7]+".png" , holder.imageView1 );
            	}
            	else
            	{
            		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_file/"+"0.png" , holder.imageView1 );
            	}
    	
    		}
    		
    		else
    		{
    			// A kind "2" post on a board in neither list gets the generic /image/0.png.
    			ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html +"/image/"+"0.png" , holder.imageView1 );
    		}
    	}
    	else
    	{
    		// Any kind other than "1" or "2" shows the board's "_img/0.png" placeholder.
    		ImageRepository.INSTANCE.setImageBitmap( func_opt.k_html + set[4]+"_img/"+"0.png" , holder.imageView1 );
    	}
    	
    	holder.name_tx.setText(arSrc.get(position).Name.replace("&#44;", ",") );
    	// Html.fromHtml renders the font tags: labels in black, the view count set[6] in green and
    	// the comment count set[5] in red, with &nbsp; spacing between them.
    	holder.info_tx.setText(Html.fromHtml("<font color=\"#000000\">\uc870\ud68c\uc218  </font><font color=\"#006934\">"+set[6]+"</font><font color=\"#000000\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\ub313\uae00\uc218  </font><font color=\"#FF0000\">"+set[5]+"</font>"));
    	// An empty Memo shows a fixed placeholder text instead; Memo must not be null.
    	if( arSrc.get(position).Memo.equals("") )
    	{
    		holder.msg_tx.setText("\ub0b4\uc6a9\uc5c6\uc74c");
    	}
    	else
    	{
    		holder.msg_tx.setText(arSrc.get(position).Memo.replace("&#44;", ","));
    	}
    	// Date is split on spaces and the first two parts are shown joined by one space; "d t x"
    	// shows "d t", and a value with no space throws ArrayIndexOutOfBoundsException.
    	String[] date_set = arSrc.get(position).Date.split(" ");
    	holder.date_tx.setText(date_set[0]+" "+date_set[1]);    	
        return convertView;
    }
    /**
     * Exposes the downloader; getView itself loads images through ImageRepository.
     */
    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }
}

/*
 * Binds a list of entries to rows that show an icon, a name, a memo and a date, and reuses row
 * views through a holder stored as the view tag. Each icon URL is the func_opt.k_html base plus
 * the entry's Icon under image. Name and Memo have each "&#44;" entity turned back into a literal
 * comma before display.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MysListAdapterr extends BaseAdapter {

    Context maincon;
    LayoutInflater Inflater;
    ArrayList<MysItemr> arSrc;
    int layout;
    ImageView ImgView, ImgView1, ImgView2, ImgView3, ImgView4;
    String ef;
    String set[];
    WebView webimg;
    int mBackValue = 0;
    int po = 0;
    String blist = "";

    public MysListAdapterr(Context context, int alayout, ArrayList<MysItemr> aarSrc) {
        maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arSrc = aarSrc;
        layout = alayout;
    }

    public int getCount() {
        return arSrc.size();
    }

    /**
     * Returns the entry's Name rather than the MysItemr itself.
     */
    public Object getItem(int position) {
        return arSrc.get(position).Name;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get the same holder
        // back from the tag, so the lookups are not repeated while scrolling.
        if (convertView == null) {
            convertView = Inflater.inflate(layout, parent, false);
            holder = new ViewHolder();


            holder.imageView = (ImageView) convertView.findViewById(R.id.myimg);
            holder.name_tx = (TextView) convertView.findViewById(R.id.myname);
            holder.msg_tx = (TextView) convertView.findViewById(R.id.suda_title);
            holder.date_tx = (TextView) convertView.findViewById(R.id.mytime);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/" + arSrc.get(pos).Icon + ".png", holder.imageView);

        holder.name_tx.setText(arSrc.get(pos).Name.replace("&#44;",","));
        holder.msg_tx.setText(arSrc.get(pos).Memo.replace("&#44;",","));

        // Date must contain at least one space. Only the first two space-separated tokens are
        // shown, joined by two spaces, so "a b c" is displayed as "a  b".
        String date_a [] = arSrc.get(pos).Date.split(" ");
        holder.date_tx.setText(date_a[0] + "  " + date_a[1]);

        return convertView;
    }

    private final ImageDownloader imageDownloader = new ImageDownloader();

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name_tx;
        TextView msg_tx;
        TextView date_tx;
    }

}

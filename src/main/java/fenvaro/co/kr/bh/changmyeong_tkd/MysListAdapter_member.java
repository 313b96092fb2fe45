/*
 * Binds a list of member entries to list rows and reuses row views through a holder stored as the
 * view tag. getView reads each entry's Name, Info, Icon and its comma-separated SET string. The
 * second SET field picks a green or red status label and decides whether the fourth field is
 * shown. The third field picks which server image path is passed to ImageRepository together with
 * the row's image view.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MysListAdapter_member extends BaseAdapter {

    Context maincon;
    LayoutInflater Inflater;
    ArrayList<MysItem_member> arSrc;
    int layout;

    public MysListAdapter_member(Context context, int alayout, ArrayList<MysItem_member> aarSrc) {
        maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arSrc = aarSrc;
        layout = alayout;
    }

    public int getCount() {
        return arSrc.size();
    }

    /**
     * Returns the entry's Name, not the MysItem_member itself, so getItem gives callers a String.
     */
    public String getItem(int position) {
        return arSrc.get(position).Name;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the view lookups below run once
        // per inflated row; recycled rows get the same holder back from the tag and skip
        // findViewById.
        if (convertView == null) {
            convertView = Inflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.txt = (TextView) convertView.findViewById(R.id.text);
            holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
            holder.dep_tx = (TextView) convertView.findViewById(R.id.dep_txt);
            holder.parents_tx = (TextView) convertView.findViewById(R.id.parents_tx);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt.setText(arSrc.get(pos).Name.replace("&#44;", ","));
        holder.dep_tx.setText(arSrc.get(pos).Info.replace("&#44;", ","));

        // SET must hold at least three comma-separated fields, and four when the second field is
        // "1". For SET "a,1,0,7" the row shows the green label and "[ 7 ]" and loads
        // member_img/<Icon>.png.
        String set_a [] = arSrc.get(pos).SET.split(",");

        if(set_a[1].equals("1")){
            holder.parents_tx.setText(Html.fromHtml("<font color=\"#007D00\">등록 완료 </font>"));
            holder.txt_num.setText("[ " + set_a[3] + " ]");
        }else{
            holder.parents_tx.setText(Html.fromHtml("<font color=\"#FF0000\">미 등록 </font>"));
            holder.txt_num.setText("");
        }

        // A third field of "0" loads the entry's Icon from member_img; any other value is itself
        // used as the file name under image.
        if(set_a[2].equals("0")){
            ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/member_img/" + arSrc.get(pos).Icon + ".png", holder.imageView);
        }else{
            ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/"+set_a[2]+".png", holder.imageView);
        }


        return convertView;
    }

    private final ImageDownloader imageDownloader = new ImageDownloader();

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    class ViewHolder {
        TextView txt;
        TextView txt_num;
        TextView dep_tx;
        TextView parents_tx;
        ImageView imageView;
    }


}

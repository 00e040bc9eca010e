/*
 * Binds GroupBean items to rows that show a description and a Glide-loaded preview, picked by the
 * file type in each item's url. A url containing ".jpg" loads directly, one containing ".gif"
 * loads a "-thumb" variant, and anything else counts as a video. For a video, ".mp4" is swapped
 * for ".jpg" and the isVideo icon is shown.
 */
package com.garnedor.mep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.GroupBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<GroupBean> list;
    public GroupAdapter(List<GroupBean> list, Context context){
        this.context=context;
        this.list=list;
    }


    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so isVideo starts from the layout's own visibility.
        // The VISIBLE set in the video branch never shows up on another row.
        View v= LayoutInflater.from(context).inflate(R.layout.group_listlayout,null);
        TextView describe=(TextView)v.findViewById(R.id.describe);
        ImageView image=(ImageView)v.findViewById(R.id.image);
        ImageView isVideo=(ImageView)v.findViewById(R.id.isVideo);
        VideoView video=(VideoView)v.findViewById(R.id.video);
        describe.setText(list.get(position).getDes());
        final String  urn=list.get(position).getUrl();
        // contains is tested rather than endsWith, so a url with ".jpg" anywhere in it takes this
        // branch before the ".gif" check is reached.
        if(urn.contains(".jpg"))
        {
            Glide.with(context)
                    .load(Urls.url+urn).placeholder(R.mipmap.custom_img)
                    .into(image);
        }else if(urn.contains(".gif"))
        {
            // The url is split at its last dot. For example,
            // "a/b.gif" becomes Urls.url + "a/b-thumb.gif".
            String[] str_temp2=urn.split("\\.(?=[^.]*$)");
            String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
            Glide.with(context)
                    .load(strUrl2).placeholder(R.mipmap.default_img).into(image);
        }else
        {
            // Example: "v/clip.mp4" loads Urls.url + "v/clip.jpg". A url without ".mp4" is loaded
            // unchanged apart from the prefix.
            Glide.with(context)
                    .load(Urls.url+urn.replace(".mp4",".jpg")).placeholder(R.mipmap.custom_img)
                    .into(image);
            isVideo.setVisibility(View.VISIBLE);
        }


        return v;
    }
}

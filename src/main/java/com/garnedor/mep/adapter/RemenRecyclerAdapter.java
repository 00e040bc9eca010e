/*
 * Binds a list of RemenBean posts into a RecyclerView using two row layouts. Rows with at most one
 * gallery entry use remen_listlayout1 with a single thumbnail; rows with two or more use
 * remen_listlayout2 with up to four thumbnails. getItemViewType picks the layout,
 * onCreateViewHolder inflates it and makes the adapter the row's click listener, and
 * onBindViewHolder fills it and stores the position as the row tag. A row tap reaches onClick,
 * which reads that tag and forwards it to the OnItemClickListener set by the caller. Taps on the
 * avatar, name or time open the author's personal page instead, or show a LoginDialog when
 * MainActivity.saId is "-1".
 */
package com.garnedor.mep.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.RemenBean;
import com.garnedor.mep.R;
import com.garnedor.mep.Urls;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.PersonalIntroduceActivity;
import com.garnedor.mep.customView.LoginDialog;
import com.garnedor.mep.sideBar.sidebarView.SortAdapter;

import java.util.List;

public class RemenRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    /**
     * Held by reference, not copied. getItems returns this same list, so changes made through it
     * show once the caller notifies the adapter.
     */
    private List<RemenBean> list;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, row taps do nothing.
     */
    private RemenRecyclerAdapter.OnItemClickListener mOnItemClickListener = null;
    private String otherSaId=null;


    /**
     * context is later used for Glide loads, the LoginDialog and startActivity, so it has to be
     * able to start activities.
     */
    public RemenRecyclerAdapter(Context context, List<RemenBean> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by onBindViewHolder, so the cast holds for any bound row;
        // the value is the adapter position at the time of binding.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
       // More than one gallery entry selects the multi-image layout (type 1); zero or one entry
       // selects type 0. For example, 3 entries give 1 and 1 entry gives 0. onCreateViewHolder and
       // onBindViewHolder both rely on exactly these two values.
       if(list.get(position).getGallery().size()>1){
           return 1;
       }else{
           return 0;
       }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is set as each row root's click listener, so every row goes through
        // the same onClick.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remen_listlayout1, parent, false);
            RecyclerView.ViewHolder holder = new RemenRecyclerAdapter.ViewHolder1(view);
            view.setOnClickListener(this);
            return holder;
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remen_listlayout2, parent, false);
            RecyclerView.ViewHolder holder = new RemenRecyclerAdapter.ViewHolder2(view);
            view.setOnClickListener(this);
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Calling getItemViewType again gives the same type the holder was created for, so the
        // casts below match the holder's class.
        switch (getItemViewType(position)){  // 根据 ItemType 绑定不同的 ViewHolder
            case 0:{
                ViewHolder1 viewHolder1=(ViewHolder1) holder;
                SortAdapter.showCircleImage(context,Urls.url+list.get(position).getHeadUrl(),viewHolder1.head);
                viewHolder1.name.setText(list.get(position).getAuthorName());
                viewHolder1.time.setText(list.get(position).getReleaseTime());
                // Further down, type picks the icon: "3" gives sy43, "4" gives sy44 and every
                // other value gives sy45. An is_certified value outside "0"–"2" sets no verify
                // image.
                String type=list.get(position).getOrderType();
                String is_certified=list.get(position).getIs_certified();

                // equals is called on the status, certification and type values, so the bean must
                // supply them non-null. Any status other than "5" shows the chuo image.
                if(!list.get(position).getStatus_id().equals("5")){
                	viewHolder1.chuo.setVisibility(View.VISIBLE);
                }else{
                    viewHolder1.chuo.setVisibility(View.GONE);
                }  
                //认证信息
                if (is_certified.equals("0")){ 
                    viewHolder1.verify.setImageResource(R.mipmap.not_verify);//未认证 
                }else if (is_certified.equals("1")){  
                    viewHolder1.verify.setImageResource(R.mipmap.personal_approve);//个人 
                }else if (is_certified.equals("2")){
                    viewHolder1.verify.setImageResource(R.mipmap.compay_approve);//企业
                }

                //类型图标
                if (type.equals("3")){
                    viewHolder1.type.setImageResource(R.mipmap.sy43);
                }else  if(type.equals("4")){
                    viewHolder1.type.setImageResource(R.mipmap.sy44);
                }else{
                    viewHolder1.type.setImageResource(R.mipmap.sy45);
                }

                //视频处理
                if(list.get(position).getGallery().size()==0){//如果发布的东西既没有视频也没有图片，则不设置图片
                    viewHolder1.pic.setVisibility(View.GONE);
                    viewHolder1.isVideo.setVisibility(View.GONE);
                }else{
                    viewHolder1.pic.setVisibility(View.VISIBLE);
                    // split takes a regex, so the dot is escaped. The entry is split at its last
                    // dot, so it needs at least one. For example, "upload/a.jpg" gives
                    // ["upload", ...] as "upload/a" and "jpg", and strUrl2 = Urls.url +
                    // "upload/a-thumb.jpg".
                    String []str_temp2=list.get(position).getGallery().get(0).split("\\.(?=[^.]*$)");
                    String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                    // Glide is given the URL with ".mp4" turned into ".jpg", so for a video the
                    // thumbnail image is requested. For example, "v/clip.mp4" builds
                    // Urls.url+"v/clip-thumb.mp4" and loads Urls.url+"v/clip-thumb.jpg";
                    // default_img shows until the image arrives.
                    Glide.with(context).load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.default_img).dontAnimate().into(viewHolder1.pic);
                    // The check runs on the URL before the replacement, so the play marker appears
                    // only for .mp4 entries.
                    if(strUrl2.contains(".mp4")) {
                        viewHolder1.isVideo.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder1.isVideo.setVisibility(View.GONE);
                    }
                }

                viewHolder1.title.setText(list.get(position).getSubject());
                viewHolder1.content.setText(list.get(position).getIntroduction());
                viewHolder1.location.setText(list.get(position).getArea());
                viewHolder1.text_focus.setText(list.get(position).getCollect_count());
                viewHolder1.text_participate.setText(list.get(position).getBid_count());
                viewHolder1.text_seen.setText(list.get(position).getRead_count());
                // Each bind replaces the listeners on the avatar, name and time so that they
                // capture this row's position. Taps on these views are handled by them and do not
                // reach the row's onClick.
                toPersonalPage(viewHolder1.head,position);
                toPersonalPage(viewHolder1.name,position);
                toPersonalPage(viewHolder1.time,position);
                break;
            }
            case 1:{
                ViewHolder2 viewHolder2=(ViewHolder2) holder;
                SortAdapter.showCircleImage(context,Urls.url+list.get(position).getHeadUrl(),viewHolder2.head);
                viewHolder2.name.setText(list.get(position).getAuthorName());
                viewHolder2.time.setText(list.get(position).getReleaseTime());
                String type=list.get(position).getOrderType();
                String is_certified=list.get(position).getIs_certified();

                if(!list.get(position).getStatus_id().equals("5")){
                    viewHolder2.chuo.setVisibility(View.VISIBLE);
                }else{
                    viewHolder2.chuo.setVisibility(View.GONE);
                }  
                // Unlike layout 1, this layout also shows chuo when the expired flag is "1", even
                // if the status is "5".
                if(list.get(position).getExpired().equals("1")){
                	viewHolder2.chuo.setVisibility(View.VISIBLE);
                }
                //认证信息
                if (is_certified.equals("0")){ 
                    viewHolder2.verify.setImageResource(R.mipmap.not_verify);//未认证
                }else if (is_certified.equals("1")){
                    viewHolder2.verify.setImageResource(R.mipmap.personal_approve);//个人
                }else if (is_certified.equals("2")){
                    viewHolder2.verify.setImageResource(R.mipmap.compay_approve);//企业
                }

                //类型图标
                if (type.equals("3")){
                    viewHolder2.type.setImageResource(R.mipmap.sy43);
                }else  if(type.equals("4")){
                    viewHolder2.type.setImageResource(R.mipmap.sy44);
                }else{
                    viewHolder2.type.setImageResource(R.mipmap.sy45);
                }


                //pic1
                String []str_temp2=list.get(position).getGallery().get(0).split("\\.(?=[^.]*$)");
                String strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                Glide.with(context).load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.default_img).dontAnimate().into(viewHolder2.pic1);
                if(strUrl2.contains(".mp4")) {
                    viewHolder2.isVideo1.setVisibility(View.VISIBLE);
                }

                //pic2
                str_temp2=list.get(position).getGallery().get(1).split("\\.(?=[^.]*$)");
                strUrl2=Urls.url+str_temp2[0]+"-thumb."+str_temp2[1];
                Glide.with(context).load(strUrl2.replace(".mp4",".jpg")).placeholder(R.mipmap.default_img).dontAnimate().into(viewHolder2.pic2);
                if(strUrl2.contains(".mp4")) {
                    viewHolder2.isVideo2.setVisibility(View.VISIBLE);
                }

                //pic3
                if(list.get(position).getGallery().size()>2) {
                    viewHolder2.pic3.setVisibility(View.VISIBLE);
                    str_temp2 = list.get(position).getGallery().get(2).split("\\.(?=[^.]*$)");
                    strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1];
                    Glide.with(context).load(strUrl2.replace(".mp4", ".jpg")).placeholder(R.mipmap.default_img).dontAnimate().into(viewHolder2.pic3);
                    if (strUrl2.contains(".mp4")) {
                        viewHolder2.isVideo3.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder2.isVideo3.setVisibility(View.GONE);
                    }
                }else{
                    // INVISIBLE rather than GONE keeps the slot's space, so the row keeps its
                    // shape when there are only two or three entries.
                    viewHolder2.pic3.setVisibility(View.INVISIBLE);
                    viewHolder2.isVideo3.setVisibility(View.GONE);
                }

                //pic4
                if(list.get(position).getGallery().size()>3) {
                    viewHolder2.pic4.setVisibility(View.VISIBLE);
                    str_temp2 = list.get(position).getGallery().get(3).split("\\.(?=[^.]*$)");
                    strUrl2 = Urls.url + str_temp2[0] + "-thumb." + str_temp2[1];
                    Glide.with(context).load(strUrl2.replace(".mp4", ".jpg")).placeholder(R.mipmap.default_img).dontAnimate().into(viewHolder2.pic4);
                    if (strUrl2.contains(".mp4")) {
                        viewHolder2.isVideo4.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder2.isVideo4.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder2.pic4.setVisibility(View.INVISIBLE);
                    viewHolder2.isVideo4.setVisibility(View.GONE);
                }

                viewHolder2.title.setText(list.get(position).getSubject());
                viewHolder2.content.setText(list.get(position).getIntroduction());
                viewHolder2.location.setText(list.get(position).getArea());
                viewHolder2.text_focus.setText(list.get(position).getCollect_count());
                viewHolder2.text_participate.setText(list.get(position).getBid_count());
                viewHolder2.text_seen.setText(list.get(position).getRead_count());
                toPersonalPage(viewHolder2.head,position);
                toPersonalPage(viewHolder2.name,position);
                toPersonalPage(viewHolder2.time,position);
                break;
            }
        }
        // onClick reads this back as the position to report.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 :list.size();
    }

    public List<RemenBean> getItems() {
        return list;
    }

    //布局1
    private class ViewHolder1 extends RecyclerView.ViewHolder{
        ImageView isVideo,chuo,verify,head,pic,type;
        TextView name,time,title,content,location,text_focus,text_participate,text_seen;
        /**
         * The views are looked up once per holder, so binding a recycled row does not search the
         * layout again.
         */
        ViewHolder1(View itemView) {
            super(itemView);
            isVideo=itemView.findViewById(R.id.isVideo);
            chuo=itemView.findViewById(R.id.chuo);
            verify=itemView.findViewById(R.id.verify);
            head=itemView.findViewById(R.id.head);
            type=itemView.findViewById(R.id.type);
            pic=itemView.findViewById(R.id.pic);
            name=itemView.findViewById(R.id.name);
            time=itemView.findViewById(R.id.time);
            title=itemView.findViewById(R.id.title);
            content=itemView.findViewById(R.id.content);
            location=itemView.findViewById(R.id.location);
            text_focus=itemView.findViewById(R.id.text_focus);
            text_participate=itemView.findViewById(R.id.text_participate);
            text_seen=itemView.findViewById(R.id.text_seen);
        }
    }
    //布局2
    private class ViewHolder2 extends RecyclerView.ViewHolder{
        ImageView isVideo1,isVideo2,isVideo3,isVideo4,chuo,verify,head,type,pic1,pic2,pic3,pic4,pic5;
        TextView name,time,title,content,location,text_focus,text_participate,text_seen;
        ViewHolder2(View itemView) {
            super(itemView);
            isVideo1=itemView.findViewById(R.id.isVideo1);
            isVideo2=itemView.findViewById(R.id.isVideo2);
            isVideo3=itemView.findViewById(R.id.isVideo3);
            isVideo4=itemView.findViewById(R.id.isVideo4);
            chuo=itemView.findViewById(R.id.chuo);
            verify=itemView.findViewById(R.id.verify);
            head=itemView.findViewById(R.id.head);
            type=itemView.findViewById(R.id.type);
            pic1=itemView.findViewById(R.id.pic1);
            pic2=itemView.findViewById(R.id.pic2);
            pic3=itemView.findViewById(R.id.pic3);
            pic4=itemView.findViewById(R.id.pic4);
            pic5=itemView.findViewById(R.id.pic5);
            name=itemView.findViewById(R.id.name);
            time=itemView.findViewById(R.id.time);
            title=itemView.findViewById(R.id.title);
            content=itemView.findViewById(R.id.content);
            location=itemView.findViewById(R.id.location);
            text_focus=itemView.findViewById(R.id.text_focus);
            text_participate=itemView.findViewById(R.id.text_participate);
            text_seen=itemView.findViewById(R.id.text_seen);
        }
    }

    /**
     * onClick reads the field on every tap, so a newly set listener takes effect at once, and
     * passing null turns row taps off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    //使用接口定义回调方法
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    //点击 查看某人的个人主页
    public void toPersonalPage(View view, final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saId is read when the view is tapped, not when it is bound, so a change to
                // MainActivity.saId after binding still takes effect. Any other value opens
                // PersonalIntroduceActivity for this row's author, with source "0".
                if(MainActivity.saId.equals("-1")){
                    Dialog dialog=new LoginDialog(context,R.style.dialog);
                    dialog.show();
                }else{
                    Intent intent =new Intent(context,PersonalIntroduceActivity.class);
                    intent.putExtra("source","0");
                    // position is the one captured at bind time, so this lookup assumes the list
                    // has not changed since this row was last bound.
                    intent.putExtra("saId",list.get(position).getSaId());
                    context.startActivity(intent);
                }
            }
        });

    }

}

/*
 * List adapter for province rows grouped under pinyin headers. Tapping a row expands it into a
 * FlowLayout of city chips, and callers read the outcome through getCity1/getCityId1 (province)
 * and getCity2/getCityId2 (city). Selection lives in shared fields: pos for the expanded row,
 * judgeImage for expanded or collapsed, and judgeText3/judgeText2 for the highlighted chip. Row
 * clicks change these fields and call notifyDataSetChanged, so getView and ViewContext redraw
 * every row from that state. Chip clicks restyle the chip views directly instead.
 */
package com.garnedor.mep.singleClass;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnedor.mep.Bean.RegionBean;
import com.garnedor.mep.R;
import com.garnedor.mep.activity.RegionActivity;
import com.garnedor.mep.customView.FlowLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter2 extends BaseAdapter implements SectionIndexer {
    private String TAG = "SortAdapter2";
    /**
     * getCount treats null as empty, but getItem, getView and the section lookups assume it is
     * set.
     */
    private List<RegionBean.ListBean.ProvinceAreaListBean> list = null;
    /**
     * Points at the city list of the expanded row each time that row is drawn.
     */
    private ArrayList<RegionBean.ListBean.ProvinceAreaListBean.CityAreaListBean> mVals = null;
    private Context mContext;
    /**
     * Position of the last tapped row; 999 means none, so no row matches.
     */
    private int pos =999;
    /**
     * 1 means the row at pos is expanded with its chips, 0 means it is collapsed.
     */
    private int judgeImage = 0;
    private int judgeText = 0;
    /**
     * Paired with judgeText3: 0 means the chip at judgeText3 is highlighted, 1 means it was tapped
     * again and cleared.
     */
    private int judgeText2 = 0;
    /**
     * Index of the last tapped chip in the expanded row; 999 means none.
     */
    private int judgeText3 = 999;
    /**
     * Stored by updateListView; only the value 1 resets the selection there.
     */
    private int fin = 0;
    private String name;
    private int height = 0;

    /**
     * An empty string means nothing is chosen at that level; each click handler below sets or
     * clears these together.
     */
    private String city1 = "";
    private String city2 = "";
    private String cityId1 = "";
    private String cityId2 = "";

    /**
     * Collapses the expanded row at the next redraw. It neither clears the city fields nor
     * notifies the list.
     */
    public void setJudgeImage(){
        judgeImage = 0;
    }

    public SortAdapter2(String name, Context mContext , List<RegionBean.ListBean.ProvinceAreaListBean> list) {
        this.name = name;
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * With fin == 1 every selection field goes back to its start value, so the new list draws with
     * no row expanded. The city fields are kept.
     */
    public void updateListView(List<RegionBean.ListBean.ProvinceAreaListBean> list,int fin) {
        this.list = list;
        this.fin = fin;
        if (fin == 1){
            pos =999;
            judgeImage = 0;
            judgeText = 0;
            judgeText2 = 0;
            judgeText3 = 999;
        }
        notifyDataSetChanged();
    }

    public String getCity1(){
        return city1;
    }
    public String getCityId1(){
        return cityId1;
    }
    public String getCity2(){
        return city2;
    }
    public String getCityId2(){
        return cityId2;
    }
    public int getCount() {
        return this.list != null ? this.list.size() : 0;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        final ViewHolder viewHolder;
        // Recycled views carry their ViewHolder in the tag, so findViewById runs only when a row
        // is first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_region, null);
        viewHolder = new ViewHolder();
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
        viewHolder.tvTitle2 = (TextView) view.findViewById(R.id.title2);
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
        viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
        viewHolder.layout_right = (RelativeLayout) view.findViewById(R.id.layout_right);
        viewHolder.layout_1 = (AutoRelativeLayout) view.findViewById(R.id.layout_1);
        viewHolder.mFlowLayout = (FlowLayout) view.findViewById(R.id.id_flowlayout);
        viewHolder.mInflater = LayoutInflater.from(mContext);
        view.setTag(viewHolder);
    } else {
        viewHolder = (ViewHolder) view.getTag();
    }
        final ViewHolder holder = viewHolder;
        final RegionBean.ListBean.ProvinceAreaListBean mContent = list.get(position);
        // Every bind resets the row's visuals and listeners from the shared state, because a
        // recycled view may still show another row's selection.
        ViewContext(holder,mContent,position,view);
        return view;
    }

    private void ViewContext(final ViewHolder viewHolder, final RegionBean.ListBean.ProvinceAreaListBean mContent, final int position, View v){
        // Chooses the whole province: sets city1/cityId1, clears the city fields and chip state,
        // then redraws. With judgeText3 at 999 the rebuilt chips start unhighlighted.
        viewHolder.tvTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tvTitle2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                viewHolder.tvTitle2.setBackgroundResource(R.mipmap.sy24);
                city1 = mContent.getAreaName();
                cityId1 = mContent.getAreaID();
                city2 = "";
                cityId2 = "";
                judgeImage = 1;
                judgeText3 = 999;
                judgeText2 = 0;
                viewHolder.mFlowLayout.removeAllViews();
                notifyDataSetChanged();
            }
        });
        // Row tap toggle. Example: with pos 999, tapping row 3 expands it and sets city1 to row 3.
        // Tapping row 3 again collapses it and clears all city fields. Tapping row 5 next expands
        // row 5, and row 3 draws collapsed because pos no longer equals 3.
        viewHolder.layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any row tap drops the chip selection, since the chips belong to whichever row is
                // expanded.
                judgeText3 = 999;
                judgeText2 = 0;
                if(pos == position){
                    if(judgeImage==1){
                        judgeImage=0;
                        city2 = "";
                        cityId2 = "";
                        city1 = "";
                        cityId1 = "";
                    }else {
                        judgeImage=1;
                        viewHolder.tvTitle2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                        viewHolder.tvTitle2.setBackgroundResource(R.mipmap.sy24);
                        city1 = mContent.getAreaName();
                        cityId1 = mContent.getAreaID();
                        city2 = "";
                        cityId2 = "";
                    }
                } else {
                    judgeImage=1;
                    viewHolder.tvTitle2.setTextColor(mContext.getResources().getColor(R.color.text_white));
                    viewHolder.tvTitle2.setBackgroundResource(R.mipmap.sy24);
                    city1 = mContent.getAreaName();
                    cityId1 = mContent.getAreaID();
                    city2 = "";
                    cityId2 = "";
                }
                pos = position;
                notifyDataSetChanged();
                height = 1;
            }
        });
        Log.e(TAG,"1");
        // Only the row equal to pos can be expanded; every other row takes the collapsed branch
        // below.
        if(pos == position){
            Log.e(TAG,"2");
            if(judgeImage == 0){
                viewHolder.image.setImageResource(R.mipmap.sy22);
                viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_gray2));
                viewHolder.tvTitle2.setVisibility(View.GONE);
                viewHolder.mFlowLayout.removeAllViews();
                Log.e(TAG,"3");
            }else {
                Log.e(TAG,"4");
                viewHolder.image.setImageResource(R.mipmap.sy21);
                viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_red));
                viewHolder.tvTitle2.setVisibility(View.VISIBLE);
                // When RegionActivity.type equals this literal, tvTitle2 stays hidden, so there is
                // no whole-province button in that mode.
                if(RegionActivity.type.equals("发布")){
                    viewHolder.tvTitle2.setVisibility(View.GONE);
                }
                // Chips are rebuilt from scratch on each bind so repeated redraws never add
                // duplicates.
                viewHolder.mFlowLayout.removeAllViews();
                mVals = null;
                mVals = new ArrayList<>();
                // The fresh ArrayList above is replaced by the bean's own city list. An empty list
                // draws no chips.
                mVals = list.get(position).getCityAreaList();
                // The array is captured by each chip's listener so it can restyle the previously
                // highlighted chip through text[judgeText3].
                final TextView[] text = new TextView[mVals.size()];
                for (int i = 0; i < mVals.size(); i++) {
                    final int index = i;
                    text[i] = (TextView) viewHolder.mInflater.inflate(R.layout.search_label_tv2, viewHolder.mFlowLayout, false);
                    text[i].setText(mVals.get(i).getAreaName());
                    // Restores the highlight after a redraw, but only while the chosen chip has
                    // not been toggled off.
                    if (i == judgeText3 && judgeText2 == 0) {
                        text[i].setBackgroundResource(R.mipmap.sy24);
                        text[i].setTextColor(mContext.getResources().getColor(R.color.text_white));
                    }
                    text[i].setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Any chip tap first clears tvTitle2's highlight and
                                                       // all four city fields; the branches below set them
                                                       // again when a chip ends up selected.
                                                       viewHolder.tvTitle2.setTextColor(mContext.getResources().getColor(R.color.text_gray1));
                                                       viewHolder.tvTitle2.setBackgroundResource(R.mipmap.sy23);
                                                       city2 = "";
                                                       cityId2 = "";
                                                       city1 = "";
                                                       cityId1 = "";
                                                       // Tapping the same chip toggles it: judgeText2 going
                                                       // 0→1 clears the selection, and going 1→0 selects it
                                                       // again with its province as city1.
                                                       if(judgeText3 == index){
                                                           if(judgeText2 == 0){
                                                               judgeText2 = 1;
                                                               v.setBackgroundResource(R.mipmap.sy23);
                                                               text[index].setTextColor(mContext.getResources().getColor(R.color.text_gray1));
                                                               city1 = "";
                                                               cityId1 = "";
                                                               city2 = "";
                                                               cityId2 = "";
                                                           } else {
                                                               judgeText2 = 0;
                                                               v.setBackgroundResource(R.mipmap.sy24);
                                                               text[index].setTextColor(mContext.getResources().getColor(R.color.text_white));
                                                               city2 = mContent.getCityAreaList().get(index).getAreaName();
                                                               cityId2 = mContent.getCityAreaList().get(index).getAreaID();
                                                               city1 = mContent.getAreaName();
                                                               cityId1 = mContent.getAreaID();
                                                           }
                                                       }else if(judgeText3 == 999){
                                                           v.setBackgroundResource(R.mipmap.sy24);
                                                           text[index].setTextColor(mContext.getResources().getColor(R.color.text_white));
                                                           city2 = mContent.getCityAreaList().get(index).getAreaName();
                                                           cityId2 = mContent.getCityAreaList().get(index).getAreaID();
                                                           city1 = mContent.getAreaName();
                                                           cityId1 = mContent.getAreaID();
                                                       } else {
                                                           v.setBackgroundResource(R.mipmap.sy24);
                                                           text[index].setTextColor(mContext.getResources().getColor(R.color.text_white));
                                                           text[judgeText3].setBackgroundResource(R.mipmap.sy23);
                                                           text[judgeText3].setTextColor(mContext.getResources().getColor(R.color.text_gray1));
                                                           judgeText2 = 0;
                                                           city2 = mContent.getCityAreaList().get(index).getAreaName();
                                                           cityId2 = mContent.getCityAreaList().get(index).getAreaID();
                                                           city1 = mContent.getAreaName();
                                                           cityId1 = mContent.getAreaID();
                                                       }
                                                       // Runs after every branch, so the next tap compares
                                                       // against the chip just handled.
                                                       judgeText3 = index;
                                                   }
                                               });

                    viewHolder.mFlowLayout.addView(text[i]);
                }
            }

        }else {
            viewHolder.image.setImageResource(R.mipmap.sy22);
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_gray2));
            viewHolder.tvTitle2.setVisibility(View.GONE);
            viewHolder.mFlowLayout.removeAllViews();
            Log.e(TAG,"13");
        }

        // The letter header shows only on the first row of its group. Example: if rows 4 and 5
        // both start with "B", row 4 shows the header and row 5 hides it.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // The header text is the row's whole pinyin string.
            viewHolder.tvLetter.setText(mContent.getPinYin());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getAreaName());

    }


    /**
     * Caches one row's child views. The inflater is used to build the city chips.
     */
    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tvTitle2;
        ImageView image;
        RelativeLayout layout_right;
        AutoRelativeLayout layout_1;
        LayoutInflater mInflater;
        FlowLayout mFlowLayout;
    }

    /**
     * The section is the character code of the pinyin's first character, e.g. "@" gives 64. An
     * empty pinyin throws.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getPinYin().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased first pinyin character equals section; -1 if
     * none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getPinYin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Upper-cases the first character after trimming and keeps it if it is A–Z, otherwise returns
     * "#". Example: " beijing" gives "B" and "1x" gives "#". An empty or blank string throws.
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    /**
     * No section objects are given; getView uses only the two position/section lookups above.
     */
    @Override
    public Object[] getSections() {
        return null;
    }
}

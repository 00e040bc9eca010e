/*
 * Binds one list of beans into RecyclerView rows whose layout is fixed by the type string given at
 * construction. "xufei" rows use one layout and bind XuFeiBean; every other type uses the group
 * layout and binds EsonGroupBean, so the list's elements must match the type or the casts fail.
 * Group rows look up member count and introduction in two static maps owned by other screens.
 * Clicks go to the registered listener when there is one; otherwise only "group3" rows react, by
 * opening the join page for that group. A static helper also finds the device's IPv4 address.
 */
package com.garnedor.mep.customView;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnedor.mep.Bean.EsonGroupBean;
import com.garnedor.mep.Bean.XuFeiBean;
import com.garnedor.mep.R;
import com.garnedor.mep.activity.EnterGroupActivity;
import com.garnedor.mep.activity.SearchGroupActivity;
import com.garnedor.mep.adapter.mineRecyclerAdapter;
import com.garnedor.mep.fragment.GroupFragment3;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 群列表的RecyclerView适配器，按type显示：
 * "xufei"：可续费的群(XuFeiBean)，头像、群名、到期时间和选中圆点；
 * "group3"：未加入的普通群(EsonGroupBean)，点击打开加入群聊页；
 * "searchgroup"：搜索到的群(EsonGroupBean)。
 * 群人数和群介绍取自SearchGroupActivity.map和GroupFragment3.map2(由调用方在刷新前填好)
 */
public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 正在加入(分享或付费)的群的网易云信id，EnterGroupActivity点加入时写入，
     * 微信回调(WXEntryActivity/WXPayEntryActivity)和付费流程读取
     */
    public static String weChatGroupId;

    private static final int TYPE_XUFEI = 1;
    private static final int TYPE_GROUP = 2;

    private Context context;
    /**
     * Holds the caller's own list, so the caller changes it and then notifies the adapter.
     */
    private List<Object> list;
    private String type;
    private mineRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public LoadMoreWrapperAdapter(Context context, List<Object> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    public void setOnItemClickListener(mineRecyclerAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row of one adapter gets the same view type, because it depends only on the
        // adapter's type and not on the position.
        return type.equals("xufei") ? TYPE_XUFEI : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_XUFEI) {
            View view = LayoutInflater.from(context).inflate(R.layout.load_more_xufei_item, parent, false);
            return new XuFeiViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.load_more_group_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof XuFeiViewHolder) {
            XuFeiViewHolder viewHolder = (XuFeiViewHolder) holder;
            XuFeiBean bean = (XuFeiBean) list.get(position);
            Glide.with(context).load(bean.getIcon()).placeholder(R.mipmap.personal_head).into(viewHolder.head);
            viewHolder.name.setText(bean.getName());
            viewHolder.time.setText("到期时间：" + bean.getReleaseTime());
            //选中的群显示绿点
            if (bean.getStatus()) {
                // Both branches set the background, so a recycled holder never keeps the previous
                // row's circle.
                viewHolder.check.setBackgroundResource(R.drawable.green_circle);
            } else {
                viewHolder.check.setBackgroundResource(R.drawable.gray_circle);
            }
        } else {
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            EsonGroupBean bean = (EsonGroupBean) list.get(position);
            Glide.with(context).load(bean.getGroupIcon()).placeholder(R.mipmap.personal_head).into(viewHolder.head);
            viewHolder.name.setText(bean.getGroupName());
            // 调用方刷新时先清空再重填这两个map，重填完之前这里可能取不到
            Integer count = SearchGroupActivity.map.get(bean.getNeteaseGroupId());
            // A missing count leaves the text empty; a count of 12 shows 12 in parentheses,
            // followed by the unit.
            viewHolder.count.setText(count == null ? "" : "(" + count + "人)");
            String introduce = GroupFragment3.map2.get(bean.getNeteaseGroupId());
            viewHolder.introduce.setText(introduce == null ? "" : introduce);
        }

        // A new listener is set on every bind, so a recycled row never keeps the previous item's
        // handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position goes stale once
                // items are inserted or removed; NO_POSITION means the row is being removed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // A registered listener takes every click, including on "group3" rows. With no
                // listener, "xufei" and "searchgroup" rows do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                } else if (type.equals("group3")) {
                    //普通群列表里都是未加入的群，打开加入群聊页
                    EsonGroupBean bean = (EsonGroupBean) list.get(position);
                    Intent intent = new Intent(context, EnterGroupActivity.class);
                    // The join page receives the group's id and "notmine" as its action.
                    intent.putExtra("groupID", bean.getNeteaseGroupId());
                    intent.putExtra("action", "notmine");
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 本机的IPv4地址(微信支付下单的spbillCreateIp)：取第一个非回环网卡的地址，没有时用回环地址
     */
    public static String getIPAddress(Context context) {
        try {
            // Walks every interface and each of its addresses, returning the first IPv4 address
            // that is not loopback; IPv6 addresses are passed over.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no such address exists or when listing the interfaces throws.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * Holds the views of one renewal row, looked up once when the row is inflated.
     */
    static class XuFeiViewHolder extends RecyclerView.ViewHolder {
        ImageView head, check;
        TextView name, time;

        XuFeiViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }

    /**
     * Holds the views of one group row, looked up once when the row is inflated.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name, count, introduce;

        GroupViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            introduce = (TextView) itemView.findViewById(R.id.introduce);
        }
    }
}

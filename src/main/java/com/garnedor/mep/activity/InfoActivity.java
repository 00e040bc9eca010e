/*
 * Shows a title and fixed body text chosen by the "position" extra, with a back arrow and
 * analytics page tracking.
 */
package com.garnedor.mep.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.mep.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明页面，由 extra "position" 选择：
 * "0" 推广服务介绍，"1" 脉点介绍（推广服务列表），"5" 帮助指南，"6" 用户协议（系统设置、注册）
 */
public class InfoActivity extends AppCompatActivity {

    private ImageView back;
    private TextView title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        back = (ImageView) findViewById(R.id.back);
        AdviceActivity.finishActivity(back, this);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        // Only "0", "1", "5" and "6" are handled; any other value or a missing extra leaves both
        // views as the layout defines them.
        String position = getIntent().getStringExtra("position");
        if ("0".equals(position)) {
            title.setText("推广服务介绍");
            // Paragraphs are split by \n\n inside a single string, so the TextView shows blank
            // lines between them without markup.
            content.setText("推广服务可以让您发布的外协、采购和产业资源信息获得更多曝光。\n\n"
                    + "置顶：在\"我的发布\"中选择一条进行中的信息，按地区和天数购买置顶，信息会排在该地区列表的最前面，费用以脉点支付。\n\n"
                    + "刷新：对已置顶的信息可以刷新置顶时间。\n\n"
                    + "分享：可以把信息分享到微信或脉搏群聊中，让更多同行看到。");
        } else if ("1".equals(position)) {
            title.setText("脉点介绍");
            content.setText("脉点是平台内使用的虚拟币。\n\n"
                    + "获得脉点：在\"我的脉点\"中购买脉点套餐，或参加签到等活动领取。\n\n"
                    + "使用脉点：发布产业资源、购买置顶推广、抢单留言等服务会消耗相应的脉点，消耗前会提示所需数量。\n\n"
                    + "脉点的收支明细可以在账单中查看，已购买的脉点不能兑换为现金。");
        } else if ("5".equals(position)) {
            title.setText("帮助指南");
            content.setText("发布：点击发布按钮，选择外协、采购或产业资源，填写标题、描述、地区和标签，上传图片或视频后提交。\n\n"
                    + "抢单：在订单详情中点击抢单并填写报价说明，发单人采纳后双方即可联系。部分订单仅限认证用户抢单。\n\n"
                    + "关注：在详情中关注感兴趣的信息或企业，可在\"我的关注\"中查看。\n\n"
                    + "认证：在\"我的\"中完成个人认证或企业认证，可以抢更多订单。\n\n"
                    + "群聊：加入付费群聊，与同行交流并分享自己的信息。\n\n"
                    + "如有其他问题，请通过\"意见反馈\"或\"联系我们\"告诉我们。");
        } else if ("6".equals(position)) {
            title.setText("用户协议");
            content.setText("欢迎使用脉搏网（以下简称\"本平台\"）。注册或使用本平台即表示您同意本协议。\n\n"
                    + "一、账号：您应使用本人手机号注册，并妥善保管账号和密码，因账号保管不善造成的损失由您自行承担。\n\n"
                    + "二、信息发布：您发布的外协、采购、产业资源等信息应真实、合法，不得发布虚假、侵权或违法内容。本平台有权删除违规信息并限制违规账号。\n\n"
                    + "三、认证：个人认证和企业认证所提交的资料须真实有效，仅用于身份核验。\n\n"
                    + "四、脉点与付费服务：脉点用于平台内服务，购买后不予退还；付费群聊按购买的期限提供服务。\n\n"
                    + "五、交易：用户之间的合作由双方自行协商，本平台仅提供信息服务。\n\n"
                    + "六、隐私：本平台按照法律法规保护您的个人信息，未经您同意不会向第三方提供。\n\n"
                    + "七、本协议的修改将在平台内公布，修改后继续使用即视为同意。");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

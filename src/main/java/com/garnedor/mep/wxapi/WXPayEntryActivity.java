/*
 * Receives WeChat Pay results. onResp reacts only to pay responses: it shows an alert with the
 * outcome, and when that alert is dismissed after a success it checks
 * OrderContentActivity.intentWeChat2. For "addgroup" or "xufei" it shows a non-cancelable progress
 * dialog and starts a timer whose finish reopens GroupActivity or XuFeiActivity; for any other
 * value it shows a toast and closes. onDestroy cancels both timers and dismisses the dialog.
 */
package com.garnedor.mep.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.GroupActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.activity.XuFeiActivity;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.letterView.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private TextView title_txt;
	private Dialog myDialog;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
		title_txt=(TextView)findViewById(R.id.title_txt);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			// All follow-up work waits until the user dismisses the alert. A non-zero errCode then
			// just closes the activity.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (resp.errCode == 0) {
						// The comparison is case sensitive, and the value matched here is
						// "addgroup", unlike the "addGroup" checked for shares.
						if(OrderContentActivity.intentWeChat2.equals("addgroup")) {
							myDialog = new Dialog(WXPayEntryActivity.this, R.style.dialog);
							myDialog.setContentView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
							myDialog.setCanceledOnTouchOutside(false);
							myDialog.setCancelable(false);
							myDialog.show();
							countDownTimer.start();
						}else if(OrderContentActivity.intentWeChat2.equals("xufei")){
							myDialog = new Dialog(WXPayEntryActivity.this, R.style.dialog);
							myDialog.setContentView(getLayoutInflater().inflate(R.layout.progress_dialog_layout, null));
							myDialog.setCanceledOnTouchOutside(false);
							myDialog.setCancelable(false);
							myDialog.show();
							countDownTimer2.start();
						}else{
							Toast.makeText(getApplicationContext(), "微信支付成功", Toast.LENGTH_SHORT).show();
							WXPayEntryActivity.this.finish();
						}
					} else {
						WXPayEntryActivity.this.finish();
					}
				}
			});
			// errCode 0 is success, -1 is failure and -2 is user cancel. Any other code leaves the
			// alert with only its title.
			if (resp.errCode == 0) {
				builder.setMessage("微信支付成功");
			}else if(resp.errCode==-1){
				builder.setMessage("支付失败");
				Toast.makeText(getApplicationContext(),"支付失败",Toast.LENGTH_SHORT).show();
			}else if(String.valueOf(resp.errCode).equals("-2")){
				builder.setMessage("用户取消");
				Toast.makeText(getApplicationContext(),"用户取消",Toast.LENGTH_SHORT).show();
			}
			builder.show();

		}
	}
	/**
	 * onFinish fires once, after 2000 ms. onTick does nothing, so the 1000 ms interval only paces
	 * empty ticks.
	 */
	CountDownTimer countDownTimer=new CountDownTimer(2000,1000) {
		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			// Looks up the paid group. If the user is already a member, GroupActivity reopens with
			// "fromPay2" and the team session starts; otherwise a verification-pending toast shows
			// and GroupActivity opens with "fromPay3". A failed lookup or an exception only closes
			// this activity.
			NIMClient.getService(TeamService.class).searchTeam(LoadMoreWrapperAdapter.weChatGroupId).setCallback(new RequestCallback<Team>() {
				@Override
				public void onSuccess(Team team) {
					if(team.isMyTeam()){
						Activity activity = (Activity) GroupActivity.groupContext;
						if (activity != null) {
							activity.finish();
						}
						Intent intent=new Intent(WXPayEntryActivity.this,GroupActivity.class);
						intent.putExtra("action","fromPay2");
						startActivity(intent);
						SessionHelper.startShareTeamSession(WXPayEntryActivity.this,LoadMoreWrapperAdapter.weChatGroupId);
						WXPayEntryActivity.this.finish();
					}else{
						Toast.makeText(getApplicationContext(),"第三方支付验证中",Toast.LENGTH_SHORT).show();
						Activity activity = (Activity) GroupActivity.groupContext;
						if (activity != null) {
							activity.finish();
						}
						Intent intent=new Intent(WXPayEntryActivity.this,GroupActivity.class);
						intent.putExtra("action","fromPay3");
						startActivity(intent);
						WXPayEntryActivity.this.finish();
					}
					WXPayEntryActivity.this.finish();
				}

				@Override
				public void onFailed(int i) {
					WXPayEntryActivity.this.finish();
				}

				@Override
				public void onException(Throwable throwable) {
					WXPayEntryActivity.this.finish();
				}
			});
		}
	};

	/**
	 * After 5000 ms, closes the existing XuFeiActivity through its static context and starts a new
	 * one, then finishes this activity.
	 */
	CountDownTimer countDownTimer2=new CountDownTimer(5000,1000) {
		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			Activity activity = (Activity) XuFeiActivity.XufeiContext;
			activity.finish();
			Intent intent = new Intent(getApplicationContext(), XuFeiActivity.class);
			startActivity(intent);
			WXPayEntryActivity.this.finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps a pending timer from starting activities after this one is destroyed,
		// and dismissing the dialog keeps its window from outliving the activity.
		countDownTimer.cancel();
		countDownTimer2.cancel();
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}
}

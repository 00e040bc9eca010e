/*
 * Receives callbacks from the WeChat SDK for this app. onCreate registers the app, hands the
 * launching intent to the SDK, and records the ids of IM teams whose server extension JSON has
 * "isVip" equal to "0"; onNewIntent hands later intents over the same way. onReq sends incoming
 * WeChat requests either to a plain finish or to ShowFromWXActivity. onResp handles the outcome of
 * a share. When OrderContentActivity.intentWeChat is "addGroup", a successful share applies to
 * join the team LoadMoreWrapperAdapter.weChatGroupId, rewrites the user's extension map and
 * reopens GroupActivity. Every other outcome shows a toast and closes.
 */
package com.garnedor.mep.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garnedor.mep.R;
import com.garnedor.mep.activity.GroupActivity;
import com.garnedor.mep.activity.MainActivity;
import com.garnedor.mep.activity.OrderContentActivity;
import com.garnedor.mep.customView.LoadMoreWrapperAdapter;
import com.garnedor.mep.letterView.SessionHelper;
import com.garnedor.mep.singleClass.AddMemberToNormalGroup;
import com.garnedor.mep.wechat.ShowFromWXActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	
	private IWXAPI mWxApi;
	/**
	 * Ids of non-VIP teams, filled in onCreate. After a join, only extension keys that match these
	 * ids are kept.
	 */
	private List<String> normalTeamList=new ArrayList<>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
      	// 注意，这里填写在微信开发者平台注册的应用程序ID，即APPID
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWxApi.handleIntent(getIntent(), this);
		final List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
		if (teams != null) {
			for (int i = 0; i < teams.size(); i++) {
				try {
					// A team whose server extension is not valid JSON, or has no "isVip" key,
					// throws JSONException and is skipped.
					JSONObject jsonObj = new JSONObject(teams.get(i).getExtServer());
					if (jsonObj.getString("isVip").equals("0")) {
						normalTeamList.add(teams.get(i).getId());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent, so getTransaction reads the
		// latest extras.
		setIntent(intent);
        mWxApi.handleIntent(intent, this);
	}
	//微信发送请求到第三方应用时，会回调到该方法
    @Override
	public void onReq(BaseReq baseReq) {
		
		switch(baseReq.getType()){
	    	case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
	    		goToGetMsg();		
	    		break;
	    	case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
	    		goToShowMsg((ShowMessageFromWX.Req) baseReq);
	    		break;
	    	default:
	    		break;
		}
	}

	//第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Only ERR_OK can lead to joining a group. Each other code maps to a string resource that
		// is shown as a toast before the activity finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(OrderContentActivity.intentWeChat.equals("addGroup")){
				NIMClient.getService(TeamService.class).applyJoinTeam(LoadMoreWrapperAdapter.weChatGroupId, null).setCallback(new RequestCallback<Team>() {
					@Override
					public void onSuccess(final Team team) {
						Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
						Map<String, String> map = new HashMap<>();
						NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(MainActivity.saId);
						JSONObject jsonObj = null;
						try {
							if (user != null && user.getExtension() != null) {
								jsonObj = new JSONObject(user.getExtension());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(jsonObj!=null){
							// Keeps an existing extension key only if it is not the joined group
							// and equals an id in normalTeamList, copying its value. For example,
							// extension {"A":"5","B":"6"}, normalTeamList [A] and joined group G
							// give {A="5"}, and G is added next.
							for (Iterator iter = jsonObj.keys(); iter.hasNext(); ) {
								String key = iter.next().toString();
								if (!key.equals(LoadMoreWrapperAdapter.weChatGroupId)) {
									try {
										for (int i = 0; i < normalTeamList.size(); i++) {
											if (normalTeamList.get(i).equals(key)) {
												map.put(key, jsonObj.getString(key));
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// The joined group is recorded with the current time in milliseconds as a
						// string.
						map.put(LoadMoreWrapperAdapter.weChatGroupId, System.currentTimeMillis() + "");
						fields.put(UserInfoFieldEnum.EXTEND, map);
						// Only the kept keys plus the joined group go into the EXTEND field, and
						// the result callback ignores the outcome.
						NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
							@Override
							public void onResult(int i, Void aVoid, Throwable throwable) {
							}
						});
						AddMemberToNormalGroup addMemberToNormalGroup=new AddMemberToNormalGroup(LoadMoreWrapperAdapter.weChatGroupId,"Enter",MainActivity.saId);
						addMemberToNormalGroup.findGroup();
						// Closes the existing GroupActivity through its static context (null when
						// the group list was never opened, e.g. joining from a group card) before
						// opening a fresh one with "fromPay2".
						Activity activity = (Activity) GroupActivity.groupContext;
						if (activity != null) {
							activity.finish();
						}
						// GroupActivity is reopened with action "fromPay2", then the team session
						// for the joined group starts and this activity closes.
						Intent intent=new Intent(WXEntryActivity.this,GroupActivity.class);
						intent.putExtra("action","fromPay2");
						startActivity(intent);
						Toast.makeText(WXEntryActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
						SessionHelper.startShareTeamSession(WXEntryActivity.this, LoadMoreWrapperAdapter.weChatGroupId);
						WXEntryActivity.this.finish();


					}

					@Override
					public void onFailed(int i) {
						// A failed join shows a group-full toast. Like onException, it starts
						// GroupActivity with "fromPay2" before finishing the old instance.
						Toast.makeText(WXEntryActivity.this,"该群已满",Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(WXEntryActivity.this,GroupActivity.class);
						intent.putExtra("action","fromPay2");
						startActivity(intent);
						Activity activity = (Activity) GroupActivity.groupContext;
						if (activity != null) {
							activity.finish();
						}
						WXEntryActivity.this.finish();
					}

					@Override
					public void onException(Throwable throwable) {
						Toast.makeText(WXEntryActivity.this, R.string.errcode_unknown, Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(WXEntryActivity.this,GroupActivity.class);
						intent.putExtra("action","fromPay2");
						startActivity(intent);
						Activity activity = (Activity) GroupActivity.groupContext;
						if (activity != null) {
							activity.finish();
						}
						WXEntryActivity.this.finish();
					}
				});
			}else {
				// A share that is not tied to joining a group only confirms success.
				Toast.makeText(this,"分享成功",Toast.LENGTH_SHORT).show();
				this.finish();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_unsupported;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			this.finish();
			break;
		}
		

	}
	
	
    private void goToGetMsg() {
    	// A get-message request gets no reply here, so the activity simply closes.
    	finish();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// The cast expects the shown message to carry a WXAppExtendObject. Its extInfo and
		// filePath are appended after the description, one labelled line each.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); 
		msg.append("description: ");
		msg.append(wxMsg.description);
		
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		
		// Title, built text and thumbnail bytes go under Chinese-named extras, and
		// ShowFromWXActivity must read them with the same keys.
		Intent intent = new Intent(this, ShowFromWXActivity.class);
		intent.putExtra("标题", wxMsg.title);
		intent.putExtra("内容", msg.toString());
		intent.putExtra("图片", wxMsg.thumbData);
		
		startActivity(intent);
		
		finish();
	}
	
	private String getTransaction() {
		try {
			// Rebuilds the GetMessageFromWX request from the current intent's extras. If that
			// throws, an empty string is returned instead of a transaction.
			GetMessageFromWX.Req req = new GetMessageFromWX.Req(getIntent().getExtras());
			return req.transaction;
		} catch (Exception e) {
			return "";
		}
		
	}
}

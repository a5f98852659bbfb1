/*
 * Shows the accounts passed in the launching intent, lets the user pick one and asks
 * RequestBusiness for a token for that account. Token results come back through an AuthCallback
 * and are turned into messages for ChooseAccountHandler. Message 4 shows success and queues
 * message 5, which delivers the stored result and closes every SDK activity. Message 1 removes a
 * failed account, then either switches to another login path or reports failure code 888. Back or
 * the return button reports cancel code 102121, and a rotation rebuilds the views while keeping
 * the adapter and its busy state.
 */
package cm.pass.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.pass.sdk.account.AccountStore;
import cm.pass.sdk.account.UserInfo;
import cm.pass.sdk.auth.AuthApi;
import cm.pass.sdk.interfaces.AuthCallback;
import cm.pass.sdk.net.http.ApiConstants;
import cm.pass.sdk.utils.NetworkUtils;
import cm.pass.sdk.utils.RequestBusiness;
import cm.pass.sdk.utils.ResourceUtils;
import cm.pass.sdk.utils.AuthUtil;
import cm.pass.sdk.widget.LoadingImageView;
import cm.pass.sdk.widget.LoadingDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *展示可选账号列表的Activity
 */
public class ChooseAccountActivity extends BaseActivity{

	protected static final String TAG=ChooseAccountActivity.class.getSimpleName();

	Context appContext;
	List<UserInfo> accounts=new ArrayList<UserInfo>();
	AccountAdapter adapter;
	ChooseAccountHandler handler;
	/**
	 * Holds the result built on success or in onTokenFailed; notifyCallbackResult hands it to
	 * RequestBusiness.
	 */
	JSONObject pendingResult=null;
	/**
	 * Starts at 0 and is updated only by the adapter's select listener; the login click does
	 * nothing while it is -1.
	 */
	int selectedIndex=0;
	String loginType;
	String appId = "";
	String appKey = "";
	private String sessionId;

	private ListView accountList;
	private TextView switchAccountButton,exceptionText, titleText;
	private TextView freeSmsText,loginText;
	private RelativeLayout loginButton;
	private LoadingImageView loadingImage;
	private Button returnButton;
	private LinearLayout exceptionLayout, capaidsLayout,serverLayout;
    private CheckBox agreeCheckBox;
	/**
	 * Login button captions, swapped by showBusyState and showIdleState.
	 */
	private static String busyText="登录中";
	private static String idleText="登录";
	/**
	 * Opened by tapping the server row; the first back press while it shows dismisses it.
	 */
	LoadingDialog2 loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before setupViews, because requestWindowFeature must be called before
		// setContentView adds content.
		initData();
		setupViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations rebuild the views; any other orientation value leaves the current
		// views in place.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			relayout();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			relayout();
		}
	}

	private void relayout() {
		// The adapter and account list are fields created once in initData, so a rebuild rebinds
		// the new views to the same data and selection state.
		setupViews();
	}

	private void initData() {
		appContext=getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler=new ChooseAccountHandler(this);
		Bundle data=getIntent().getExtras();
		if (data!=null) {
			// Replaces the empty default list; the cast is unchecked, so the extra must really
			// hold UserInfo objects.
			accounts=(List<UserInfo>)data.getSerializable("key_accounts");
			appId=data.getString("KEY_APPID");
            appKey=data.getString("KEY_APPKEY");
			loginType=data.getString("key_logintype");
			sessionId=data.getString("key_sessionid");
		}
		// Created once here and reused by every later setupViews call.
		adapter=new AccountAdapter(appContext, accounts);

		loadingDialog=new LoadingDialog2(this,android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0) {
					loadingDialog.dismiss();
				}
				return false;
			}
		});
	}

	private void bindTitleBar() {
		titleText=findViewById(ResourceUtils.getId(this, "umcsdk_title_name_text"));
		switchAccountButton=findViewById(ResourceUtils.getId(this, "umcsdk_title_switch_button"));
		returnButton=findViewById(ResourceUtils.getId(this, "umcsdk_title_return_button"));
		try {
			// Title is the localized login string followed by the host app's label; if the package
			// lookup fails, the title keeps the layout's default text.
			titleText.setText(getString(ResourceUtils.getStringId(appContext, "umcsdk_login"))+getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getPackageName(), 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});
		switchAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Integer.parseInt throws NumberFormatException if loginType is null or not
				// numeric; the same holds wherever loginType is parsed below.
				AuthUtil.switchLogin(appContext,appId,appKey,"",Integer.parseInt(loginType));
				closeActivity();
			}
		});
		if (AuthUtil.canSwitchLogin(getApplicationContext())) {
			switchAccountButton.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does
			// not shift.
			switchAccountButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void setupViews() {
		// setContentView replaces the whole view tree, so every view field below must be looked up
		// again.
		setContentView(ResourceUtils.getLayoutId(this, "umcsdk_account"));
		bindTitleBar();//标题栏
		accountList=findViewById(ResourceUtils.getId(this, "umcsdk_account_listview"));//账号列表
		freeSmsText=findViewById(ResourceUtils.getId(appContext, "umcsdk_free_sms_text"));
		loginText=findViewById(ResourceUtils.getId(this, "umcsdk_login_text"));//登录按钮文字
		loadingImage=findViewById(ResourceUtils.getId(this, "umcsdk_waitbar"));//登录转圈
		loginButton=findViewById(ResourceUtils.getId(this, "umcsdk_login_btn"));
		exceptionText=findViewById(ResourceUtils.getId(this, "umcsdk_exception_text"));//错误信息
		exceptionLayout=findViewById(ResourceUtils.getId(this, "umcsdk_exception_layout"));
		capaidsLayout=findViewById(ResourceUtils.getId(this, "umcsdk_capaids_layout"));
		agreeCheckBox=findViewById(ResourceUtils.getId(this, "umcsdk_capability_checkbox"));
		serverLayout=findViewById(ResourceUtils.getId(this, "umcsdk_server_layout"));
		final String capabilityUrl=ApiConstants.capabilityUrl;
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors the consent checkbox into the RequestBusiness singleton.
				RequestBusiness.getInstance(appContext).setcheckBox(isChecked);
			}
		});
		// Syncs the current state once, since the listener fires only on later changes.
		RequestBusiness.getInstance(appContext).setcheckBox(agreeCheckBox.isChecked());
		// With no capability URL the consent row is hidden; otherwise it shows an unchecked
		// drawable, and the idle or busy call at the end of this method sets its clickability
		// again.
		if (TextUtils.isEmpty(capabilityUrl)) {
			capaidsLayout.setVisibility(View.GONE);
		}else if (!TextUtils.isEmpty(capabilityUrl)) {
			capaidsLayout.setVisibility(View.VISIBLE);
			agreeCheckBox.setClickable(false);
			agreeCheckBox.setBackgroundResource(ResourceUtils.getIdentifier(appContext, "umcsdk_checkbox_uncheck", "drawable"));
		}
		
		if (adapter!=null) {
			accountList.setAdapter(adapter);
			adapter.setItemSelectListener(new AccountAdapter.ItemSelectListener() {
				@Override
				public void onItemSelected(View view, int position) {
					selectedIndex=position;
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Any exception from the lookup or the login call is caught and ignored,
						// so a stale index cannot crash the click.
						if (selectedIndex!=-1) {
							loginWithAccount(accounts.get(selectedIndex));
						}
					} catch (Exception e) {
					}
				}
			});
			serverLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null) {
						loadingDialog.show();
					}
				}
			});
			//计算listview加载后的高度
			int totalHeight=0;
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height; e.g.
			// three 60 px rows with a 1 px divider give 180 + 1*2 = 182 px.
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, accountList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}  
			ViewGroup.LayoutParams params=accountList.getLayoutParams();
			// The list is sized to show every row without scrolling; with zero rows the result is
			// minus one divider height.
			params.height=totalHeight+accountList.getDividerHeight()*(adapter.getCount()-1);
			accountList.setLayoutParams(params);
			//默认选择第一个账号
			adapter.setSelectedPosition(0);
			// Rows are disabled while a token request is in flight, so a rebuild keeps it busy.
			if (adapter.isEnabled(0)) {
				showIdleState();
			} else {
				showBusyState();
			}
		}
	}

	private void showIdleState() {
		loginText.setText(idleText);
		freeSmsText.setVisibility(View.GONE);
		loadingImage.stopLoading();
		loginButton.setClickable(true);
		agreeCheckBox.setClickable(true);
	}

	private void showBusyState() {
		loginText.setText(busyText);
		freeSmsText.setVisibility(View.GONE);
		loadingImage.startLoading();
		loginButton.setClickable(false);
		agreeCheckBox.setClickable(false);
	}

	//用户取消一键登录
	final void cancelLogin(){ 

		// Result code 102121 marks a user cancel; the empty fields carry no token or phone.
		JSONObject result=AuthApi.buildResult("102121", "", "", "", "用户取消一键登录", "", "");

		RequestBusiness.getInstance(appContext).onCallbackTokenListener(result,Integer.parseInt(loginType));
		closeActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press cancels; returning true consumes every key, so the default
		// back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			cancelLogin();
		}
		return true;
	}

	//点击登录按钮
	final void loginWithAccount(final UserInfo info){
		// When offline, the selection is cleared and an error is shown, and no request is made.
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			adapter.setSelectedPosition(-1);
			showError(getString(ResourceUtils.getStringId(appContext, "umcsdk_network_error")));
		}else {
			// Rows stay disabled until the callback runs, which is how setupViews detects an
			// in-flight request after a rebuild.
			adapter.setItemsEnabled(false);
			showBusyState();
			AuthCallback oauthCallback=new AuthCallback() {

				@Override
				public void onAuthResult(boolean success, String resultCode, String msg, String securityphone, String token, String openID, String originCallBack, String sourceid, String faultCode, String traceid, String faultType, String mobileKey, String syncIdPipe) {
					// Rows are re-enabled on either outcome, before the result is handled.
					adapter.setItemsEnabled(true);
					if (success) {
						// The success result is stored first, because message 4 leads to message
						// 5, which delivers whatever pendingResult holds.
						pendingResult=AuthApi.buildResult(resultCode, token, securityphone, openID, "登录成功", sourceid, "5");
						handler.sendEmptyMessage(4);
					}else {
						// On failure, wait 2 s and check the network again. If it is offline, the
						// account is kept, the button is idle again and an error is shown. If it is
						// online, message 1 removes the account.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!NetworkUtils.isNetworkAvailable(appContext)) {
									showIdleState();
									showError(getString(ResourceUtils.getStringId(appContext, "umcsdk_network_error")));
									adapter.setSelectedPosition(-1);
								}else {
									Message message=handler.obtainMessage();
									message.what=1;
									message.obj=info;
									message.sendToTarget();
								}
							}
						}, 2000);
					}
				}
			};
			// The callback captures info, so the failure path can remove exactly the account that
			// was tried.
			RequestBusiness.getInstance(appContext).getAccessTokenByUserInfo(appId, appKey,loginType,sessionId, info, oauthCallback);
		}
	}

	private void showLoginSuccess() {
		loadingImage.showComplete(ResourceUtils.getDrawableId(appContext, "umcsdk_load_complete_w"));
		loginText.setText(getString(ResourceUtils.getStringId(appContext, "umcsdk_login_success")));
		// The 500 ms delay keeps the completed state visible before message 5 delivers the result
		// and closes.
		handler.sendEmptyMessageDelayed(5, 500);
	}

	private void notifyCallbackResult() {
		RequestBusiness.getInstance(appContext).onCallbackTokenListener(pendingResult,Integer.parseInt(loginType));
		closeActivity();
		// This activity is closed first, then RequestBusiness finishes the other activities it
		// tracks.
		RequestBusiness.getInstance(appContext).finishActivitys();// 结束所有的activity
	}

	//申请token失败 或者取token失败
	protected void onTokenFailed(final UserInfo info) {
		// Removes the account from the persistent store by user name and from the in-memory list
		// shared with the adapter.
		AccountStore.getInstance(appContext).removeAccount(info.getUserName());
		accounts.remove(info);
		showIdleState();
		if (AuthUtil.canSwitchLogin(appContext)) {
			// When another login path is available, the failure is passed on with a reason text
			// instead of a result code.
			AuthUtil.switchLogin(appContext,appId,appKey,"中间件登录失败",Integer.parseInt(loginType));
			closeActivity();
		}else {
			// Without another path, failure code 888 is delivered through the same route as a
			// success.
			pendingResult=AuthApi.buildResult("888", "", "", "", "登录失败", "", "5");
			notifyCallbackResult();
		}
	}
	
	private void showError(String message) {
		exceptionText.setText(message);
		exceptionLayout.setVisibility(View.VISIBLE);
		// Message 3 hides the error after 5 s; each call queues its own message, and none are
		// removed.
		handler.sendEmptyMessageDelayed(3, 5000);
	}

	private void hideError() {
		exceptionText.setText("");
		exceptionLayout.setVisibility(View.GONE);
	}

	protected void closeActivity() {
		// Unregisters from RequestBusiness before finishing, so its finishActivitys call no longer
		// reaches this activity.
		RequestBusiness.getInstance(appContext).removeActivity(this);
		finish();
	}

	/**
	 * Maps the codes: 4 shows success, 5 delivers the result and closes, 1 handles a token failure
	 * for the UserInfo in obj, and 3 hides the error text.
	 */
	static class ChooseAccountHandler extends Handler {
		WeakReference<ChooseAccountActivity> activityRef;

		ChooseAccountHandler(ChooseAccountActivity activity) {
			activityRef=new WeakReference<ChooseAccountActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The handler is static and holds the activity only weakly, so delayed messages (up to
			// 5 s) do not keep a finished activity alive. A message that arrives after the
			// activity is finished or collected is dropped, so a cancel stays the only result.
			ChooseAccountActivity activity=activityRef.get();
			if (activity!=null && !activity.isFinishing()) {
				switch (msg.what) {
				case 4:
					activity.showLoginSuccess();
					break;
				case 5:
					activity.notifyCallbackResult();
					break;
				case 1:
					// Message 1 is sent only by the failure path in loginWithAccount, which always
					// puts a UserInfo in obj.
					activity.onTokenFailed((UserInfo)msg.obj);
					break;
				case 3:
					activity.hideError();
					break;
				default:
					break;
				}
			}
		}
	}
}

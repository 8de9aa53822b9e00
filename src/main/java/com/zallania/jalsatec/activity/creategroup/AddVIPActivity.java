/*
 * Collects a VIP account and password, sends a verify request through NoticeSender, and handles
 * the binary reply on the static Handler. The send button is enabled only while both fields are
 * non-empty, checked once at startup and again on every text change. Clicking send creates a
 * pending GroupInfo for the account and stores the sequence number the sender returns, and replies
 * carrying any other seq are dropped. A reply is a two-byte entry count followed by
 * type-length-value entries: type 1 holds a result code, and type 2 holds VIP limits that are
 * copied onto the pending group. Result 1 closes the screen, and any other result shows an alert.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.model.GroupInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

// 添加VIP
public class AddVIPActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout actionBarLayout;
	
	ImageView backButton;
	
	TextView sendButton;
	
	EditText accountInput;
	
	MaxByteLengthEditText passwordInput;
	
	/**
	 * Replaced with a new Handler each time initVerifyHandler runs, so it points at the most
	 * recently created screen.
	 */
	public static Handler vipHandler;
	
	/**
	 * Zero until the first send, then the seq returned by NoticeSender.verifyVip for the latest
	 * request.
	 */
	int verifySeq = 0;
	
	// 待激活的VIP组
	GroupInfo pendingGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook){
		    getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_add_vip);
		
		// initViews must run first because initVerifyHandler reads the input fields.
		initViews();
		initVerifyHandler();
		bindListeners();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void initViews(){
		actionBarLayout = (LinearLayout)findViewById(R.id.common_actionbar);
		TextView center_txt = (TextView) actionBarLayout.findViewById(R.id.tv_common_title);
		center_txt.setText(R.string.AddVipActivity_str7);
		backButton = (ImageView) actionBarLayout.findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);

		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.AddVipActivity_str3);

		accountInput = (EditText) findViewById(R.id.et_vip_account);
		
		passwordInput = (MaxByteLengthEditText) findViewById(R.id.et_vip_pwd);
		passwordInput.setMaxByteLength(32);
	}
	
	public void bindListeners(){
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Both watchers repeat this check because either field can become empty.
            	String account = accountInput.getText().toString();
        		String password = passwordInput.getText().toString();
        		if (account == null || account.equals("") || password == null || password.equals("")) {
        			sendButton.setEnabled(false);
        		} else {
        			sendButton.setEnabled(true);
        		}
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
            @Override  
            public void afterTextChanged(Editable s) {}  
         });  
		passwordInput.addTextChangedListener(new TextWatcher() {  
			@Override  
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String account = accountInput.getText().toString();
				String password = passwordInput.getText().toString();
				if (account == null || account.equals("") || password == null || password.equals("")) {
					sendButton.setEnabled(false);
    			} else {
    				sendButton.setEnabled(true);
    			}
			}  
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
			@Override  
			public void afterTextChanged(Editable s) {}  
		});  
	}
	
	public void initVerifyHandler() {
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		// Sets the button state before any typing, since the watchers only fire on later changes.
		if (account == null || account.equals("") || password == null || password.equals("")) {
			sendButton.setEnabled(false);
		} else {
			sendButton.setEnabled(true);
		}
		
		vipHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 is parsed; the Bundle carries the keys len, seq and data.
				if (msg.what == 1) {
					int len = msg.getData().getInt("len");
					int seq = msg.getData().getInt("seq");
					byte[] data = msg.getData().getByteArray("data");
					if (data == null) {
						return;
					}
					Log.i("devuser", "VIP_VERIFY_RES len="+len + "data.len=" + data.length);
					// A newer send replaces verifySeq, so replies to earlier requests end here.
					if(seq != verifySeq){
						return;
					}
					
					// At least two bytes are needed for the entry count.
					if (len > 0 && data.length >= 2) {		// response
						byte[] backBytes = new byte[2];
						System.arraycopy(data, 0, backBytes, 0, backBytes.length);
						
						int index = 2;
						// Entries start at index 2. For example, with a count of 2, a type 1 entry
						// takes its type at 2, its length at 3-4 and one value byte at 5, leaving
						// index 6. A type 2 entry of length 44 then takes its type at 6, its
						// length at 7-8 and its value at 9-52, for 53 bytes in total.
						int countMember = ByteUtil.bytesToShort(backBytes, 0);
						Log.i("devuser", "VIP_VERIFY_RES count="+countMember);
						int res = 0;
						if(countMember > 0){
							for (int i = 0; i < countMember; i++) {
								// Each entry needs 3 header bytes; truncated data stops parsing,
								// but values already read are still used.
								if (data.length - index < 3) {
									break;
								}
								byte[] resBytes = new byte[1];
								System.arraycopy(data, index, resBytes, 0, resBytes.length);
								index += 1;
								byte resType = resBytes[0];
								
								byte[] resLenBytes = new byte[2];
								System.arraycopy(data, index, resLenBytes, 0, resLenBytes.length);
								index += 2;
								int resLen = ByteUtil.bytesToShort(resLenBytes, 0);
								// A negative length or one running past the buffer ends parsing
								// instead of letting arraycopy throw.
								if (resLen < 0 || resLen > data.length - index) {
									break;
								}
								
								byte[] resValueBytes = new byte[resLen];
								System.arraycopy(data, index, resValueBytes, 0, resLen);
								index += resLen;
								// Zero-length entries are skipped; index has already moved past
								// their header.
								if(resLen > 0){
									switch (resType) {
									case 1:			// 返回错误码
										// The result comes from the signed first byte, and if
										// several type 1 entries arrive, the last one wins.
										res = resValueBytes[0];
										Log.i("devuser", "VIP_VERIFY_RES result="+res);
										break;
									case 2:			// 返回VIP信息
										// The value holds a 32-byte name followed by three 4-byte
										// ints at offsets 32, 36 and 40; shorter values are
										// ignored.
										if (resValueBytes.length < 44) {
											break;
										}
										byte[] userNameBytes = new byte[32];		// 0~31
										System.arraycopy(resValueBytes, 0, userNameBytes, 0, 32);
										// Decoded with the platform default charset, and trimmed
										// to drop padding.
										String userName = new String(userNameBytes).trim();
										Log.i("devuser", "vip userName="+userName);
										
										byte[] maxGroupNumBytes = new byte[4];		// 32~35
										System.arraycopy(resValueBytes, 32, maxGroupNumBytes, 0, maxGroupNumBytes.length);
										int maxGroupNum = ByteUtil.bytesToInt(maxGroupNumBytes, 0);
										Log.i("devuser", "vip maxGroupNum="+maxGroupNum);
										
										byte[] hasCreateNumBytes = new byte[4];		// 36~39
										System.arraycopy(resValueBytes, 36, hasCreateNumBytes, 0, hasCreateNumBytes.length);
										int hasCreateNum = ByteUtil.bytesToInt(hasCreateNumBytes, 0);
										Log.i("devuser", "vip hasCreateNum="+hasCreateNum);
										
										byte[] groupMaxMemberNumBytes = new byte[4];		// 40~43
										System.arraycopy(resValueBytes, 40, groupMaxMemberNumBytes, 0, groupMaxMemberNumBytes.length);
										int groupMaxMemberNum = ByteUtil.bytesToInt(groupMaxMemberNumBytes, 0);
										Log.i("devuser", "vip groupMaxMemberNum="+groupMaxMemberNum);
										
										if(pendingGroup != null){
											pendingGroup.setMaxGroupNum(maxGroupNum);
											pendingGroup.setGroupMaxMemberNum(groupMaxMemberNum);
											pendingGroup.setHasCreateNum(hasCreateNum);
										}
										
										// Matching is by account, so verifying the same account
										// again does not add a second entry to the shared list.
										boolean isExist = false;
										for(int j=0; j<MainActivity.groupInfoList.size(); j++){
											if(MainActivity.groupInfoList.get(j).getAccount().equals(pendingGroup.getAccount())){
												isExist = true;
												break;
											}
										}
										if(!isExist){
											MainActivity.groupInfoList.add(pendingGroup);
										}
										
										break;
									default:
										break;
									}
								}
							}
						}
						
						// A reply that arrives after the screen was closed shows nothing.
						if (isFinishing()) {
							return;
						}
						// Result 1 closes the screen, 2 and 3 each have their own message, and
						// everything else shows str6. That includes 0, which is what res stays at
						// when no type 1 entry arrived.
						if(res == 1){
							finish();
						}else if(res == 2){
							AlertDialog2.Builder alert = new AlertDialog2.Builder(AddVIPActivity.this);
							alert.setMessage(R.string.AddVipActivity_str4);
							alert.setTitle(R.string.dialog_title);
							alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(true);
							alert.create().show();
						}else if(res == 3){
							AlertDialog2.Builder alert = new AlertDialog2.Builder(AddVIPActivity.this);
							alert.setMessage(R.string.AddVipActivity_str5);
							alert.setTitle(R.string.dialog_title);
							alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(true);
							alert.create().show();
						}else {
							AlertDialog2.Builder alert = new AlertDialog2.Builder(AddVIPActivity.this);
							alert.setMessage(R.string.AddVipActivity_str6);
							alert.setTitle(R.string.dialog_title);
							alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alert.setCancelable(true);
							alert.create().show();
						}
					}
				}
				// Skipped by the early returns above, but reached for other message kinds and for
				// fully handled replies.
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The back arrow behaves the same as the system back key.
			onBackPressed();
			break;
		case R.id.tv_send:
			// When offline, no request is sent, and verifySeq and pendingGroup keep their previous
			// values.
			if (Constants.isOffline) {
				AlertDialog2.Builder alert = new AlertDialog2.Builder(AddVIPActivity.this);
				alert.setMessage(R.string.network_error);
				alert.setTitle(R.string.dialog_title);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.setCancelable(true);
				alert.create().show();
				return;
			}
			
			String account = accountInput.getText().toString();
			String psw = passwordInput.getText().toString();
			
			// Each send replaces the pending group; only its account is set here, and the limits
			// arrive in the type 2 reply.
			pendingGroup = new GroupInfo();
			pendingGroup.setAccount(account);
			
			// Overwriting verifySeq makes any reply still outstanding from an earlier send be
			// ignored.
			verifySeq = NoticeSender.verifyVip(account, psw);
			break;
		default:
			break;
		}
	}

}

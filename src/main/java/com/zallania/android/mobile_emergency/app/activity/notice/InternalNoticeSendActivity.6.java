package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import logging.Logger;

/**
 * 内部动态消息很发送页面
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    Button actionButton;
    public static Handler sendHandler;
    LinearLayout bottomLayout, chatMoreLayout, inputLayout;
    Button sendButton, atButton;
    EditText contentEdit;
    ReceiveInternalNoticeAdapter noticeAdapter;
    PullToRefreshListView noticeListView;
    List<IncidentInfo> notices;
    FrameLayout bottomFrameLayout;
    LinearLayout recordAudioLayout;
    View audioRecordLayout;
    ImageView audioRecordIconView, audioRecordCancelView;
    RippleBackground rippleBackground; //Audio record animation
    ImageView cancelIcon;
    ImageView deleteAudioView;
    TextView recordHint;
    ImageView backButton, addMemberButton;
    public static String lastSource = "";
    ImageView groupDetailsButton;
    TextView hintView;// tips
    TextView timerText;

    /**
     * These static fields are shared by every instance and by other classes. initViews2 and
     * onBackPressed reset them.
     */
    public static long lastActionTime;
    public static String groupId = "";
    public static List<ProfileInfo> allMembers = new ArrayList<>();
    long duration;
    long minNoticeSenderTime;
    byte sendType;
    public static boolean isSpecialNotice = false;
    MediaMessage attachment;
    public static int groupType = 0;
    SurfaceView previewSurface;
    boolean isForeground;
    Handler handler;
    String draftText;
    int atCount;
    int inputType;
    long lastLoadTime;
    int currentMsgSeq;
    View extraView,emojiView,extraViewA;
    LinearLayout layoutOne,fileLayout;
    public static Handler atHintHandler;
    public static String ownerAlias = "";
    public static String memberAlias = "";
    public static boolean hasAttachment = false;
    boolean chatMoreShown;
    boolean isOnRestart;

    final int chatType;
    final int codeSendAudio;
    final int finalFlagO;
    final int finalFlagP;

	public void initViews2() {
		inputType = getResources().getConfiguration().orientation;
		hintView = (TextView) findViewById(R.id.tv_hint_chatinfo);
		rippleBackground = (RippleBackground) findViewById(R.id.record_audio_anim);
		audioRecordLayout = findViewById(R.id.audio_record_lay);
		recordHint = (TextView) findViewById(R.id.record_info);
		cancelIcon = (ImageView) findViewById(R.id.iv_select_audio);
		deleteAudioView = (ImageView) findViewById(R.id.iv_delete_audio);
		audioRecordIconView = (ImageView) findViewById(R.id.iv_audio_record_icon);
		recordAudioLayout = (LinearLayout) findViewById(R.id.lay_record_audio);
		recordAudioLayout.setVisibility(View.GONE);
		audioRecordCancelView = (ImageView) findViewById(R.id.iv_record_audio_cancel);

        bottomFrameLayout = (FrameLayout) findViewById(R.id.bottom_frame_lay);
        bottomFrameLayout.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.back_btn);
		timerText = (TextView) findViewById(R.id.tv_common_title);
		TextView sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setVisibility(View.GONE);
		timerText.setText(R.string.ORGNOTICE_emergency_str214);
		sendView.setText(R.string.ORGNOTICE_emergency_str236);
		sendView.setVisibility(View.GONE);

		groupDetailsButton = (ImageView) findViewById(R.id.title_right_imageview);
		groupDetailsButton.setImageResource(R.drawable.support_more);
		groupDetailsButton.setVisibility(View.VISIBLE);

		allMembers.clear();
		actionButton = (Button) findViewById(R.id.call_btn);
		previewSurface = (SurfaceView) findViewById(R.id.surface_view);
		previewSurface.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder sh) {
			}

			// Only surfaceCreated marks the screen as in the foreground and clears the restart
			// flag.
			@Override
			public void surfaceCreated(SurfaceHolder sh) {
				Logger.log("lujingang", "surfaceCreated isOnRestart="
						+ isOnRestart);
				isForeground = true;
				if (isOnRestart) {
					isOnRestart = false;
					Logger.log("lujingang", "surfaceChanged1");
					
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder sh, int i, int i2, int i3) {
			}
		});

		// These static fields outlive the activity and are reset here so a new screen does not
		// inherit the previous group's values.
		lastSource = "";
		lastActionTime = 0;
		ownerAlias = "";
		memberAlias= "";
		isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice", false);
		attachment = (MediaMessage) getIntent().getSerializableExtra(
				"noticeReceiver");
		groupId = getIntent().getStringExtra("groupId");
		if (attachment != null) {
			 // The preview bytes are read as a long via ByteUtil.byteToLong.
			 lastActionTime = ByteUtil.byteToLong(attachment.getPreview());
			 Logger.log("lujingang","getTimeStamp="+attachment.getExpireTime());
			 memberAlias = attachment.getRemark();
			 ownerAlias = attachment.getExtra();
			 groupType = attachment.getProgress();
		}
		Logger.log("lujingang",
				"groupType=" + groupType + "alaiName=" + ownerAlias
						+ "groupId=" + groupId + "memberAlaiName="
						+ memberAlias);
		
		// Message 1 reloads the members. It is posted by the loader thread when the list comes
		// back empty.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					reloadMembers();
				}
				super.handleMessage(msg);
			}
		};
		final File file = new File(Constants.getSDPath() + "/JalsaTec/"
				+ Constants.account + "/organization/" + Constants.account
				+ "/xml/group_members/" + groupId + ".xml");
		
		// Members load off the UI thread. hasAttachment stays true until loading ends, including
		// when it fails, because the exceptions are caught inside.
		new Thread() {
			public void run() {
				hasAttachment = true;
				EmergencyXmlManager manager = new EmergencyXmlManager();
				Logger.log(
						"lujingang",
						"file.exists=" + file.exists() + "fileName="
								+ file.getName() + "url="
								+ attachment.getUrl() + "time="
								+ attachment.getExpireTime());
				// A new list is assigned rather than the cleared one being refilled, so code
				// holding the old reference keeps the old contents.
				allMembers= new ArrayList<ProfileInfo>();
				GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
				String oldVersion = groupMemberDao2.getVersion(Constants.account, groupId);
				// The cached member list is reused only when its stored version equals the
				// attachment's expire time as text. Any other value, including no stored version,
				// downloads and parses the member XML first and then reads the members back from
				// the DAO.
				if (oldVersion != null && oldVersion.equals(attachment.getExpireTime()+"")) {// 新版本则不采用缓存成员列表xml
					try {
						List<ProfileInfo> friendsList = groupMemberDao2.getMembers(Constants.account, groupId);
						allMembers.addAll(friendsList);
					} catch (Exception e) {
					}
				} else {
					try {
						manager.downloadNoticeMembersXml(
								attachment.getUrl(),
								1,
								Integer.parseInt(groupId),attachment.getExpireTime());
						manager.readAdminUsersXml(groupId, ""
								+ attachment.getExpireTime(), file);
						List<ProfileInfo> friendsList = groupMemberDao2.getMembers(Constants.account, groupId);
						allMembers.addAll(friendsList);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Logger.log("lujingang","memberssize=0 0");
				// An empty member list, whether from a failed download or an empty group,
				// schedules a reload after 4000 ms through message 1 on the UI handler.
				if (allMembers == null || allMembers.size() == 0) {
					Logger.log("lujingang","memberssize=0 1"+(atHintHandler!=null));
					if (handler != null) {
						handler.sendEmptyMessageDelayed(1, 4000);
					}
				}
				hasAttachment = false;
				// If the member chooser is the current context, it is told through message 6 that
				// loading has finished.
				Context context = Constants.mContext;
				if (context != null) {
					if (context instanceof ChooseOrgGroupChatMembersActivity) {
						ChooseOrgGroupChatMembersActivity.updateHandler
								.sendEmptyMessage(6);
					}
				}
				super.run();
			};
		}.start();

        noticeListView = (PullToRefreshListView) findViewById(R.id.his_notice_list);
		addMemberButton = (ImageView) findViewById(R.id.btn_add_member);
        if (isSpecialNotice) {
            if (groupType == 1) {
                addMemberButton.setVisibility(View.VISIBLE);
                groupDetailsButton.setVisibility(View.VISIBLE);
            } else {
                addMemberButton.setVisibility(View.GONE);
                groupDetailsButton.setVisibility(View.VISIBLE);
            }
            // For a deleted attachment with a non-empty remark, the add-member button stays hidden
            // even in a type 1 group.
            if (attachment != null && attachment.isDeleted()) {
                if (!attachment.getRemark().equals("")) {
                    addMemberButton.setVisibility(View.GONE);
                }
            }
        } else {
            addMemberButton.setVisibility(View.GONE);
        }
        String title = getIntent().getStringExtra("name");
        if (title == null) {
            title = "";
        }else{
        	title = title.trim();
        }
        timerText.setText(title);
        // A missing groupId becomes "0", so the DAO lookups below and Long.parseLong in
        // onBackPressed get a number.
        if (groupId == null) {
            groupId = "0";
        }
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        if (notices != null) {
            notices.clear();
        } else {
            notices = new ArrayList<IncidentInfo>();
        }

        // Loads at most 20 notices. If none are returned, minNoticeSenderTime keeps its previous
        // value.
        List<IncidentInfo> tempIncidents = new NoticeDao().getNoticeByCount(groupId, 20, isSpecialNotice, duration);
        notices.addAll(tempIncidents);
        if (tempIncidents.size() > 0) {
            minNoticeSenderTime = tempIncidents.get(0).getTimestamp();
            Logger.log("lujingang", "minNoticeSenderTime1="+minNoticeSenderTime);
        }
        noticeAdapter = new ReceiveInternalNoticeAdapter(this, notices,
                isSpecialNotice);
        noticeListView.setAdapter(noticeAdapter);
        // Selecting the last position shows the end of the list when the screen opens.
        noticeListView.setSelection(noticeAdapter.getCount());
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        contentEdit = (EditText) findViewById(R.id.et_chat_content);
	    // Input is capped at 200 according to CustomLengthFilter's own counting rule.
	    contentEdit.setFilters(new InputFilter[] { new CustomLengthFilter(200) });

        atButton = (Button) findViewById(R.id.btn_chat_more);
        chatMoreLayout = (LinearLayout) findViewById(R.id.lay_chat_more);
		chatMoreLayout.setVisibility(View.GONE);
         layoutOne = (LinearLayout) findViewById(R.id.lay1);
    	fileLayout = (LinearLayout) findViewById(R.id.lay2);
		inputLayout = (LinearLayout) findViewById(R.id.lay3);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				// choose group members
				// set alias
				String currentMemberStr = new String();
					String oldStr = draftText;
					atCount = 0;
					draftText = "";
					// At most two active members are examined. One active member gives "@" +
					// company + " " + title. A second one replaces that with "@" + a generic
					// string and stops the loop. No active member leaves draftText empty.
					for (int i = 0; i < this.allMembers.size(); i++) {
						if (atCount == 0) {
							if (allMembers.get(i).isActive()) {
								atCount++;
								draftText = "@"+allMembers.get(i).getCompany()+" "+allMembers.get(i).getTitle();
							}
						} else {
							if (allMembers.get(i).isActive()) {
								draftText = "";
								atCount++;
								
								draftText = "@"+getString(R.string.ORGNOTICE_emergency_str416);
								
								break;
							}
						}
					}
				
				Logger.log("lujingang",
						"setHint1 talkStr=" + draftText
								+ "allMembers.szie=" + allMembers.size());
				if ( draftText
						.equals("")) {
					// With no mention, the prompt appears only for a special notice in a type 1
					// group whose attachment has an empty remark.
					if (isSpecialNotice && groupType == 1) {
						if (attachment != null
								&& attachment.getRemark().equals("")) {
							 hintView.setText(getString(R.string.include_chat_bottom_str1));
						} else {
							hintView.setText("");
						}
					} else {
						hintView.setText("");
					}
					
				} else{
					hintView.setText(draftText);
				}
				// A non-empty mention goes out as message 5, carrying the previous text only when
				// it is non-blank. An empty mention goes out as message 6 with the previous text,
				// which may be null.
				if (draftText != null && !draftText.equals("")){//at message not nothing
				Message atMsg = new Message();
				atMsg.what = 5;
				atMsg.getData().putString("info",  draftText);
				if (oldStr != null) {
					if (!oldStr.trim().equals("")){
					atMsg.getData().putString("oldStr",  oldStr);
					}
				}
				InternalNoticeSendActivity.atHintHandler.sendMessage(atMsg);
				}else{//at message is nothing
					Message atMsg = new Message();
					atMsg.what = 6;
					atMsg.getData().putString("info", oldStr);
					InternalNoticeSendActivity.atHintHandler.sendMessage(atMsg);
				}
					
			}
		}else if(requestCode == 9) {


			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				
				// A picked file is sent only when checkFileSize returns FLAG_CHECK_FILESIZE_FIX.
				// Any other flag is shown as an error.
				byte flag = checkFileSize(fileLocalPath);
				if (flag == Constants.FLAG_CHECK_FILESIZE_FIX) {
	           	 File file = new File(fileLocalPath);
	                String name = file.getName();
	                name = name.toLowerCase();
				// a name without a dot has no extension and is not supported
				int dotIndex = name.lastIndexOf(".");
				// The extension is matched in lower case. For example, "Clip.MOV" becomes ".mov"
				// and sends as type 2. A name with no dot gets "" and falls through to the
				// not-supported dialog.
				String extension = dotIndex >= 0 ? name.substring(dotIndex) : "";
				if (extension != null
						&& (extension.equals(".3gp") || extension.equals(".mp4") || extension.equals(".mov"))){
					sendType  = 2;
					sendFile(fileLocalPath);
				}else if(extension.equals(".jpg") || extension.equals(".gif")
						|| extension.equals(".png")
						|| extension.equals(".jpeg") || extension.equals(".bmp")){
					sendType  = 3;
					sendFile(fileLocalPath);
				}else if(extension.equals(".m4a") || extension.equals(".mp3")
						|| extension.equals(".mid") || extension.equals(".xmf")
						|| extension.equals(".ogg") || extension.equals(".wav")){
					sendType  = 1;
					sendFile(fileLocalPath);
				}else{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							this);
					builder.setMessage(R.string.notice_file_not_support);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					builder.create().show();
				}
				} else {
					showFileCheckError(flag);
				}
			}
		}else  if (requestCode == 0) {
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");

				// Zero-length files are rejected before sending. A missing file also has length 0,
				// so it is rejected the same way.
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else if (requestCode == 2) {
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else if (requestCode == 11) {
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		
		}
        // Only requests 0, 2 and 11 return early. Every other request code, including 12 and 9,
        // continues into this block. Result 1000 always sends as type 2. RESULT_OK sends type 3
        // for request 101, type 2 for request 102, and no type for any other request.
        try {
            Constants.isStop = false;
            if ( resultCode == 1000) {
            	String path = data.getStringExtra("path");

				if (sendHandler != null) {
					String text = contentEdit.getText().toString();
					android.os.Message msg = new android.os.Message();
					msg.what = 3;
					Bundle b = new Bundle();
					b.putString("path", path);
					b.putString("info", text);
					b.putByte("sendType", (byte) 2);
					msg.setData(b);
					if (sendHandler != null) {
						// The send is posted 500 ms later as message 3 rather than run directly.
						sendHandler.sendMessageDelayed(msg, 500);
					}
				}
            } else if (resultCode == RESULT_OK) {
            	String path = data.getStringExtra("path");

                Bundle b = new Bundle();
                b.putString("path", path);
                if (requestCode == 101) {
                	b.putByte("sendType", (byte) 3);
                } else if (requestCode == 102) {
                	b.putByte("sendType", (byte) 2);
                }
				String text = contentEdit.getText().toString();
				b.putString("info", text);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.setData(b);
				if (sendHandler != null) {
					sendHandler.sendMessageDelayed(msg, 500);
				}
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
        try {
            // The read state is reported with the highest notice id: mode 2 for special notices
            // and mode 1 for internal ones. Any failure, such as a non-numeric groupId, is
            // ignored, and back handling continues.
            if (isSpecialNotice) {
                long maxId = new NoticeDao().getMaxNoticeId(groupId, isSpecialNotice);
                NoticeSender.setMessageReadState(Long.parseLong(groupId), 2, maxId);
            } else {
                long maxId = new NoticeDao().getMaxNoticeId(groupId, isSpecialNotice);
                NoticeSender.setMessageReadState(Long.parseLong(groupId), 1, maxId);
            }
        } catch (Exception e) {

        }
        // While the audio recording panel is open, back only closes the panel and stops the
        // animation. The activity stays, and the read state above has already been sent.
        if(recordAudioLayout != null && recordAudioLayout.getVisibility() == View.VISIBLE) {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {

            }
            recordAudioLayout.setVisibility(View.GONE);
            audioRecordLayout.setVisibility(View.GONE);
            bottomFrameLayout.setVisibility(View.GONE);
            recordHint.setText("");

            if (rippleBackground != null) {
                rippleBackground.stopRippleAnimation();
            }

            return;
        }

		try {
	        if (extraViewA != null) {
	        	extraViewA.setVisibility(View.GONE);
	        }
	        if (emojiView != null) {
	        	emojiView.setVisibility(View.GONE);
	        }
	        if (extraView != null) {
	        	extraView.setVisibility(View.GONE);
	        }
	        // bottom bar frame
	        if (bottomFrameLayout != null) {
	        	bottomFrameLayout.setVisibility(View.GONE);
	        }
	        if (notices.size() > 0) {
	            MediaMessage attachment2 = null;
	            if (isSpecialNotice) {
	                attachment2 = BackgroundViewModel.specialGroups.get(""
	                        + groupId);
	            } else {
	                attachment2 = BackgroundViewModel.internalGroups.get(""
	                        + groupId);
	            }
	            if (attachment2 != null) {
	                NoticeDao nDao = new NoticeDao();
	                long maxTime = nDao.getMaxTime("" + groupId, isSpecialNotice);
	                // The cached group's receive time only moves forward. A DAO max time that is
	                // not later leaves it unchanged.
	                if (maxTime > attachment2.getReceiveTime()) {
	                	Logger.log("lujingang", "setTime="+maxTime);
	                	attachment2.setReceiveTime(maxTime);
	                } 
	            } 
	        }
		} catch (Exception e) {
		}

        // The unread counters live in a per-account preferences file. Special groups use keys
        // prefixed with "special_", so clearing one kind never touches the other.
        SharedPreferences userInfo = MyApplication.getInstance().getSharedPreferences("new_notice_count" + Constants.account, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        if(isSpecialNotice) {
            editor.remove("special_" + groupId);
            editor.remove("syn_unread_count_special_" + groupId);
        } else {
            editor.remove("" + groupId);
            editor.remove("syn_unread_count_" + groupId);
        }
        // commit writes synchronously, so the counters are gone before the activity finishes.
        editor.commit();
		// if chat more clicked
		if (chatMoreShown) {
			chatMoreLayout.setVisibility(View.GONE);
			chatMoreShown = false;
		} else {
			this.finish();
			// Shared static state is reset on leaving, and audio playback is stopped, so nothing
			// carries over to the next group.
			allMembers = new ArrayList<>();
			AudioPlayerService.currentPath = "";
			Intent audioPlayer = new Intent();
			audioPlayer.setClass(this, AudioPlayerService.class);
			this.stopService(audioPlayer);

            TaskHandler.removeTask(-1038);
            atHintHandler = null;
            isSpecialNotice = false;
            groupId = "";
			super.onBackPressed();
		}
	}
}

/*
 * Shows and edits the reunification settings of the group being built, whose state lives in the
 * static CreateGroupMainActivity.currentGroup. onCreate inflates the layout, then initViews,
 * initReunificationState and bindClickListeners run in that order, because the later steps use the
 * views that initViews looks up. onClick handles taps on the school, students and roles rows by
 * checking group and roster state, then either opening the next chooser screen or showing a dialog
 * that explains why it cannot. A second path joins showDownloadingPopup, startStatusPolling's
 * thread and messageHandler: while the popup is showing, the thread watches shared roster and
 * emergency flags and posts message 1 or 2, and the handler closes the popup and opens a chooser.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterManager;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterReader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.List;

public class ReunificationSettingActivity extends BaseActivity implements View.OnClickListener{

	ImageView backButton;
	TextView titleText;
	TextView describeInfoText;
	RelativeLayout schoolLayout,studentsLayout,assignRolesLayout;
	TextView schoolNameText;
	ImageView reunificationSwitch;
	LinearLayout reunificationSettingLayout;
	/**
	 * Chooses the target of handler message 1: 0 opens the school chooser, and any other value
	 * opens the student chooser for the current school.
	 */
	int reunifyMode=0;
	LinearLayout mainLayout,reunificationLayout;
	/**
	 * Set by showDownloadingPopup. The polling thread and the handler both act only while it is
	 * showing, so dismissing it ends the polling loop and turns pending messages into no-ops.
	 */
	PopupWindow downloadingPopup;
	TextView popupTagText;
	View splitView,studentsView;
	/**
	 * School matched to CreateGroupMainActivity.currentKey on the last students-row tap, kept in a
	 * field so the Skip button's listener can still put it into its intent later.
	 */
	SchoolContact selectedNode=null;
	/**
	 * Null until initReunificationState creates it, which is why the polling thread checks it
	 * before posting.
	 */
	Handler messageHandler;
	/**
	 * Mirrors the switch image; onBackPressed reads it to decide whether leaving needs
	 * confirmation.
	 */
	boolean reunificationEnabled=false;
	
	
	/**
	 * Must run after setContentView, since every lookup reads the inflated layout. The students
	 * row and its view start hidden here, and nothing in this class makes them visible again.
	 */
	public void initViews(){
		describeInfoText=(TextView)this.findViewById(R.id.tv_reunification_describe_info);
		mainLayout=(LinearLayout)this.findViewById(R.id.lay_main);
		titleText=(TextView)this.findViewById(R.id.tv_common_title);
		backButton=(ImageView)this.findViewById(R.id.back_btn);
		titleText.setText(R.string.REUNIFY_ReunificationSettingActivity_str1);
		splitView=this.findViewById(R.id.catagory_split_view1);
		schoolLayout=(RelativeLayout)this.findViewById(R.id.lay_school);
		studentsLayout=(RelativeLayout)this.findViewById(R.id.lay_students);
		assignRolesLayout=(RelativeLayout)this.findViewById(R.id.lay_assign_roles);
		schoolNameText=(TextView)this.findViewById(R.id.tv_school_name);
		reunificationSettingLayout=(LinearLayout)this.findViewById(R.id.reunication_setting_lay);
		reunificationLayout=(LinearLayout)this.findViewById(R.id.reunication_lay);
		reunificationSwitch=(ImageView)this.findViewById(R.id.iv_switch_reunification);
		studentsView=this.findViewById(R.id.lay_stu_view);
		studentsView.setVisibility(View.GONE);
		studentsLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Group type 6 is the value this screen treats as reunification on: the switch shows on, the
	 * settings rows and divider appear, and the hint text is cleared and hidden. Any other type
	 * shows the reverse. The switch case in onClick repeats the same view changes, so the two must
	 * be kept in step.
	 */
	public void initReunificationState(){
		if(CreateGroupMainActivity.currentGroup.getGroupType()==6){
			reunificationEnabled=true;
			reunificationSwitch.setImageResource(R.mipmap.switch_on_icon);
			reunificationSettingLayout.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.VISIBLE);
			describeInfoText.setText("");
			describeInfoText.setVisibility(View.GONE);
		}else{
			reunificationEnabled=false;
			reunificationSwitch.setImageResource(R.mipmap.switch_off_icon);
			describeInfoText.setText(R.string.REUNIFY_create_alert_str4);
			describeInfoText.setVisibility(View.VISIBLE);
			reunificationSettingLayout.setVisibility(View.GONE);
			splitView.setVisibility(View.GONE);
		}
		
		
		
		// Created with the no-argument constructor, so it is bound to the looper of the calling
		// thread, the main thread when called from onCreate. That lets messages posted by the
		// polling thread touch views here.
		messageHandler = new Handler() {
            
			@Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                
                // Acts only if the popup is still showing; if the user closed it during the
                // one-second delay, the message does nothing.
                case 1:
                	if (downloadingPopup != null && downloadingPopup.isShowing()) {
                        downloadingPopup.dismiss();
                        if(reunifyMode!=0){
	                        RosterDatabase rosterDB=new RosterDatabase();
	                        List<SchoolContact> schoolList=rosterDB.getSchools(RosterReader.rosterDate, Constants.account);
	                        SchoolContact schoolNode=null;
	                        // Walks the schools stored for RosterReader.rosterDate looking for the
	                        // current key. If no key matches, schoolNode ends as the last school
	                        // in the list, and it stays null only when the list is empty.
	                        for(int j=0;j<schoolList.size();j++){
	            				schoolNode=schoolList.get(j);
	            				if(schoolNode.getKey().equals(CreateGroupMainActivity.currentKey)){
	            					File rosterXmlFile=new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account + "/xml/roster/"+schoolNode.getRosterId()+".xml");
	            					if(!schoolNode.getRosterFlag().equals("1")){
	            						rosterXmlFile.exists();
	            					}
	            					break;
	            				}
	            			}
	                        Intent intent=new Intent(ReunificationSettingActivity.this,ChooseReunificationStudentsActivity.class);
	                        // The extra is left out only when the school list was empty.
	                        if(schoolNode!=null){
	                            intent.putExtra("schoolNode", schoolNode);
	                        }
	                        startActivity(intent);
                        }else{
                        	Intent intent=new Intent(ReunificationSettingActivity.this,ChooseReunificationSchoolsActivity.class);
	                        startActivity(intent);
                        }
                	}
                	break;
                // Posted by the polling thread when RosterReader.rosterLoading was seen. The
                // prompt appears only when the device is online, the roster is still loading and
                // at least one unit roster is already known; in every other case the popup just
                // closes.
                case 2:
                	if (downloadingPopup != null && downloadingPopup.isShowing()) {
                        downloadingPopup.dismiss();
                        if (!Constants.isOffline) {
                        	 if(RosterReader.rosterLoading&&RosterReader.unitRosters.size()>0){
                        		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    	        builder.setMessageRes(
                    					R.string.REUNIFY_ReunificationSettingActivity_str10);
                    	        builder.setTitleRes(R.string.dialog_title);
                    	        builder.setPositiveButtonRes(R.string.ok,
                    	            new android.content.DialogInterface.OnClickListener() {
                    	              @Override
                    	              public void onClick(DialogInterface dialog, int which) {
                    	            	  dialog.dismiss();
                    	            	  // Confirming goes on to the school chooser while loading
                    	            	  // continues; Cancel only closes the dialog and leaves
                    	            	  // the user on this screen.
                    	            	  Intent intent=new Intent(ReunificationSettingActivity.this,ChooseReunificationSchoolsActivity.class);
                    			          startActivity(intent);
                    	              }
                    	            });
                    	        builder.setNegativeButtonRes(R.string.cancel,
                    	            new android.content.DialogInterface.OnClickListener() {
                    	              @Override
                    	              public void onClick(DialogInterface dialog, int which) {
                    	            	  dialog.dismiss();
                    	              }
                    	            });
                    	        android.app.Dialog dialog = builder.buildAlertDialog();
                    	        dialog.show();
                    	        // Returning here skips super.handleMessage for this one path;
                    	        // every other path falls through to it.
                    	        return;
                        	 }
                        }
                	}
                	break;
                }
                super.handleMessage(msg);
            }
		};
		
	}
	
	/**
	 * The back button, all three rows and the switch share onClick, which dispatches on the view
	 * id.
	 */
	public void bindClickListeners(){
		backButton.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		studentsLayout.setOnClickListener(this);
		assignRolesLayout.setOnClickListener(this);
		reunificationSwitch.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a Chromebook the screen is kept on while this activity's window is visible.
		if (Constants.isChromeBook) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Constants.mContext is the shared current-screen context; onResume sets it again so it
		// points here after coming back, and the download prompt in onClick builds its dialog from
		// it.
		Constants.mContext = this;
		setContentView(R.layout.activity_reunification_setting);
		initViews();
		initReunificationState();
		bindClickListeners();
	}

	@Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // finish does not end onResume, so the notice handler below is still signalled even when
        // the activity is closing.
        if(!Constants.isActive){
            finish();
        }
        // On every resume the background unread count is reset and message 5 is posted to
        // NoticeSender's handler, when it exists.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    /**
     * Builds a full-screen, focusable popup with the downloading text and shows it at the bottom
     * of mainLayout. While it is showing, startStatusPolling's loop stays alive and handler
     * messages 1 and 2 can act.
     */
    private void showDownloadingPopup() {
        LayoutInflater inflater = LayoutInflater.from(ReunificationSettingActivity.this);
        View downPopup = inflater.inflate(R.layout.pop_show_downloading, null);
        popupTagText=(TextView)downPopup.findViewById(R.id.tv_tag1);
        popupTagText.setText(R.string.ChatActivity_str30);

        new api.DownloadListener() {

            @Override
            public void onProgress(int index) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        };

        // The sizes passed here come from ChatActivity statics, but setWidth and setHeight below
        // replace both with MATCH_PARENT before the popup is shown.
        downloadingPopup = new PopupWindow(downPopup, ChatActivity.popupWidth, ChatActivity.pendingCount);
        downloadingPopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it, which also ends polling on the thread's
                // next pass.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    downloadingPopup.dismiss();
                    return true;
                }
                return false;
            }

        });
        downloadingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        downloadingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        downloadingPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        downloadingPopup.setTouchable(true);
        downloadingPopup.setFocusable(true);
        downloadingPopup.setOutsideTouchable(true);
        // 设置弹窗外可点击
        downloadingPopup.setBackgroundDrawable(new BitmapDrawable());
        downloadingPopup.setAnimationStyle(R.style.pop_style);
        downloadingPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }
	
    /**
     * Starts a background thread that checks state every 300 ms while the popup is showing and
     * stops at the first decisive state. On each pass it may start an emergency sync, then posts
     * message 2 if the roster is loading, or message 1 if the device is online and the emergency
     * list is unchanged. When the device is offline and no roster load is running, it keeps
     * polling until the popup closes.
     */
    public void startStatusPolling() {
        new Thread() {
    
            @Override
            public void run() {
                while (true) {
                    if (null != downloadingPopup && downloadingPopup.isShowing()) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // startEmergencySync sets PeriodActivity.isEmergencyActive, so this guard
                        // stops a second sync on the next pass while the first read is still
                        // running.
                        if ((!Constants.isOffline) && (!PeriodActivity.isEmergencyActive) && (EmergencyXmlManager.isEmgListChanged)) {
                            startEmergencySync();
                        }
                        
                        // Checked before the online case, so a running roster load always produces
                        // message 2, even when the conditions for message 1 also hold.
                        if(RosterReader.rosterLoading){
                        	if (messageHandler != null) {
                                messageHandler.sendEmptyMessageDelayed(2, 1000);
                            }
                            break;
                        }
                        
                        // Example: online, no roster load and isEmgListChanged false means one
                        // pass, a 300 ms sleep and then message 1 after one more second.
                        if (!Constants.isOffline && !EmergencyXmlManager.isEmgListChanged) {
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                            break;
                        }
                        
                    } else {
                        // A closed popup ends the thread without posting anything.
                        break;
                    }
                }
                super.run();
            }
    
        }.start();
    
    }

    /**
     * Clears readFinished and raises isEmergencyActive before the async read begins, so the
     * polling guard sees the flag on its very next pass.
     */
    public void startEmergencySync(){
        EmergencyXmlManager.readFinished =false;
        PeriodActivity.isEmergencyActive=true;
        EmergencyXmlManager emergencyXmlManager=new EmergencyXmlManager();
        emergencyXmlManager.readRosterXmlAsync();
    
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_btn:
			logging.Logger.log("alex_dev",
					"ChatActivity.selectbuilding.size()"
							+ ChatActivity.buildingList.size()
							+ "CreateGroupMainActivity.groupEntity.getSelectAssignRoleMap().size()"
							+ CreateGroupMainActivity.currentGroup.getSelectAssignRoleMap().size());
			onBackPressed();
			break;
		case R.id.lay_school:
			// While Constants.isInGroup is set and ChatActivity.currentGroup2 is listed in
			// MainActivity.activeGroupMap, keyed by its group id as a string, the school cannot be
			// changed and only an explanatory dialog appears.
			if(Constants.isInGroup&&(ChatActivity.currentGroup2!=null)&&(MainActivity.activeGroupMap.get(ChatActivity.currentGroup2.getGroupId()
                    + "") != null)){
            	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
    	        builder.setMessageRes(
    					R.string.REUNIFY_CreateGroupMainActivity_str26);
    	        builder.setTitleRes(R.string.dialog_title);
    	        builder.setPositiveButtonRes(R.string.ok,
    	            new android.content.DialogInterface.OnClickListener() {
    	              @Override
    	              public void onClick(DialogInterface dialog, int which) {
    	            	  dialog.dismiss();
    	              }
    	            });
    	        builder.setNegativeHidden(true);
    	        Dialog dialog = builder.buildAlertDialog();
    	        dialog.show();
            }else{
				try {
					// When no unit rosters are held in memory, refreshRoster is called on the UI
					// thread while holding the RosterManager instance's lock. Any exception is
					// ignored, and the school chooser opens either way.
					List<SchoolContact> schoolList=RosterReader.unitRosters;
					if(schoolList==null || schoolList.size()==0){
						RosterManager rosterManager= RosterManager.getInstance();
						synchronized (rosterManager) {
							rosterManager.refreshRoster();   //同步刷新数据库
						}
					}
				} catch (Exception e) {
				}
				Intent intent = new Intent(this, ChooseReunificationSchoolsActivity.class);
				this.startActivity(intent);
            }
			break;
		case R.id.lay_students:
			// The school lookup runs before the locked-group check, so the database is read even
			// when the tap ends in a dialog.
			RosterDatabase rosterDB=new RosterDatabase();
			List<SchoolContact> schoolList=rosterDB.getSchools(RosterReader.rosterDate, Constants.account);
			selectedNode=null;
			boolean foundSchool=false;
			for(int j=0;j<schoolList.size();j++){
				selectedNode=schoolList.get(j);
				if(selectedNode.getKey().equals(CreateGroupMainActivity.currentKey)){
					foundSchool=true;
					break;
				}
			}
			if(Constants.isInGroup&&(ChatActivity.currentGroup2!=null)&&(MainActivity.activeGroupMap.get(ChatActivity.currentGroup2.getGroupId()
                    + "") != null)){
            	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
    	        builder.setMessageRes(
    					R.string.REUNIFY_CreateGroupMainActivity_str25);
    	        builder.setTitleRes(R.string.dialog_title);
    	        builder.setPositiveButtonRes(R.string.ok,
    	            new android.content.DialogInterface.OnClickListener() {
    	              @Override
    	              public void onClick(DialogInterface dialog, int which) {
    	            	  dialog.dismiss();
    	              }
    	            });
    	        builder.setNegativeHidden(true);
    	        Dialog dialog = builder.buildAlertDialog();
    	        dialog.show();
            }else{
        		// A null or empty current key means no school has been chosen yet, so the tap
        		// stops at this dialog.
        		if(CreateGroupMainActivity.currentKey==null || CreateGroupMainActivity.currentKey.equals("")){
        			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
        	        builder.setMessageRes(
        					R.string.REUNIFY_ReunificationSettingActivity_str6);
        	        builder.setTitleRes(R.string.dialog_title);
        	        builder.setPositiveButtonRes(R.string.ok,
        	            new android.content.DialogInterface.OnClickListener() {
        	              @Override
        	              public void onClick(DialogInterface dialog, int which) {
        	            	  dialog.dismiss();
        	              }
        	            });
        	        builder.setNegativeHidden(true);
        	        Dialog dialog = builder.buildAlertDialog();
        	        dialog.show();
        			break;
        		}
        		
        		// This check guards the code below, so selectedNode is a real match there even
        		// though the loop leaves it set to the last school on a miss.
        		if(!foundSchool){
        			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
        	        builder.setMessageRes(
        					R.string.REUNIFY_ReunificationSettingActivity_str5);
        	        builder.setTitleRes(R.string.dialog_title);
        	        builder.setPositiveButtonRes(R.string.ok,
        	            new android.content.DialogInterface.OnClickListener() {
        	              @Override
        	              public void onClick(DialogInterface dialog, int which) {
        	            	  dialog.dismiss();
        	              }
        	            });
        	        builder.setNegativeHidden(true);
        	        Dialog dialog = builder.buildAlertDialog();
        	        dialog.show();
        			break;	
        		}
        		File rosterXmlFile=new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account + "/xml/roster/"+selectedNode.getRosterId()+".xml");
    			// By Java precedence this reads A || (B && C). A local roster version that differs
    			// from the server version prompts on its own, while an empty roster path prompts
    			// only if the XML file is also absent. Example: versions equal, path empty and
    			// file present gives no prompt and goes straight to the student chooser.
    			if((!selectedNode.getLocalRosterVersion().equals(selectedNode.getRosterVersion()))||(selectedNode.getRosterPath().equals(""))&&(!rosterXmlFile.exists())){
    				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
    				builder.setTitleRes(R.string.dialog_title);
    				builder.setMessageRes(R.string.REUNIFY_ReunificationSettingActivity_str11);
    				// Download sends the user to PeriodActivity, while Skip opens the student
    				// chooser with the roster as it is.
    				builder.setPositiveButtonRes(R.string.download,new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						Intent intent=new Intent(ReunificationSettingActivity.this,PeriodActivity.class);
    						startActivity(intent);
    						
    					}
    				});
    				builder.setNegativeButtonRes(R.string.skip, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						Intent intent=new Intent(ReunificationSettingActivity.this,ChooseReunificationStudentsActivity.class);
    						if(selectedNode!=null){
        						intent.putExtra("schoolNode", selectedNode);
        					}
    						startActivity(intent);
    					}
    				});
                    Dialog dialog_skip = builder.buildAlertDialog();
                    dialog_skip.setCancelable(true);
                    dialog_skip.show();
    				break;
    			}else{
    				Intent intent=new Intent(ReunificationSettingActivity.this,ChooseReunificationStudentsActivity.class);
    				if(selectedNode!=null){
    					intent.putExtra("schoolNode", selectedNode);
    				}
    				startActivity(intent);
    				break;
    			}
            }
			
			break;
			
		case R.id.lay_assign_roles:
			// Roles can be assigned only once at least one building or pending contact exists; the
			// dialog reuses the same message as the no-school case.
			if (ChatActivity.buildingList.size() == 0
					&& CreateGroupMainActivity.pendingContacts.size() == 0) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						this);
				builder.setMessageRes(R.string.REUNIFY_ReunificationSettingActivity_str6);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeHidden(true);
				Dialog dialog = builder.buildAlertDialog();
				dialog.show();
			} else {
				Intent intent = new Intent(this, AssignRolesActiity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_switch_reunification:
			// The switch is locked only when all four conditions hold, ending with the group
			// already having an id above zero. A group whose id is zero or less can be toggled
			// even while another group is active.
			if ((ChatActivity.currentGroup2 != null)
					&& (MainActivity.activeGroupMap.get(ChatActivity.currentGroup2.getGroupId() + "") != null)
					&& Constants.isInGroup
					&& CreateGroupMainActivity.currentGroup.getGroupId()>0) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						this);
				builder.setMessageRes(R.string.REUNIFY_CreateGroupMainActivity_str38);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeHidden(true);
				Dialog dialog = builder.buildAlertDialog();
				dialog.show();
				break;
			}
			// The group type is written straight into the shared currentGroup, 6 for on and 1 for
			// off, so initReunificationState reflects the choice the next time this screen opens.
			if(CreateGroupMainActivity.currentGroup.getGroupType()!=6){
				reunificationEnabled=true;
				reunificationSwitch.setImageResource(R.mipmap.switch_on_icon);
				describeInfoText.setText("");
				describeInfoText.setVisibility(View.GONE);
				reunificationSettingLayout.setVisibility(View.VISIBLE);
				CreateGroupMainActivity.currentGroup.setGroupType((byte)6);
				splitView.setVisibility(View.VISIBLE);
			}else{
				reunificationEnabled=false;
				reunificationSwitch.setImageResource(R.mipmap.switch_off_icon);
				describeInfoText.setText(R.string.REUNIFY_create_alert_str4);
				describeInfoText.setVisibility(View.VISIBLE);
				reunificationSettingLayout.setVisibility(View.GONE);
				splitView.setVisibility(View.GONE);
				CreateGroupMainActivity.currentGroup.setGroupType((byte)1);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With reunification on but no building chosen, leaving needs confirmation. Return calls
		// finish directly rather than super.onBackPressed, and Cancel keeps the user here.
		if(ChatActivity.buildingList.size()==0&&reunificationEnabled){
    		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
	        builder.setMessageRes(
					R.string.REUNIFY_ReunificationSettingActivity_str13);
	        builder.setTitleRes(R.string.dialog_title);
	        builder.setPositiveButtonRes(R.string.Return,
	            new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  finish();
	              }
	            });
	        builder.setNegativeButtonRes(R.string.cancel,
	            new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  dialog.dismiss();
	              }
	            });
	        Dialog dialog = builder.buildAlertDialog();
	        dialog.show();    	
	    }else{
	    	super.onBackPressed();
	    }
	}
}

/*
 * Shows one disaster action's checklist for a building on a two-tab screen and uploads the answers
 * to a server. onCreate reads the action, disaster type, action id, building and list position
 * from the intent, picks the matching UserProfile and its article list, then calls initViews and
 * bindListeners in that order. Answers the user enters are kept by a DisasterOperatedDao under a
 * key built from action name, id and building name. hasFilledAnswers and the submit click both
 * copy those stored answers back into the articles before reading them. Upload results, comment
 * edits, profile writes and reloads arrive as numbered messages on the static resultHandler, which
 * onDestroy clears.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.adapter.DisastrDetailsAdapter;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.entity.Article;
import com.zallania.android.mobile_emergency.app.entity.NamedValue;
import com.zallania.android.mobile_emergency.app.entity.OptionItem;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.entity.DeviceInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Submit label enabled in blue only while hasFilledAnswers finds something filled, and
 * grey and disabled otherwise. This check is repeated after the first load, after a reload, after
 * a comment edit and after a successful upload.
 */
@SuppressLint("NewApi")
public class DisasterDetailsActivity extends BaseTabActivity implements
		SpellCheckerSession.SpellCheckerSessionListener {
	TabHost tabHost;
	/**
	 * Icons are appended by createTabView in creation order, so index 0 belongs to tab "one" and
	 * index 1 to tab "two". The tab listener depends on that order.
	 */
	public List<ImageView> tabIcons = new ArrayList<ImageView>();
	/**
	 * 0 while tab "one" is selected and 1 for tab "two"; it chooses which tab label is treated as
	 * current.
	 */
	int currentTabIndex;
	TextView titleTextView, subtitleTextView;
	ImageView backButton, backButton2;
	ContentDialog loadingDialog;
	TextView submitTextView;
	ListView disasterListView, communicationListView;
	DisastrDetailsAdapter detailsAdapter;
	CommunicationAdapter communicationAdapter;
	/**
	 * Static so that the static getActionName can return it. It is set from the intent's "action"
	 * extra in onCreate and is part of every storage and profile key.
	 */
	private static String actionName = "";
	/**
	 * Holds AppSettings.separator lowercased with spaces removed, e.g. "Fire Warden" becomes
	 * "firewarden". Message 4 removes this key from the building map.
	 */
	private static String roleKey = "";
	/**
	 * Public static rows shown by the adapter. onCreate and onRestart replace it with the list
	 * stored in the profile for this action and building, and that lookup may yield null until the
	 * initViews handler swaps in an empty list.
	 */
	public static List<Article> articles;
	String disasterType = "";
	/**
	 * The last request body built by the submit click: an object whose single "Data" entry holds
	 * the account, role, date, unit and disaster steps.
	 */
	JSONObject checklistData;
	/**
	 * Named values listed on the second tab, looked up in the profile's groups; replaced with an
	 * empty list when absent.
	 */
	List<NamedValue> communications;
	String buildingName = "";
	int actionId;
	/**
	 * Index into EmergencyXmlManager.disasterList and tempCheckLists of the profile shown here,
	 * taken from the intent's "position" extra, default 0.
	 */
	int position;
	/**
	 * Set when message 1 (a server reply) is handled and cleared at each submit click. Message 6
	 * shows the connection error only while it is still false.
	 */
	boolean isSubmitted = false;
	/**
	 * Written by the global layout listener added in onResume. It is true when the visible window
	 * takes more than 80% of the decor view height.
	 */
	public static boolean isKeyboardHidden = true;
	UserProfile userProfile;

	private SpellCheckerSession spellCheckerSession;
	/**
	 * Static handler created in initViews. Callbacks test it for null before sending because
	 * onDestroy sets it to null.
	 */
	public static Handler resultHandler;
	/**
	 * Added to the decor view in onResume and removed in onPause, so that at most one listener is
	 * registered at a time.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	MyMessageDialog messageDialog;
	/**
	 * Set by the submit click while it builds the request. It becomes true when any row is
	 * checked, answered, commented or has a selected option.
	 */
	boolean hasAnswer = false;
	
	/**
	 * Builds a tab indicator from the main_activity_tab_item layout with the given label and icon.
	 * It records the icon in tabIcons so the tab listener can swap its drawable later, and returns
	 * the lay_tab layout rather than the inflated root.
	 */
	public View createTabView(String contentStr, int image) {
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.main_activity_tab_item, null);
		LinearLayout parentLayout = (LinearLayout) tabIndicator
				.findViewById(R.id.lay_tab_parent);
		RelativeLayout tabLayout = (RelativeLayout) tabIndicator
				.findViewById(R.id.lay_tab);
		ImageView tabIcon = (ImageView) tabIndicator
				.findViewById(R.id.tab_img);
		TextView newTextView = (TextView) tabIndicator
				.findViewById(R.id.tv_new);
		TextView tvTitle = (TextView) tabIndicator.findViewById(R.id.tab_tv);
		parentLayout.removeAllViews();
		tabIcon.setImageResource(image);
		tabIcons.add(tabIcon);
		tvTitle.setText(contentStr);
		return tabLayout;
	}
	
	/***
	 * Restores the stored answers into the articles and checks whether the user has filled anything in.
	 * */
	public boolean hasFilledAnswers(){
		DeviceInfo userData;
		JSONObject mainJson = new JSONObject();
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(now);
		JSONObject data = new JSONObject();
		try{
			// Without articles nothing can be filled, so the Submit label stays disabled.
			if(articles == null){
				return false;
			}
			List<Article> list = articles;
			// Stored answers are looked up by role, disaster type and a key made of the trimmed
			// action name, the action id and the building name. For action "Evacuate", id 3 and
			// building "North", the key is "Evacuate3North".
			Map<String,DeviceInfo> operatedMap = new DisasterOperatedDao().queryOperatedMap(DisastersActivity.defaultRole, disasterType, 
					actionName.trim() + actionId+ buildingName);
			for(int i = 0;i<list.size();i++){
				// Each row's stored entry is keyed by its title plus its row index, e.g. title
				// "Exits" at row 2 gives "Exits2", so two rows with the same title are kept apart.
				userData =  operatedMap.get(list.get(i).getTitle()+i);
				if(list.get(i).getType().equals("checkbox")){
					if(userData != null){
						// set value of article for page viewing
						boolean hasAnswer = false;
						// A checkbox counts as checked when its stored values parse as a JSON
						// array that has a first element. An unparsable or empty array leaves it
						// unchecked.
						try{
							JSONArray itemJsonList = new JSONArray(userData.getValues());
							if(itemJsonList.length() > 0){
								String temp = itemJsonList.get(0).toString();
								if(temp != null){
									hasAnswer = true;
								}
							}
						}catch(Exception e){
							
						}
						if(hasAnswer){
							articles.get(i).setCheckValue(1);// checked
						}else{
							articles.get(i).setCheckValue(0);// not checked
						}
						articles.get(i).setComment(userData.getComment());//comments
						// The stored time is in milliseconds. It is shown with the two date format
						// resources joined by a space, in the app's chosen locale.
						DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
						Date date = new Date(userData.getTime());
						articles.get(i).setTimestamp(df.format(date));
					}
				}else if(list.get(i).getType().equals("header") || list.get(i).getType().equals("textbox")){
					if(userData != null){
						articles.get(i).setComment(userData.getComment());//comments
						DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
						Date date = new Date(userData.getTime());
						articles.get(i).setTimestamp(df.format(date));
						articles.get(i).setAnswer(userData.getAnswer());//answerString
					}
				}else if(list.get(i).getType().equals("dropdown")){
					if(userData != null){
						Map<String, String> map = new HashMap<String, String>();
						try{
							// Each stored value becomes a key in map. An option is selected when
							// its name concatenated with its value is one of those keys, e.g. name
							// "Gas" and value "1" match the stored value "Gas1". A parse failure
							// leaves the option flags as they were.
							JSONArray answerJsonArray = new JSONArray(userData.getValues());
							for(int j = 0;j<answerJsonArray.length();j++){
								String answer = answerJsonArray.get(j).toString();
								if(answer != null){
									map.put("" + answer, "");
								}
							}
							List<OptionItem> tempItems = list.get(i).getOptions();
							for(int k = 0;k<tempItems.size();k++){
								OptionItem optionItem = tempItems.get(k);
								if(map.get(optionItem.getName() + optionItem.getValue()) == null){
									optionItem.setSelected(false);
								}else{
									optionItem.setSelected(true);
								}
							}
						}catch(Exception e){
							
						}
						articles.get(i).setComment(userData.getComment());//handle comments
						DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
						Date date = new Date(userData.getTime());
						articles.get(i).setTimestamp(df.format(date));
						articles.get(i).setAnswer(userData.getAnswer());//answerString
					}
				}else if(list.get(i).getType().equals("multi-dropdown")){
					if(userData != null){
						Map<String, String> map = new HashMap<String, String>();
						try{
							// Same restoration as for a single dropdown, applied to every option,
							// so several options can end up selected.
							JSONArray answerJsonArray = new JSONArray(userData.getValues());
							for(int j = 0;j<answerJsonArray.length();j++){
								String answer = answerJsonArray.get(j).toString();
								if(answer != null){
									map.put("" + answer, "");
								}
							}
							List<OptionItem> tempItems = list.get(i).getOptions();
							for(int k = 0;k<tempItems.size();k++){
								OptionItem optionItem = tempItems.get(k);
								if(map.get(optionItem.getName() + optionItem.getValue()) == null){
									optionItem.setSelected(false);
								}else{
									optionItem.setSelected(true);
								}
							}
						}catch(Exception e){
							
						}
						articles.get(i).setComment(userData.getComment());//handle comments
						DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
						Date date = new Date(userData.getTime());
						articles.get(i).setTimestamp(df.format(date));
						articles.get(i).setAnswer(userData.getAnswer());//answerString
					}
				}
			}
			
			// The second pass decides the result. It returns true at the first row that is
			// checked, has a non-blank comment or answer, or has a selected option, and false if
			// no row does; the JSON objects built along the way do not affect the result.
			JSONArray stepsJsonArray = new JSONArray();
			for(int i = 0;i<list.size();i++){
				JSONObject tempJson = new JSONObject();
				tempJson.put("Index", i + 1);
				tempJson.put("Type", "" + list.get(i).getType());
				tempJson.put("Title", "" + list.get(i).getTitle());
				// handle check box
				if(list.get(i).getType().equals("checkbox")){
					// A checked box alone is enough to enable Submit, even with no comment.
					if(list.get(i).getCheckValue() == 1){
						return true;
					}
					if (list.get(i).getTimestamp() == null) {
						tempJson.put("Timestamp", "");
					} else {
						tempJson.put("Timestamp",list.get(i).getTimestamp().trim());
					}
					if (list.get(i).getComment() == null) {
						tempJson.put("Comment", "");
					} else {
						String commentString = list.get(i).getComment().trim();
						if(commentString != null && !commentString.trim().equals("")){
							return true;
						}
						tempJson.put("Comment", commentString);
					}
					tempJson.put("Value", list.get(i).getCheckValue());
					stepsJsonArray.put(tempJson);
				}else if (list.get(i).getType().equals("header")
						|| list.get(i).getType().equals("textbox")) {
					String answerString = list.get(i).getAnswer();
					String commentString = list.get(i).getComment();
					// Header and textbox rows count when either the answer or the comment is
					// non-blank after trimming.
					if(answerString != null && !answerString.trim().equals("")){
						return true;
					}
					if(commentString != null && !commentString.trim().equals("")){
						return true;
					}
					tempJson.put("Timestamp",list.get(i).getTimestamp());
					tempJson.put("Comment", commentString);//comments
					tempJson.put("Value", answerString);
					stepsJsonArray.put(tempJson);
				} else if (list.get(i).getType().equals("dropdown")) {
					String answerString = list.get(i).getAnswer();
					String commentString = list.get(i).getComment();
					if(answerString != null && !answerString.trim().equals("")){
						return true;
					}
					if(commentString != null && !commentString.trim().equals("")){
						return true;
					}
					tempJson.put("Timestamp",list.get(i).getTimestamp());
					tempJson.put("Comment", commentString);//comments
					List<OptionItem> stringList = list.get(i).getOptions();
					JSONArray itemJsonArray = new JSONArray();
					for(int j = 0;j<stringList.size();j++){
						// Any selected option makes the row count, even when its answer and
						// comment are blank.
						if (stringList.get(j).isSelected()) {
							return true;
						}
						itemJsonArray.put(stringList.get(j).getName());
					}
					tempJson.put("Value", "");
					tempJson.put("Items", itemJsonArray);// dropdown item list
					stepsJsonArray.put(tempJson);
				}else if (list.get(i).getType().equals("multi-dropdown")) {
					String answerString = list.get(i).getAnswer();
					String commentString = list.get(i).getComment();
					if(answerString != null && !answerString.trim().equals("")){
						return true;
					}
					if(commentString != null && !commentString.trim().equals("")){
						return true;
					}
					tempJson.put("Timestamp",list.get(i).getTimestamp());
					tempJson.put("Comment", commentString);//comments
					JSONArray itemJsonArray = new JSONArray();
					JSONArray valueJsonArray = new JSONArray();
					List<OptionItem> stringList = list.get(i).getOptions();
					for(int j = 0;j<stringList.size();j++){
						if (stringList.get(j).isSelected()) {
							valueJsonArray.put(stringList.get(j).getName());
							return true;
						}
						itemJsonArray.put(stringList.get(j).getName());
					}
					tempJson.put("Value", valueJsonArray);
					tempJson.put("Items", itemJsonArray);
					stepsJsonArray.put(tempJson);
				}
			}
		}catch(Exception e){
			return false;
		}
		return false;
	}
	
	/**
	 * Binds the title bar and both lists, defers the adapter setup, and creates resultHandler. The
	 * Submit label starts grey and disabled until a fill check enables it.
	 */
	public void initViews() {
		titleTextView = (TextView) findViewById(R.id.tv_common_title);
		subtitleTextView = (TextView) findViewById(R.id.tv_common_title2);
		subtitleTextView.setText(R.string.evacuation_str2);
		submitTextView = (TextView) findViewById(R.id.tv_send);
		submitTextView.setVisibility(View.VISIBLE);
		submitTextView.setText(R.string.Submit);
		submitTextView.setEnabled(false);
		submitTextView.setTextColor(getResources().getColor(R.color.gray));
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton2 = (ImageView) findViewById(R.id.back_btn2);
		titleTextView.setText(actionName);
		
		communicationListView = (ListView) findViewById(R.id.communications_listview);
		disasterListView = (ListView) findViewById(R.id.listview_disaster);
		// The setup runs from a message posted to the main looper. It therefore executes after
		// onCreate has returned and bindListeners has attached its listeners.
		new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// onCreate can leave articles null when the profile has no list for this building.
				// An empty list keeps the adapter usable.
				if(articles == null){
					articles = new ArrayList<Article>();
				}
				// The adapter gets the same role, disaster type and storage key as the fill check.
				// Its onDataChanged callback re-runs that check after edits, so the Submit state
				// follows the user's input.
				detailsAdapter = new DisastrDetailsAdapter(
						DisasterDetailsActivity.this, articles,new DisastrDetailsAdapter.OnDataChangedListener() {
							@Override
							public void onDataChanged() {
								if(hasFilledAnswers()){
									 submitTextView.setEnabled(true);
									 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
								}else{
									submitTextView.setEnabled(false);
									submitTextView.setTextColor(getResources().getColor(R.color.gray));
								}
							}
						}, 
						DisastersActivity.defaultRole, disasterType,actionName.trim() + actionId+ buildingName);
				disasterListView.setAdapter(detailsAdapter);
				try {
					Logger.log("devlog","1 actionString="+(""+actionName)+
							"key="+(""+actionName).trim()+ actionId);
					// Communications are looked up under the action name and id without trimming,
					// unlike the storage key. Any exception leaves the field unchanged, and the
					// null check below then supplies an empty list.
					communications = userProfile.getGroups().get("" + actionName + actionId);
					Logger.log("devlog","2");
				} catch (Exception e) {
				}
				
				if(hasFilledAnswers()){
					 submitTextView.setEnabled(true);
					 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
				}else{
					submitTextView.setEnabled(false);
					submitTextView.setTextColor(getResources().getColor(R.color.gray));
				}
				if (communications == null) {
					Logger.log("devlog",
							"1 communications=null"
									+ (userProfile.getGroups().get("sa31") == null)
									+ (userProfile.getGroups().get("sa21") == null));
					communications = new ArrayList<NamedValue>();
				}
				Logger.log("devlog", "1 communications=size="
						+ communications.size());
				communicationAdapter = new CommunicationAdapter(
						DisasterDetailsActivity.this, communications);
				communicationListView.setAdapter(communicationAdapter);
				super.handleMessage(msg);
			};
		}.sendEmptyMessage(1);
		
		// Message codes are 1 for a server reply (arg1 200 means success), 3 to edit the comment
		// of row arg1, and 4 to save the articles into the profile. Code 5 loads a profile from
		// the message bundle, 6 reports an upload failure, and 7 reports that there is nothing to
		// submit.
		resultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						// Marks that a reply arrived, so a later failure message 6 shows no second
						// error.
						isSubmitted = true;
						if (loadingDialog != null && loadingDialog.isShowing())
						{
							loadingDialog.dismiss();
						}

						try{
							//update badgecount show
							TaskHandler.startTask(-1051);
						}catch(Exception e){
							
						}
						
						try{
							// While a message dialog held in the field is still showing, the reply
							// ends here. No result dialog appears, the stored answers are not
							// cleared and the base handler is not called.
							if(messageDialog != null && messageDialog.isShowing()){
								return;
							}
							
						}catch(Exception e){
							
						}
						
						
						// sendSuccess sets 200 only when the lowercased reply parses as JSON whose
						// "result" is 1. Any other reply ends in the connection error dialog.
						if (msg.arg1 == 200)
						{
							// The success dialog appears only while the shared context is a
							// DisasterDetailsActivity. Its OK button closes this screen.
							if (Constants.mContext != null
									&& Constants.mContext instanceof DisasterDetailsActivity)
							{
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setMessage(R.string.CHECKLIST_emergency_str431);
								builder.setCancelable(true);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog,
											int which)
									{
										dialog.dismiss();
										DisasterDetailsActivity.this.finish();
									}
								});
								MyMessageDialog messageDialog = builder.create();
								messageDialog.show();
							}
							
							try{
								//clear the mark when data sent to server
								DisasterOperatedDao dao = new DisasterOperatedDao();
								dao.deleteOperated(DisastersActivity.defaultRole, disasterType, actionName.trim() + actionId+ buildingName);
								if(detailsAdapter != null){
									detailsAdapter.notifyDataSetChanged();
								}
								if(hasFilledAnswers()){
									 submitTextView.setEnabled(true);
									 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
								}else{
									submitTextView.setEnabled(false);
									submitTextView.setTextColor(getResources().getColor(R.color.gray));
								}
								
								
							}catch(Exception e){
								
							}
							
						}
						else
						{
							// Connection error, please try again later.
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setMessage(R.string.emergency_str432);
							builder.setCancelable(true);
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener()
									{
                                        public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							MyMessageDialog messageDialog = builder.create();
							messageDialog.show();
						}
					break;

					case 3:
						Logger.log("devlog","postion="+msg.arg1);
						// Store comments
						int postion1 = msg.arg1;
						// arg1 must be a valid row index of articles; the row is read before any
						// dialog is built.
						Article article = articles.get(postion1);
						
						MyEditDialog.Builder editDialog = new MyEditDialog.Builder(
						DisasterDetailsActivity.this);
						editDialog.setTitle(R.string.emergency_str53);
						editDialog.setCancelable(true);
						editDialog.setHint(getString(R.string.comment_dialog_str1));
						editDialog.setText(articles.get(msg.arg1).getComment());
						editDialog.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.dismiss();
										// The old comment, trimmed and with null read as empty,
										// decides together with the new text whether the timestamp
										// changes.
										String commentsOld = articles.get(postion1).getComment() == null ? "" : articles.get(postion1).getComment().trim();
										articles.get(postion1).setComment(
												MyEditDialog.currentText);
										// Timestamp rules: clearing the comment on a row with no
										// value empties the timestamp, otherwise it is set to now
										// when the old or new comment is non-blank. For example,
										// an old "" and new "" on a checked checkbox leaves the
										// timestamp unchanged.
										if(MyEditDialog.currentText.equals("") && !hasValue(articles.get(postion1))){
											 articles.get(postion1).setTimestamp("");// reset the time
										}else if(!commentsOld.equals("") || !MyEditDialog.currentText.trim().equals("")){
											Date now = new Date();
											// This pattern is fixed and uses slashes, unlike the
											// resource-based format used when stored answers are
											// restored.
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
											articles.get(postion1).setTimestamp(sdf.format(now));// reset the time
										}
										// Message 4 writes the edited list back into the profile,
										// so a later reload sees the new comment.
										if(resultHandler != null){
											resultHandler.sendEmptyMessage(4);
										}
										detailsAdapter.notifyDataSetChanged();
										// A non-blank comment enables Submit directly; otherwise
										// the full fill check decides.
										if(MyEditDialog.currentText != null && !MyEditDialog.currentText.trim().equals("")){
											submitTextView.setEnabled(true);
											submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
										}else{
											if(hasFilledAnswers()){
												 submitTextView.setEnabled(true);
												 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
											}else{
												submitTextView.setEnabled(false);
												submitTextView.setTextColor(getResources().getColor(R.color.gray));
											}
										}
									}
								});
						// Cancel click listener
						editDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
						});
						com.zallania.jalsatec.dialog.MyMessageDialog mEditDialog = editDialog.create();
						mEditDialog.show();
					break;
					case 4:
						//handle activity data
						try{
							// Contact groups map action name plus id to a map from building name
							// to article list. The entry under roleKey is removed and the current
							// list is stored under buildingName, then the profile is written to
							// tempCheckLists at position. Failures, such as a missing action
							// entry, are ignored.
							HashMap<String,List<Article>> map = userProfile.getContactGroups().get(getActionName() + actionId);
							map.remove(getRoleKey());
							map.put(buildingName, articles);
							EmergencyXmlManager.tempCheckLists.set(position, userProfile);
						}catch(Exception e){
							
						}
					break;
					case 5:
						// just for load data
						try{
							Bundle b = msg.getData();
							// Takes the profile from the "disaster" serializable in the bundle and
							// writes it into disasterList at position. This action and building's
							// rows are then copied into a new list, but the Article objects stay
							// shared with the profile.
							userProfile = (UserProfile) b.getSerializable("disaster");
							EmergencyXmlManager.disasterList.set(position, userProfile);
							articles = new ArrayList<Article>();
							articles.addAll(userProfile.getContactGroups().get(getActionName() + actionId).get(buildingName));
							// The adapter is rebuilt because the articles list object has changed.
							detailsAdapter = new DisastrDetailsAdapter(DisasterDetailsActivity.this, 
									articles, new DisastrDetailsAdapter.OnDataChangedListener() {
										@Override
										public void onDataChanged() {
											if(hasFilledAnswers()){
												 submitTextView.setEnabled(true);
												 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
											}else{
												submitTextView.setEnabled(false);
												submitTextView.setTextColor(getResources().getColor(R.color.gray));
											}
										}
									}, 
									DisastersActivity.defaultRole, disasterType,actionName.trim() + actionId+ buildingName);
							disasterListView.setAdapter(detailsAdapter);
							if(hasFilledAnswers()){
								 submitTextView.setEnabled(true);
								 submitTextView.setTextColor(getResources().getColor(R.color.blue_text_color));
							}else{
								submitTextView.setEnabled(false);
								submitTextView.setTextColor(getResources().getColor(R.color.gray));
							}
						}catch(Exception e){
							
						}
					break;
					case 6:
						// Shown only while no reply has been handled since the submit click; any
						// loading dialog is closed first.
						if(!isSubmitted){
							try{
								if (loadingDialog != null && loadingDialog.isShowing())
									loadingDialog.dismiss();
								// Connection error, please try again later.
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setMessage(R.string.emergency_str432);
								builder.setCancelable(true);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
                                            public void onClick(
													DialogInterface dialog,
													int which)
											{
												dialog.dismiss();
											}
										});
								MyMessageDialog messageDialog = builder.create();
								messageDialog.show();
							}catch(Exception e){
								
							}
						}
					break;
					case 7:
						// Reached when the submit click found nothing filled. The dialog is shown
						// only while this activity is the shared context, and it is kept in
						// messageDialog, which makes message 1 return early while it is showing.
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						if (Constants.mContext != null
								&& Constants.mContext instanceof DisasterDetailsActivity)
						{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setMessage(R.string.CHECKLIST_emergency_str167);
							builder.setCancelable(true);
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener()
							{
								public void onClick(
										DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
							messageDialog = builder.create();
							messageDialog.show();
						}
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	}

	
	/***
	 * Returns true if the article has a value checked, entered or selected.
	 * */
	public boolean hasValue(Article article){
		// Unlike hasFilledAnswers, this ignores comments, gives a header no value, and returns
		// false for unknown types. A null options list means nothing is selected.
		boolean result = false;
		if (article.getType().equals("checkbox")) {
			if(article.getCheckValue() == 1){
				result = true;
			}
		}else if (article.getType().equals("header")) {
		} else if (article.getType().equals("textbox")) {
			if (article.getAnswer() != null
					&& !article.getAnswer().trim().equals("")) {
				result = true;
			}
		} else if (article.getType().equals("multi-dropdown")) {
			List<OptionItem> stringList = article.getOptions();
			if(stringList != null){
				for(int j = 0;j<stringList.size();j++){
					if (stringList.get(j).isSelected()) {
						result = true;
						break;
					}
				}
			}
		} else if (article.getType().equals("dropdown")) {
			List<OptionItem> stringList = article.getOptions();
			if(stringList != null){
				for(int j = 0;j<stringList.size();j++){
					if (stringList.get(j).isSelected()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Attaches the back, tab, Submit and list selection listeners. It must run after initViews,
	 * which looks up the views used here, and after onCreate has set tabHost.
	 */
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Both icons are first reset to their normal drawables, then the selected tab's
				// icon is switched to its "current" variant.
				tabIcons.get(0).setImageDrawable(
						getResources().getDrawable(
								(R.drawable.ic_tab_check_list_icon1)));
				tabIcons.get(1).setImageDrawable(
						getResources().getDrawable(
								(R.drawable.ic_tab_check_list_icon2)));

				if (tabId.equalsIgnoreCase("one")) {
					// BackgroundViewModel.alertCount mirrors the selected tab index.
					BackgroundViewModel.alertCount = 0;
					currentTabIndex = 0;
					tabIcons.get(0).setImageDrawable(
							getResources().getDrawable(
									(R.drawable.ic_tab_check_list_icon1_current)));
				} else if (tabId.equalsIgnoreCase("two")) {
					BackgroundViewModel.alertCount = 1;
					currentTabIndex = 1;
					tabIcons.get(1).setImageDrawable(
							getResources().getDrawable(
									(R.drawable.ic_tab_check_list_icon2_current)));
				}
				// Each tab label is given tab_text_color. A label that cannot be found is skipped
				// by the catch.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					try {
						if (i == currentTabIndex) {
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(currentTabIndex)
									.findViewById(R.id.tab_tv);
							Logger.log("devlog", "tv==null" + (tv == null));
							 tv.setTextColor(getResources().getColor(R.color.tab_text_color));
						} else {
							((TextView) tabHost.getTabWidget().getChildAt(i)
									.findViewById(R.id.tab_tv))
									.setTextColor((getResources()
											.getColor(R.color.tab_text_color)));
						}
					} catch (Exception e) {

					}
				}
			}
		});
		// Submission button
		submitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While offline, a network error dialog is shown and nothing is built or sent.
				if (Constants.isOffline) {
					Context mContext = Constants.mContext;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							mContext);
					builder.setMessage(R.string.network_error);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					MyMessageDialog messageDialog = builder.create();
					messageDialog.show();
					return;
				}
				// Resetting both flags starts a new attempt: hasAnswer is recomputed below, and
				// isSubmitted waits for this attempt's reply.
				isSubmitted = false;
				hasAnswer = false;
				String md5Password = "";
				try {
					// The password query value is the lowercase hex of the MD5 digest of the
					// literal's bytes. BigInteger with signum 1 keeps the value non-negative, and
					// leading zero digits are not written.
					MessageDigest md = MessageDigest.getInstance("MD5");
					md.update("YOUR_PASSWORD".getBytes());
					byte[] mdbytes = md.digest();
					// convert the byte to hex format
					BigInteger bi = new BigInteger(1, mdbytes);
					md5Password = bi.toString(16);
				} catch (Exception e) {

				}
				// The request URL carries method checkCrisis, the user name, the hashed password
				// and the workspace id as query parameters. The checklist itself goes in the POST
				// body.
				String filterRolestring = EmergencyXmlManager.disasterUrl
						+ "?method=checkCrisis&username=YOUR_USERNAME&password="
						+ md5Password + "&workspace="
						+ EmergencyXmlManager.workspaceId;
				if (filterRolestring != null
						&& !filterRolestring.trim().equals("")) {
					SharedPreferences loginSharedPreferences = getSharedPreferences(
							"xml" + Constants.account, MODE_PRIVATE);
					
					// The main building id is the default Unit, and it is kept when no other
					// building matches below.
					String buildingId = Constants.main_building_id;
					
					Date now = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateString = sdf.format(now);
					JSONObject data = new JSONObject();
					try{
						if(articles == null){
							return ;
						}
						List<Article> list = articles;
						// Stored answers are first copied into the articles, as in
						// hasFilledAnswers, so the request reflects what the DAO holds.
						Map<String,DeviceInfo> operatedMap = new DisasterOperatedDao().queryOperatedMap(DisastersActivity.defaultRole, disasterType, 
								actionName.trim() + actionId+ buildingName);
						DeviceInfo userData;
						JSONArray stepsJsonArray = new JSONArray();
						// Each step object carries a 1-based Index, the Type and the Title, plus a
						// Timestamp, a Comment and a type-specific Value.
						for(int i = 0;i<list.size();i++){
							userData =  operatedMap.get(list.get(i).getTitle()+i);
							JSONObject tempJson = new JSONObject();
							tempJson.put("Index", i + 1);
							tempJson.put("Type", "" + list.get(i).getType());
							tempJson.put("Title", "" + list.get(i).getTitle());
							// handle check box
							if(list.get(i).getType().equals("checkbox")){
								if(userData != null){
									// set value of article for page viewing
									boolean hasAnswer = false;
									try{
										JSONArray itemJsonList = new JSONArray(userData.getValues());
										if(itemJsonList.length() > 0){
											String temp = itemJsonList.get(0).toString();
											if(temp != null){
												hasAnswer = true;
											}
										}
									}catch(Exception e){
										
									}
									if(hasAnswer){
										articles.get(i).setCheckValue(1);// checked
									}else{
										articles.get(i).setCheckValue(0);// not checked
									}
									articles.get(i).setComment(userData.getComment());//comments
									DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
									Date date = new Date(userData.getTime());
									articles.get(i).setTimestamp(df.format(date));
								}
								// This hasAnswer is the field, because the local declared inside
								// the userData branch is out of scope here. A checked box or a
								// non-blank comment marks the submission as having content.
								if (list.get(i).getCheckValue() == 1) {
									hasAnswer = true;
								}
								if (list.get(i).getTimestamp() == null) {
									tempJson.put("Timestamp", "");
								} else {
									tempJson.put("Timestamp",list.get(i).getTimestamp().trim());
								}
								if (list.get(i).getComment() == null) {
									tempJson.put("Comment", "");
								} else {
									String commentString = list.get(i).getComment().trim();
									if(commentString != null && !commentString.trim().equals("")){
										hasAnswer = true;
									}
									tempJson.put("Comment", commentString);
								}
								// The checkbox Value is the number 1 or 0 from getCheckValue.
								tempJson.put("Value", list.get(i).getCheckValue());
								stepsJsonArray.put(tempJson);
							}else if(list.get(i).getType().equals("header") || 
									list.get(i).getType().equals("textbox")){
								if(userData != null){
									articles.get(i).setComment(userData.getComment());//comments
									DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
									Date date = new Date(userData.getTime());
									articles.get(i).setTimestamp(df.format(date));
									articles.get(i).setAnswer(userData.getAnswer());//answerString
								}
								String answerString = list.get(i).getAnswer();
								String commentString = list.get(i).getComment();
								if(answerString != null && !answerString.trim().equals("")){
									hasAnswer = true;	
								}
								if(commentString != null && !commentString.trim().equals("")){
									hasAnswer = true;	
								}
								tempJson.put("Timestamp",list.get(i).getTimestamp());
								tempJson.put("Comment", commentString);//comments
								// The header and textbox Value is the raw answer string, which may
								// be null.
								tempJson.put("Value", answerString);
								stepsJsonArray.put(tempJson);
							}else if(list.get(i).getType().equals("dropdown")){
								if(userData != null){
									Map<String, String> map = new HashMap<String, String>();
									try{
										JSONArray answerJsonArray = new JSONArray(userData.getValues());
										for(int j = 0;j<answerJsonArray.length();j++){
											String answer = answerJsonArray.get(j).toString();
											if(answer != null){
												map.put("" + answer, "");
											}
										}
										List<OptionItem> tempItems = list.get(i).getOptions();
										for(int k = 0;k<tempItems.size();k++){
											OptionItem optionItem = tempItems.get(k);
											if(map.get(optionItem.getName() + optionItem.getValue()) == null){
												optionItem.setSelected(false);
											}else{
												optionItem.setSelected(true);
											}
										}
									}catch(Exception e){
										
									}
									articles.get(i).setComment(userData.getComment());//handle comments
									DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
									Date date = new Date(userData.getTime());
									articles.get(i).setTimestamp(df.format(date));
									articles.get(i).setAnswer(userData.getAnswer());//answerString
								}
								String answerString = list.get(i).getAnswer();
								String commentString = list.get(i).getComment();
								if(answerString != null && !answerString.trim().equals("")){
									hasAnswer = true;	
								}
								if(commentString != null && !commentString.trim().equals("")){
									hasAnswer = true;	
								}
								tempJson.put("Timestamp",list.get(i).getTimestamp());
								tempJson.put("Comment", commentString);//comments
								List<OptionItem> stringList = list.get(i).getOptions();
								JSONArray itemJsonArray = new JSONArray();
								// The dropdown Value joins the selected option names with commas,
								// e.g. selected "gas" and "water" give "gas,water". Items lists
								// every option name in order.
								String answerJsons = "";
								for(int j = 0;j<stringList.size();j++){
									if (stringList.get(j).isSelected()) {
										if(answerJsons.equals("")){
											answerJsons = stringList.get(j).getName();
										}else{
											answerJsons = answerJsons + "," + stringList.get(j).getName();
										}
										hasAnswer = true;
									}
									itemJsonArray.put(stringList.get(j).getName());
								}
								tempJson.put("Value", answerJsons);// like: gass,mater,elect
								tempJson.put("Items", itemJsonArray);// dropdown item list
								stepsJsonArray.put(tempJson);
							}else if(list.get(i).getType().equals("multi-dropdown")){
								if(userData != null){
									Map<String, String> map = new HashMap<String, String>();
									try{
										JSONArray answerJsonArray = new JSONArray(userData.getValues());
										for(int j = 0;j<answerJsonArray.length();j++){
											String answer = answerJsonArray.get(j).toString();
											if(answer != null){
												map.put("" + answer, "");
											}
										}
										List<OptionItem> tempItems = list.get(i).getOptions();
										for(int k = 0;k<tempItems.size();k++){
											OptionItem optionItem = tempItems.get(k);
											if(map.get(optionItem.getName() + optionItem.getValue()) == null){
												optionItem.setSelected(false);
											}else{
												optionItem.setSelected(true);
											}
										}
									}catch(Exception e){
										
									}
									articles.get(i).setComment(userData.getComment());//handle comments
									DateFormat df = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3),AppLanguageUtils.getMyLocal());
									Date date = new Date(userData.getTime());
									articles.get(i).setTimestamp(df.format(date));
									articles.get(i).setAnswer(userData.getAnswer());//answerString
								}
								String answerString = list.get(i).getAnswer();
								String commentString = list.get(i).getComment();
								if(answerString != null && !answerString.trim().equals("")){
									hasAnswer = true;	
								}
								if(commentString != null && !commentString.trim().equals("")){
									hasAnswer = true;	
								}
								tempJson.put("Timestamp",list.get(i).getTimestamp());
								tempJson.put("Comment", commentString);//comments
								JSONArray itemJsonArray = new JSONArray();
								// The multi-dropdown Value is a JSON array of the selected names
								// instead of a joined string, e.g. ["gas","water"].
								JSONArray valueJsonArray = new JSONArray();
								String answerJsons = "";
								List<OptionItem> stringList = list.get(i).getOptions();
								for(int j = 0;j<stringList.size();j++){
									if (stringList.get(j).isSelected()) {
										if(answerJsons.equals("")){
											answerJsons = stringList.get(j).getName();
										}else{
											answerJsons = answerJsons + "," + stringList.get(j).getName();
										}
										valueJsonArray.put(stringList.get(j).getName());
										hasAnswer = true;
									}
									itemJsonArray.put(stringList.get(j).getName());
								}
								tempJson.put("Value", valueJsonArray);
								tempJson.put("Items", itemJsonArray);
								stepsJsonArray.put(tempJson);
							}
						}
						// Body shape: {"Data": {"Disaster": {"Steps", "Type", "Action",
						// "Building"}, "Account", "Role", "Date", "Unit"}}. Type is the profile's
						// level and Role is the stored role group.
						JSONObject mainJson = new JSONObject();
						mainJson.put("Steps", stepsJsonArray);
						mainJson.put("Type", userProfile.getLevel());
						mainJson.put("Action", getActionName());
						
						data.put("Disaster", mainJson);
						data.put("Account", Constants.account);
						data.put("Role", AppSettings.separator);
						data.put("Date", dateString);
						// With no building name, the main building id and the business user's
						// building name are used. A name whose lowercase form equals
						// Constants.main_building_name uses the main id. Otherwise other_buildings
						// is searched for a case-insensitive name match.
						if(buildingName == null || buildingName.equals("")){
    						data.put("Unit", buildingId);
    			            mainJson.put("Building", "" + BackgroundViewModel.businessUser.getBuildingName());
                		}else{
							if(buildingName.toLowerCase().equals(Constants.main_building_name)){
								data.put("Unit", Constants.main_building_id);
							    mainJson.put("Building", "" + buildingName);
							}else{
								Iterator buildingIterator = Constants.other_buildings.keySet().iterator();
    	        				while (buildingIterator.hasNext())
    	        				{
    	        					String buildingKey = (String)buildingIterator.next();
    	        					// other_buildings maps a unit id to a building name. The first
    	        					// entry whose name matches supplies the unit id.
    	        					if (!Constants.other_buildings.get(buildingKey).toLowerCase().equals(buildingName.toLowerCase())){
    	        						continue;
    	        					}
	    	    					buildingId = buildingKey;
	    	    					break;
    	        				}
    	    					data.put("Unit", buildingId);
    	    					mainJson.put("Building", "" + buildingName);
							}
            			}
	            		 
						checklistData = new JSONObject();
						checklistData.put("Data", data);
						Logger.log("devlog","submitted unitId=" + buildingId);
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					// When nothing is filled, the upload is skipped and message 7 is sent instead.
					if(hasAnswer){
						showLoadingDialog();
						Logger.log("devlog","checklist=" + checklistData.toString());
						
						// The JSON text is URL-encoded and sent as the form field "checklist".
						String tempString = "checklist="+ URLEncoder.encode(checklistData.toString());
						
						new MyRetrofitUtils.Builder()
						.setSrcUrl(filterRolestring)
						.setPostJson(tempString)
						.create()
						.postDisasterData(new MyRetrofitUtils.PostDataListener() {
							@Override
							public void sendSuccess(String message) {
								int resultCode = 0;
								if(message != null) {
									Logger.log("devlog","postDisasterData sendSuccess="+message);
									try {
										// The reply is lowercased before parsing, so the "result"
										// key matches in any letter case.
										String smsResponse = message.toLowerCase();
										JSONObject object = new JSONObject(smsResponse);
										if(object.getInt("result") == 1){
											resultCode = 200;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if(resultHandler != null){
										Message resultMessage = new Message();
										resultMessage.what = 1;
										resultMessage.arg1 = resultCode;
										resultHandler.sendMessage(resultMessage);
									}
								}else if(resultHandler != null){
									Message resultMessage = new Message();
									resultMessage.what = 1;
									resultMessage.arg1 = 0;
									resultHandler.sendMessage(resultMessage);
								}
							}
							
							@Override
							public void sendFailed() {
								// A failure that arrives after the activity has started finishing
								// is dropped.
								if(resultHandler != null && !isFinishing()){
									resultHandler.sendEmptyMessage(6);
								}
							}
						});
					}else{
						if(resultHandler != null){
							resultHandler.sendEmptyMessage(7);
						}
					}
					
				} else {
					Context mContext = Constants.mContext;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							mContext);
					builder.setMessage(R.string.emergency_str331);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					MyMessageDialog messageDialog = builder.create();
					messageDialog.show();
				}
			}
		});
		
		// A selected row takes focus. With no selection, the list itself takes focus before its
		// children.
		disasterListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				view.requestFocus();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				disasterListView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
			}
		});
	}

	/**
	 * Static access to the role key, used by message 4.
	 */
	static String getRoleKey() {
		return roleKey;
	}

	static String getActionName() {
		return actionName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disaster_details_activity);
		// Publishes this activity as the shared context that the result dialogs use, and marks it
		// as not stopped.
		Constants.mContext = this;
		Constants.isStop = false;
		isKeyboardHidden = true;
		JniRequestSender.sharedText = "DisasterDetailsActivity";
		tabHost = getTabHost();
		// Tab ids "one" and "two" are the ids the tab listener compares against. The first tab
		// starts with its "current" icon.
		tabHost.addTab(tabHost.newTabSpec("one")
				.setIndicator(createTabView(getString(R.string.evacuation_str1), 
						R.drawable.ic_tab_check_list_icon1_current))
				.setContent(R.id.disaster_lay1));
		tabHost.addTab(tabHost.newTabSpec("two")
				.setIndicator(createTabView(getString(R.string.evacuation_str2), 
						R.drawable.ic_tab_check_list_icon2))
				.setContent(R.id.disaster_lay2));
		tabHost.setCurrentTab(0);
		position = getIntent().getIntExtra("position", 0);
		// position must be inside disasterList, because no fallback exists here.
		userProfile = EmergencyXmlManager.disasterList.get(position);
		articles = new ArrayList<Article>();
		
		// In emergency mode the role group is always reloaded from the per-account
		// "business_user_info" preferences; otherwise it is reloaded only when blank.
		if(BusinessMainActivity.isEmergency) {
			try {
				SharedPreferences sharedPreferences = getSharedPreferences("business_user_info"+ Constants.account, MODE_PRIVATE);
				AppSettings.separator = sharedPreferences.getString(
						"roleGroup", "");
			} catch (Exception e) {

			}
		}
		else
		{
			if((AppSettings.separator==null || AppSettings.separator.trim().equals(""))){
				try {
					SharedPreferences sharedPreferences = getSharedPreferences("business_user_info"+ Constants.account, MODE_PRIVATE);
					AppSettings.separator = sharedPreferences.getString(
							"roleGroup", "");
				} catch (Exception e) {

				}
			}
		}
		
		actionName = getIntent().getStringExtra("action");
		disasterType = getIntent().getStringExtra("disasterType");
		actionId = getIntent().getIntExtra("actionId", 0);
		// AppSettings.separator must be non-null at this point, since it is lowercased without a
		// check.
		roleKey = AppSettings.separator.toLowerCase().replace(" ", "");
		buildingName = getIntent().getStringExtra("buidlingName");
		try{
			// A missing action entry throws, and the catch keeps the empty list. A missing
			// building returns null, which the initViews handler later replaces.
			HashMap<String,List<Article>> map = userProfile.getContactGroups().get(actionName + actionId);
			articles = map.get(buildingName);
		}catch(Exception e){
			
		}
		
		position = getIntent().getIntExtra("position", 0);
		
		// initViews runs before bindListeners because the listeners attach to views that initViews
		// looks up.
		initViews();
		bindListeners();
		
		BackgroundViewModel.alertCount = 0;
		currentTabIndex = 0;
		// The first tab label starts in a fixed blue and the others use tab_text_color.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			try
			{
				if (i == currentTabIndex)
				{
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(currentTabIndex)
							.findViewById(R.id.tab_tv);
					Logger.log("devlog", "tv==null" + (tv == null));
					tv.setTextColor(Color.argb(255, 5, 153, 233));
				}
				else
				{
					((TextView) tabHost.getTabWidget().getChildAt(i)
							.findViewById(R.id.tab_tv))
							.setTextColor((getResources()
									.getColor(R.color.tab_text_color)));
				}
			}
			catch (Exception e)
			{

			}
		}
		try{
			//update badgecount show
			TaskHandler.startTask(-1051);
		}catch(Exception e){
			
		}
	}

	/***
	 * show loading dialog
	 * */
	public void showLoadingDialog(){
		// Replaces any loading dialog that is showing, so only one is visible. It can be cancelled
		// with back or by touching outside.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new ContentDialog(DisasterDetailsActivity.this,
				R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume()
	{
		// Opens a spell checker session with this activity as listener. onPause closes it, and
		// each onResume opens a new one.
		spellCheckerSession = ((TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE))
				.newSpellCheckerSession(null, null, this, true);
		Constants.mContext = this;
		if (BackgroundViewModel.dialogHandler != null)
		{
			// dialogHandler receives message 16 after one second.
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16,
					1000);
		}
		final View decorView = getWindow().getDecorView();  
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {  

            @Override  
            public void onGlobalLayout() {  
                Rect r = new Rect();  
                      decorView.getWindowVisibleDisplayFrame(r);  
                      // Ratio of visible frame height to decor height: 1700/1920 ≈ 0.89 counts as
                      // hidden, while 1000/1920 ≈ 0.52 means the keyboard is shown.
                      double result = (double) (r.bottom - r.top) / (double) decorView.getHeight();  
                      
                      if (result > 0.8)  
                      {  
                     	isKeyboardHidden = true;
                      } else  
                      {  
                     	 isKeyboardHidden = false;
                      }  
                      Logger.log("devlog","isHidden="+isKeyboardHidden);
                  }  
              };  
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		super.onResume();
		// When the app is no longer active, the screen closes itself after resuming.
		if (!Constants.isActive)
		{
			DisasterDetailsActivity.this.finish();
		}
		if (NoticeSender.messageHandler != null)
		{
			Message message = new Message();
			// The background unread count is reset before NoticeSender's handler gets message 5.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.messageHandler.sendMessage(message);
		}
	}

	@Override
	protected void onRestart()
	{
		// On return from the background, the article list is read again from the profile. A
		// missing profile, missing building name or failed lookup closes the screen.
		if (userProfile == null || buildingName == null)
		{
			DisasterDetailsActivity.this.finish();
		}
		else
		{
			try{
				Constants.mContext = DisasterDetailsActivity.this;
				Constants.isStop = false;
				HashMap<String,List<Article>> map = userProfile.getContactGroups().get(getActionName() + actionId);
				articles = map.get(buildingName);
				JniRequestSender.sharedText = "DisasterDetailsActivity";
			}catch(Exception e){
				DisasterDetailsActivity.this.finish();
				
			}
			
		}
		super.onRestart();
	}

	@Override
	public void onStop()
	{
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Upload callbacks that arrive later see null and send nothing.
		resultHandler = null;
		super.onDestroy();
	}

	/**
	 * Marks the activity as stopped and closes the spell checker session.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onPause() {

		// Sets the same stopped flag as onStop, closes the spell checker, and removes the layout
		// listener so that onResume's new listener does not stack on an old one.
		Constants.isStop = true;
		if (spellCheckerSession != null) {
			spellCheckerSession.close();
		}
		if (layoutListener != null) {
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
		}
		super.onPause();
	}

	/**
	 * Back button pressed.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Spell checker callback; suggestions are ignored.
	 * */
	@Override
	public void onGetSuggestions(SuggestionsInfo[] arg0) {

	}

	/**
	 * Spell checker callback; sentence suggestions are ignored.
	 * */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {

	}

}

/*
 * Shows the current group's muster templates in a sliding list, where they can be searched by
 * subject, used to start a muster event, opened from the list, edited or deleted, with each action
 * gated by the group's permissions and the template's lock and private-edit flags. onCreate finds
 * the views, builds the adapter and its shared action listener, then binds listeners. Both
 * initAdapter and every onResume request the template list; its JSON is parsed into MusterPlan
 * objects and swapped into musterTemplates on the UI thread. Search text rebuilds the adapter over
 * either musterTemplates or filteredTemplates, and position-based clicks pick their item from that
 * same list through the adapter's hasSearchText. A global layout listener tracks whether the soft
 * keyboard is up, so a touch on the list can hide it.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.mustering.adapter.MusterTempListAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterTempListActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

public class MusterTemplateListActivity extends BaseActivity{
    TextView descriptionText,createButton,titleText;
    ImageView backButton;
    RelativeLayout searchBar;
    EditText searchInput;
    ImageView searchIcon;
    MusterTempListActivityHandler eventHandler;
    /**
     * Full list from the last list response. Adapters hold this same instance, so loading and
     * deletion change it in place with clear, addAll and remove instead of replacing it.
     */
    List<MusterPlan> musterTemplates = new ArrayList<>();
    /**
     * Templates whose subject contains the search text. filterTemplates refills this one instance,
     * so a search-mode adapter built on it sees the changes.
     */
    List<MusterPlan> filteredTemplates = new ArrayList<>();
    DisableLoadMoreSlideListView templateListView;
    MusterTempListAdapter templateAdapter;
    MusterTempListAdapter.OnItemActionListener templateActionListener;
    TextView createInfoText;
    View noDataView;
    ContentDialog loadingDialog;
    /**
     * Log tag used for the list and delete responses.
     */
    private String tag = "MusterTemplateListActivity";
    /**
     * Set by the layout listener added in onResume. It starts true, so a touch on the list before
     * the first layout pass never toggles the keyboard.
     */
    boolean keyboardHidden = true;
    /**
     * Keeps repeated resumes from registering more than one layout listener.
     */
    boolean layoutListenerAdded = false;
    /**
     * Needs findViews first, because it uses templateListView, noDataView and descriptionText. It
     * builds the action listener that every adapter made later by the search watcher reuses, sets
     * the first adapter over musterTemplates, sets visibility, and then requests the list.
     */
    public void initAdapter(){
        templateActionListener = new MusterTempListAdapter.OnItemActionListener() {

			@Override
			public void onPositionSelected(int position) {
                // When offline, only a network error dialog appears and no event is started.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
	        	// The position counts rows of the adapter on screen. It therefore indexes
	        	// filteredTemplates while a search is active and musterTemplates otherwise. This
	        	// relies on hasSearchText matching the list the adapter was built on, which the
	        	// text watcher keeps by setting both together.
	        	boolean isSearch = templateAdapter.hasSearchText();	        	
	        	// An out-of-range position is caught here, and then nothing starts.
	        	try {
					if (isSearch) {
						MusterPlan templ = filteredTemplates.get(position);
						startMusterEvent(templ);
					}else {
						MusterPlan templ = musterTemplates.get(position);
						startMusterEvent(templ);
					}				
				} catch (Exception e) {
				}
					
			}

			@Override
			public void onItemCleared(MusterPlan muster) {
                // Closes the slid-open row before any dialog or request.
                templateListView.slideBack();
                // The checks run in order, and the first match shows its message and stops: manage
                // permission 0, then lock state 1, then a private-edit template whose creator is
                // not Constants.shortNum. Example: a locked template in a group with manage
                // permission 0 shows only the permission message.
                if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterManagePermission() == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.muster_str145);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }else if(muster != null && muster.getLockState() == 1){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.muster_str138);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }else if(muster != null && muster.getPrivateEdit() == 1 && muster.getCreatorUserId() != Constants.shortNum){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.CheckInTypeListActivity_str8);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // Shown while the delete request runs. It is dismissed on the UI thread once the
                // response has been handled.
                loadingDialog.show();
				// The delete request is keyed by the current group's id and the template's id.
				HttpAPIUtils.musterTemplateDeleteReq(ChatActivity.currentGroup2.getGroupId(), muster.getTemplateId(), new HttpCallback(){
					@Override
					public void http_send_res(final String res) {
						// Logs the raw response, then this callback thread waits 800 ms before it
						// posts the UI update.
						Logger.log(MusterTemplateListActivity.this.tag, "musterTemplateDeleteRes=" + res);
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Only result_code 1 with a data.template_id removes anything,
									// and then it removes only the first template with that id.
									// Any other response leaves the list as it was, but the view
									// is still refreshed.
									JSONObject jsonRes = new JSONObject(res);
									int resultCode = jsonRes.getInt("result_code");
									if (resultCode == 1) { //success
										JSONObject jsonData = jsonRes.getJSONObject("data");
										if (jsonData.has("template_id")) {
											long templateId = jsonData.getLong("template_id");
											for (int i = 0; i < musterTemplates.size(); i++) {
												if (musterTemplates.get(i).getTemplateId() == templateId) {
													musterTemplates.remove(i);
													break;
												}
											}
										}
									}
									// Skipped while the activity is finishing, so the views of a
									// closing screen are left alone.
									if(templateAdapter != null && !isFinishing()) {
										// In search mode the shown list is filteredTemplates, so it
										// is filtered again, and the empty view shows when it empties.
										if (templateAdapter.hasSearchText()) {
											filterTemplates(searchInput.getText().toString().trim());
										}
										templateAdapter.notifyDataSetChanged();
										// Example: with two templates, searching "fire" matches
										// one of them. Deleting that match empties
										// filteredTemplates, so the no-data view shows even though
										// musterTemplates still holds the other template.
										if ((templateAdapter.hasSearchText() ? filteredTemplates : musterTemplates).size() == 0) {
											noDataView.setVisibility(View.VISIBLE);
											templateListView.setVisibility(View.GONE);
											descriptionText.setVisibility(View.GONE);
										}
										loadingDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						// Hands the response to HttpCallback's base handling after the UI work has
						// been posted.
						super.http_send_res(res);
					}
				});
			}

			@Override
			public void onItemEdit(MusterPlan muster) {
                // Uses the same slide-back and ordered permission, lock and private-edit checks as
                // deletion, with the same messages.
                templateListView.slideBack();
                if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterManagePermission() == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.muster_str145);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }else if(muster != null && muster.getLockState() == 1){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.muster_str138);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }else if(muster != null && muster.getPrivateEdit() == 1 && muster.getCreatorUserId() != Constants.shortNum){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                    builder.setMessage(R.string.CheckInTypeListActivity_str8);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
				// Opens the create screen with the template. Unlike the list's item click, it sets
				// no isViewMusterTemplate extra.
				Intent intent = new Intent(MusterTemplateListActivity.this, MusterTemplateCreateActivity.class);			   
				intent.putExtra("musterTemplateEntity", muster);
				startActivity(intent);
			}
		};
        // The adapter gets musterTemplates itself, so later in-place changes show after
        // notifyDataSetChanged.
        templateAdapter = new MusterTempListAdapter(musterTemplates, this,templateActionListener);
        templateListView.setAdapter(templateAdapter);
        // On the first call from onCreate the list is still empty, so the no-data view shows until
        // the response fills it.
        if (musterTemplates.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            templateListView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            templateListView.setVisibility(View.VISIBLE);
            // The description shows when there is no current group or when its start permission is
            // not 0.
            if(ChatActivity.currentGroup2 == null || ChatActivity.currentGroup2.getMusterStartPermission() != 0){
                descriptionText.setVisibility(View.VISIBLE);
            }else{
                descriptionText.setVisibility(View.GONE);
            }
        }

        // Sends the list request. onResume sends it again, so the first showing of the screen
        // sends two requests.
        loadTemplates();
    }
    /**
     * Needs initAdapter first: the text watcher builds adapters with templateActionListener, and
     * the click handlers read templateAdapter.
     */
    public void bindListeners(){
         createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.clickCreateNewTempBtn(v);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.onBackClick(v);
            }
        });
        // When the layout listener has seen the keyboard up, the next touch on the list toggles it
        // away and marks it hidden. Returning false leaves the touch to the list for sliding and
        // item clicks.
        templateListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!keyboardHidden){
                    keyboardHidden = true;
                    ((InputMethodManager) MusterTemplateListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
          templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  // When offline, a network error dialog replaces any action.
                  if(Constants.isOffline){
                      MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterTemplateListActivity.this);
                      builder.setMessage(R.string.network_error);
                      builder.setTitle(R.string.dialog_title);
                      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                          }
                      });
                      builder.setCancelable(true);
                      builder.create().show();
                      return;
                  }
                  // Start permission 1 starts an event. Otherwise, manage permission 1 opens the
                  // template with isViewMusterTemplate set. With neither permission, or with no
                  // current group, a click does nothing.
                  if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterStartPermission() == 1) {
                      boolean isSearch = templateAdapter.hasSearchText();
                      try {
                          if (isSearch) {
                              MusterPlan templ = filteredTemplates.get(position);
                              startMusterEvent(templ);
                          } else {
                              MusterPlan templ = musterTemplates.get(position);
                              startMusterEvent(templ);
                          }
                      } catch (Exception e) {
                      }
                  }else if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterManagePermission() == 1){
                      // Picks from the same list the current adapter shows, as in the start branch
                      // above.
                      boolean isSearch = templateAdapter.hasSearchText();
                      MusterPlan muster = null;
                      if(isSearch){
                          muster = filteredTemplates.get(position);
                      }else{
                          muster = musterTemplates.get(position);
                      }
                      Intent intent = new Intent(MusterTemplateListActivity.this, MusterTemplateCreateActivity.class);
                      intent.putExtra("musterTemplateEntity", muster);
                      intent.putExtra("isViewMusterTemplate",true);
                      startActivity(intent);
                  }
              }
          });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // Whitespace-only text counts as empty because of trim. Each change builds a new
                // adapter rather than updating the old one, and the list and search text given to
                // it decide what hasSearchText later reports.
                if (searchInput.getText().toString().trim().equals("")) {
                    templateAdapter = new MusterTempListAdapter(musterTemplates, MusterTemplateListActivity.this,templateActionListener);
                    templateAdapter.setSearchText("");
                    templateAdapter.notifyDataSetChanged();
                    templateListView.setAdapter(templateAdapter);
                    if (musterTemplates.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        templateListView.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        templateListView.setVisibility(View.VISIBLE);

                        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterStartPermission() == 0) {
                            descriptionText.setVisibility(View.GONE);
                        } else {
                            descriptionText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Example: the text " Fire " filters on "fire" and matches the subjects "Fire
                    // drill" and "Campfire", but not "Flood".
                    filterTemplates(searchInput.getText().toString().trim());
                    templateAdapter = new MusterTempListAdapter(filteredTemplates, MusterTemplateListActivity.this,templateActionListener);
                    templateAdapter.setSearchText(searchInput.getText().toString().trim());
                    templateListView.setAdapter(templateAdapter);
                    // Visibility follows the filtered list here, so a search with no match shows
                    // the no-data view.
                    if (filteredTemplates.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        templateListView.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        templateListView.setVisibility(View.VISIBLE);
                        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterStartPermission() == 0) {
                            descriptionText.setVisibility(View.GONE);
                        } else {
                            descriptionText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enter hides the keyboard on key down only, so the key-up does not repeat it. Returning
        // false lets the EditText still handle the key.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }
    /**
     * Case-insensitive substring match on the subject, with both sides lowercased and trimmed. An
     * empty filter matches every template, since indexOf of an empty string is 0. Matches keep the
     * order of musterTemplates.
     */
    public void filterTemplates(String filter){
        try {
            // Cleared in place, so adapters built on filteredTemplates keep the same list.
            filteredTemplates.clear();
            for (int i=0; i < musterTemplates.size(); i++){
                String templName = musterTemplates.get(i).getSubject();
                templName = templName.toLowerCase().trim();
                filter = filter.toLowerCase().trim();
                int index = templName.indexOf(filter);
                if(index >= 0){
                    filteredTemplates.add(musterTemplates.get(i));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Must run before initAdapter and bindListeners, which use the views and loadingDialog it
     * sets.
     */
    public void findViews(){
        titleText = findViewById(R.id.tv_common_title);
        searchBar = findViewById(R.id.relay_search);
        templateListView = findViewById(R.id.lv_muster_temp);
        // Enables sliding rows, whose slid-open state the delete and edit handlers close with
        // slideBack.
        templateListView.initSlideMode(DisableLoadMoreSlideListView.MOD_BOTH);
        searchInput = findViewById(R.id.et_search_content);
        searchIcon = findViewById(R.id.iv_search);
        descriptionText = findViewById(R.id.tv_descriftion);
        descriptionText.setText(R.string.muster_str3);
        descriptionText.setVisibility(View.VISIBLE);
        createInfoText = findViewById(R.id.tv_create_info);
        Spanned createInfo = Html.fromHtml(getString(R.string.muster_str125));
        createInfoText.setText(createInfo);
        createInfoText.setVisibility(View.GONE);
        backButton = findViewById(R.id.back_btn);
        createButton = findViewById(R.id.tv_create);
        // The create button is hidden only when a current group exists with manage permission 0.
        if(ChatActivity.currentGroup2 == null || ChatActivity.currentGroup2.getMusterManagePermission() != 0) {
        }else{
            createButton.setVisibility(View.GONE);
        }
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);//点击周围取消loading界面显示
        noDataView = findViewById(R.id.no_data_view);
        // With start permission 0, the title switches to another string and the description is
        // hidden.
        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterStartPermission() == 0) {
            titleText.setText(R.string.muster_str140);
            descriptionText.setVisibility(View.GONE);

        }
    }
    /**
     * Request code 1 is matched in onActivityResult.
     */
    public void startMusterEvent(MusterPlan templ){
        Intent intent = new Intent(this, StartMusterEventActivity.class);
        intent.putExtra("musterTemplateEntity", templ);
        startActivityForResult(intent, 1);
    }
    /**
     * Requests the current group's list and parses it on the callback thread into a fresh list,
     * then swaps that list into musterTemplates on the UI thread. Bad JSON or a missing required
     * key throws; the outer catch logs it and the whole response is dropped, so the list on screen
     * stays as it was.
     */
    public void loadTemplates(){
        HttpAPIUtils.musterTemplateListReq(ChatActivity.currentGroup2.getGroupId(), new HttpCallback(){
            @Override
            public void http_send_res(final String res) {
                try {
                    Logger.log(MusterTemplateListActivity.this.tag, "musterTemplateListRes=" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    List<MusterPlan> templates = new ArrayList<>();
                    // Throws when result_code is absent or not an int, which ends parsing in the
                    // outer catch.
                    jsonObject.getInt("result_code");
                    JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                    JSONArray template_listJSONArray = dataJSONObject.getJSONArray("template_list");
                    // Required keys for each template are template_id, subject, is_private_edit,
                    // creator_user_id and muster_point_list. The departments and template_type
                    // keys are optional.
                    for (int i = 0; i < template_listJSONArray.length(); i ++){
                        JSONObject elementObject = template_listJSONArray.getJSONObject(i);
                        long id = elementObject.getLong("template_id");
                        String name = elementObject.getString("subject");
                        int enable_edit = elementObject.getInt("is_private_edit");
                        long creator_user_id = elementObject.getLong("creator_user_id");
                        MusterPlan newTemplate = new MusterPlan();
                        newTemplate.setUpdateTime(Constants.shortNum);
                        newTemplate.setSubject(name);
                        newTemplate.setPrivateEdit(enable_edit);
                        newTemplate.setTemplateId(id);
                        newTemplate.setUpdateTime(creator_user_id);
                        newTemplate.setGroupId(ChatActivity.currentGroup2.getGroupId());
                        // Each department becomes a BindableOption with the name as title and the
                        // uuid as summary, and the map goes from uuid to name. A repeated uuid
                        // appears twice in the list but keeps only its last name in the map.
                        if(elementObject.has("departments")){
                            JSONArray departments = elementObject.getJSONArray("departments");
                            List<BindableOption> dataSourceAll = new ArrayList<>();
                            Map<String,String> dataSourceMap = new HashMap<>();
                            for(int a = 0; a < departments.length(); a ++){
                                JSONObject department = departments.getJSONObject(a);
                                String departName = department.getString("name");
                                String departUUID = department.getString("uuid");
                                int  count= department.getInt("members_count");
                                BindableOption option = new BindableOption();
                                option.setMembersCount(count);
                                option.setTitle(departName);
                                option.setSummary(departUUID);
                                dataSourceAll.add(option);
                                dataSourceMap.put(departUUID,departName);
                            }
                            newTemplate.setDepartments(dataSourceAll);
                            newTemplate.setDepartmentMap(dataSourceMap);
                        }
                        if(elementObject.has("template_type")){
                            int templateType = elementObject.getInt("template_type");
                            newTemplate.setTemplateType(templateType);
                        }

                        JSONArray muster_point_list = elementObject.getJSONArray("muster_point_list");
                        List<MusterPoint> musterPoints = new ArrayList<>();
                        // Each point needs sort_index, name and a detail array. A detail's type
                        // chooses the field it fills: unknown types are ignored, and a repeated
                        // information detail keeps the last content.
                        for(int j = 0; j < muster_point_list.length(); j++) {
                            JSONObject itemObject1 = muster_point_list.getJSONObject(j);
                            int sort_index =  itemObject1.getInt("sort_index");
                            String point_name = itemObject1.getString("name");
                            MusterPoint point = new MusterPoint();
                            point.setName(point_name);
                            point.setSortIndex(sort_index);
                            JSONArray msuterPoints_details = itemObject1.getJSONArray("detail");
                            for(int k = 0; k < msuterPoints_details.length(); k++){
                                JSONObject msuterPoint_detail = msuterPoints_details.getJSONObject(k);
                                String detail_type = msuterPoint_detail.getString("type");
                                if(detail_type.equals("information")){
                                    point.setInformation(msuterPoint_detail.getString("content"));
                                }else if(detail_type.equals("location")){
                                    // A location error is caught here, so only that detail is lost
                                    // and the rest of the list still parses. lat and lon are each
                                    // set only when present.
                                    try {
                                        if(msuterPoint_detail.has("lat")){
                                            double lat = msuterPoint_detail.getDouble("lat");
                                            point.setLat(lat);
                                        }
                                        if(msuterPoint_detail.has("lon")){
                                            double lon = msuterPoint_detail.getDouble("lon");
                                            point.setLon(lon);
                                        }
                                        // Address and floor are set only when present and not a
                                        // JSON null.
                                        if(msuterPoint_detail.has("address") && !msuterPoint_detail.isNull("address")){
                                            String address = msuterPoint_detail.getString("address");
                                            point.setAddress(address);
                                        }
                                        if(msuterPoint_detail.has("floor") && !msuterPoint_detail.isNull("floor")){
                                            String floor = msuterPoint_detail.getString("floor");
                                            point.setFloor(floor);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if (detail_type.equals("picture")){
                                    // A picture detail always sets a list, which is empty when
                                    // files is absent.
                                    List<MusterPicture> picturesList = new ArrayList<>();
                                    if(msuterPoint_detail.has("files")) {
                                        JSONArray files = msuterPoint_detail.getJSONArray("files");
                                        for (int m = 0; m < files.length(); m++) {
                                            JSONObject file = files.getJSONObject(m);
                                            String fileName = file.getString("file_name");
                                            String filePath = file.getString("file_path");
                                            MusterPicture picture = new MusterPicture();
                                            picture.setFileName(fileName);
                                            picture.setFilePath(filePath);
                                            picturesList.add(picture);
                                        }
                                    }
                                    point.setPictures(picturesList);
                                }
                            }
                            musterPoints.add(point);
                        }
                        // Points are ordered by SortUtils.musterPointSort before they are stored
                        // on the template.
                        Collections.sort(musterPoints, SortUtils.musterPointSort);
                        newTemplate.setMusterPoints(musterPoints);
                        templates.add(newTemplate);
                    }
                    // Posted to the UI thread, so the adapter's backing list changes on the thread
                    // that draws it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared and refilled rather than reassigned, which keeps the
                            // instance the adapter holds.
                            musterTemplates.clear();
                            musterTemplates.addAll(templates);
                            // notifyDataSetChanged goes to whichever adapter is current. In search
                            // mode that adapter is built on filteredTemplates, which is
                            // re-filtered here first.
                            if (templateAdapter.hasSearchText()) {
                                filterTemplates(searchInput.getText().toString().trim());
                            }
                            templateAdapter.notifyDataSetChanged();
                            // Visibility here follows the size of the full list.
                            if (musterTemplates.size() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                templateListView.setVisibility(View.GONE);
                                descriptionText.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                templateListView.setVisibility(View.VISIBLE);
                                if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMusterStartPermission() == 0) {
                                    descriptionText.setVisibility(View.GONE);
                                } else {
                                    descriptionText.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    });

                }catch (Exception e){
                    Logger.log(MusterTemplateListActivity.this.tag, "musterTemplateListRes error=" + e.toString());
                    e.printStackTrace();
                }
                super.http_send_res(res);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 is the start-event screen. Its result 1 is passed on as this screen's result,
        // and then this screen closes, so the caller also receives result 1.
        if (requestCode == 1 && resultCode == 1) {
        	setResult(1); 
        	onBackPressed();
           }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so it refers to this activity after each resume.
        Constants.mContext = this;
        setContentView(R.layout.activity_mustering_template_list);
        eventHandler = new MusterTempListActivityHandler(this);
        // Order matters: views first, then the adapter and the first request, then the listeners.
        findViews();
        initAdapter();
        bindListeners();
    }
    
    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Final because the layout listener reads it.
        final View decorView = getWindow().getDecorView();
		// The layout listener is added on the first resume. It only updates keyboardHidden, which
		// the list touch listener reads.
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				double displayHeight = r.bottom - r.top;
				// Example: a decor height of 2000 px with a visible frame of 1200 px gives 0.6, so
				// the keyboard counts as shown. A frame of 1900 px gives 0.95, so it counts as
				// hidden.
				double displayRate = (displayHeight / decorView.getHeight());
				if(displayRate > 0.8){
					keyboardHidden = true;
				}else{
					keyboardHidden = false;
				}
				Logger.log("devuser", "isHidden=" + keyboardHidden);
			}
		});
		}
        // Requests the list on every resume, so returning from the create or start screens shows
        // the server's current list.
        loadTemplates();
        super.onResume();
        // When Constants.isActive is false, the screen finishes right after resuming.
        if(!Constants.isActive){
            this.finish();
        }
    } 
}

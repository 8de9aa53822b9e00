/*
 * Builds a themed dialog in which the user picks subtasks to add as previous or next dependencies
 * of one subtask. createDialog follows the previous and next links with collectPreDependencies and
 * collectNextDependencies to get each transitive set. It then filters the full subtask list into
 * two candidate lists that leave out the subtask itself, its direct links and every task reachable
 * on the opposite side, so a new link cannot close a loop through this subtask. Two tab rows swap
 * the list adapter between those candidate lists. The Builder fields selectedType and
 * selectedItems carry the open tab and the current selection across all listeners, and the OK
 * button reports both to a DependencySelectListener before calling the optional positive listener.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.AddDependencyDialogAdapter;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDependencyDialog extends Dialog{
	
	/**
	 * Set only by the one-argument constructor; the themed constructor that the Builder uses
	 * leaves it null.
	 */
	private Context context;
	
	public AddDependencyDialog(Context context, int theme) {
        super(context, theme);
    }

    public AddDependencyDialog(Context context) {
        super(context);
        this.context = context;
    }
 
    
    /**
     * Button texts are read inside createDialog, so they must be set before it runs. The listeners
     * are read from these fields at click time, so they can still be replaced after the dialog is
     * built.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private View view;
        /**
         * When true, createDialog hides the negative button and the split line above it.
         */
        boolean selectedItemsHidden = false;
        int selectedType = 1; // 1: previous dependencies, 2: next dependencies

        /**
         * Live selection shared by every adapter listener; each selection change replaces its
         * whole contents, and createDialog and tab switches empty it. This same list object is
         * handed to DependencySelectListener.onSelected.
         */
        List<SubTask> selectedItems = new ArrayList<SubTask>();

        MyItemDialog.ItemSelectionListener itemHandler;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }
        
        
        /**
         * Returns the transitive previous tasks of subTaskEntity, looked up through
         * preSubTaskEntities (the full subtask list in createDialog) and deduplicated by UUID.
         * Example: A.pre=[B], B.pre=[C], C.pre=[] gives infos=[B]; recursing on B yields [C],
         * which is merged to give [B, C]; C then adds nothing.
         */
        public List<SubTask> collectPreDependencies(SubTask subTaskEntity, List<SubTask> preSubTaskEntities){
            List<SubTask> infos = new ArrayList<SubTask>();
            // With no direct previous tasks an empty list comes back and nothing is logged.
            if(subTaskEntity.getPreSubtasks().size() > 0){
                infos.addAll(subTaskEntity.getPreSubtasks());
                // infos.size() is read on every pass, so entries appended from deeper levels are
                // visited as well; their closures are already merged, so the dedupe check below
                // keeps them from being added twice.
                for(int i=0; i<infos.size(); i++){
                    SubTask preInfo = infos.get(i);
                    for(int j=0; j<preSubTaskEntities.size(); j++){
                        // Recursion follows the list entry whose UUID matches, not the stored
                        // reference itself. A task whose UUID is not in the list has its own
                        // previous tasks skipped.
                        if(preSubTaskEntities.get(j).getSubTaskUUID().equals(preInfo.getSubTaskUUID())){
                            // No visited set is kept, so the recursion ends only when the previous
                            // links contain no cycle.
                            List<SubTask> others = collectPreDependencies(preSubTaskEntities.get(j), preSubTaskEntities);
                            for(int k=0; k<others.size(); k++){
                                boolean isAdd = false;
                                // Linear UUID scan for duplicates. With A.pre=[B, C] and
                                // B.pre=[C], B's closure returns [C], which is already present and
                                // so is skipped.
                                for(int p=0; p<infos.size(); p++){
                                    if(infos.get(p).getSubTaskUUID().equals(others.get(k).getSubTaskUUID())){
                                        isAdd = true;
                                        break;
                                    }
                                }
                                if(!isAdd){
                                    infos.add(others.get(k));
                                }
                            }
                            // Stops at the first entry with a matching UUID.
                            break;
                        }
                    }
                }
                
                for(int i=0;i<infos.size();i++){
                	Logger.log("devuser", "AddDependencyDialog getAllPreDependency ="+infos.get(i).getSubTaskUUID());
                }
            }
            
            return infos;
        }
        
        /**
         * Mirror of collectPreDependencies over getNextSubtasks, with the same UUID lookup, dedupe
         * and acyclic precondition. Example: A.next=[B] and B.next=[C] gives [B, C].
         */
        public List<SubTask> collectNextDependencies(SubTask subTaskEntity, List<SubTask> nextSubTaskEntities){
            List<SubTask> infos = new ArrayList<SubTask>();
            if(subTaskEntity.getNextSubtasks().size() > 0){
                infos.addAll(subTaskEntity.getNextSubtasks());
                for(int i=0; i<infos.size(); i++){
                	SubTask nextInfo = infos.get(i);
                    for(int j=0; j<nextSubTaskEntities.size(); j++){
                        if(nextSubTaskEntities.get(j).getSubTaskUUID().equals(nextInfo.getSubTaskUUID())){
                        	Logger.log("", "");
                            List<SubTask> others = collectNextDependencies(nextSubTaskEntities.get(j), nextSubTaskEntities);
                            for(int k=0; k<others.size(); k++){
                                boolean isAdd = false;
                                for(int p=0; p<infos.size(); p++){
                                    if(infos.get(p).getSubTaskUUID().equals(others.get(k).getSubTaskUUID())){
                                        isAdd = true;
                                        break;
                                    }
                                }
                                if(!isAdd){
                                    infos.add(others.get(k));
                                }
                            }
                            break;
                        }
                    }
                }
                
                for(int i=0;i<infos.size();i++){
                	Logger.log("devuser", "AddDependencyDialog getAllNextDependency ="+infos.get(i).getSubTaskUUID());
                }
            }
            
            return infos;
        }
        
        
        /**
         * subTaskEntities is both the lookup list for the closures and the pool that candidates
         * are filtered from; selectType picks the tab the dialog opens on (see below).
         */
        public AddDependencyDialog createDialog(int selectType, SubTask subTaskEntity, List<SubTask> subTaskEntities, final DependencySelectListener selectListener) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AddDependencyDialog dialog = new AddDependencyDialog(context,R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.add_dependency_dialog_view, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            
            View layPreSubTasks = layout.findViewById(R.id.lay_previous_type);
            View layNextSubTasks = layout.findViewById(R.id.lay_next_type);
            ListView listView = (ListView)layout.findViewById(R.id.lv_dependency_list);
            ImageView ivPreCheckIcon = (ImageView)layout.findViewById(R.id.iv_previous_check_icon);
            ImageView ivNextCheckIcon = (ImageView)layout.findViewById(R.id.iv_next_check_icon);
            TextView tvNoDataInfo = (TextView) layout.findViewById(R.id.tv_no_data_info);
            // The Builder can build several dialogs, so tab and selection state is reset here to
            // stop one dialog's choices from leaking into the next.
            selectedType = 1;
            selectedItems.clear();
            ivPreCheckIcon.setImageResource(R.mipmap.radio_btn_check);
            ivNextCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
            
            final List<SubTask> collectionPreSubTasks = new ArrayList<SubTask>();
            final List<SubTask> collectionNextSubTasks = new ArrayList<SubTask>();
            
            
            Logger.log("devuser", "AddDependencyDialog subTaskEntity getPreSubtasks="+subTaskEntity.getPreSubtasks().size());
            List<SubTask> allPreSubTaskEntities = collectPreDependencies(subTaskEntity, subTaskEntities);
            // The HashMap serves as a UUID set (values are empty strings), so membership tests
            // read get(uuid) != null.
            Map<String, String> selectedPreSubTaskUUIDs = new HashMap<String, String>();
            for(int i=0; i<allPreSubTaskEntities.size(); i++){
            	selectedPreSubTaskUUIDs.put(allPreSubTaskEntities.get(i).getSubTaskUUID(), "");
            }
            
            List<SubTask> allNextSubtaskEntities = collectNextDependencies(subTaskEntity, subTaskEntities);
            Map<String, String> selectedNextSubTaskUUIDs = new HashMap<String, String>();
            for(int i=0; i<allNextSubtaskEntities.size(); i++){
            	selectedNextSubTaskUUIDs.put(allNextSubtaskEntities.get(i).getSubTaskUUID(), "");
            }
            
            
            // Direct previous links only; tasks reachable indirectly stay valid candidates, so
            // they can still be added as direct links.
            List<SubTask> preSubTaskEntities = subTaskEntity.getPreSubtasks();
            Map<String, String> selectedPreSubTaskEntityUUIDs = new HashMap<String, String>();
            for(int i=0; i<preSubTaskEntities.size(); i++){
            	selectedPreSubTaskEntityUUIDs.put(preSubTaskEntities.get(i).getSubTaskUUID(), "");
            }
            
            
            // Candidates for previous dependencies: not a (transitive) next task, not itself, not already a direct previous task
            for(int i=0; i<subTaskEntities.size();i++){
            	// Example: with A.next=[B] and B.next=[C], B and C are dropped from A's previous
            	// candidates because making either one previous to A would give the loop A→B→C→A.
            	boolean isAdd = true;
            	SubTask preSubTaskEntity = subTaskEntities.get(i);
            	Logger.log("devuser", 
            			"preSubTaskEntities getSubTaskUUID="+preSubTaskEntity.getSubTaskUUID()+
            			" subTaskEntity="+subTaskEntity.getSubTaskUUID()+
            			""+(selectedPreSubTaskUUIDs.get(preSubTaskEntity.getSubTaskUUID()) == null));
            	if(selectedNextSubTaskUUIDs.get(preSubTaskEntity.getSubTaskUUID()) != null){
            		isAdd = false;
            	}
            	else if(preSubTaskEntity.getSubTaskUUID().equals(subTaskEntity.getSubTaskUUID())){
            		isAdd = false;
            	}
            	else if(selectedPreSubTaskEntityUUIDs.get(preSubTaskEntity.getSubTaskUUID()) != null){
            		isAdd = false;
            	}
            	if(isAdd){
            		collectionPreSubTasks.add(preSubTaskEntity);
            	}
            }
            
            List<SubTask> nextSubTaskEntities = subTaskEntity.getNextSubtasks();
            Map<String, String> selectedNextSubTaskEntityUUIDs = new HashMap<String, String>();
            for(int i=0; i<nextSubTaskEntities.size(); i++){
            	selectedNextSubTaskEntityUUIDs.put(nextSubTaskEntities.get(i).getSubTaskUUID(), "");
            }
            
            // Candidates for next dependencies: not a (transitive) previous task, not itself, not already a direct next task
            for(int i=0; i<subTaskEntities.size();i++){
            	// Same filter for next candidates: with A.pre=[B] and B.pre=[C], B and C are
            	// excluded, and so is A itself.
            	boolean isAdd = true;
            	SubTask nextSubTaskEntity = subTaskEntities.get(i);
            	if(selectedPreSubTaskUUIDs.get(nextSubTaskEntity.getSubTaskUUID()) != null){
            		isAdd = false;
            	}
            	else if(nextSubTaskEntity.getSubTaskUUID().equals(subTaskEntity.getSubTaskUUID())){
            		isAdd = false;
            	}
            	else if(selectedNextSubTaskEntityUUIDs.get(nextSubTaskEntity.getSubTaskUUID()) != null){
            		isAdd = false;
            	}
            	if(isAdd){
            		collectionNextSubTasks.add(nextSubTaskEntity);
            	}
            }
            
            Logger.log("devuser", "preSubTaskEntities size="+subTaskEntities.size()+" "+selectedPreSubTaskUUIDs.size());
            
            // The list opens on the previous candidates; each selection change from the adapter
            // overwrites selectedItems.
            listView.setAdapter(new AddDependencyDialogAdapter(collectionPreSubTasks, context, new AddDependencyDialogAdapter.OnSelectionChangedListener() {
				
				@Override
				public void onSelectionChanged(List<SubTask> selectedSubTaskEntities) {
					selectedItems.clear();
					if(selectedSubTaskEntities.size() > 0){
						selectedItems.addAll(selectedSubTaskEntities);
					}
				}
			}));
            
            // Shows the empty-state text when there is nothing to pick.
            if(collectionPreSubTasks.size() == 0){
            	tvNoDataInfo.setVisibility(View.VISIBLE);
            }
            else{
            	tvNoDataInfo.setVisibility(View.GONE);
            }
            
            // A selectType of 1 switches straight to the next-candidate list and sets selectedType
            // to 2; any other value keeps the previous list with selectedType 1.
            if(selectType == 1){
            	ivPreCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
            	ivNextCheckIcon.setImageResource(R.mipmap.radio_btn_check);
            	selectedType = 2;
            	selectedItems.clear();
            	listView.setAdapter(new AddDependencyDialogAdapter(collectionNextSubTasks, context, new AddDependencyDialogAdapter.OnSelectionChangedListener() {
    				
    				@Override
    				public void onSelectionChanged(List<SubTask> selectedSubTaskEntities) {
    					selectedItems.clear();
    					if(selectedSubTaskEntities.size() > 0){
    						selectedItems.addAll(selectedSubTaskEntities);
    					}
    				}
    			}));
            	if(collectionNextSubTasks.size() == 0){
                	tvNoDataInfo.setVisibility(View.VISIBLE);
                }
                else{
                	tvNoDataInfo.setVisibility(View.GONE);
                }
            }
            
            
            // Acts only when switching from the next tab. The selection is emptied so that choices
            // made on one tab are not reported under the other type.
            layPreSubTasks.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(selectedType == 2){
						selectedType = 1;
						selectedItems.clear();
						ivPreCheckIcon.setImageResource(R.mipmap.radio_btn_check);
		            	ivNextCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
		            	AddDependencyDialogAdapter addDependencyDialogAdapter = new AddDependencyDialogAdapter(collectionPreSubTasks, context, new AddDependencyDialogAdapter.OnSelectionChangedListener() {
		    				
		    				@Override
		    				public void onSelectionChanged(List<SubTask> selectedSubTaskEntities) {
		    					selectedItems.clear();
		    					if(selectedSubTaskEntities.size() > 0){
		    						selectedItems.addAll(selectedSubTaskEntities);
		    					}
		    				}
		    			});
						listView.setAdapter(addDependencyDialogAdapter);
						if(collectionPreSubTasks.size() == 0){
			            	tvNoDataInfo.setVisibility(View.VISIBLE);
			            }
			            else{
			            	tvNoDataInfo.setVisibility(View.GONE);
			            }
					}
				}
			});
            
            
            // Mirror of the previous-tab handler; it acts only when the previous tab is open.
            layNextSubTasks.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(selectedType == 1){
						ivPreCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
		            	ivNextCheckIcon.setImageResource(R.mipmap.radio_btn_check);
						selectedType = 2;
						selectedItems.clear();
						AddDependencyDialogAdapter addDependencyDialogAdapter = new AddDependencyDialogAdapter(collectionNextSubTasks, context, new AddDependencyDialogAdapter.OnSelectionChangedListener() {
		    				
		    				@Override
		    				public void onSelectionChanged(List<SubTask> selectedSubTaskEntities) {
		    					selectedItems.clear();
		    					if(selectedSubTaskEntities.size() > 0){
		    						selectedItems.addAll(selectedSubTaskEntities);
		    					}
		    				}
		    			});
						listView.setAdapter(addDependencyDialogAdapter);
						if(collectionNextSubTasks.size() == 0){
			            	tvNoDataInfo.setVisibility(View.VISIBLE);
			            }
			            else{
			            	tvNoDataInfo.setVisibility(View.GONE);
			            }
					}
				}
			});
            
            View view = layout.findViewById(R.id.split_botton_line);
            Button btnPositive = (Button) layout.findViewById(R.id.positive_btn);

            Button btnNegative = (Button) layout.findViewById(R.id.negitive_btn);
            if (selectedItemsHidden){
            	btnNegative.setVisibility(View.GONE);
            	view.setVisibility(View.GONE);
            }
           // Texts are copied onto the buttons now; changing them on the Builder later has no
           // effect on this dialog.
           btnPositive.setText(positiveText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                	// An empty selection blocks OK only while candidates exist (toast str12, the
                	// dialog stays open). With no candidates at all, str13 is shown and the flow
                	// continues, so onSelected receives an empty list.
                	if(selectedType == 1){
                		if(selectedItems.size() == 0 && collectionPreSubTasks.size() > 0){
                			Toast.makeText(context,R.string.AddDependencyDialog_str12, Toast.LENGTH_SHORT).show();
                			return;
                		}
                		else if(selectedItems.size() == 0 && collectionPreSubTasks.size() == 0){
                			Toast.makeText(context,R.string.AddDependencyDialog_str13, Toast.LENGTH_SHORT).show();
                		}
                	}
                	else{
                		if(selectedItems.size() == 0 && collectionNextSubTasks.size() > 0){
                			Toast.makeText(context,R.string.AddDependencyDialog_str12, Toast.LENGTH_SHORT).show();
                			return;
                		}
                		else if(selectedItems.size() == 0 && collectionNextSubTasks.size() == 0){
                			Toast.makeText(context,R.string.AddDependencyDialog_str13, Toast.LENGTH_SHORT).show();
                		}
                	}
                	
                	
                	// Passes the live selectedItems list, whose contents change if the Builder is
                	// used for another dialog.
                	selectListener.onSelected(selectedType, selectedItems);
                    // A positive listener is optional: without one the call throws and the
                    // exception is caught and logged, so no callback happens and the dialog is not
                    // dismissed here.
                    try {
                    	positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });

            // set the cancel button
            btnNegative.setText(negativeText);
            // A missing negative listener is caught and logged, so the click then does nothing.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                    	negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });

            // Sets the inflated layout as the dialog content before the dialog is returned.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setPositiveButton(String positiveText,
                OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveText,
                OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeText,
                OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setView(View v){
            this.view = v;
            return this;
        }
        
        
    }

    
    /**
     * selectType is 1 for previous and 2 for next dependencies, matching selectedType at the
     * moment OK is pressed.
     */
    public interface DependencySelectListener{
        public void onSelected(int selectType, List<SubTask> selectedSubTaskEntities);
    }
}

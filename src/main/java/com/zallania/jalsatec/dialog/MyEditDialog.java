/*
 * Configures and builds a text-input dialog: a title, an edit field that can limit bytes and block
 * newlines, an optional list of forward groups, and two buttons. The Builder's setters only store
 * options, and create reads them all once, so they must be called before create. The field's text
 * is mirrored into the static currentText on every change and read back from there. The chosen
 * group lands in the static Builder.selectedGroup. The positive button's enabled state and colour
 * depend on enableOnTextInput and the group list.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.adapter.ForwardGroupAdapter;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

public class MyEditDialog extends Dialog{
	private Context context;
	/**
	 * Shared by every dialog built here. create resets it to the initial text, and the text
	 * watcher overwrites it on each edit, so it holds the latest dialog's text.
	 */
	public static String currentText = "";
	
	public MyEditDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private String title;  
	    private String positiveText;
	    private String negativeText;  
	    private View customView;
	    
	    /**
	     * Defaults to false, so unless the setters change it, newlines are blocked.
	     */
	    boolean allowNewline;
	    boolean hasHint = false;
	    String hint = "";
	    String initialText = "";
	    boolean hideNegative = false;
	    /**
	     * Zero means no byte limit is applied to the field. Only positive values reach
	     * setMaxByteLength.
	     */
	    int maxByteLength = 0;
	    boolean enableOnTextInput = false;
	    boolean redPositive = false;
	    boolean showGroupList = false;
	    
	    
	  
	    private DialogInterface.OnClickListener positiveListener, negativeListener;  
	    List<GroupEntity> groups;
        MaxByteLengthEditText editText;
	    private Context context;
	    
	    public void setHasHint(boolean hasHint) {
			this.hasHint = hasHint;
		}

		public Builder(Context context) {  
	        this.context = context;  
	    }  
	  
	    /**
	     * Builds a MyMessageDialog, not a MyEditDialog. It sets up the field's filters and
	     * watchers before inserting the initial text, then decides the positive button's state and
	     * binds both buttons, each of which dismisses the dialog before calling its listener.
	     */
	    public MyMessageDialog create() {  
	    	currentText = "";
	    	// A null or empty initial text leaves currentText as the empty string.
	    	if(initialText != null && !initialText.equals("")){
	    		currentText = initialText;
	    	}
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        // instantiate the dialog with the custom Theme  
	        final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);  
	        View layout = inflater.inflate(R.layout.my_edit_dialog, null);
	        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
	        // set the confirm button 
	        final Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
	        
	        final ListView groupListView = (ListView)layout.findViewById(R.id.forward_group_listview);
	        
	        if(showGroupList){
	        	// With the group list shown, the positive button starts disabled and gray while
	        	// the text is empty or only whitespace.
	        	if(currentText == null || currentText.trim().equals("")){
	        		positiveButton.setEnabled(false);
	        		positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
				}

	        	groupListView.setVisibility(View.VISIBLE);
	        	ForwardGroupAdapter adapter = new ForwardGroupAdapter(context, groups);
	        	adapter.setListener(new ForwardGroupAdapter.OnForwardGroupSelectedListener() {
					
					@Override
					public void onForwardGroupSelected(GroupEntity group) {
						// create does not clear this static field, so it keeps the previous
						// dialog's choice until the list reports a new one. A non-null group
						// enables the button whatever the text is.
						selectedGroup = group;
						if(group != null){
							positiveButton.setEnabled(true);
			        		positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
						}else{
							positiveButton.setEnabled(false);
			        		positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
						}
					}
				});
	        	groupListView.setAdapter(adapter);
			}
	        
	        // Only the starting state; it is checked again after the initial text is inserted.
	        if(enableOnTextInput){
	        	positiveButton.setEnabled(false);
	    		positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
			}
	        Button negativeButton = (Button) layout.findViewById(R.id.negitive_btn); 
            
        
            editText =(MaxByteLengthEditText) layout.findViewById(R.id.et_message);
            if(!allowNewline){
            	// Consumes the Enter key event. Editor actions that arrive with a null event still
            	// pass to the default handling.
            	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (event != null
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							return true;
						}
						return false;
					}
				});
            	// Snapshots the text before each change. If the result contains a newline, the
            	// whole change is undone, so pasting "c\nd" into "ab" leaves "ab" with the caret
            	// at the end. The watcher unregisters itself around setText so the revert does not
            	// trigger it again.
            	editText.addTextChangedListener(new TextWatcher() {
					String previousText = "";
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						previousText = s.toString();
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String input = s.toString();
						int indexOf = input.indexOf('\n');
						//判断字符串中是否包含换行符
						if(indexOf >=0){
							editText.removeTextChangedListener(this);
							editText.setText(previousText);
							editText.setSelection(previousText.length());
							editText.addTextChangedListener(this);
						}
					}
				});
            }
           
            if(maxByteLength > 0){
            	editText.setMaxByteLength(maxByteLength);
            }
            
            EmojiFilter filter = new EmojiFilter();
            filter.setMaxByteLength(maxByteLength);
            // Replaces the field's whole filter array with this single filter, which gets the byte
            // limit even when that limit is 0.
            editText.setFilters(new InputFilter[]{
            		filter
    				});
            // Runs through the filters and the newline watcher, which are already installed. The
            // text watcher is added afterwards, so currentText is read back from the field here.
            editText.setText(currentText);
            currentText = editText.getText().toString();
            if(currentText != null && currentText.length() > 0){
        		editText.setSelection(currentText.length());
        	}
           

			TextView titleView =(TextView)layout.findViewById(R.id.tv_title);

            final MyMessageDialog dial = dialog;

            titleView.setText(title);
            // An empty stored hint is set explicitly, which clears any hint from the layout.
            if(hasHint){
            	if(!hint.equals("")){
                	editText.setHint(hint);
                }else{
                	editText.setHint("");
                }
            }
            if(hideNegative){
            	negativeButton.setVisibility(View.GONE);
            }
            // Keeps the static currentText in step with the field. With enableOnTextInput, any
            // non-empty content enables the positive button and turns it blue; whitespace counts
            // here, so " " enables it, unlike the group-list check.
            editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					currentText = ""+s.toString();
					if(enableOnTextInput){
						String content = editText.getText().toString();
			        	if(content == null || content.equals("")){
			        		positiveButton.setEnabled(false);
			        		positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
						}else{
							positiveButton.setEnabled(true);
			        		positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
						}
			        }

				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
            
            // The initial setText ran before the watcher above was registered, so the button's
            // state for the starting text is set here.
            if(enableOnTextInput){
            	String content = editText.getText().toString();
            	if(content == null || content.equals("")){
            		positiveButton.setEnabled(false);
            		positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
    			}else{
    				positiveButton.setEnabled(true);
    				positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
    			}
            }
            
            // Changes only the colour, not the enabled state. A later edit with enableOnTextInput
            // turns it gray or blue again.
            if(redPositive){
            	positiveButton.setTextColor(context.getResources().getColor(R.color.red));
            }
            
            positiveButton.setText(positiveText);
			// setPositiveButton must be called before create. This handler dismisses first and has
			// no null check or catch around the listener.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 这里，自动还执行了  dismiss() 方法，所以在调用处不需要再执行   
					dial.dismiss();
					Builder.this.positiveListener.onClick(dial, BUTTON_POSITIVE);
				}
			});
	        // set the cancel button  
	        
		        negativeButton.setText(negativeText);
		        negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 这里，自动还执行了  dismiss() 方法，所以在调用处不需要再执行   
						dial.dismiss();
						Builder.this.negativeListener.onClick(dial, BUTTON_NEGATIVE);
					}
				});
	        dialog.setContentView(layout);  
	        // Defaults to true unless setCancelable was called.
	        dialog.setCancelable(cancelable);
	        return dialog;  
	    }

		public void setRedPositive(boolean redPositive) {
			this.redPositive = redPositive;
		}

		public static GroupEntity selectedGroup = null;

		public void setGroupList(boolean b, List<GroupEntity> groups) {
			this.showGroupList = b;
			this.groups = groups;
		}

		public void setCurrentText(String string) {
			
			this.initialText = string;
		}
	    /** 
	     * Set a custom content view for the Dialog. 
	     */  
	    public Builder setCustomView(View view) {  
	        this.customView = view;  
	        return this;  
	    }  
	  
	    /**
	     * Set enable Positive button if text input. 
	     * @param enableOnTextInput true or false 
	     */  
	    public void setEnableOnTextInput(boolean enableOnTextInput) {  
	        this.enableOnTextInput = enableOnTextInput;  
	    }  
	    
	    /**
	     * Set MaxByteLength to InputFilter 0:no limite else the MaxByteLength lenth
	     */
	    public void setMaxByteLength(int maxByteLength){
	    	this.maxByteLength = maxByteLength;
	    }
	    
	    /**
	     * Set allow input Newline if true  else not allow
	     */
	    public void setAllowNewline(boolean allowNewline){
	    	this.allowNewline = allowNewline;
	    }

	    /**
	     * setMultiLine(true) allows newlines, and setSingleLine(true) blocks them; both write the
	     * same allowNewline flag.
	     */
	    public void setMultiLine(boolean multiLine){
	    	setAllowNewline(multiLine);
	    }

	    public void setSingleLine(boolean singleLine){
	    	setAllowNewline(!singleLine);
	    }

	    public void setText(String text) {
	    	setCurrentText(text);
	    }

	    /**
	     * The limit counts bytes, not characters, because it only forwards to setMaxByteLength.
	     */
	    public void setMaxLength(int maxLength) {
	    	setMaxByteLength(maxLength);
	    }

	    boolean cancelable = true;

	    public void setCancelable(boolean cancelable) {
	    	this.cancelable = cancelable;
	    }
	    
	    /** 
	     * Set Hint to EditText. 
	     */  
	    public void setHint(String editTextHint) {  
	    	// Turns the hint on as well. setHasHint alone would apply the stored hint, which is
	    	// empty by default.
	    	this.hasHint = true;
	        this.hint = editTextHint;  
	    }  
	    
	    
	    /** 
	     * Set the Negative button resource and it's listener 
	     */  
	    public Builder setNegativeButton(int negativeButtonText,  
	            DialogInterface.OnClickListener listener) {
	    	// The resource text is resolved through this Builder's own context.
	    	this.negativeText = (String) context.getText(negativeButtonText);
	        this.negativeListener = listener;  
	        return this;  
	    }  
	  
	    
	    /** 
	     * Set the Negative button text and it's listener 
	     */  
	    public Builder setNegativeButton(String negativeButtonText,  
	            DialogInterface.OnClickListener listener) {
	        this.negativeText = negativeButtonText;  
	        this.negativeListener = listener;  
	        return this;  
	    }  
	    
	    
	    
	    
	    /** 
	     * Set hide Negative button should be using or not.
	     *  
	     * @param hideNegative true of false 
	     */  
	    public void setHideNegative(boolean hideNegative) {
	    	this.hideNegative = hideNegative;
	    }
	    
	    /** 
	     * Set the positive button resource and it's listener 
	     */  
	    public Builder setPositiveButton(int positiveButtonText,  
	            DialogInterface.OnClickListener listener) {
	        this.positiveText= (String) context.getText(positiveButtonText);  
	        this.positiveListener = listener;  
	        return this;  
	    }  
	  
	    
	    /** 
	     * Set the positive button text and it's listener 
	     */  
	    public Builder setPositiveButton(String positiveButtonText,  
	            DialogInterface.OnClickListener listener) {
	        this.positiveText = positiveButtonText;  
	        this.positiveListener = listener;  
	        return this;  
	    }  
	    
	  
	    /** 
	     * Set the Dialog title from resource 
	     */  
	    public Builder setTitle(int title) {  
	        this.title = (String) context.getText(title);  
	        return this;  
	    }  
	  
	    /** 
	     * Set the Dialog title from String 
	     */  
	  
	    public Builder setTitle(String title) {  
	        this.title = title;  
	        return this;  
	    }  
	    
	    
	}

	
}

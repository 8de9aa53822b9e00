/*
 * Builds a dialog for one file entry, with the file's name as its title and open, download, delete
 * and cancel views. A Builder's create call inflates the layout, fills the title from the FileNode
 * and keeps the open, download and delete views in Builder fields. Of these handlers, only cancel
 * does anything: it dismisses the dialog. The three setter methods attach caller handlers to the
 * stored views, so they must be called after create on the same Builder, or they do nothing.
 */
package com.zallania.android.mobile_emergency.app.organization.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.FileNode;

public class ResourceFileItemClickDialog extends Dialog {
    private Context context;
    public ResourceFileItemClickDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ResourceFileItemClickDialog(Context context, int theme) {
        super(context,theme);
    }

    /**
     * Holds the views of the last dialog it created, so a Builder reused for a second create call
     * rebinds its setters to the newer dialog's views.
     */
    public static class Builder{
        Context context;
        TextView titleView;
        View openView;
        View downView;
        View deleteView;
        public Builder(Context context){
            this.context = context;
        }
        /**
         * Inflates the layout with no parent and adds it with full width and content height. All
         * views are looked up in this layout, and a null bean makes getName throw before any
         * handler is set.
         */
        public ResourceFileItemClickDialog create(FileNode bean) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ResourceFileItemClickDialog dialog = new ResourceFileItemClickDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.resource_item_click_dialog_view, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));


            titleView = layout.findViewById(R.id.tv_title);
            titleView.setText(bean.getName());

             openView = layout.findViewById(R.id.open_view);
             downView = layout.findViewById(R.id.down_view);
             downView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                 }
             });
             deleteView = layout.findViewById(R.id.delete_view);
             deleteView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                 }
             });
             View cancelView = layout.findViewById(R.id.cancel_view);
            cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Replaces the empty handler that create put on the delete view; before create, deleteView
         * is null and the listener is dropped.
         */
        public void setDeleteClickListener(View.OnClickListener listener){
            if(this.deleteView!=null) {
                deleteView.setOnClickListener(listener);
            }

        }
        public void setDownClickListener(View.OnClickListener listener){
            if(this.downView!=null) {
                downView.setOnClickListener(listener);
            }

        }
        public void setOpenClickListener(View.OnClickListener listener){
            if(this.openView!=null) {
                openView.setOnClickListener(listener);
            }
        }

    }


}

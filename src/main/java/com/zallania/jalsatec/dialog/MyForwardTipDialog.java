/*
 * Builds a list-style tip dialog that also hosts a SurfaceView whose holder it passes to static
 * fields of NoticeGroupsActivity. create inflates my_item_dialog, binds the given labels to
 * DialogItemAdapter and stores selectedIndex in a static Builder field. The surface callbacks keep
 * NoticeGroupsActivity.surfaceHolder and isSurfaceCreated up to date. While VibrateManager reports
 * vibration and sound_flash_type is 1, they can also restart task -1025 and post message 13 to the
 * notice handler. The positive button copies the static index into
 * MyItemDialog.Builder.selectedPosition before calling the caller's listener.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.adapter.DialogItemAdapter;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;

/**
 * A Dialog subclass with only constructors; the Builder creates and wires instances.
 */
public class MyForwardTipDialog extends Dialog {

    private Context context;

    public MyForwardTipDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyForwardTipDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the dialog without showing it. The adapter receives only the labels, so
         * selectedIndex is just stored for the positive button.
         */
        public MyForwardTipDialog create(String[] listItems, int selectedIndex) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MyForwardTipDialog dialog = new MyForwardTipDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ListView listView = (ListView) layout.findViewById(R.id.lv_list);
            // Written to a static field, so the value is shared by every Builder and overwritten
            // by each create call.
            this.selectedIndex = selectedIndex;
            DialogItemAdapter adapter = new DialogItemAdapter(context, listItems);
            listView.setAdapter(adapter);

            SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);

            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                }

                //SurfaceView创建时调用
                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    // Stores the new holder and a created flag in NoticeGroupsActivity's static
                    // fields. surfaceDestroyed clears the flag but leaves the holder reference in
                    // place.
                    NoticeGroupsActivity.surfaceHolder = arg0;
                    NoticeGroupsActivity.isSurfaceCreated = true;
                    // Acts only while vibration is running and sound_flash_type is 1.
                    if (VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        Context layoutContext = Constants.mContext;
                        if (layoutContext != null && (layoutContext instanceof TakePicActivity
                                || layoutContext instanceof RecordVideoActivity)) {
                            if (layoutContext == null) {
                                TaskHandler.cancelTask(-1025);
                                TaskHandler.startTask(-1025);
                                Handler noticeHandler = NoticeGroupsActivity.noticeHandler;
                                if (noticeHandler != null) {
                                    noticeHandler.sendEmptyMessage(13);
                                }

                            }
                        } else {
                            // Reached when Constants.mContext is null or is neither a
                            // TakePicActivity nor a RecordVideoActivity. Task -1025 is cancelled
                            // before being started again, and message 13 is sent only if a notice
                            // handler is registered.
                            TaskHandler.cancelTask(-1025);
                            TaskHandler.startTask(-1025);
                            Handler noticeHandler = NoticeGroupsActivity.noticeHandler;
                            if (noticeHandler != null) {
                                noticeHandler.sendEmptyMessage(13);
                            }

                        }
                    }
                }

                //SurfaceView销毁时调用
                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }
            });
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11 on, where the
            // surface type is set automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            Button btn_positive = (Button) layout.findViewById(R.id.positive_btn);
            Button btn_negitive = (Button) layout.findViewById(R.id.negitive_btn);

            titleView = (TextView) layout.findViewById(R.id.tv_title);

            titleView.setText(title);
            // Only the negative button can be hidden; the positive button is always shown.
            if (negativeHidden) {
                btn_negitive.setVisibility(View.GONE);
            }

            btn_positive.setText(positiveText);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Copies the shared index into MyItemDialog.Builder before notifying, so the
                    // listener can read it there. Exceptions from the listener, including a
                    // missing listener, are caught and logged.
                    MyItemDialog.Builder.selectedPosition = MyForwardTipDialog.Builder.this.selectedIndex;
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","positive button listener failed: " + e);
                    }
                }
            });

            btn_negitive.setText(negativeText);
            // Handles exceptions the same way as the positive button but does not touch the shared
            // index.
            btn_negitive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        logging.Logger.log("devlog","negative button listener failed: " + e);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        //------------------------------------------------------------
        //       用于传入、传出数据的变量
        //------------------------------------------------------------

        public static int previousIndex;
        /**
         * Static, so it outlives any single dialog. It is the value the positive button forwards
         * to MyItemDialog.Builder.selectedPosition.
         */
        public static int selectedIndex;
        TextView titleView;

        private Context context;

        private String title;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private String positiveText;

        private String negativeText;

        /**
         * Defaults to false, so the negative button is shown. It is set through setNegativeHidden
         * before create.
         */
        boolean negativeHidden = false;

        private View customView;

        //------------------------------------------------------------------
        //             set 方法
        //------------------------------------------------------------------

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public void setNegativeHidden(boolean hidden) {
            negativeHidden = hidden;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            // The cast to String holds only for string resources without styled markup, since
            // getText returns a CharSequence. The same applies to the other int overloads.
            negativeText = (String) context.getText(negativeButtonText);
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            negativeText = negativeButtonText;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            positiveText = (String) context.getText(positiveButtonText);
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            positiveText = positiveButtonText;
            positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

}

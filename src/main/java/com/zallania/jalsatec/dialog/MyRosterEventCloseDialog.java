/*
 * Builds the dialog for a roster-event message and keeps its views so that a later markAsReceived
 * call can refresh them. When the flash alert type is on, create first switches off the shared
 * camera in BusinessMainActivity and releases it. It then registers a surface callback that
 * publishes the holder to NoticeGroupsActivity and may restart task -1025 and signal the notice
 * handler. The subject comes from the "information" field of the JSON in the message remark, and
 * the group name comes from MainActivity.groupMap. markAsReceived records the event id in
 * per-account SharedPreferences, which makes create a required first call, and isOtherScreen
 * compares the builder's context class with Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;

import org.json.JSONObject;

public class MyRosterEventCloseDialog extends Dialog {

    private Context context;

    public MyRosterEventCloseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyRosterEventCloseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The view fields stay set after create, which lets markAsReceived update the same dialog in
     * place.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * create and markAsReceived each parse the remark into a local variable with the same
         * name, so this field does not change what they display.
         */
        private String information;

        private View customView;

        private EditText editText;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        TextView subjectView;
        TextView senderNameView;
        TextView groupNameView;
        TextView timeView;
        View dividerView;
        Button positiveButton;
        Button negativeButton;
        ImageView iconView;

        /**
         * The most recent dialog built by create; both button listeners receive it.
         */
        MyRosterEventCloseDialog dialog;

        /**
         * context to check sdk
         *
         * @param context
         */
        public Builder(Context context) {

            this.context = context;
        }


        /**
         * 设置Dialog的标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置Dialog的标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置Dialog的自定义显示样式
         *
         * @param v
         * @return
         */
        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        /**
         * 设置Dialog的确定按钮文字
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置Dialog的确定按钮文字
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Dialog的取消按钮文字
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Dialog的取消按钮文字
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }

        /**
         * The returned dialog is not shown yet. The negative button is hidden, and the positive
         * button uses the text from setPositiveButton.
         */
        public MyRosterEventCloseDialog create(MessageEntity message) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = new MyRosterEventCloseDialog(context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.roster_event_close_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The flash mode is set before release because a released Camera can no longer take
            // parameters. The static is then cleared so no other code reuses the released object.
            try {
                if (BusinessMainActivity.camera != null && Constants.sound_flash_type == 1) {
                    Camera.Parameters parameters = BusinessMainActivity.camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.camera.setParameters(parameters);
                    BusinessMainActivity.camera.release();
                    BusinessMainActivity.camera = null;
                    BusinessMainActivity.isFlashOn = false;
                }
            } catch (Exception e) {
                // If turning the flash off fails part way through, releaseCamera is used as the
                // fallback cleanup when the flash alert type is 1.
                if (Constants.sound_flash_type == 1) {
                    BusinessMainActivity.releaseCamera();
                }
            }

            SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // The surface holder and its created flag are shared through NoticeGroupsActivity
            // statics and stay valid from surfaceCreated until surfaceDestroyed.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    NoticeGroupsActivity.surfaceHolder = holder;
                    NoticeGroupsActivity.isSurfaceCreated = true;
                    // The task restart and handler message 13 happen only while vibration is
                    // active, the flash alert type is 1, and the current screen is neither
                    // TakePicActivity nor RecordVideoActivity.
                    if (VibrateManager.isVibrating && Constants.sound_flash_type == 1) {
                        if (Constants.mContext == null || !(Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)) {
                            // Task -1025 is cancelled and then started again each time the surface
                            // is created while these conditions hold.
                            TaskHandler.cancelTask(-1025);
                            TaskHandler.startTask(-1025);
                            Handler handler = NoticeGroupsActivity.noticeHandler;
                            if (handler != null) {
                                handler.sendEmptyMessage(13);
                            }
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clears the shared flag so other code stops treating the stored holder as
                    // usable.
                    NoticeGroupsActivity.isSurfaceCreated = false;
                }
            });
            // （Surface自己不会缓存数据，所以通过这方法告诉系统一开始缓存）
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            negativeButton = (Button) layout.findViewById(R.id.negitive_btn);

            subjectView = (TextView) layout.findViewById(R.id.tv_roster_event_subject);
            senderNameView = (TextView) layout.findViewById(R.id.tv_roster_event_sender_name);
            groupNameView = (TextView) layout.findViewById(R.id.tv_roster_event_group_name);
            timeView = (TextView) layout.findViewById(R.id.tv_roster_event_time);

            String information = "";
            // roster_event_id is read only so that parsing fails when it is missing. Example: the
            // remark {"roster_event_id":12,"information":"Drill over"} gives the subject "Drill
            // over", while a null remark, bad JSON or a missing key leaves it empty.
            try {
                String remark = message.getRemark();
                JSONObject jObject = new JSONObject(remark);
                jObject.getLong("roster_event_id");
                information = jObject.getString("information");
            } catch (Exception e) {

            }

            subjectView.setText(information);
            senderNameView.setText(message.getSenderName());
            // Groups are keyed by the group id as a string, and an unknown id leaves the group
            // name empty.
            GroupEntity groupEntity = MainActivity.groupMap.get("" + message.getGroupId());
            String groupName = "";
            if (groupEntity != null) {
                groupName = groupEntity.getNoticeGroupName();
            }
            groupNameView.setText(groupName);
            // The formatted send time gets a leading space.
            timeView.setText(" " + DateFormatUtils.secondFormat(context, message.getSendTime()));

            iconView = (ImageView) layout.findViewById(R.id.iv_title_icon);

            // The divider and the negative button are hidden, so only the positive button appears,
            // though the negative listener is still wired.
            dividerView = layout.findViewById(R.id.split_botton_line);
            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);

            positiveButton.setText(this.positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Any exception from the listener, including one from a listener that was
                    // never set, is swallowed, so the click then does nothing.
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {

                    }

                }
            });


            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {

                    }
                }

            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Must run after create on the same builder, because it writes to the views that create
         * assigns.
         */
        public void markAsReceived(MessageEntity message) {
            long roster_event_id = 0;
            String information = "";

            try {
                String remark = message.getRemark();
                JSONObject jObject = new JSONObject(remark);
                roster_event_id = jObject.getLong("roster_event_id");
                information = jObject.getString("information");
            } catch (Exception e) {

            }

            // 设置为已经接收的消息
            try {
                // Example: event id 12 is stored under the key "12" with the value 12 in a
                // preferences file named by the account plus "received_roster_event_message". If
                // the remark fails to parse, id 0 is stored under "0", and commit writes
                // synchronously.
                SharedPreferences.Editor mEditor = context.getSharedPreferences(Constants.account + "received_roster_event_message", Context.MODE_PRIVATE).edit();
                mEditor.putLong(roster_event_id + "", roster_event_id);
                mEditor.commit();
            } catch (Exception e) {
            }

            // Refreshes the same fields that create filled, using a fresh parse of the remark.
            subjectView.setText(information);

            senderNameView.setText(message.getSenderName());
            GroupEntity groupEntity = MainActivity.groupMap.get("" + message.getGroupId());
            String groupName = "";
            if (groupEntity != null) {
                groupName = groupEntity.getNoticeGroupName();
            }
            groupNameView.setText(groupName);

            timeView.setText(" " + DateFormatUtils.secondFormat(context, message.getSendTime()));

            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);

            // Installing new listeners replaces the ones set by create; the button text is left as
            // it was.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {

                    }

                }
            });


            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {

                    }
                }

            });
        }

        /**
         * Returns false only when both contexts are non-null and have the same class name. Another
         * instance of the same activity class therefore counts as the same screen, and an
         * exception leaves the default of true.
         */
        public boolean isOtherScreen() {
            boolean otherScreen = true;
            try {
                if (context != null && Constants.mContext != null
                        && Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
                    otherScreen = false;
                }
            } catch (Exception e) {

            }
            return otherScreen;
        }

    }
}

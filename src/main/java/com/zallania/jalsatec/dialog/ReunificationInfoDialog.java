/*
 * Shows a detail dialog for one AlertRecord, with its description as title, two marker icons, a
 * photo thumbnail and a list whose rows depend on the type passed to create. The Builder needs
 * setContact before create, because create reads the record at once. ChatActivity.currentGroup2
 * must also be set, since its group id goes with every photo request. create always starts a photo
 * request; the HttpCallback reports back through a Handler, which dismisses the loading dialog,
 * opens or refreshes the cached image, or switches to the default icon. The cached photo sits at a
 * path built from the record's title and category, and create, the callback and refreshPhoto each
 * build that same path.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import api.HttpCallback;
import logging.Logger;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ReunificationInfoDialogAdapter;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReunificationInfoDialog extends Dialog {


    private Context context;
    public ReunificationInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReunificationInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the settings given before create, and also the views and request state that create's
     * listeners and Handler use afterwards. A second create call on the same Builder overwrites
     * the view fields that the first dialog's callbacks still use.
     */
    public static class Builder {
        private Context context;
        private String messageText;
        private String positiveText;
        private String negativeText;
        private View customView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        List<Contact> items = new ArrayList<Contact>();
        AlertRecord contact;
        boolean hideNegative = false;
        boolean hidePositive = false;
        /**
         * True while a photo request is in flight; the icon click handlers read it so that a tap
         * does not start a second request.
         */
        boolean loading = false;
        String photoId = "";
        String photoName = "";
        /**
         * Cleared when the server returns an empty result. After that, while no cached file
         * exists, taps on the icons do nothing.
         */
        boolean photoAvailable = true;
        CircleImageView avatarView;
        ImageView defaultIconView;

        HttpAPIUtils httpApi;
        Handler handler;
        ContentDialog loadingDialog;
        View bottomLine;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns a MyMessageDialog rather than this class. The type values 1, 2, 3 and 4 each set
         * a list adapter; any other value leaves the list without one.
         */
        public MyMessageDialog create(boolean tab, final int type) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.miss_info_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final Button positiveButton = (Button) layout
                    .findViewById(R.id.positive_btn);
            final Button negativeButton = (Button) layout
                    .findViewById(R.id.negitive_btn);
            defaultIconView = (ImageView) layout.findViewById(R.id.iv_default_icon1);
            avatarView = (CircleImageView) layout.findViewById(R.id.iv_default_icon2);
            ImageView guardianIcon = (ImageView) layout.findViewById(R.id.iv_guardian_icon);
            ImageView medicalIcon = (ImageView) layout.findViewById(R.id.iv_medical_icon);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(contact.getDescription());
            ListView listView = (ListView) layout.findViewById(R.id.lv_miss_info);
            bottomLine = layout.findViewById(R.id.split_botton_line);
            // 1: photo downloaded, 2: download produced no file, 3: no photo available
            handler = new Handler() {
                // The Handler is built without a Looper argument, so it uses the Looper of the
                // thread running create. These branches run on that thread and can touch the views
                // wherever the network callback fires.
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // The loading dialog is showing only after a tap that found no cached
                        // file, so only then is the fresh download opened straight away. After the
                        // automatic request that create makes, the image just replaces the
                        // thumbnail.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            File f = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + contact.getTitle()
                                    + "_" + contact.getCategory());
                            Intent intent = new OpenFile().open(f.getAbsolutePath());
                            // A null intent only shows a toast, and the photo still refreshes.
                            if (intent != null) {
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs for every successful download, including when the user closed the
                        // loading dialog early, so the thumbnail matches the newest file.
                        refreshPhoto();
                    } else if (msg.what == 2) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else if (msg.what == 3) {
                        avatarView.setVisibility(View.GONE);
                        defaultIconView.setVisibility(View.VISIBLE);
                    }
                    super.handleMessage(msg);
                }

            };
            httpApi = new HttpAPIUtils(new HttpCallback() {

                @Override
                public void getStudentPhotoInfo_res(String resultStr) {
                    // Cleared first, so that a later tap may start a new request.
                    loading = false;
                    // resultStr is treated as the path of the downloaded file. An existing file is
                    // moved onto the cache path and reported with code 1; otherwise code 2 only
                    // closes the spinner.
                    File dowloadFile = new File(resultStr);
                    // Cache path, also built in create and refreshPhoto, so all of them must
                    // match. Example: title "12", category "a.jpg" gives
                    // "<sd>/JalsaTec/cache/.12_a.jpg".
                    File cacheFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + contact.getTitle() + "_" + contact.getCategory());
                    if (dowloadFile.exists()) {
                        dowloadFile.renameTo(cacheFile);
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                    // An empty result marks the photo as unavailable, removes any cached copy and
                    // sends code 3, which swaps the avatar for the default icon.
                    if (resultStr.equals("")) {
                        photoAvailable = false;
                        cacheFile.delete();
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                    super.getStudentPhotoInfo_res(resultStr);
                }

                @Override
                public void requestFailed(long tag) {
                    // On failure only the flag and the loading dialog are reset; the current
                    // thumbnail stays as it is.
                    loading = false;
                    // loadingDialog is assigned only after the first request is sent, which is why
                    // this and the Handler check for null.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.requestFailed(tag);
                }
            });
            // A pageIndex of 1 shows the medical marker and a priority of 1 shows the guardian
            // marker; any other value hides them with GONE. Tapping a marker only shows a toast.
            if (contact.getPageIndex() == 1) {
                medicalIcon.setVisibility(View.VISIBLE);
            } else {
                medicalIcon.setVisibility(View.GONE);
            }
            if (contact.getPriority() == 1) {
                guardianIcon.setVisibility(View.VISIBLE);
            } else {
                guardianIcon.setVisibility(View.GONE);
            }
            // The category and title both name the cache file and are sent with every photo
            // request.
            photoName = contact.getCategory();
            guardianIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.REUNIFY_ReunificationInfoDialog_str1, Toast.LENGTH_SHORT).show();
                }
            });
            medicalIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.REUNIFY_ReunificationInfoDialog_str2, Toast.LENGTH_SHORT).show();
                }
            });
            this.photoId = contact.getTitle();
            // Final so that the icon click listeners can test it later. It names a path, so a file
            // written after create is still seen by those listeners.
            final File f = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + contact.getTitle() + "_" + contact.getCategory());
            if (f.exists()) {
                Bitmap defaultBitmap = new GetFileImageView().getImageThumbnail(f.getAbsolutePath(),
                        dpToPx(context, 60), dpToPx(context, 60));
                // A file that cannot be decoded is deleted, so a later tap downloads it again. A
                // decodable file is shown at once while a fresh copy is still requested.
                if (defaultBitmap == null) {
                    avatarView.setVisibility(View.GONE);
                    defaultIconView.setVisibility(View.VISIBLE);
                    f.delete();
                } else {
                    avatarView.setBorderColor(context.getResources().getColor(R.color.group_icon_circle_border_color));
                    avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.split_line_width));
                    avatarView.setType(0);
                    avatarView.setImageBitmap(defaultBitmap);
                    avatarView.setVisibility(View.VISIBLE);
                    defaultIconView.setVisibility(View.GONE);
                }
                // Both branches call the server, so even a cached photo is requested again each
                // time the dialog is built.
                loading = true;
                httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, photoId, photoName);
            } else {
                avatarView.setVisibility(View.GONE);
                defaultIconView.setVisibility(View.VISIBLE);
                loading = true;
                httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, photoId, photoName);
            }
            // The user can cancel it with back or an outside touch. Closing it early only means
            // the finished download is not opened automatically.
            loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);

            defaultIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a cached file, the photo opens in ShowPictureActivity as a single
                    // picture. NEW_TASK lets the start succeed even when context is not an
                    // Activity.
                    if (f.exists()) {
                        Intent intent = new Intent();

                        intent.setClass(Constants.mContext, ShowPictureActivity.class);
                        intent.putExtra("path", f.getAbsolutePath());
                        intent.putExtra("isShowSinglePic", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // No cached file: stay silent if the server reported no photo; otherwise
                        // show the spinner and send a request only when none is in flight.
                        if (!photoAvailable)
                            return;
                        loadingDialog.show();
                        if (!loading) {
                            loading = true;
                            httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, photoId, photoName);
                        }
                    }
                }
            });
            // Same behaviour as the default icon, so whichever of the two views is visible reacts
            // the same way to a tap.
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (f.exists()) {
                        Intent intent = new Intent();

                        intent.setClass(Constants.mContext, ShowPictureActivity.class);
                        intent.putExtra("path", f.getAbsolutePath());
                        intent.putExtra("isShowSinglePic", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if (!photoAvailable)
                            return;
                        loadingDialog.show();
                        if (!loading) {
                            loading = true;
                            httpApi.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, photoId, photoName);
                        }
                    }
                }
            });
            // Type 4 lists only the contacts decoded from the record's delay field. That field is
            // a JSON array of objects, each needing PHONE, NAME and RELATIONSHIP, which go to
            // locationType, priorityLabel and note. For
            // [{"PHONE":"1","NAME":"B","RELATIONSHIP":"x"}] the list gets one row labelled B. A
            // missing key or bad JSON throws JSONException, and the catch empties the list.
            if (type == 4) {
                String allContactStr = contact.getDelay();
                Logger.log("devuser", "allEmergencyContact=" + allContactStr);
                List<AlertRecord> alertRecords = new ArrayList<AlertRecord>();
                // The record gets repeatCount 1 and each decoded contact gets 0, although in this
                // branch the record itself is not added to the list.
                contact.setRepeatCount(1);
                if (allContactStr != null && !allContactStr.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(allContactStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String phone = item.getString("PHONE");
                            String name = item.getString("NAME");
                            String relation = item.getString("RELATIONSHIP");
                            AlertRecord ar = new AlertRecord();
                            ar.setRepeatCount(0);
                            ar.setPriorityLabel(name);
                            ar.setLocationType(phone);
                            ar.setNote(relation);
                            alertRecords.add(ar);
                        }
                        // The row order comes from SortUtils.emergencyContactComparator, not from
                        // the order in the JSON.
                        Collections.sort(alertRecords, SortUtils.emergencyContactComparator);
                    } catch (JSONException e) {
                        Logger.log("devuser", "error=" + e.toString());
                        alertRecords.clear();
                        e.printStackTrace();
                    }
                }
                Logger.log("devuser", "treeNodes.size=" + alertRecords.size());
                listView.setAdapter(new ReunificationInfoDialogAdapter(context, alertRecords, type));
            } else if (type == 1) {
                String allContactStr = contact.getDelay();
                Logger.log("devuser", "allEmergencyContact=" + allContactStr + "node.getKidherd_id()=" + contact.getEndTime());
                List<AlertRecord> alertRecords = new ArrayList<AlertRecord>();
                contact.setRepeatCount(1);
                alertRecords.add(contact);
                if (allContactStr != null && !allContactStr.equals("")) {
                    try {
                        JSONArray jsonArray = new JSONArray(allContactStr);
                        List<AlertRecord> alertRecords2 = new ArrayList<AlertRecord>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String phone = item.getString("PHONE");
                            String name = item.getString("NAME");
                            String relation = item.getString("RELATIONSHIP");
                            AlertRecord ar = new AlertRecord();
                            ar.setPriorityLabel(name);
                            ar.setLocationType(phone);
                            ar.setNote(relation);
                            ar.setRepeatCount(0);
                            alertRecords2.add(ar);
                        }
                        Collections.sort(alertRecords2, SortUtils.emergencyContactComparator);
                        alertRecords.addAll(alertRecords2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listView.setAdapter(new ReunificationInfoDialogAdapter(context, alertRecords, type));
            } else if (type == 2) {
                // Types 2 and 3 show the record alone, marked with repeatCount 1.
                List<AlertRecord> alertRecords = new ArrayList<AlertRecord>();
                contact.setRepeatCount(1);
                alertRecords.add(contact);
                listView.setAdapter(new ReunificationInfoDialogAdapter(context, alertRecords, type));
            } else if (type == 3) {
                String allContactStr = contact.getDelay();
                List<AlertRecord> alertRecords = new ArrayList<AlertRecord>();
                contact.setRepeatCount(1);
                alertRecords.add(contact);
                listView.setAdapter(new ReunificationInfoDialogAdapter(context, alertRecords, type));
            }

            // Hiding either button also hides bottomLine.
            if (hideNegative) {
                negativeButton.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
            }
            if (hidePositive) {
                positiveButton.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
            }
            // set the confirm button
            positiveButton.setText(positiveText);
            // create expects both listeners to be set, since each click calls its listener
            // directly. The listener receives the dialog and decides whether to dismiss it.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeListener
                            .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public static DialogInterface.OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public void setNegativeHidden(boolean b) {
            this.hideNegative = b;
        }

        /**
         * Must be called before create, which reads the record's title, category, description and
         * other fields immediately.
         */
        public void setContact(AlertRecord contact) {
            this.contact = contact;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Static accessor that exposes the context a Builder was created with.
         */
        public static Context getContext(Builder builder) {
            return builder.context;
        }

        /**
         * Like setNegativeHidden, this returns void and only has effect before create.
         */
        public void setPositiveHidden(boolean b) {
            this.hidePositive = b;
        }

        public Builder setMessage(int message) {
            this.messageText = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * Rebuilds the thumbnail from the cache file: a decodable file is shown with a border;
         * otherwise the default icon shows. An undecodable file is deleted so that a later tap
         * fetches it again. Must follow create, which assigns the avatar views.
         */
        public void refreshPhoto() {
            File f = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + contact.getTitle() + "_" + contact.getCategory());
            if (f.exists()) {
                Bitmap defaultBitmap = new GetFileImageView().getImageThumbnail(f.getAbsolutePath(),
                        dpToPx(context, 60), dpToPx(context, 60));
                if (defaultBitmap != null) {
                    avatarView.setBorderColor(context.getResources().getColor(R.color.group_icon_circle_border_color));
                    avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.split_line_width));
                    avatarView.setType(0);
                    avatarView.setImageBitmap(defaultBitmap);
                    avatarView.setVisibility(View.VISIBLE);
                    defaultIconView.setVisibility(View.GONE);
                } else {
                    avatarView.setVisibility(View.GONE);
                    defaultIconView.setVisibility(View.VISIBLE);
                    f.delete();
                }
            } else {
                avatarView.setVisibility(View.GONE);
                defaultIconView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. Example: 60
         * dp at density 1.5 gives 90 + 0.5 = 90.5, which truncates to 90.
         */
        private int dpToPx(Context context, float dp) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }



    }
}

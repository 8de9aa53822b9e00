/*
 * Handles clicks on the muster template creation screen: opening the point editor, going back,
 * toggling the private-edit flag on the template in templateLiveData, and submitting that
 * template. Submitting first checks the offline flag, then rejects duplicate point names, then
 * collects pictures that have a local thumbnail but no server path and hands them to an
 * UploadThread. That thread later reads this object's context, loadingView and templateLiveData to
 * send the template and update the screen. For those steps to work, the context must be a
 * MusterTemplateCreateActivity.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.mustering.activity.MusterPointEditActivity;
import com.zallania.jalsatec.mustering.activity.MusterTemplateCreateActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTempHandlerListener {
    final String tag = "CreateTempHandlerListener";

    /**
     * Cast to MusterTemplateCreateActivity here, in UploadThread and in HideAndBackRunnable, so
     * any other Context throws ClassCastException once those paths run.
     */
    Context context;
    /**
     * Shown when a submit starts. It is hidden again here when a duplicate name is found, and by
     * HideAndBackRunnable once the server answers.
     */
    View loadingView;
    /**
     * The handlers dereference getValue() without a null check, so the LiveData must already hold
     * a template before a toggle or submit.
     */
    MutableLiveData<MusterPlan> templateLiveData;


    public CreateTempHandlerListener(Context context, MutableLiveData<MusterPlan> templateLiveData, View loadingView) {
        this.context = context;
        this.templateLiveData = templateLiveData;
        this.loadingView = loadingView;
    }

    public void addPoint(View view){
        // The editor opens with no point extra, which means a new point, whereas
        // CreateTempPointHandlerListener passes an existing one; both use request code 1.
        Intent intent = new Intent(context, MusterPointEditActivity.class);
        ((MusterTemplateCreateActivity)context).startActivityForResult(intent, 1);
    }

    public void onBackClick(View view){
        ((MusterTemplateCreateActivity)context).onBackPressed();
    }

    public void onPrivateBtnClick(View view){
        ImageView toggleView = (ImageView) view;

        // Only 1 counts as on. Any other value, including 0, is treated as off and becomes 1. The
        // icon is set directly on the clicked view, so that view must be an ImageView.
        if(templateLiveData.getValue().getPrivateEditFlag() == 1){
            templateLiveData.getValue().setPrivateEditFlag(0);
            toggleView.setImageResource(R.mipmap.switch_off_icon);
        }else {
            templateLiveData.getValue().setPrivateEditFlag(1);
            toggleView.setImageResource(R.mipmap.switch_on_icon);
        }
    }



    public void sendCreateReq(View view){
        // Checked before the loading view is shown, so when offline nothing is displayed and no
        // upload starts.
        if(Constants.isOffline){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(view.getContext());
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();

            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        List<MusterPoint> tempPoints = templateLiveData.getValue().getMusterPoints();

        // Used as a set of normalised names, and its values are ignored. For example, "Gate A" and
        // " gate a " both become "gate a", so the second one triggers the duplicate dialog. Blank
        // names are skipped, so several empty points pass.
        Map<String, String> musterPointsMap = new HashMap<String, String>();

        for(int i = 0; i < tempPoints.size(); i++){
            String pointName = tempPoints.get(i).getName();
            if(!pointName.trim().equals("")){
                if(musterPointsMap.get(pointName.trim().toLowerCase()) != null){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                    builder.setMessage(R.string.muster_str110);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();

                    // The loading view was made visible before this check, so it has to be hidden
                    // before returning.
                    loadingView.setVisibility(View.GONE);

                    return;
                }else {
                    musterPointsMap.put(pointName.trim().toLowerCase(), "");
                }
            }
        }

        List<MusterPicture> pictures = new ArrayList<>();

        for(int i = 0; i < tempPoints.size(); i++){
            List<MusterPicture> musterPictures = tempPoints.get(i).getPictures();
            for(int a = 0; a < musterPictures.size(); a++){
                MusterPicture musterPicture = musterPictures.get(a);
                // Selects only pictures that exist locally (thumbnail path set) but have no server
                // path yet. Pictures that already have a file path are not uploaded again.
                if(!musterPicture.getThumbnailPath().equals("") && musterPicture.getFilePath().equals("")){
                    pictures.add(musterPicture);
                }
            }
        }

        // Uploads and the template request run off the UI thread. The clicked view is passed along
        // so the response callback can reach the activity through its context.
        UploadThread uploadThread = new UploadThread(this, view, pictures);
        uploadThread.start();
    }
}

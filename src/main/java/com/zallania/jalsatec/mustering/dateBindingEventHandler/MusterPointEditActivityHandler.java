/*
 * Click handlers for editing one muster point held in a MutableLiveData. The location picker opens
 * with the point's coordinates, address, floor and a JSON list of allowed buildings, using request
 * code 1. It is skipped when viewing a template. The picture picker uses request code 2, and
 * saving returns the point with result 1. Every method that reaches the activity casts the stored
 * Context to MusterPointEditActivity.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.activity.MusterLocationSelectActivity;
import com.zallania.jalsatec.mustering.activity.MusterPicFileSelectActivity;
import com.zallania.jalsatec.mustering.activity.MusterPointEditActivity;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusterPointEditActivityHandler {
    boolean isViewMusterTemplate = false;
    long templateId = 0;
    MutableLiveData<MusterPoint> pointData;
    Context context;

    public MusterPointEditActivityHandler(
            MutableLiveData<MusterPoint> pointData,
            Context context,
            boolean isViewMusterTemplate,
            long templateId
    ) {
        this.pointData = pointData;
        this.context = context;
        this.templateId = templateId;
        this.isViewMusterTemplate = isViewMusterTemplate;
    }

    public void onBackClick(View v) {
        ((MusterPointEditActivity) context).onBackPressed();
    }

    public void onClickLocation(View v) {
        // In template-view mode the location tap does nothing, while the picture tap still opens
        // and receives the flag.
        if (isViewMusterTemplate) {
            return;
        }
        Intent intent2 = new Intent(v.getContext(),
                MusterLocationSelectActivity.class);
        intent2.putExtra("musteringPointEntity", pointData.getValue());
        intent2.putExtra("selected_longitude",
                pointData.getValue().getLongitude());
        intent2.putExtra("selected_latitude",
                pointData.getValue().getLatitude());
        intent2.putExtra("selectedAddress",
                pointData.getValue().getAddress());
        intent2.putExtra("senderFloor",
                pointData.getValue().getFloor());

        Map<String, JSONObject> map = new HashMap<>();
        // The group id is currentGroup2's receiver id, and its decimal string is the key into
        // Constants.groupVipInfoMap.
        long groupId = ChatActivity.currentGroup2.getReceiverId();
        // The group's VIP info holds a JSON array of buildings in its description. Each entry
        // needs building_id and floors.
        if (Constants.groupVipInfoMap.get(groupId + "") != null) {
            try {
                String latitude1 = Constants.groupVipInfoMap.get(groupId + "").getDescription();

                JSONArray jsonArray = new JSONArray(latitude1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString and getJSONArray throw JSONException when a key is missing. The
                    // catch then ends the loop, keeping the buildings already read. Because the
                    // map is keyed by building_id, a later entry with the same id replaces an
                    // earlier one.
                    String buildingId = jsonObject.getString("building_id");
                    jsonObject.getJSONArray("floors");
                    map.put(buildingId, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // HashMap order is unspecified, so the buildings may come out in a different order from
        // the description. With no VIP info, or a parse failure before the first entry, the scope
        // is an empty array, [].
        Iterator<String> iterator = map.keySet().iterator();
        JSONArray array = new JSONArray();
        while (iterator.hasNext()) {
            String next = iterator.next();
            JSONObject jsonObject = map.get("" + next);
            array.put(jsonObject);
        }

        String scope = array.toString();
        Logger.log("cg", "vip_mbtiles_building_scope=" + scope);
        intent2.putExtra("vip_mbtiles_building_scope",
                scope);

        ((MusterPointEditActivity) context)
                .startActivityForResult(intent2, 1);
    }

    public void onClickPictue(View v) {
        Intent intent = new Intent(v.getContext(),
                MusterPicFileSelectActivity.class);
        MusterPoint ontEntity = pointData.getValue();
        intent.putExtra("musteringPointEntity", ontEntity);
        intent.putExtra("isViewMusterTemplate", this.isViewMusterTemplate);
        // Request code 2 separates the picture result from the location result, which uses code 1,
        // in the activity's result handling.
        intent.putExtra("templateId", this.templateId);
        ((MusterPointEditActivity) context)
                .startActivityForResult(intent, 2);
    }

    public void onClickSavePoint(View v) {
        Intent intent = new Intent();
        intent.putExtra("musteringPointEntity", pointData.getValue());
        Activity activity = (MusterPointEditActivity) context;
        // The point now in the LiveData is returned under musteringPointEntity with result code 1.
        activity.setResult(1, intent);
        activity.finish();
    }
}

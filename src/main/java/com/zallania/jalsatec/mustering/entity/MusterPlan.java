/*
 * Models a muster plan as a data-binding observable: its subject, description, private-edit flag,
 * ordered muster points with their pictures, recipient options, an extras map, and received and
 * confirmed counts. Most setters of bound values fire a property-change notice only when the value
 * really changes. toJson turns the session values from Constants, the group and template fields,
 * and every point into one request string. Several alias accessors reuse fields: departments share
 * the recipients list, the department map shares extras, and the creator id shares updateTime, so
 * a write through one name changes the other.
 */
package com.zallania.jalsatec.mustering.entity;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusterPlan extends BaseObservable implements Serializable {

    public String subject = "";
    private int status = 0;
    private long templateId = 0;
    private long updateTime = 0;
    public String description = "";
    private long groupId = 0;
    /**
     * Sent as is_private_edit. The field is public, so a direct write skips setPrivateEditFlag and
     * sends no change notice.
     */
    public int privateEditFlag = 1;
    /**
     * Serialized in list order. Each point carries its own sort_index, which toJson copies without
     * checking it against the point's position.
     */
    private List<MusterPoint> musterPoints = new ArrayList<>();
    private int pageNumber = 1;
    private int receivedCount = 0;
    private int confirmedCount = 0;

    private boolean checked = false;
    private List<BindableOption> recipients = new ArrayList<>();
    /**
     * Also the department map, uuid to name, through setDepartmentMap and getDepartmentMap.
     */
    private Map<String, String> extras = new HashMap<>();

    /**
     * Ignores null and unchanged input, so a null subject never replaces the current one and
     * listeners hear only of real changes.
     */
    public void setSubject(String subject) {
        if(subject != null && this.subject != null && !subject.equals(this.subject)){
            this.subject = subject;
            notifyPropertyChanged(44);
        }
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setChecked(boolean b){
        checked = b;
    }

    /**
     * Builds nested JSON: session fields, group_id, then a template object holding template_id,
     * is_private_edit, subject and muster_point_list. Each point gets a detail array of exactly
     * three entries in fixed order: information, location (lat, lon, floor, address) and picture.
     * For example, a point with two pictures, one with filePath "" and one with a path, sends a
     * files array of one entry. A JSONException is caught and printed and the method returns "",
     * so callers must treat an empty string as failure.
     */
    public String toJson(){
        try {
            JSONObject requestJson = new JSONObject();
            // These static Constants values are read at call time, so the ones in place when
            // toJson runs are the ones sent.
            requestJson.put("user_id", com.zallania.jalsatec.utils.Constants.shortNum);
            requestJson.put("device_type",com.zallania.jalsatec.utils.Constants.clientType);
            requestJson.put("online_token",com.zallania.jalsatec.utils.Constants.online_token);

            requestJson.put("group_id",groupId);
            JSONObject template = new JSONObject();
            template.put("template_id",templateId);
            template.put("is_private_edit",privateEditFlag);
            template.put("subject",subject);

            JSONArray muster_point_list_array = new JSONArray();
            for(int i = 0;i<musterPoints.size();i++){
                MusterPoint point = musterPoints.get(i);
                JSONObject muster_point = new JSONObject();
                muster_point.put("name",point.getName());
                muster_point.put("sort_index",point.getSortIndex());

                JSONArray detail_array = new JSONArray();
                JSONObject information_detail = new JSONObject();
                information_detail.put("type","information");
                information_detail.put("content",point.getInformation());
                JSONObject location_detail = new JSONObject();
                location_detail.put("type","location");
                location_detail.put("lat",point.getLatitude());
                location_detail.put("lon",point.getLongitude());
                location_detail.put("floor",point.getFloor());
                location_detail.put("address",point.getAddress());
                JSONObject picture_detail = new JSONObject();
                picture_detail.put("type","picture");
                JSONArray file_array = new JSONArray();
                List<MusterPicture> pictureList = point.getPictures();
                for(int j = 0;j<pictureList.size();j++){
                    MusterPicture musterPicture = pictureList.get(j);
                    // Pictures with an empty filePath are skipped, but the point still gets its
                    // picture entry, with an empty files array if no picture qualifies.
                    if(!musterPicture.getFilePath().equals("")){
                        JSONObject file = new JSONObject();
                        file.put("file_name",musterPicture.getFileName());
                        file.put("file_path",musterPicture.getFilePath());
                        file_array.put(file);
                    }
                }
                picture_detail.put("files",file_array);

                detail_array.put(information_detail);
                detail_array.put(location_detail);
                detail_array.put(picture_detail);
                muster_point.put("detail",detail_array);
                muster_point_list_array.put(muster_point);
            }
            template.put("muster_point_list",muster_point_list_array);

            requestJson.put("template",template);
            return  requestJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getGroupId() {
        return groupId;
    }

    @Bindable
    public String getDescription() {
        return description;
    }

    @Bindable
    public int getPrivateEditFlag() {
        return privateEditFlag;
    }

    /**
     * Returns the live list, so changes the caller makes show in this plan and through
     * getDepartments.
     */
    public List<BindableOption> getRecipients() {
        return recipients;
    }

    public List<MusterPoint> getMusterPoints() {
        return musterPoints;
    }

    @Bindable
    public int getPageNumber() {
        return pageNumber;
    }

    @Bindable
    public int getReceivedCount() {
        return receivedCount;
    }

    @Bindable
    public int getConfirmedCount() {
        return confirmedCount;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public long getTemplateId() {
        return templateId;
    }

    @Bindable
    public String getSubject(){return subject;}

    public int getStatus(){
        return status;
    }

    public boolean isChecked(){
        return checked;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Same rule as setSubject: null and unchanged values are ignored, and only a real change
     * notifies.
     */
    public void setDescription(String description) {
        if(description != null && this.description!= null && !description.equals(this.description)){
            this.description = description;
            notifyPropertyChanged(13);
        }
    }

    /**
     * Notifies only when the flag differs, so setting the same value twice fires one notice.
     */
    public void setPrivateEditFlag(int privateEditFlag) {
        if(privateEditFlag != this.privateEditFlag){
            this.privateEditFlag = privateEditFlag;
            notifyPropertyChanged(17);
        }
    }

    /**
     * Stores the caller's list itself, so later edits to it show through getRecipients and
     * getDepartments.
     */
    public void setRecipients(List<BindableOption> recipients) {
        this.recipients = recipients;
    }

    public void setMusterPoints(List<MusterPoint> musterPoints) {
        this.musterPoints = musterPoints;
    }

    /**
     * Notifies bound views only on a change; setConfirmedCount follows the same rule.
     */
    public void setReceivedCount(int receivedCount) {
        if(this.receivedCount != receivedCount){
            this.receivedCount = receivedCount;
            notifyPropertyChanged(31);
        }
    }

    public void setConfirmedCount(int confirmedCount) {
        if(this.confirmedCount != confirmedCount){
            this.confirmedCount = confirmedCount;
            notifyPropertyChanged(32);
        }
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    private int lockState;
    private boolean locked;
    /**
     * Kept apart from privateEditFlag: setPrivateEdit changes only this field, so it does not
     * alter what toJson sends as is_private_edit.
     */
    private int privateEdit;
    private int templateType;

    /** The template's creator: the list keeps creator_user_id as updateTime (as the template binding reads it). */
    public long getCreatorUserId() {
        return updateTime;
    }

    /** The departments the event is for, uuid to name: the extras the department picker ticks. */
    public void setDepartmentMap(Map<String,String> departmentMap) {
        this.extras = departmentMap;
    }

    /**
     * Returns the same map as getExtras.
     */
    public Map<String,String> getDepartmentMap() {
        return extras;
    }

    /** The template's departments (with their member counts): the recipients the department picker lists. */
    public List<BindableOption> getDepartments() {
        return recipients;
    }

    /**
     * Replaces the recipients list, so getRecipients returns this list afterwards.
     */
    public void setDepartments(List<BindableOption> departments) {
        this.recipients = departments;
    }

    public int getLockState() {
        return lockState;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getPrivateEdit() {
        return privateEdit;
    }

    public void setPrivateEdit(int privateEdit) {
        this.privateEdit = privateEdit;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }
}

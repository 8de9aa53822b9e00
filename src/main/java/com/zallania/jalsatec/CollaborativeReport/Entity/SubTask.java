/*
 * Models one sub-task: its ids and uuid, template, text, timing and state, its links to earlier
 * and later sub-tasks, and its assignees. Assigned users are not stored on the object.
 * saveAssigneeJson puts a JSON array into the shared static map Constants.assigneeJsonMap under
 * the key subTaskUuid + subTaskId, and getAssigneeJson, getAssignedUsers and getAssigneeList read
 * it back. The uuid and id must therefore be set before saving and left unchanged afterwards, or
 * the entry is no longer found. Many accessors are aliases of one field; for example, setName,
 * setSubTaskName and setSubtaskName all write name. ReportDetail writes lists of these objects to
 * JSON through the main getters.
 */
package com.zallania.jalsatec.CollaborativeReport.Entity;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.Sort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No equals or hashCode is defined, so sub-tasks compare by identity. Link lists rebuilt by
 * ReportDetail hold separate stub objects with only a uuid, so matching a link to its full
 * sub-task has to compare uuids.
 */
public class SubTask  implements Serializable {
    private String name = "";
    /**
     * Stored and returned as the caller's list reference; ReportDetail's JSON does not include it,
     * so it is lost in that round trip.
     */
    private List<Long> taskIds = new ArrayList<>();
    private int type = 1; //子任务类型
    private String content = "";//子任务描述
    private long subTaskId = 0;
    private long subTaskTplId = 0;
    private int subTaskSeq = 0;//父任务中的顺序号
    private String reportUserName= "";//提交子任务的用户名
    private long reportUserId = 0;//提交子任务的用户ID
    private long reportTime = 0;//任务提交时间
    /**
     * Package access; set only through setAssignees and independent of the assigned users read
     * from the shared map, so the two can disagree.
     */
    List<Assignee> assignees = new ArrayList<>();//任务执行人
    private String taskName = "";//关联填报任务名
    private long completeTime = 0;//子任务完成时间
    /**
     * Fallback that getAssignedUsers returns when the map has no usable entry or parsing fails. No
     * method here reassigns it, and it is returned as the same list object, so additions made by a
     * caller persist on this sub-task.
     */
    private List<SchoolContact> assignedUsers = new ArrayList<>();//任务执行人
    private long collaborateTaskId = 0;//关联的填报任务ID
    private long dueTime = 0;//当前子任务截止时间
    private int subTaskState = 0;//当前子任务状态
    private long taskId = 0;//当前子任务所属任务id
    /**
     * Together with subTaskId forms the assignee map key; changing either after saveAssigneeJson
     * makes the saved entry unreachable through this object.
     */
    private String subTaskUuid = "";//当前子任务UUID
    private long dependencyNum = 0;//当前子任务关联子任务个数
    private String subtaskTplName = "";//当前子任务模板名称
    /**
     * Setters store the caller's list as given and getters return that same list, so edits through
     * either side are shared; ReportDetail keeps only each linked item's uuid.
     */
    private List<SubTask> nextSubtasks = new ArrayList<>();//后续关联子任务
    private List<SubTask> preSubtasks = new ArrayList<>();//前置关联子任务
    private int isExpire = 0;//是否过期
    private boolean subTaskDetailsFetched = false;//是否已获取子任务详情
    private int reportStatus = 0; //强制提交填报任务的状态
    private long preTaskUncompletedNum = 0; //当前子任务上游子任务未完成数
    private int taskCompleteStatus = 1;//任务完成状态

    /**
     * Like extraInfo, not part of ReportDetail's JSON, so it is back to false on every sub-task
     * rebuilt from it.
     */
    private boolean expanded  = false;//子任务列表是否展开

    private String extraInfo = "";

    public long getTaskId() {
        return taskId;
    }

    public int getTaskCompleteStatus() {
        return taskCompleteStatus;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public boolean isSubTaskDetailsFetched() {
        return subTaskDetailsFetched;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public void setCollaborateTaskId(long collaborateTaskId) {
        this.collaborateTaskId = collaborateTaskId;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setDependencyNum(long dependencyNum) {
        this.dependencyNum = dependencyNum;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    public void setSubTaskDetailsFetched(boolean subTaskDetailsFetched) {
        this.subTaskDetailsFetched = subTaskDetailsFetched;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setNextSubtasks(List<SubTask> nextSubtasks) {
        this.nextSubtasks = nextSubtasks;
    }

    public void setPreSubtasks(List<SubTask> preSubtasks) {
        this.preSubtasks = preSubtasks;
    }

    public void setPreTaskUncompletedNum(long preTaskUncompletedNum) {
        this.preTaskUncompletedNum = preTaskUncompletedNum;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportUserId(long reportUserId) {
        this.reportUserId = reportUserId;
    }

    public void setReportUserName(String reportUserName) {
        this.reportUserName = reportUserName;
    }

    /**
     * Stores under the concatenation of uuid and id: uuid a7 and id 15 give the key a715, and an
     * empty uuid with id 15 gives 15. A second save under the same key replaces the first.
     */
    public void saveAssigneeJson(String assigneeJson) {
        Constants.assigneeJsonMap.put(subTaskUuid + subTaskId, assigneeJson);
    }

    public void setSubTaskContent(String subTaskContent) {
        this.content = subTaskContent;
    }

    /**
     * Parses the saved JSON for this key into a new, sorted list of SchoolContact on each call.
     * When there is no saved string, the string is empty, or it fails to parse, the method returns
     * the assignedUsers field instead.
     */
    public List<SchoolContact> getAssignedUsers() {

        String assigneeList = "";
        try {
            assigneeList = Constants.assigneeJsonMap.get(subTaskUuid + subTaskId);
            Logger.log("taskdev", "subTaskUUID=" + subTaskUuid + " subTaskId=" + subTaskId + "getAssignedUserNodes=" + assigneeList);
            if (assigneeList != null && !assigneeList.equals("")) {
                List<SchoolContact> assignedUsers = new ArrayList<>();
                JSONArray  assignedUserListJson = new JSONArray(assigneeList);
                for(int i = 0; i < assignedUserListJson.length(); i++) {
                    JSONObject assignedUserJson = assignedUserListJson.getJSONObject(i);
                    String userName = "";
                    // Accepts either camelCase or snake_case keys, preferring camelCase when both
                    // are present; with neither, the name stays empty.
                    if(assignedUserJson.has("userName"))
                        userName = assignedUserJson.getString("userName");
                    else if(assignedUserJson.has("user_name"))
                        userName = assignedUserJson.getString("user_name");
                    // With no id key, the contact gets user id 0, stored as the string 0 by the
                    // concatenation below.
                    long userId = 0;
                    if(assignedUserJson.has("userId"))
                        userId = assignedUserJson.getLong("userId");
                    else if(assignedUserJson.has("user_id"))
                        userId = assignedUserJson.getLong("user_id");
                    SchoolContact schoolContact = new SchoolContact(userName);
                    schoolContact.setUserId("" + userId);
                    schoolContact.setUserName(userName);
                    assignedUsers.add(schoolContact);
                }
                // Sorted with Sort.taskMAssigneesSort, so the order depends on that comparator,
                // not on the order in the saved JSON.
                Collections.sort(assignedUsers, Sort.taskMAssigneesSort);
                return assignedUsers;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return assignedUsers;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setName(String name){
        this.name = name;
    }

    public long getCollaborateTaskId() {
        return collaborateTaskId;
    }

    public void setSubTaskSeq(int subTaskSeq) {
        this.subTaskSeq = subTaskSeq;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setSubTaskState(int subTaskState) {
        this.subTaskState = subTaskState;
    }

    public long getDependencyNum() {
        return dependencyNum;
    }

    public void setAssignees(List<Assignee> assignees) {
        this.assignees = assignees;
    }

    public long getDueTime() {
        return dueTime;
    }

    public void setSubTaskTplId(long subTaskTplId) {
        this.subTaskTplId = subTaskTplId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<SubTask> getNextSubtasks() {
        return nextSubtasks;
    }

    public void setSubTaskUuid(String subTaskUuid) {
        this.subTaskUuid = subTaskUuid;
    }

    public List<SubTask> getPreSubtasks() {
        return preSubtasks;
    }

    public void setSubtaskTplName(String subtaskTplName) {
        this.subtaskTplName = subtaskTplName;
    }

    public long getPreTaskUncompletedNum() {
        return preTaskUncompletedNum;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public void setTaskCompleteStatus(int taskCompleteStatus) {
        this.taskCompleteStatus = taskCompleteStatus;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public long getReportUserId() {
        return reportUserId;
    }

    public String getReportUserName() {
        return reportUserName;
    }

    /**
     * Returns the raw saved string without parsing, looked up with the same key as
     * getAssignedUsers.
     */
    public String getAssigneeJson() {
        return Constants.assigneeJsonMap.get(subTaskUuid + subTaskId);
    }

    public String getSubTaskContent() {
        return content;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public String getName(){
        return name;
    }

    public int getSubTaskSeq() {
        return subTaskSeq;
    }

    public int getSubTaskState() {
        return subTaskState;
    }

    public List<Assignee> getAssignees() {
        return assignees;
    }

    public long getSubTaskTplId() {
        return subTaskTplId;
    }

    public int getType() {
        return type;
    }

    public String getSubTaskUuid() {
        return subTaskUuid;
    }

    public String getSubtaskTplName() {
        return subtaskTplName;
    }

    private long assigneeKeyPrefix;
    private boolean detailLoaded;
    private boolean history;
    private String historyDescription = "";
    private String reportContent = "";
    private List<SubTask> subTaskDependencies = new ArrayList<>();
    private List<SubTask> taskDependencies = new ArrayList<>();
    private long taskKey;
    private Object taskMName;

    public long getAssigneeKeyPrefix() {
        return assigneeKeyPrefix;
    }

    /**
     * Alias of getAssignedUsers; parses again on each call.
     */
    public List<SchoolContact> getAssigneeList() {
        return getAssignedUsers();
    }

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        this.detailLoaded = detailLoaded;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public void setHistoryDescription(String historyDescription) {
        this.historyDescription = historyDescription;
    }

    /**
     * setNextSubTaskList, setNextSubTasks and setNextSubtasks all replace the same nextSubtasks
     * list.
     */
    public void setNextSubTaskList(List<SubTask> nextSubTaskList) {
        this.nextSubtasks = nextSubTaskList;
    }

    public List<SubTask> getNextSubTasks() {
        return nextSubtasks;
    }

    public void setNextSubTasks(List<SubTask> nextSubTasks) {
        this.nextSubtasks = nextSubTasks;
    }

    /**
     * Writes taskId, the same field as setTaskId and setTaskMId.
     */
    public void setParentTaskMId(long parentTaskMId) {
        this.taskId = parentTaskMId;
    }

    /**
     * The three pre-list setters, and getPreSubtasks, getPreSubTasks and getDependencies, all
     * share preSubtasks.
     */
    public void setPreSubTaskList(List<SubTask> preSubTaskList) {
        this.preSubtasks = preSubTaskList;
    }

    public List<SubTask> getPreSubTasks() {
        return preSubtasks;
    }

    public void setPreSubTasks(List<SubTask> preSubTasks) {
        this.preSubtasks = preSubTasks;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    /**
     * getReportTplId, getTemplateId and getSubTaskTplId all read subTaskTplId, and their setters
     * overwrite each other.
     */
    public long getReportTplId() {
        return subTaskTplId;
    }

    public void setReportTplId(long reportTplId) {
        this.subTaskTplId = reportTplId;
    }

    /**
     * Writes subtaskTplName, which setTemplateName and setSubtaskTplName also set.
     */
    public void setReportTplName(String reportTplName) {
        this.subtaskTplName = reportTplName;
    }

    /**
     * getSeq, getSubTaskSeq and getSubtaskSqe all return subTaskSeq.
     */
    public int getSeq() {
        return subTaskSeq;
    }

    public void setSeq(int seq) {
        this.subTaskSeq = seq;
    }

    public List<SubTask> getSubTaskDependencies() {
        return subTaskDependencies;
    }

    /**
     * Writes dueTime, the same field as setDueTime.
     */
    public void setSubTaskDueTime(long subTaskDueTime) {
        this.dueTime = subTaskDueTime;
    }

    public String getSubTaskName() {
        return name;
    }

    /**
     * setSubTaskName, setSubtaskName and setName all write name.
     */
    public void setSubTaskName(String subTaskName) {
        this.name = subTaskName;
    }

    /**
     * Reads subTaskState, as getSubTaskState does.
     */
    public int getSubTaskStatus() {
        return subTaskState;
    }

    public void setSubTaskStatus(int subTaskStatus) {
        this.subTaskState = subTaskStatus;
    }

    public String getSubTaskUUID() {
        return subTaskUuid;
    }

    public void setSubtaskContent(String subtaskContent) {
        this.content = subtaskContent;
    }

    public long getSubtaskId() {
        return subTaskId;
    }

    public void setSubtaskId(long subtaskId) {
        this.subTaskId = subtaskId;
    }

    public String getSubtaskName() {
        return name;
    }

    public void setSubtaskName(String subtaskName) {
        this.name = subtaskName;
    }

    public void setSubtaskSeq(int subtaskSeq) {
        this.subTaskSeq = subtaskSeq;
    }

    public int getSubtaskSqe() {
        return subTaskSeq;
    }

    public int getSubtaskType() {
        return type;
    }

    public void setSubtaskType(int subtaskType) {
        this.type = subtaskType;
    }

    public String getSubtaskUuid() {
        return subTaskUuid;
    }

    public void setSubtaskUuid(String subtaskUuid) {
        this.subTaskUuid = subtaskUuid;
    }

    public List<SubTask> getTaskDependencies() {
        return taskDependencies;
    }

    public long getTaskKey() {
        return taskKey;
    }

    /**
     * getTaskMId and getTaskId read the same taskId.
     */
    public long getTaskMId() {
        return taskId;
    }

    public void setTaskMId(long taskMId) {
        this.taskId = taskMId;
    }

    public void setTaskMName(Object taskMName) {
        this.taskMName = taskMName;
    }

    public long getTemplateId() {
        return subTaskTplId;
    }

    public void setTemplateId(long templateId) {
        this.subTaskTplId = templateId;
    }

    public String getTemplateName() {
        return subtaskTplName;
    }

    public void setTemplateName(String templateName) {
        this.subtaskTplName = templateName;
    }

    /**
     * getTemplateState, getTemplateStatus, getSubtaskType and getType all read type, so a template
     * state and a sub-task type cannot be held at once.
     */
    public int getTemplateState() {
        return type;
    }

    public void setTemplateState(int templateState) {
        this.type = templateState;
    }

    public int getTemplateStatus() {
        return type;
    }

    /**
     * Reads subTaskUuid, which is part of the assignee map key, so setUuid also changes which
     * saved assignee entry this object sees.
     */
    public String getUuid() {
        return subTaskUuid;
    }

    public void setUuid(String uuid) {
        this.subTaskUuid = uuid;
    }

    /** The subtasks this one waits for. */
    public List<SubTask> getDependencies() {
        return getPreSubtasks();
    }

    /** The subtasks that wait for this one. */
    public List<SubTask> getDependents() {
        return getNextSubtasks();
    }
}

/*
 * Holds the data for one report or task row as a serializable bean. Its SubTask list is not kept
 * as objects: setSubTaskEntities turns it into a JSON string and getSubTaskEntities parses that
 * string back. The setters setSubTaskList and setSubTasks and the getters getSubTaskList and
 * getSubTasks all go through that pair. Each read therefore builds new SubTask objects, and edits
 * to them are lost unless the list is set again. Many accessors with different names share one
 * field. For example, setName, setTaskName and getTaskMName all use reportTitle, and
 * getTaskType/setTaskType use subTaskCount, so a write through one name shows up through all of
 * its aliases.
 */
package com.zallania.jalsatec.CollaborativeReport.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are primitives or Strings, so Java serialization of a ReportDetail carries its
 * sub-tasks only through the subTaskEntitiesJson text, not as SubTask references.
 */
public class ReportDetail implements Serializable {
	private int reportState = 0;//任务状态
	/**
	 * Starts at 1, unlike the other int fields here, which start at 0.
	 */
	private int reportType = 1;
	/**
	 * Also backs setName/getName, setTaskName/getTaskName and getTaskMName as well as the
	 * reportTitle accessors, so a write through any of them is read back by all.
	 */
	private String reportTitle = "";
	/**
	 * Also read and written through getId/setId and getTaskMId/setTaskMId, and read by
	 * getTaskMTplId; all of these name the same value.
	 */
	private long reportId = 0;
	/**
	 * Also written by setSubtaskNum, so a template's subtask count and a task's priority overwrite
	 * each other.
	 */
	private int priority = 0;//任务优先级
	/**
	 * Also the backing field of getTaskType/setTaskType; setting either name changes what the
	 * other returns.
	 */
	private int subTaskCount = 0;//子任务数总数
	/**
	 * Starts empty, which getSubTaskEntities reads as no sub-tasks; only setSubTaskEntities writes
	 * it, and always as a whole new string.
	 */
	private String subTaskEntitiesJson = "";
	/**
	 * Also written by setStartUserName.
	 */
	private String reportName = "";//任务标题
	/**
	 * Also written by setStartTime.
	 */
	private long createTime = 0;//任务创建时间
	private int sendStatus = 0;//发送状态
	private long reportUserId = 0;//创建者ID
	private String reportUserName = "";//创建者名字
	private long taskId = 0;
	private int subTaskNum = 0;//执行人(部门)的子任务数
	private boolean checked = false;//是否被选中

	/**
	 * Has package access rather than private, so other classes in this package can change it
	 * without going through setDeadline.
	 */
	long deadline = 0;//任务最后截止时间
	/**
	 * Also backs getDueTime/setDueTime, so a due time set there is what getSubmitTime returns.
	 */
	private long submitTime = 0;//任务提交时间
	/**
	 * Also written by setIsExpire, so an expiry flag set that way replaces the task state.
	 */
	private int taskState = 0;//任务状态

	public void setReportState(int reportState) {
		this.reportState = reportState;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setReportUserId(long reportUserId) {
		this.reportUserId = reportUserId;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * Serializes the list to a JSON array string and stores it in subTaskEntitiesJson. The SubTask
	 * objects themselves are not kept, so later changes to them do not show up in
	 * getSubTaskEntities until this is called again. A null list, or an element whose pre or next
	 * list is null, throws NullPointerException, which the JSONException handler does not catch.
	 */
	public void setSubTaskEntities(List<SubTask> subTaskEntities) {
		try {
			JSONArray objectJSON = new JSONArray();
			// Each element becomes one JSON object in the same order, so list index p maps to
			// array index p when read back.
			for (int p = 0; p < subTaskEntities.size(); p++) {
				SubTask subTaskEntity = subTaskEntities.get(p);
				String subTaskName = subTaskEntity.getName();
				int subTaskType = subTaskEntity.getType();//子任务类型
				String subTaskContent = subTaskEntity.getSubTaskContent();//子任务描述
				long subTaskId = subTaskEntity.getSubTaskId();
				long subTaskTplId = subTaskEntity.getSubTaskTplId();
				int subTaskSeq = subTaskEntity.getSubTaskSeq();//父任务中的顺序号
				String reportUserName = subTaskEntity.getReportUserName();//提交子任务的用户名
				long reportUserId = subTaskEntity.getReportUserId();//提交子任务的用户ID
				long reportTime = subTaskEntity.getReportTime();//任务提交时间
				String taskName = subTaskEntity.getTaskName();//关联填报任务名
				long completeTime = subTaskEntity.getCompleteTime();//子任务完成时间
				long collaborateTaskId = subTaskEntity.getCollaborateTaskId();//关联的填报任务ID
				long dueTime = subTaskEntity.getDueTime();//当前子任务截止时间
				int subTaskState = subTaskEntity.getSubTaskState();//当前子任务状态
				long taskId = subTaskEntity.getTaskId();//当前子任务所属任务id
				String subTaskUUID = subTaskEntity.getSubTaskUuid();//当前子任务UUID
				long dependencyNum = subTaskEntity.getDependencyNum();//当前子任务依赖个数
                String subtaskTplName = subTaskEntity.getSubtaskTplName();//当前子任务模板名称
				List<SubTask> preSubtasks = subTaskEntity.getPreSubtasks();//前置关联子任务
				List<SubTask> nextSubtasks = subTaskEntity.getNextSubtasks();//后续关联子任务
				subTaskEntity.getAssignedUsers();
				// Only the values read here are stored. Assignees, taskIds, expanded, extraInfo
				// and other SubTask state are dropped; assigned users survive only through the
				// shared map that SubTask keys by uuid and id.
				boolean isGetSubTaskDetails = subTaskEntity.isSubTaskDetailsFetched();

                int isExpire = subTaskEntity.getIsExpire();
                int reportStatus = subTaskEntity.getReportStatus();
				long preTaskUncompletedNum =  subTaskEntity.getPreTaskUncompletedNum();
				int taskCompleteStatus = subTaskEntity.getTaskCompleteStatus();

                // Key names here must match the keys getSubTaskEntities reads, one for one,
                // including the exact casing of subtaskTplName and subTaskUUID.
                JSONObject subTaskJson = new JSONObject();
                // A null String value removes the key instead of storing it, as put does in
                // org.json, and the reader then fails at this element on the missing key.
                subTaskJson.put("subTaskName",subTaskName);
                subTaskJson.put("subTaskType",subTaskType);
                subTaskJson.put("subTaskContent",subTaskContent);
                subTaskJson.put("subTaskId",subTaskId);
                subTaskJson.put("subTaskTplId",subTaskTplId);
                subTaskJson.put("subTaskSeq",subTaskSeq);
                subTaskJson.put("reportUserName",reportUserName);
                subTaskJson.put("reportUserId",reportUserId);
                subTaskJson.put("reportTime",reportTime);
                subTaskJson.put("taskName",taskName);
                subTaskJson.put("completeTime",completeTime);
                subTaskJson.put("collaborateTaskId",collaborateTaskId);
                subTaskJson.put("dueTime",dueTime);
                subTaskJson.put("subTaskState",subTaskState);
                subTaskJson.put("taskId",taskId);
                subTaskJson.put("subTaskUUID",subTaskUUID);
                subTaskJson.put("dependencyNum",dependencyNum);
                subTaskJson.put("subtaskTplName",subtaskTplName);
                subTaskJson.put("isExpire",isExpire);
                subTaskJson.put("reportStatus",reportStatus);
                subTaskJson.put("preTaskUncompletedNum",preTaskUncompletedNum);
                subTaskJson.put("taskCompleteStatus",taskCompleteStatus);
                subTaskJson.put("isGetSubTaskDetails",isGetSubTaskDetails);

                // Links are reduced to each linked sub-task's uuid. For example, two pre sub-tasks
                // with uuids u1 and u2 become [{"uuid":"u1"},{"uuid":"u2"}], and no other field of
                // the linked objects is written.
                JSONArray preSubtaskJsonArray = new JSONArray();
                for(int r = 0; r < preSubtasks.size(); r++){
                    String preSubtaskUuid = preSubtasks.get(r).getSubTaskUuid();
                    JSONObject preObject = new JSONObject();
                    preObject.put("uuid",preSubtaskUuid);
                    preSubtaskJsonArray.put(preObject);
                }
                subTaskJson.put("preSubtasks",preSubtaskJsonArray);

                // Same reduction for the next links; an empty list writes an empty array, so the
                // reader's getJSONArray still finds the key.
                JSONArray nextSubtaskJsonArray = new JSONArray();
                for(int r = 0; r < nextSubtasks.size(); r++){
                    String nextSubtaskUuid = nextSubtasks.get(r).getSubTaskUuid();
                    JSONObject nextObject = new JSONObject();
                    nextObject.put("uuid",nextSubtaskUuid);
                    nextSubtaskJsonArray.put(nextObject);
                }
                subTaskJson.put("nextSubtasks",nextSubtaskJsonArray);

				objectJSON.put(subTaskJson);
			}

            // Reached only when every element was converted; if a JSONException stops the loop,
            // the earlier string is left as it was.
            subTaskEntitiesJson = objectJSON.toString();
            Logger.log("taskdev", "setSubTaskEntities subTaskEntitiesJson=" + subTaskEntitiesJson);

		}catch (JSONException e){
            Logger.log("taskdev", "setSubTaskEntities subTaskEntitiesJson error=" + e.toString());
			e.printStackTrace();
		}
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public void setSubTaskCount(int subTaskCount) {
		this.subTaskCount = subTaskCount;
	}

    /**
     * Differs from setSubtaskNum, which writes priority; only the case of one letter tells the two
     * apart.
     */
    public void setSubTaskNum(int subTaskNum) {
        this.subTaskNum = subTaskNum;
    }

	public long getSubmitTime() {
		return submitTime;
	}

	public long getDeadline() {
		return deadline;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getReportUserName() {
		return reportUserName;
	}

	public int getTaskState() {
		return taskState;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public int getReportState() {
		return reportState;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getReportUserId() {
		return reportUserId;
	}

	public String getReportName() {
		return reportName;
	}

	/**
	 * Parses subTaskEntitiesJson into a new ArrayList of new SubTask objects on every call, so two
	 * calls return distinct lists and objects, and changes to them are not written back. A null or
	 * empty string gives an empty list.
	 */
	public List<SubTask> getSubTaskEntities() {
        List<SubTask> subTaskEntities = new ArrayList<>();
        if(subTaskEntitiesJson != null && !subTaskEntitiesJson.equals("")){
            try {
                // Any JSONException, from a malformed string or from an element missing one of the
                // keys, ends the loop. The method then returns the sub-tasks parsed before the
                // failing element; for example, a failure at index 2 of 5 returns the first two.
                JSONArray subTaskEntitiesJsonArray = new JSONArray(subTaskEntitiesJson);
                for (int p = 0; p < subTaskEntitiesJsonArray.length(); p++) {
                    JSONObject subTaskEntityJson = subTaskEntitiesJsonArray.getJSONObject(p);
                    // Every key is read with a strict getter that throws when the key is absent,
                    // so an element whose String value was null when written fails here.
                    String subTaskName = subTaskEntityJson.getString("subTaskName");
                    int subTaskType = subTaskEntityJson.getInt("subTaskType");
                    String subTaskContent = subTaskEntityJson.getString("subTaskContent");
                    long subTaskId = subTaskEntityJson.getLong("subTaskId");
                    long subTaskTplId = subTaskEntityJson.getLong("subTaskTplId");
                    int subTaskSeq = subTaskEntityJson.getInt("subTaskSeq");
                    String reportUserName = subTaskEntityJson.getString("reportUserName");
                    long reportUserId = subTaskEntityJson.getLong("reportUserId");
                    long reportTime = subTaskEntityJson.getLong("reportTime");
                    String taskName = subTaskEntityJson.getString("taskName");
                    long completeTime = subTaskEntityJson.getLong("completeTime");
                    long collaborateTaskId = subTaskEntityJson.getLong("collaborateTaskId");
                    long dueTime = subTaskEntityJson.getLong("dueTime");
                    int subTaskState = subTaskEntityJson.getInt("subTaskState");
                    long taskId = subTaskEntityJson.getLong("taskId");
                    String subTaskUUID = subTaskEntityJson.getString("subTaskUUID");
                    int dependencyNum = subTaskEntityJson.getInt("dependencyNum");
                    String subTaskTplName = subTaskEntityJson.getString("subtaskTplName");
                    int isExpire = subTaskEntityJson.getInt("isExpire");
                    int reportStatus = subTaskEntityJson.getInt("reportStatus");
                    int preTaskUncompletedNum = subTaskEntityJson.getInt("preTaskUncompletedNum");
                    int taskCompleteStatus = subTaskEntityJson.getInt("taskCompleteStatus");
                    boolean isGetSubTaskDetails = subTaskEntityJson.getBoolean("isGetSubTaskDetails");

                    JSONArray preSubtaskJson = subTaskEntityJson.getJSONArray("preSubtasks");
                    List<SubTask> preSubtasks = new ArrayList<>();
                    // Rebuilds each link as a stub SubTask carrying only the uuid; its name, ids
                    // and other fields keep their defaults, so code following a link must look up
                    // the full sub-task by uuid.
                    for(int r = 0; r < preSubtaskJson.length(); r++){
                        JSONObject preSubtaskUuidJson = preSubtaskJson.getJSONObject(r);
                        String preSubtaskUuid = preSubtaskUuidJson.getString("uuid");

                        SubTask preSubtask = new SubTask();
                        preSubtask.setSubTaskUuid(preSubtaskUuid);
                        preSubtasks.add(preSubtask);
                    }

                    JSONArray nextSubtaskJson = subTaskEntityJson.getJSONArray("nextSubtasks");
                    List<SubTask> nextSubtasks = new ArrayList<>();
                    for(int r = 0; r < nextSubtaskJson.length(); r++){
                        JSONObject nextSubtaskUuidJson = nextSubtaskJson.getJSONObject(r);
                        String nextSubtaskUuid = nextSubtaskUuidJson.getString("uuid");

                        SubTask nextSubtask = new SubTask();
                        nextSubtask.setSubTaskUuid(nextSubtaskUuid);
                        nextSubtasks.add(nextSubtask);
                    }

                    // The rebuilt sub-task keeps the saved uuid and id, which together form the
                    // key SubTask uses for the shared assignee map, so getAssignedUsers on it
                    // finds the same entry as on the original.
                    SubTask subTask = new SubTask();
                    subTask.setName(subTaskName);
                    subTask.setType(subTaskType);
                    subTask.setSubTaskContent(subTaskContent);
                    subTask.setSubTaskId(subTaskId);
                    subTask.setSubTaskTplId(subTaskTplId);
                    subTask.setSubTaskSeq(subTaskSeq);
                    subTask.setReportUserName(reportUserName);
                    subTask.setReportUserId(reportUserId);
                    subTask.setReportTime(reportTime);
                    subTask.setTaskName(taskName);
                    subTask.setCompleteTime(completeTime);
                    subTask.setCollaborateTaskId(collaborateTaskId);
                    subTask.setDueTime(dueTime);
                    subTask.setSubTaskState(subTaskState);
                    subTask.setTaskId(taskId);
                    subTask.setSubTaskUuid(subTaskUUID);
                    subTask.setDependencyNum(dependencyNum);
                    subTask.setSubtaskTplName(subTaskTplName);
                    subTask.setPreSubtasks(preSubtasks);
                    subTask.setNextSubtasks(nextSubtasks);
                    subTask.setSubTaskDetailsFetched(isGetSubTaskDetails);
                    subTask.setIsExpire(isExpire);
                    subTask.setReportStatus(reportStatus);
                    subTask.setPreTaskUncompletedNum(preTaskUncompletedNum);
                    subTask.setTaskCompleteStatus(taskCompleteStatus);
                    subTaskEntities.add(subTask);
                }
                Logger.log("taskdev", "getSubTaskEntities subTaskEntities.size=" + subTaskEntities.size());

			}catch (JSONException e){
                Logger.log("taskdev", "getSubTaskEntities error=" + e.toString());
				e.printStackTrace();
			}

        }
        // Returned whether parsing succeeded fully, partly or not at all; a caller cannot tell an
        // empty list from a failed parse except through the log.
        return subTaskEntities;
	}

	public int getPriority() {
		return priority;
	}

	public long getReportId() {
		return reportId;
	}

	public int getReportType() {
		return reportType;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public int getSubTaskCount() {
		return subTaskCount;
	}

    public int getSubTaskNum() {
        return subTaskNum;
    }

	public boolean isChecked() {
		return checked;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setReportUserName(String reportUserName) {
		this.reportUserName = reportUserName;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

    /**
     * Fields from here down back the accessors below. Several accessor names below (dueTime, id,
     * name, taskName, taskMId, taskType, startTime, startUserName) have no field of their own and
     * map onto the fields declared above.
     */
    private int completeStatus;
    private int completedNum;
    private long endTime;
    private long endUserId;
    private String endUserName = "";
    private int listType;
    private long sendUserId;
    private long startUserId;
    private long taskMDueTime;
    private long taskMEndTime;
    private long taskMEndUserId;
    private String taskMEndUserName = "";
    private long taskMStartTime;
    private long taskMStartUserId;
    private String taskMStartUserName = "";
    private int taskMStatus;
    private int taskStatus;
    private int uncompletedNum;

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public void setCompletedNum(int completedNum) {
        this.completedNum = completedNum;
    }

    /**
     * Reads submitTime, the same field as getSubmitTime; there is no separate due-time field here.
     */
    public long getDueTime() {
        return submitTime;
    }

    public void setDueTime(long dueTime) {
        this.submitTime = dueTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEndUserId(long endUserId) {
        this.endUserId = endUserId;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    /**
     * Same value as getReportId.
     */
    public long getId() {
        return reportId;
    }

    public void setId(long id) {
        this.reportId = id;
    }

    /**
     * Writes taskState, so getTaskState returns this value afterwards; there is no isExpire field
     * here.
     */
    public void setIsExpire(int isExpire) {
        this.taskState = isExpire;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /** A template's or task's name is the report title the TeamX rows show. */
    public String getName() {
        return reportTitle;
    }

    public void setName(String name) {
        this.reportTitle = name;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    /**
     * Writes createTime, read back through getCreateTime.
     */
    public void setStartTime(long startTime) {
        this.createTime = startTime;
    }

    public void setStartUserId(long startUserId) {
        this.startUserId = startUserId;
    }

    /**
     * Writes reportName, so getReportName returns the start user's name after this call.
     */
    public void setStartUserName(String startUserName) {
        this.reportName = startUserName;
    }

    /**
     * Alias of getSubTaskEntities; parses the JSON string again on each call.
     */
    public List<SubTask> getSubTaskList() {
        return getSubTaskEntities();
    }

    /**
     * Alias of setSubTaskEntities; replaces the whole stored list.
     */
    public void setSubTaskList(List<SubTask> subTaskList) {
        setSubTaskEntities(subTaskList);
    }

    /**
     * Same parse as getSubTaskList, so results from the two are equal in content but never the
     * same list object.
     */
    public List<SubTask> getSubTasks() {
        return getSubTaskEntities();
    }

    public void setSubTasks(List<SubTask> subTasks) {
        setSubTaskEntities(subTasks);
    }

    /** A template's subtask count is the priority the template rows show as its count. */
    public void setSubtaskNum(int subtaskNum) {
        this.priority = subtaskNum;
    }

    public long getTaskMDueTime() {
        return taskMDueTime;
    }

    public void setTaskMDueTime(long taskMDueTime) {
        this.taskMDueTime = taskMDueTime;
    }

    public long getTaskMEndTime() {
        return taskMEndTime;
    }

    public void setTaskMEndTime(long taskMEndTime) {
        this.taskMEndTime = taskMEndTime;
    }

    public void setTaskMEndUserId(long taskMEndUserId) {
        this.taskMEndUserId = taskMEndUserId;
    }

    public String getTaskMEndUserName() {
        return taskMEndUserName;
    }

    public void setTaskMEndUserName(String taskMEndUserName) {
        this.taskMEndUserName = taskMEndUserName;
    }

    /**
     * Same field as getId and getReportId.
     */
    public long getTaskMId() {
        return reportId;
    }

    public void setTaskMId(long taskMId) {
        this.reportId = taskMId;
    }

    /**
     * Reads reportTitle; there is no setTaskMName, so the value is set through setName,
     * setTaskName or setReportTitle.
     */
    public String getTaskMName() {
        return reportTitle;
    }

    public long getTaskMStartTime() {
        return taskMStartTime;
    }

    public void setTaskMStartTime(long taskMStartTime) {
        this.taskMStartTime = taskMStartTime;
    }

    public long getTaskMStartUserId() {
        return taskMStartUserId;
    }

    public void setTaskMStartUserId(long taskMStartUserId) {
        this.taskMStartUserId = taskMStartUserId;
    }

    public String getTaskMStartUserName() {
        return taskMStartUserName;
    }

    public void setTaskMStartUserName(String taskMStartUserName) {
        this.taskMStartUserName = taskMStartUserName;
    }

    public int getTaskMStatus() {
        return taskMStatus;
    }

    public void setTaskMStatus(int taskMStatus) {
        this.taskMStatus = taskMStatus;
    }

    /** A template's id is its report id (TeamXTaskTemplateListActivity sets it from taskMTplId). */
    public long getTaskMTplId() {
        return reportId;
    }

    /**
     * getTaskName and setTaskName read and write reportTitle, the same field as getName and
     * getTaskMName.
     */
    public String getTaskName() {
        return reportTitle;
    }

    public void setTaskName(String taskName) {
        this.reportTitle = taskName;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    /** The template list's row type (0 a template, 1 the create-new row) is the subtask count its adapter reads as the row type. */
    public int getTaskType() {
        return subTaskCount;
    }

    /**
     * Overwrites subTaskCount, so getSubTaskCount returns the row type after this call.
     */
    public void setTaskType(int taskType) {
        this.subTaskCount = taskType;
    }

    public void setUncompletedNum(int uncompletedNum) {
        this.uncompletedNum = uncompletedNum;
    }
}

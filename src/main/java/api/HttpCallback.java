package api;

/**
 * The replies of the HTTP requests (HttpAPIUtils): each request hands its JSON reply to one
 * method here, or calls requestFailed. Every method does nothing, so a caller overrides only the
 * replies it waits for.
 */
public class HttpCallback {

    public void requestFailed() {
    }

    public void requestFailed(long id) {
    }

    public void requestFailed(long id, int reqType) {
    }

    public void addDependency_res(String result) {
    }

    public void check_account_res(String result) {
    }

    public void createSubTasks_res(String result) {
    }

    public void deleteDependency_res(String result) {
    }

    public void docDeleteRes(String result) {
    }

    public void docUploadRes(String result) {
    }

    public void getAssessToDoNums_res(String result) {
    }

    public void getDependencyList_res(String result) {
    }

    public void getGooglePlaceSearchResult(String result) {
    }

    public void getIpLocalRes(String result) {
    }

    public void getJalsatecAcademyLoginUrl_res(String result) {
    }

    public void getJalsatecAcademyStatus_res(String result) {
    }

    public void getJalsatecConfigUrl_res(String result) {
    }

    public void getOMASInfo_res(String result) {
    }

    public void getQRCode_info_res(String result) {
    }

    public void getScanQrCodeResult_res(String result) {
    }

    public void getStudentGuardianMedialInfo_res(String result) {
    }

    public void getStudentPhotoInfo_res(String result) {
    }

    public void getSubtaskUnReportDetail_res(String result) {
    }

    public void getTaskMAndSubtaskHistory_res(String result) {
    }

    public void gettaskMStatus_res(String result) {
    }

    public void http_send_res(String result) {
    }

    public void modifySubTaskAssignee_res(String result) {
    }

    public void modifySubTaskStatus_res(String result) {
    }

    public void modifyTaskMandSubTaskDueTime_res(String result) {
    }

    public void offlineMsgRes(String result) {
    }

    public void restartTaskM_res(String result) {
    }

    public void createCollaborateTaskTpl_res(long id, String result) {
    }

    public void endTaskM_res(long id, String result) {
    }

    public void getCollaborateTaskDetail_res(long id, String result) {
    }

    public void getCollaborateTaskTplDetail_res(long id, String result) {
    }

    public void getCollaborateTasksAssginToUser_res(long id, String result) {
    }

    public void getCompletedtaskMList_res(long id, String result) {
    }

    public void getOngoingTaskMList_res(long id, String result) {
    }

    public void getSubTaskList_res(long id, String result) {
    }

    public void getSubtaskDetail_res(long id, String result) {
    }

    public void getSubtaskReportDetail_res(long id, String result) {
    }

    public void getSubtaskTplDetail_res(long id, String result) {
    }

    public void getSubtaskTpls_res(long id, String result) {
    }

    public void getTaskMTplSubtaskDetail_res(long id, String result) {
    }

    public void getTaskMTplSubtasks_res(long id, String result) {
    }

    public void getTaskMTpls_res(long id, String result) {
    }

    public void getToDoTaskNums_res(long id, String result) {
    }

    public void modifyCollaborateTaskTpl_res(long id, String result) {
    }

    public void removeTaskMTpl_res(long id, String result) {
    }

    public void reportSubtask_res(long id, String result) {
    }

    public void startCollaborateTaskFromTemplate_res(long id, String result) {
    }

    public void startTaskM_res(long id, String result) {
    }

    public void getGooglePlaceLocationByPlaceIdRes(String result, String request) {
    }

    public void getNearbyPlacesByGoogleRes(String result, int requestId) {
    }

    public void getReverseGeocodingAddressByGoogleRes(String result, int requestId) {
    }
}

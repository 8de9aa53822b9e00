/*
 * Loads a tip's report options off the UI thread and shows them in the activity. doInBackground
 * parses the locally stored .tip file for the given id with TipFileParser, which also fills the
 * activity's tipChoiceOptions. onPostExecute applies the result only when it is non-empty, the
 * activity still has the same tipId, and the activity is not finishing. In that case it replaces
 * tipOptions, builds a new TipReportLineLayoutAdapter and sets which views are visible.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.AsyncTask;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.TipFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class TipReportLoadTask extends AsyncTask<Long, List<OrgNode>, List<OrgNode>> {

    TipReportLoadTask(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    final MessageHandler messageHandler;
    /**
     * Set by doInBackground so that onPostExecute can discard a result once the activity's tipId
     * has changed.
     */
    long tipId = 0;

    @Override
    protected List<OrgNode> doInBackground(Long... params) {
        // params[0] is the tip id, read as <sd>/JalsaTec/<account>/<groupId>/tips/<tipId>.tip,
        // e.g. 42 gives 42.tip.
        tipId = params[0];
        String tipfilePath = FileUtils.getSDPath() + "/JalsaTec" + "/" + Constants.account +
                "/" + ChatActivity.currentGroup2.getId() + "/" + "tips" + "/" + tipId + ".tip";
        File tipFile = new File(tipfilePath);
        List<OrgNode> reportList = TipFileParser.readTipOptionsWithChoices(false,tipFile, messageHandler.activity.tipChoiceOptions);
        // A null parser result becomes an empty list, which onPostExecute then ignores.
        if(reportList == null)
            reportList = new ArrayList<>();
        return reportList;
    }

    @Override
    protected void onPostExecute(List<OrgNode> reportList) {
        // Checking tipId here keeps a slow load for an earlier tip from overwriting the options of
        // the tip now shown.
        if(reportList != null && reportList.size() > 0 && messageHandler.activity.tipId == tipId){
            try{
                if(!messageHandler.activity.isFinishing()){
                    messageHandler.activity.tipOptions.clear();
                    messageHandler.activity.tipOptions.addAll(reportList);
                    messageHandler.activity.reportAdapter = new TipReportLineLayoutAdapter(messageHandler.activity.tipReportScroll,
                            messageHandler.activity.tipReportLayout,
                            "" + messageHandler.activity.currentGroup.getId(), messageHandler.activity, messageHandler.activity.tipOptions, true,
                            messageHandler.activity.tipChoiceOptions,
                            messageHandler.activity.displayWidth, messageHandler.activity.getSupportFragmentManager(),1
                    );
                    // In operate mode 1 with an online type-1 tip, the report views are left as
                    // they are and showTipList is false; in every other case the report scroll and
                    // layout are shown and tipOptionList is hidden.
                    if(messageHandler.activity.showOperateType == 1 && TipTypeActivity.tipEntity.getType() == 1 && !Constants.isOffline){

                        messageHandler.activity.showTipList = false;

                    }else{
                        messageHandler.activity.showTipList = true;
                        messageHandler.activity.tipReportLayout.setVisibility(View.VISIBLE);
                        messageHandler.activity.tipReportScroll.setVisibility(View.VISIBLE);
                        messageHandler.activity.tipOptionList.setVisibility(View.GONE);
                    }
                    // sendText is hidden first and shown as the history button only for a non-zero
                    // tipId with a tip entity whose type is not 1.
                    messageHandler.activity.sendText.setVisibility(View.INVISIBLE);
                    if(TipTypeActivity.tipEntity != null && messageHandler.activity.tipId != 0 &&
                            TipTypeActivity.tipEntity.getType() != 1){
                        messageHandler.activity.sendText.setVisibility(View.VISIBLE);
                        messageHandler.activity.sendText.setText(R.string.history);
                    }
                }
            }catch (Exception e){
                // Any exception while updating views is printed, and the rest of the update is
                // skipped.
                e.printStackTrace();
            }
        }
        super.onPostExecute(reportList);
    }
}

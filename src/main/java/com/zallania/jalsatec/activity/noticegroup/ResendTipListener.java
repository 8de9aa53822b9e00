/*
 * Handles a resend button: it first dismisses the dialog, then either starts a new tip
 * process-info request or, when Constants.isOffline is set, shows a network-error dialog. The
 * online path turns the current group id and the tip entity's group id into bytes and shows the
 * activity's download dialog. It then sets TipTypeActivity.tipSending, stores the request id from
 * NoticeSender, and registers that id in requestTipMap (mapped to the tip group id), in
 * TaskHandler and in sendingRequestIds.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

class ResendTipListener implements DialogInterface.OnClickListener{

    ResendTipListener(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        if(!Constants.isOffline){
            byte[] myId= ByteUtil.longToByte(ChatActivity.currentGroup2.getId());

            byte[] tipGroupId= ByteUtil.longToByte(TipTypeActivity.tipEntity.getGroupId());
            try {
                // The download dialog is shown only if it exists and is not already visible, and
                // errors from show are swallowed so the request is still sent.
                if (messageHandler.activity.downloadDialog != null&&!messageHandler.activity.downloadDialog.isShowing()){

                    messageHandler.activity.downloadDialog.show();
                }
            }catch (Exception e){

            }
            TipTypeActivity.tipSending=true;
            // tipRequestId must be assigned before the three registrations below, since each uses
            // it as its key.
            TipTypeActivity.tipRequestId = NoticeSender.requestTipProcessInfo(tipGroupId,
                    myId);
            messageHandler.activity.requestTipMap.put(""+TipTypeActivity.tipRequestId,
                    ""+TipTypeActivity.tipEntity.getGroupId());
            TaskHandler.startTask(TipTypeActivity.tipRequestId);
            TipTypeActivity.sendingRequestIds.put(""+TipTypeActivity.tipRequestId,"");
        }else{
            // When offline and Constants.mContext is null, the click only dismisses the dialog.
            if(Constants.mContext!=null){
                MyMessageDialog.Builder builder=new MyMessageDialog.Builder(Constants.mContext);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok,new NetworkErrorOkListener(this));
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            }
        }
    }
}

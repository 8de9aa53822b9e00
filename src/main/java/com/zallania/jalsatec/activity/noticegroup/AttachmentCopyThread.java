package com.zallania.jalsatec.activity.noticegroup;

import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import logging.Logger;

import java.io.File;

/******
 * 描述：
 * 把选择的附件复制到tipAttachment目录
 *****/
class AttachmentCopyThread extends Thread{

    AttachmentCopyThread(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;

    @Override
    public void run() {
        // Each copy has its own try, so one failed copy is logged and later copies continue.
        for(int i=0;i<messageHandler.activity.mediaPaths.size();i++){
            try{
                File srcFile=new File(messageHandler.activity.mediaPaths.get(i));
                Logger.log("TipDebug","copy srcfilepath="+messageHandler.activity.mediaPaths.get(i));
                if(srcFile.exists()){
                    // Target is
                    // <sd>/JalsaTec/<account>/<groupId>/tipAttachment/<tipFileId>/<name>. Sources
                    // with the same file name map to the same target. Missing sources are skipped.
                    String srcPath = FileUtils.getSDPath() + "/JalsaTec" + "/" + Constants.account +
                            "/" + ChatActivity.currentGroup2.getId() + "/" + "tipAttachment" +"/"+ messageHandler.activity.tipFileId;
                    File srcDir=new File(srcPath);
                    if(!srcDir.exists()){
                        srcDir.mkdirs();
                    }
                    String filePath=srcPath+"/"+srcFile.getName();
                    Logger.log("TipDebug","copy filepath="+filePath);
                    messageHandler.activity.copyFile(filePath,srcFile);
                }
            }catch (Exception e){
                Logger.log("TipDebug","copy failed: "+e);
            }
        }
        super.run();
    }
}

/*
 * Finds the first file in the activity's mediaOptions that exists on disk and sends a one-entry
 * attachment request for it through NoticeSender, storing the returned id in
 * TipTypeActivity.uploadRequestId. Only one file is handled per run. firstMediaPath ends up at the
 * last address checked, which is the sent file when one was found. If no listed file exists,
 * sendTipFileNow is called instead.
 */
package com.zallania.jalsatec.activity.noticegroup;

import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/******
 * 描述：
 *   发送tip里面的附件
 *****/
class TipFileListSendThread extends Thread{

    TipFileListSendThread(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }
    final MessageHandler messageHandler;

    @Override
    public void run() {
        boolean sent=false;
        for(int i=0;i<messageHandler.activity.mediaOptions.size();i++){
            messageHandler.activity.firstMediaPath=
                    messageHandler.activity.mediaOptions.get(i).getAddress();
            File file=new File(messageHandler.activity.mediaOptions.get(i).getAddress());
            if(file.exists()){
                List<byte[]> attachments=new ArrayList<byte[]>();
                byte[] fileNameBytes = file.getName().getBytes();
                // Entry layout: byte 0x1, then the name's byte length as a short, then the name
                // bytes in the platform charset; for example a.jpg gives 0x1, the short 5, and
                // five name bytes. The buffer auto-expands past 10 bytes.
                IoBuffer tmp1 = IoBuffer.allocate(10);
                tmp1.setAutoExpand(true);
                tmp1.put((byte) 0x1);
                tmp1.put(ByteUtil.shortToByte((short) fileNameBytes.length));
                tmp1.put(fileNameBytes);
                byte[] nameByte = tmp1.array();
                int len = tmp1.position();
                // array() can include unused capacity, so only the bytes up to position() are
                // copied into the request.
                byte[] req = new byte[len];
                System.arraycopy(nameByte, 0, req, 0, len);
                attachments.add(req);
                TipTypeActivity.uploadRequestId= NoticeSender.
                        sendMergedBuffers(attachments, null, null);
                sent=true;
                break;
            }
        }
        //没有可上传的附件时发送最后一步tip文件
        if(!sent){
            messageHandler.activity.sendTipFileNow();
        }
        super.run();
    }
}

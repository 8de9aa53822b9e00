/*
 * Copies a category's downloaded news folder from one group's storage to another group under the
 * same account. The paths are built from the SD path, Constants.account, the group ID and the
 * category.
 */
package com.zallania.jalsatec.utils;

import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MessageEntity;

/**
 * @Title: SafetyNewsEntityFileCopyUtils
 * @Package com.zallania.jalsatec.utils
 */
public class SafetyNewsEntityFileCopyUtils {

    /**
     * Copies the incident category's news folder from the message's group to mGroupId. Both paths
     * follow <sd>/JalsaTec/<account>/<group>/download/news/<category>.
     */
    public static void safetyNewsFileCopy(MessageEntity messageEntity, String mGroupId, IncidentDetail incident) {
        //来源目录
        String originalGroupPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
                + messageEntity.getGroupId() + "/download/news/" + incident.getCategory();

        //目标目录
        String toGroupPath = FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account + "/" + mGroupId + "/download/news/" + incident.getCategory();

        // All copying is handed to CopyFileUtil.copyFolder, with the source path first and the
        // destination second.
        CopyFileUtil copyFileUtil = new CopyFileUtil();
        copyFileUtil.copyFolder(originalGroupPath, toGroupPath);
    }

    /**
     * This overload takes the source path as given and builds only the destination, using the same
     * layout as the other overload.
     */
    public static void safetyNewsFileCopy(String originalGroupPath, String groupId, String category) {
        String toGroupPath = FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account + "/" + groupId + "/download/news/" + category;

        CopyFileUtil copyFileUtil = new CopyFileUtil();
        copyFileUtil.copyFolder(originalGroupPath, toGroupPath);
    }
}

/*
 * Download listener passed to syncDownFile for the preview_ file in FirstNewsMediaTask; it keeps a
 * reference to the task that started it.
 */
package com.zallania.support;

import com.zallania.jalsatec.utils.MyRetrofitUtils;

class FirstTaskPreviewListener implements MyRetrofitUtils.DownloadListener {
    FirstNewsMediaTask evt;

    FirstTaskPreviewListener(FirstNewsMediaTask e) {
        evt = e;
    }

    @Override
    public void downSuccess() {

    }

    @Override
    public void downProgress(float progress) {

    }

    @Override
    public void downFailed() {

    }
}

/*
 * Download listener passed to syncDownFile for the author_ file in SecondNewsMediaTask; it keeps a
 * reference to the task that started it.
 */
package com.zallania.support;

import com.zallania.jalsatec.utils.MyRetrofitUtils;

class SecondTaskAuthorListener implements MyRetrofitUtils.DownloadListener {
    SecondNewsMediaTask evt;

    SecondTaskAuthorListener(SecondNewsMediaTask e) {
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

/*
 * Posted to the UI thread when a PrinterSearchTask ends without a printer. It tells the page,
 * through its label callback, that no printer was found, unless a channel was taken meanwhile or
 * the web view is gone.
 */
package com.zallania.jalsatec.webview;

class PrinterNotFoundTask implements Runnable
{
    final PrinterSearchTask task;

    PrinterNotFoundTask(PrinterSearchTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        if (task.foundChannel != null || task.activity.webView == null)
            return;

        task.activity.webView.loadUrl("javascript:printBrotherLabelCallback('" + task.callbackId + "','PrinterSearchError','PrinterNotFound')");
    }
}

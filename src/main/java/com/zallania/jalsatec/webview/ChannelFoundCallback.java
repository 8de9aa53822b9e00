/*
 * Receives each printer that a PrinterSearchTask's network search reports and logs its channel
 * details. While the task's foundChannel is still null, it records the channel there and starts
 * the print through MyGlobalWebView.printWithChannel; later reports and PrinterNotFoundTask then
 * stand down.
 */
package com.zallania.jalsatec.webview;

import com.obvovan.sdk.lmprinter.Channel;

import java.util.function.Consumer;

import logging.DebugLog;

class ChannelFoundCallback implements Consumer<Channel>
{
    final PrinterSearchTask task;

    ChannelFoundCallback(PrinterSearchTask task)
    {
        this.task = task;
    }

    @Override
    public void accept(Channel channel)
    {
        channel.getExtraInfo();
        DebugLog.log("BrotherPrinter", "startNetworkSearch getChannelInfo=" + channel.getChannelInfo() + " getExtraInfo=" + channel.getExtraInfo());

        // Only the first printer found is used
        if (task.foundChannel != null)
            return;

        task.foundChannel = channel;
        task.activity.printWithChannel(channel, task.json, task.callbackId);
    }
}

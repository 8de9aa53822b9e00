/*
 * Drains AlertReadTask.pendingBundles through three slots, each handing one bundle at a time to
 * its own media task on LoginActivity.threadPool. Each pass fills every free slot from the head of
 * the queue and then sleeps one second. A media task clears its slot flag when it finishes. The
 * loop ends once the queue is empty and all slots are free, and then it clears the listeners,
 * resets running and restarts through addListener if bundles arrived meanwhile.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;

class QueueWorker implements Runnable {
    AlertReadTask readTask;
    AlertReadTask.AlertReadListener listener;

    QueueWorker(AlertReadTask readTask, AlertReadTask.AlertReadListener l) {
        this.readTask = readTask;
        listener = l;
        slotOneBusy = false;
        slotTwoBusy = false;
        slotThreeBusy = false;
    }

    /**
     * Each flag is true from dispatch until that slot's media task finishes run; this loop sets it
     * and only that task clears it.
     */
    boolean slotOneBusy = false;
    boolean slotTwoBusy = false;
    boolean slotThreeBusy = false;

    @Override
    public void run() {
        while (true) {
            // Exits only when nothing is queued and no slot is busy, so bundles added while tasks
            // run are still picked up.
            if (AlertReadTask.pendingBundles.size() <= 0 && !slotOneBusy && !slotTwoBusy && !slotThreeBusy) {
                break;
            }

            if (!slotOneBusy && AlertReadTask.pendingBundles.size() > 0) {
                // The head is read and then removed, keeping queue order; its data bytes and len
                // are parsed into a message whose extra data and group id fill a new
                // IncidentDetail.
                Bundle bundle = AlertReadTask.pendingBundles.get(0);
                AlertReadTask.pendingBundles.remove(0);

                byte[] bbuf = bundle.getByteArray("data");
                short len = bundle.getShort("len");

                MessageEntity m = NoticeSender.parseMessage(len, bbuf);
                IncidentDetail news = new IncidentDetail();
                AlertReadTask.fillNewsItem(news, m.getExtraData(), m.getGroupId() + "");

                // Marked busy before execute so the next pass will not reuse this slot even if the
                // task has not started yet.
                slotOneBusy = true;
                LoginActivity.threadPool.execute(new FirstNewsMediaTask(this, news, m, bundle));
            }

            if (!slotTwoBusy && AlertReadTask.pendingBundles.size() > 0) {
                Bundle bundle = AlertReadTask.pendingBundles.get(0);
                AlertReadTask.pendingBundles.remove(0);

                byte[] bbuf = bundle.getByteArray("data");
                short len = bundle.getShort("len");

                MessageEntity m = NoticeSender.parseMessage(len, bbuf);
                IncidentDetail news = new IncidentDetail();
                AlertReadTask.fillNewsItem(news, m.getExtraData(), m.getGroupId() + "");

                slotTwoBusy = true;
                LoginActivity.threadPool.execute(new SecondNewsMediaTask(this, news, m, bundle));
            }

            if (!slotThreeBusy && AlertReadTask.pendingBundles.size() > 0) {
                Bundle bundle = AlertReadTask.pendingBundles.get(0);
                AlertReadTask.pendingBundles.remove(0);

                byte[] bbuf = bundle.getByteArray("data");
                short len = bundle.getShort("len");

                MessageEntity m = NoticeSender.parseMessage(len, bbuf);
                IncidentDetail news = new IncidentDetail();
                AlertReadTask.fillNewsItem(news, m.getExtraData(), m.getGroupId() + "");

                slotThreeBusy = true;
                LoginActivity.threadPool.execute(new ThirdNewsMediaTask(this, news, m, bundle));
            }

            try {
                // Each pass dispatches at most three bundles; for example ten queued bundles with
                // quick tasks need four passes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Listeners gathered during this run are dropped before running is cleared.
        readTask.listeners.clear();
        AlertReadTask.running = false;
        // A bundle queued after the loop ended found running still set, so it is started here.
        if (AlertReadTask.pendingBundles.size() > 0) {
            readTask.addListener(listener);
        }
    }
}

/*
 * Downloads the files attached to queued news items onto external storage, working on up to three
 * items at a time. Callers add IncidentDetail objects to the shared static pendingNews queue and
 * call enqueue. Under a lock on the class, enqueue starts one DownloadWorker on the login
 * activity's thread pool, but only when the static running flag is false. The worker checks the
 * queue every second and hands each item to one of three task slots, each guarded by a busy flag
 * that the task clears when it ends. Each task fetches an item's contact files and three
 * news-level images, then calls the worker's callback.
 */
package com.zallania.support;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ServerInfo {
	/**
	 * Shared queue of news items waiting for download; items are always taken from the front, so
	 * they start in the order they were added.
	 */
	public static Vector<IncidentDetail> pendingNews=new Vector<IncidentDetail>();
	/**
	 * Set in enqueue and cleared at the end of the worker, both under the ServerInfo.class lock,
	 * which keeps enqueue from starting a second worker while one is active.
	 */
	public static boolean running=false;
	/**
	 * Listeners registered through enqueue; the worker empties this list when it finishes.
	 */
	List<DownloadCallback> listeners=new ArrayList<DownloadCallback>();
	
	/**
	 * Stores the listener and starts a worker if none is active. A listener added while a worker
	 * runs is kept in the list but does not become that worker's callback, so that worker never
	 * calls it back.
	 */
	public void enqueue(DownloadCallback listener){
		synchronized(ServerInfo.class){
			listeners.add(listener);
			if(!running){//start a new worker only when none is running
				running=true;
				LoginActivity.threadPool.execute(new DownloadWorker(this, listener));
			}
		}
	}
	
	/**
	 * Checks each destination path before any download. Both paths are resolved with
	 * getCanonicalPath, which removes segments such as '..', and the target must begin with the
	 * download directory plus a separator. For example, a title of '../x' resolves outside the
	 * directory, so the method returns false and that file is skipped. The directory itself also
	 * fails, because of the trailing separator. An IOException during resolution returns false.
	 */
	private static boolean isInsideDownloadDir(String filePath) {
		try {
			String base = new File(FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/").getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tasks call onDownloadComplete once per news item, after all its download attempts, whether
	 * or not any file was fetched.
	 */
	public interface DownloadCallback {
		void onDownloadStart(IncidentDetail news);
		void onDownloadComplete(IncidentDetail news);
	}

	/**
	 * Coordinates the three task slots. The same worker object is re-submitted to the pool when
	 * more items arrive, so its busy flags and callback carry over.
	 */
	class DownloadWorker implements Runnable{
		final ServerInfo server;
		final DownloadCallback callback;

		DownloadWorker(ServerInfo server, DownloadCallback callback) {
			this.server=server;
			this.callback=callback;
		}

		// up to three news items are downloaded at the same time, one per flag
		volatile boolean firstBusy=false;
		/**
		 * Volatile because task threads write false in their finally blocks while the worker
		 * thread reads the flags on each pass.
		 */
		volatile boolean secondBusy=false;
		volatile boolean thirdBusy=false;

		@Override
		public void run() {
			// Loops until the queue is empty and every slot is free, so the worker never finishes
			// while a task is still running. Each pass fills every free slot in turn: with five
			// items queued and all slots free, one pass starts three tasks and leaves two for
			// later passes.
			while(pendingNews.size()>0 || firstBusy || secondBusy || thirdBusy){
				if(!firstBusy && pendingNews.size()>0){
					IncidentDetail news=pendingNews.get(0);
					// The item is removed before the next slot reads get(0), so two slots never
					// take the same item.
					pendingNews.remove(0);
					// The flag is set on the worker thread before the task is submitted, so a
					// later pass cannot refill this slot before the task has run.
					firstBusy=true;
					LoginActivity.threadPool.execute(new FirstNewsTask(this, news));
				}

				if(!secondBusy && pendingNews.size()>0){
					IncidentDetail news=pendingNews.get(0);
					pendingNews.remove(0);
					secondBusy=true;
					LoginActivity.threadPool.execute(new SecondNewsTask(this, news));
				}

				if(!thirdBusy && pendingNews.size()>0){
					IncidentDetail news=pendingNews.get(0);
					pendingNews.remove(0);
					thirdBusy=true;
					LoginActivity.threadPool.execute(new ThirdNewsTask(this, news));
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The queue is checked again under the lock that enqueue holds, so an item queued
			// after the loop ended is still downloaded. The running flag is cleared last, so an
			// enqueue after this point starts a fresh worker.
			synchronized(ServerInfo.class){
				if(pendingNews.size()>0){
					// Re-submits this same worker instead of clearing running, so enqueue still
					// sees a worker as active and the busy flags carry over.
					LoginActivity.threadPool.execute(this);
					return;
				}
				// Listeners are dropped before running is cleared, so the next enqueue starts a
				// new worker with its own listener as the callback.
				server.listeners.clear();
				running=false;
			}
		}
		/**
		 * Downloads every file for one news item in the first slot. A file is fetched only when
		 * its path passes isInsideDownloadDir and nothing exists there yet, so files already on
		 * disk are skipped on later runs.
		 */
		class FirstNewsTask implements Runnable{
			final DownloadWorker task;
			final IncidentDetail news;

			FirstNewsTask(DownloadWorker task, IncidentDetail news) {
				this.task=task;
				this.news=news;
			}

			@Override
			public void run() {
				try {
				List<ContactDetail> items=news.getItems();
				// If getItems returned null, size throws here; the finally block still frees the
				// slot, but onDownloadComplete is not called for this item.
				for(int i=0; i<items.size(); i++){
					ContactDetail tempDetail=items.get(i);
					String name="";
					try {
						name=tempDetail.getPhone().substring(tempDetail.getPhone().lastIndexOf("/")+1)+".data";
					} catch (Exception e) {
					}
					// Each contact file goes under download/<address>/<title>_<name>, so the
					// item's address chooses the folder and its title the prefix.
					String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+tempDetail.getAddress()+"/"+tempDetail.getTitle()+"_"+name;
					if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){

						try {
							// The listener methods are empty and any exception is caught, so a
							// failed download goes unreported and the loop moves on to the next
							// contact.
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(tempDetail.getPhone()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						} catch (Exception e) {

						}
					}
				}

				// Each of the three news-level files sits in its own try, so a failure in one does
				// not stop the others. The top image comes from getDescription, the author image
				// from getReporter and the preview image from getCode, all under
				// download/<category>/ with their own prefix.
				try{
					if(news.getDescription() != null){
						String name="";
						try {
							name=news.getDescription().substring(news.getDescription().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/top_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getDescription()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getReporter() != null){
						String name="";
						try {
							name=news.getReporter().substring(news.getReporter().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/author_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getReporter()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getCode() != null){
						String name="";
						try {
							name=news.getCode().substring(news.getCode().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/preview_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getCode()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				// Reached after every attempt, whether or not any file was actually fetched.
				task.callback.onDownloadComplete(news);
				} finally {
					// Cleared in finally so the worker can refill this slot even when the task
					// throws.
					task.firstBusy=false;
				}
			}
		}

		/**
		 * Same steps as FirstNewsTask, run in the second slot; clears secondBusy when done.
		 */
		class SecondNewsTask implements Runnable{
			final DownloadWorker task;
			final IncidentDetail news;

			SecondNewsTask(DownloadWorker task, IncidentDetail news) {
				this.task=task;
				this.news=news;
			}

			@Override
			public void run() {
				try {
				List<ContactDetail> items=news.getItems();
				for(int i=0; i<items.size(); i++){
					ContactDetail tempDetail=items.get(i);
					String name="";
					try {
						name=tempDetail.getPhone().substring(tempDetail.getPhone().lastIndexOf("/")+1)+".data";
					} catch (Exception e) {
					}
					String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+tempDetail.getAddress()+"/"+tempDetail.getTitle()+"_"+name;
					if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){

						try {
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(tempDetail.getPhone()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						} catch (Exception e) {

						}
					}
				}

				try{
					if(news.getDescription() != null){
						String name="";
						try {
							name=news.getDescription().substring(news.getDescription().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/top_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getDescription()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getReporter() != null){
						String name="";
						try {
							name=news.getReporter().substring(news.getReporter().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/author_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getReporter()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getCode() != null){
						String name="";
						try {
							name=news.getCode().substring(news.getCode().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/preview_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getCode()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				task.callback.onDownloadComplete(news);
				} finally {
					// Cleared in finally so the worker's loop can end or refill this slot even
					// after an exception.
					task.secondBusy=false;
				}
			}
		}

		/**
		 * Same steps as FirstNewsTask, run in the third slot; clears thirdBusy when done.
		 */
		class ThirdNewsTask implements Runnable{
			final DownloadWorker task;
			final IncidentDetail news;

			ThirdNewsTask(DownloadWorker task, IncidentDetail news) {
				this.task=task;
				this.news=news;
			}

			@Override
			public void run() {
				try {
				List<ContactDetail> items=news.getItems();
				for(int i=0; i<items.size(); i++){
					ContactDetail tempDetail=items.get(i);
					String name="";
					try {
						name=tempDetail.getPhone().substring(tempDetail.getPhone().lastIndexOf("/")+1)+".data";
					} catch (Exception e) {
					}
					String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+tempDetail.getAddress()+"/"+tempDetail.getTitle()+"_"+name;
					if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){

						try {
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(tempDetail.getPhone()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						} catch (Exception e) {

						}
					}
				}

				try{
					if(news.getDescription() != null){
						String name="";
						try {
							name=news.getDescription().substring(news.getDescription().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/top_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getDescription()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getReporter() != null){
						String name="";
						try {
							name=news.getReporter().substring(news.getReporter().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/author_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getReporter()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				try{
					if(news.getCode() != null){
						String name="";
						try {
							name=news.getCode().substring(news.getCode().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}
						String filePath=FileUtils.getSDPath() + "/JalsaTec/"+Constants.account+"/News/download/"+news.getCategory()+"/preview_image_"+name;
						if(isInsideDownloadDir(filePath) && !(new File(filePath).exists())){
							MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(news.getCode()).setDesFilePath(filePath).create();
							myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener(){

								@Override
								public void downSuccess() {}

								@Override
								public void downProgress(float percent) {}

								@Override
								public void downFailed() {}
							});
						}
					}
				}catch(Exception e){

				}

				task.callback.onDownloadComplete(news);
				} finally {
					// Cleared in finally so the worker's loop can end or refill this slot even
					// after an exception.
					task.thirdBusy=false;
				}
			}
		}
	}
}

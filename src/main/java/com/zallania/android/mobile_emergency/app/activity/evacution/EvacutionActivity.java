/*
 * Shows a tree list of evacuation maps built from EmergencyXmlManager's shared node map, downloads
 * maps that are still missing, and opens a chosen map after decrypting it into a temp folder. Most
 * work goes through the static messageHandler set up in initContent: message 1 opens a map, 2 ends
 * a download and rechecks for pending maps, 3 and 5 rebuild the list, 4 rechecks the update banner
 * and 6 redraws rows. onCreate runs findViews before initContent and setListeners, because those
 * use the views and list it binds. The static isDownloading and isChanged flags outlive an
 * instance, so a reopened screen can show a running download again.
 */
package com.zallania.android.mobile_emergency.app.activity.evacution;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.MapTreeAdapter;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.AuthInfo;
import com.zallania.application.BackgroundViewModel;
import app.file.FileCrypto;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.SortUtils;
import logging.Logger;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvacutionActivity extends BaseActivity {

	/**
	 * Static so the watcher thread and other classes can post to it; each initContent call
	 * replaces it, so it points at the newest instance.
	 */
	public static Handler messageHandler;

	ListView mapListView;
	MapTreeAdapter adapter;
	RelativeLayout updateLayout;
	ProgressBar progressBar;
	ImageView updateButton;
	TextView updateTextView;
	/**
	 * Set when a download starts and cleared only by message 2, so findViews in a new instance
	 * sees a running download and shows the progress bar again.
	 */
	public static boolean isDownloading = false;
	public static boolean isSyncing = false;
	ContentDialog loadingDialog;

	// for viewing a map
	ContentDialog waitDialog;

	TextView titleView;
	ImageView backButton;

	/**
	 * Whether any map is pending, as last computed by findViews' background check or cleared by
	 * message 2; message 4 checks the same things but never writes it.
	 */
	public static boolean isChanged = false;

	/**
	 * The adapter's backing list, in display order; it is only changed on the UI thread, in the
	 * refresh task's onPostExecute.
	 */
	List<SchoolContact> nodes = new ArrayList<SchoolContact>();

	/**
	 * Deletes the whole temp folder, including the decrypted map copies written by message 1;
	 * errors are printed and ignored. Runs from onDestroy.
	 */
	public static void clearTempDir() {
		try {
			String cDir = Constants.getSDPath() + "/JalsaTec/temp";
			File dir = new File(cDir);
			FileUtils.deleteFileDirSafelyDeleteDir(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * False once the user leaves by back or opens a map; onStop sets Constants.isStop only while
	 * this is true.
	 */
	boolean keepRunning = true;

	/**
	 * Keeps a single list rebuild running at a time; the refresh task clears it in onPostExecute.
	 */
	boolean isRefreshing = false;

	/**
	 * Rebuilds the list from EmergencyXmlManager.nodeMap on a background thread and keeps expanded
	 * the nodes that are expanded and have children in the current list. A call made while a
	 * rebuild runs returns at once and is dropped, not queued; show only controls the loading
	 * dialog.
	 */
	public void refreshMapList(final boolean show) {
		if (!isRefreshing) {
			isRefreshing = true;
		} else {
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShowing() && show) {
			loadingDialog.show();
		}

		AsyncTask<Void, Void, Void> infoTask = new AsyncTask<Void, Void, Void>() {

			// Snapshot copy taken on the calling thread, so the background work never touches
			// nodes while the adapter is reading it.
			private List<SchoolContact> nodeList = new ArrayList<SchoolContact>(nodes);

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Keys are node IDs as strings and only their presence matters; for example,
					// if node 7 is expanded with children, "7" is stored and the node with ID 7 in
					// nodeMap gets setExpanded(true).
					Map<String, String> uids = new HashMap<String, String>();
					try {
						for (int i = 0; i < nodeList.size(); i++) {
							SchoolContact node = nodeList.get(i);
							if (node.isExpanded() && node.hasChildren()) {
								uids.put(node.getNodeId() + "", "");
							}
						}
					} catch (Exception e) {
					}

					List<SchoolContact> list = new ArrayList<SchoolContact>();
					for (String key : EmergencyXmlManager.nodeMap
							.keySet()) {
						SchoolContact node = EmergencyXmlManager.nodeMap
								.get(key);
						// This only sets expanded to true; nodes not in the set keep whatever
						// state they already have.
						if (uids.get(node.getNodeId() + "") != null) {
							node.setExpanded(true);
						}
						list.add(node);
					}

					// Display order comes from SortUtils.nodeComparator, not from the map's
					// iteration order.
					Collections.sort(list, SortUtils.nodeComparator);
					// If anything above threw, these lines are skipped and nodeList keeps the
					// snapshot, so the shown list stays unchanged.
					nodeList.clear();
					nodeList.addAll(list);
				} catch (Exception e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Cleared first, so a later refresh can still run even if the UI update below
				// throws.
				isRefreshing = false;
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					// Contents are swapped in place rather than the list being replaced, because
					// the adapter holds this same list object.
					if (nodes != null && adapter != null) {
						nodes.clear();
						nodes.addAll(nodeList);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}

				super.onPostExecute(result);
			}
		};
		infoTask.execute();

	}

	@Override
	public void onBackPressed() {
		// Cleared before finishing, so onStop does not set Constants.isStop for this exit.
		keepRunning = false;
		finish();
		super.onBackPressed();
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Starts downloading every item in itemMap that is not yet downloaded.
		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While offline it only shows a toast and starts nothing.
				if (Constants.isOffline) {
					Toast.makeText(EvacutionActivity.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// One preferences file per account; either button stores false, so the tip dialog
				// appears at most once for that account.
				final SharedPreferences mePreference1 = getSharedPreferences("auto_down_settings_"+Constants.account, Context.MODE_PRIVATE);

				boolean showTip = mePreference1.getBoolean("auto_down_settings_show", true);

				// The dialog does not block; the download below starts whether or not the user has
				// answered it.
				if(showTip) {
					final SharedPreferences.Editor e = mePreference1.edit();

					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EvacutionActivity.this);
					builder.setMessage(R.string.activity_my_setting_xml_str26);
					builder.setTitle(R.string.dialog_title);
					// The positive button also opens the auto update settings screen.
					builder.setPositiveButton(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							e.putBoolean("auto_down_settings_show", false);
							e.commit();
							dialogInterface.dismiss();

							Intent intent = new Intent(EvacutionActivity.this, AutoUpdateSettingActivity.class);
							startActivity(intent);
						}
					});
					builder.setNegativeButton(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							e.putBoolean("auto_down_settings_show", false);
							e.commit();
							dialogInterface.dismiss();
						}
					});
					Dialog d = builder.create();
					d.setCancelable(false);
					d.show();

				}

				// A new list holding the name, URL and version of each undownloaded item replaces
				// the shared JNIMsgProxy.mapUrlList before the read thread starts.
				JNIMsgProxy.mapUrlList = new ArrayList<AuthInfo>();
				for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.itemMap
						.entrySet()) {
					ItemInfo itemInfo = entry.getValue();
					if (!itemInfo.isDownloaded()) {
						AuthInfo m = new AuthInfo();
						m.setName(itemInfo.getName());
						m.setUrl(itemInfo.getUrl());
						m.setVersion(itemInfo.getVersion());
						JNIMsgProxy.mapUrlList.add(m);
					}
				}

				// start downloading the evacuation maps
				EmergencyXmlManager.loadFinished = false;
				// Called before isDownloading is set, because the watcher thread only starts while
				// isDownloading is false; swapping these lines would leave no thread to send
				// message 2.
				startLoadingWatcher();
				isDownloading = true;

				updateButton.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);

				// loadFinished was cleared just above, so the watcher keeps polling until this
				// manager's read thread sets it again.
				EmergencyXmlManager mapManager = new EmergencyXmlManager();
				mapManager.startMapReadThread();
			}
		});
	}

	public void initData() {

	}

	/**
	 * Binds the adapter to nodes, creates both dialogs, starts the first refresh with the dialog
	 * shown and installs messageHandler; mapListView must already be bound by findViews.
	 */
	public void initContent() {
		if (adapter == null) {
			adapter = new MapTreeAdapter(this, nodes);
			mapListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		loadingDialog = new ContentDialog(this,
				R.layout.view_tips_loading2);
		// The loading dialog can be dismissed, while waitDialog cannot, so the user waits for
		// decryption to finish.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		refreshMapList(true);

		waitDialog = new ContentDialog(this,
				R.layout.view_tips_loading2);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);

		messageHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Message 1 carries mapName and id in its data bundle.
				if (msg.what == 1) {
					// Cleared so that leaving for the map screen or viewer does not set
					// Constants.isStop in onStop.
					keepRunning = false;

					Bundle data = msg.getData();

					final String mapName = data.getString("mapName");

					try {
						String tFileName = mapName;
						// "%20" becomes "_" to match the stored file name; for example
						// "floor%201.pdf" becomes "floor_1.pdf". The same mapping is used wherever
						// map files are looked up.
						tFileName = tFileName.replace("%20", "_");
						String file1 = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/" + tFileName;
						File file = new File(file1);
						// A missing or empty file only shows a toast; nothing is decrypted or
						// opened.
						if (!file.exists() || file.length() <= 0) {
							Toast.makeText(EvacutionActivity.this, R.string.emergency_str433, Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
					}

					final String id = data.getString("id");

					final Intent intent = new Intent();
					intent.setClass(
							EvacutionActivity.this,
							MapActivity.class);
						intent.putExtra("realName", mapName);
						intent.putExtra("id", id);

					if (waitDialog != null && !waitDialog.isShowing()) {
						waitDialog.show();
					}

					// Decrypts the stored map into temp/.map_decrypt_<name> off the UI thread and
					// returns that file, or null if any step fails.
					AsyncTask<String, String, File> task = new AsyncTask<String, String, File>() {

						@Override
						protected File doInBackground(String... params) {
							String mapFileName = mapName;
							mapFileName = mapFileName.replace("%20", "_");

							File mapFile = new File(Constants.getSDPath()
									+ "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
									+ mapFileName);

							File zFile = null;
							try {
								String temp = Constants.getSDPath()
										+ "/JalsaTec/temp";
								File tempFolder = new File(temp);
								if (!tempFolder.exists()) {
									tempFolder.mkdirs();
								}

								File decryptFile = new File(
										Constants.getSDPath()
												+ "/JalsaTec/temp/.map_decrypt_"
												+ mapFileName);
								FileOutputStream tOutputStream = new FileOutputStream(
										decryptFile);
								// Copies in chunks of up to 1024 × 512 + 16 = 524,304 bytes.
								byte[] buffer = new byte[1024 * 512 + 16];
								InputStream is = null;
								// Set only after the full copy, so the finally block deletes a
								// partly written output when reading fails.
								boolean decrypted = false;
								try {
									is = FileCrypto
											.getDecryptedInputStream(mapFile);
									int bufferLength;

									while ((bufferLength = is.read(buffer)) != -1) {
										tOutputStream.write(buffer, 0, bufferLength);
										tOutputStream.flush();
									}
									decrypted = true;
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (Exception ce) {
										}
									}
									// Closing is wrapped in try/finally so the partial file is
									// still deleted even if close itself throws.
									try {
										tOutputStream.close();
									} finally {
										if (!decrypted) {
											decryptFile.delete();
										}
									}
								}
								Logger.log("evac_debug", "解密成功");
								// Same path as decryptFile, built again here.
								zFile = new File(
										Constants.getSDPath()
												+ "/JalsaTec/temp/.map_decrypt_"
												+ mapFileName);
							} catch (Exception e) {
								// On failure zFile stays null, so onPostExecute opens MapActivity
								// without the decrypted file extra.
								Logger.log("evac_debug", "解密失败=" + e.toString());
								e.printStackTrace();
							}

							return zFile;
						}

						@Override
						protected void onPostExecute(File result) {
							if (waitDialog != null && waitDialog.isShowing()) {
								waitDialog.dismiss();
							}
							if (result != null && result.exists()) {
								final String path = result.getAbsolutePath();
								String filename = result.getName();

								// Text after the last dot, lowercased; for ".map_decrypt_plan.PDF"
								// it is "pdf". The ".map_decrypt_" prefix guarantees that a dot
								// exists.
								String suffix = filename.substring(
										filename.lastIndexOf(".") + 1,
										filename.length()).toLowerCase();
								// PDFs open in a viewer via OpenFile and return without starting
								// MapActivity; if that throws, control falls through to
								// MapActivity.
								if (suffix.equals("pdf")) {
									try {
										OpenFile openfile = new OpenFile();
										Intent rintent = OpenFile.getPdfFileIntent(path);
										if (rintent != null) {
											startActivity(rintent);
										}

										Logger.log("evac_debug", "open pdf success");
										super.onPostExecute(result);
										return;
									} catch(Exception e) {
										Logger.log("evac_debug", "open pdf failed" + e.toString());
										e.printStackTrace();
									}
								}

									// Other files, and PDFs whose viewer failed, pass the
									// decrypted path to MapActivity.
									intent.putExtra("map_decrypt_file", result.getAbsolutePath());
							}

								// Also started when result is null, in which case MapActivity gets
								// only realName and id.
								startActivity(intent);
							super.onPostExecute(result);
						}
					};
					task.execute();

				} else if (msg.what == 2) {
					// Sent by the watcher thread once loadFinished is true; this ends the download
					// state and restores the update button and text.
					isDownloading = false;

					if (progressBar != null)
						progressBar.setVisibility(View.GONE);

					if (updateLayout != null)
						updateLayout.setVisibility(View.GONE);

					if (progressBar != null)
						progressBar.setVisibility(View.GONE);

					if (updateTextView != null)
						updateTextView.setText(R.string.emergency_str281);
					if (updateButton != null)
						updateButton.setVisibility(View.VISIBLE);

					// Pending when any item is undownloaded, any node reports needsUpdate, or any
					// child map file is missing from the account's map folder; the same test runs
					// in message 4 and findViews.
					boolean changed = false;
					for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.itemMap
							.entrySet()) {
						ItemInfo itemInfo = entry.getValue();
						if (!itemInfo.isDownloaded()) {
							changed = true;
							break;
						}
					}

					// The inner break only leaves the child loop; the outer loop goes on, but
					// changed stays true.
					if (!changed) {
						try {
							for (String key : EmergencyXmlManager.nodeMap
									.keySet()) {
								SchoolContact node = EmergencyXmlManager.nodeMap
										.get(key);
								if (node.needsUpdate()) {
									changed = true;
									break;
								}

								List<SchoolContact> list = node.getChildren();
								for (int i = 0; i < list.size(); i++) {
									SchoolContact map = list.get(i);
									String filename = map.getFileName();
									filename = filename.replace("%20", "_");
									File mapFile = new File(
											Constants.getSDPath()
													+ "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
													+ filename);
									if (!mapFile.exists()) {
										changed = true;
										break;
									}
								}
							}
						} catch (Exception e) {
						}
					}
					if (!changed) {
						// isChanged is cleared only when nothing is pending; it is not set to true
						// here when something is.
						isChanged = false;

						if (updateLayout != null) {
							updateLayout.setVisibility(View.GONE);
						}
					} else {
						if (updateLayout != null) {
							updateLayout.setVisibility(View.VISIBLE);
						}
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// Passes code 11 to the main screen's handler when that handler exists.
					if (BusinessMainActivity.mainHandler != null) {
						BusinessMainActivity.mainHandler.sendEmptyMessage(11);
					}
				} else if (msg.what == 3) {
					try {
						refreshMapList(false);

						if (adapter == null) {
							adapter = new MapTreeAdapter(
									EvacutionActivity.this, nodes);
							mapListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				} else if (msg.what == 4) {
					// Rechecks the banner only when views exist and no download runs; the result
					// only sets visibility and is not stored in isChanged.
					if (updateLayout != null) {
						Logger.log("evac_debug", "Eva hander1=4");
						if (!isDownloading) {
							boolean changed = false;
							for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.itemMap
									.entrySet()) {
								ItemInfo itemInfo = entry.getValue();
								if (!itemInfo.isDownloaded()) {
									changed = true;
									break;
								}
							}

							if (!changed) {
								try {
									for (String key : EmergencyXmlManager.nodeMap
											.keySet()) {
										SchoolContact node = EmergencyXmlManager.nodeMap
												.get(key);
										if (node.needsUpdate()) {
											changed = true;
											break;
										}
										List<SchoolContact> list = node.getChildren();
										for (int i = 0; i < list.size(); i++) {
											SchoolContact map = list.get(i);
											String filename = map.getFileName();
											filename = filename.replace("%20",
													"_");
											File mapFile = new File(
													Constants.getSDPath()
															+ "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
															+ filename);
											if (!mapFile.exists()) {
												changed = true;
												break;
											}
										}
									}
								} catch (Exception e) {
								}
							}

							Logger.log("evac_debug",
									"Eva hander2=4 isChanged=" + changed);
							if (changed) {
								updateLayout.setVisibility(View.VISIBLE);
							} else {
								updateLayout.setVisibility(View.GONE);
							}
						}
					}
				}else if (msg.what == 5) {
					try {
						refreshMapList(false);

						if (adapter == null) {
							adapter = new MapTreeAdapter(
									EvacutionActivity.this, nodes);
							mapListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}else if (msg.what == 6) {
					// Redraws only when Constants.mContext is an EvacutionActivity.
					if (Constants.mContext != null && Constants.mContext instanceof EvacutionActivity){
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Binds views, shows download progress again if the static flag is set, then checks for
	 * pending maps in the background. The banner is set at once from the stored isChanged and
	 * corrected when the check finishes.
	 */
	public void findViews() {
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.evacuation_str3);
		backButton = (ImageView) findViewById(R.id.back_btn);

		updateLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateButton = (ImageView) findViewById(R.id.update_btn);
		updateTextView = (TextView) findViewById(R.id.update_textview);

		if (isDownloading) {
			startLoadingWatcher();
			updateButton.setVisibility(View.GONE);
			updateTextView.setText(R.string.emergency_str282);
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
			// background work ends.
			boolean changed = false;

			// Pending downloads or map files missing on disk mark the maps as changed
			@Override
			protected Void doInBackground(Void... params) {
				changed = false;

				for (Map.Entry<String, ItemInfo> entry : EmergencyXmlManager.itemMap
						.entrySet()) {
					ItemInfo itemInfo = entry.getValue();
					if (!itemInfo.isDownloaded()) {
						changed = true;
						break;
					}
				}

				if (!changed) {
					try {
						for (String key : EmergencyXmlManager.nodeMap
								.keySet()) {
							SchoolContact node = EmergencyXmlManager.nodeMap
									.get(key);
							if (node.needsUpdate()) {
								changed = true;
								break;
							}
							List<SchoolContact> list = node.getChildren();
							for (int i = 0; i < list.size(); i++) {
								SchoolContact map = list.get(i);
								String filename = map.getFileName();
								filename = filename.replace("%20", "_");
								File mapFile = new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
										+ filename);
								if (!mapFile.exists()) {
									changed = true;
									break;
								}
							}
						}
					} catch (Exception e) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				Logger.log("evac_debug", "isChanged=" + changed);

				try {
					isChanged = changed;

					if (updateLayout != null) {
						// The banner stays visible during a download even when nothing is pending.
						if (isChanged || isDownloading) {
							updateLayout.setVisibility(View.VISIBLE);
						} else {
							updateLayout.setVisibility(View.GONE);
						}
					}

				} catch (Exception e) {
				}

				super.onPostExecute(result);
			}
		};
		task.execute();

		Logger.log("evac_debug", "isChanged=" + isChanged);
		if (isChanged || isDownloading) {
			updateLayout.setVisibility(View.VISIBLE);
		} else {
			updateLayout.setVisibility(View.GONE);
		}

		// Bound last; initContent, which runs next in onCreate, uses it.
		mapListView = (ListView) findViewById(R.id.map_listview);
	}

	/**
	 * Shows the progress bar and, unless a download is already flagged, starts a thread that polls
	 * loadFinished every second and then sends message 2. When findViews calls this with
	 * isDownloading set, no new thread starts, and message 2 comes from the thread started earlier
	 * through the static handler.
	 */
	public void startLoadingWatcher() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

		if (!isDownloading) {
			new Thread() {
				public void run() {
					while (!EmergencyXmlManager.loadFinished) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (messageHandler != null)
						messageHandler.sendEmptyMessage(2);
					super.run();
				}
			}.start();
		}
	}

	/**
	 * Creates the per-account folders under the SD path when absent, ignoring errors; it runs on
	 * every onResume.
	 */
	public void createMapDirectories() {
		try {
			Logger.log("evac_debug", "makDir1");
			File file_log = new File(Constants.getSDPath() + "/JalsaTec/log/");
			Logger.log("evac_debug", "makDir2");
			File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster");
			File filem = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/");
			File filex = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/map");
			File filen = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/");
			File filed = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
			File absenceFile = new File(
					Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");
			File sponsorImageFile = new File(
					Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");
			File groupFile = new File(
					Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");

			if (!absenceFile.exists()) {
				absenceFile.mkdirs();
			}
			if (!sponsorImageFile.exists()) {
				sponsorImageFile.mkdirs();
			}
			if (!groupFile.exists()) {
				groupFile.mkdirs();
			}

			if (!file_log.exists()) {
				file_log.mkdirs();
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!filem.exists()) {
				filem.mkdirs();
			}
			if (!filex.exists()) {
				filex.mkdirs();
			}
			if (!filen.exists()) {
				filen.mkdirs();
			}
			if (!filed.exists()) {
				filed.mkdirs();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews; super.onCreate is called last here.
		setContentView(R.layout.evaution_activity);
		// Marks this as the current context, which message 6 checks.
		Constants.mContext = this;
		Constants.isStop = false;
		keepRunning = true;
		initData();
		findViews();
		initContent();
		setListeners();
		JniRequestSender.sharedText = "EvacutionActivity";
		
		
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	protected void onDestroy() {
		clearTempDir();
		super.onDestroy();
	}

	/**
	 * Restores the shared text marker and keepRunning when the screen returns from a stop.
	 */
	@Override
	protected void onRestart() {
		JniRequestSender.sharedText = "EvacutionActivity";
		keepRunning = true;
		super.onRestart();
	}

	@Override
	protected void onResume() {

		// Marks this as the current context again, since another screen may have replaced it.
		Constants.mContext = this;

		createMapDirectories();
		Constants.isStop = false;
		keepRunning = true;

		// Passes code 16 to the background dialog handler after one second.
		if (BackgroundViewModel.dialogHandler != null) {
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(
					16, 1000);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		JniRequestSender.sharedText = "EvacutionActivity";
		super.onResume();

		// If the app is no longer active, the screen closes right after resuming.
		if (!Constants.isActive) {
			finish();
		}

		// Resets the unread count and sends message 5 to NoticeSender's handler when it exists.
		if (NoticeSender.handler != null) {
			Message msgMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			msgMessage.what = 5;
			NoticeSender.handler
					.sendMessage(msgMessage);
		}
	}

	@Override
	protected void onStop() {
		// Only a stop the user did not start from this screen, by back or by opening a map, sets
		// Constants.isStop.
		if (keepRunning) {
			Constants.isStop = true;
		}
		super.onStop();
	}

}

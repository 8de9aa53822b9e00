/*
 * Lays out quick alerts in a list where row 0 shows the first alert as one large tile and each
 * later row holds two small tiles, so list positions and alert indexes differ. Icons use the
 * content value as an image URI. The code tries an in-memory bitmap map first, then the Universal
 * Image Loader disc cache file, then an asynchronous load whose completion stores the bitmap and
 * calls notifyDataSetChanged so the rows are rebuilt with it. Titles found in MainActivity's e911
 * or emergency call maps get a badge. One lastClickTime shared by every tile drops any tap within
 * a second of the last accepted one.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.support.ViewCacheUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class FastAlertAdapter2 extends BaseAdapter {
    Context context;
    List<FastAlertInfo> alerts = new ArrayList<>();
    int itemWidth = 0;
    FastAlert2ClickListener clickListener;
    /**
     * In-memory icons keyed by the trimmed image id. Entries are added only in onLoadingComplete
     * and are read before any disc or network work.
     */
    Map<String, Bitmap> bitmapCache = new HashMap<>();
    long lastClickTime = 0;
    DisplayImageOptions displayOptions;
    ImageSize imageSize;
    int iconWidth;

    public FastAlertAdapter2(List<FastAlertInfo> alertList, Context context, int gridViewWidth, FastAlert2ClickListener listener) {

        Logger.log("tomharlow", "FastAlertAdapter2 init getCount");

        this.context = context;
        this.alerts = alertList;
        this.clickListener = listener;
        bitmapCache = new HashMap<>();
        // Shows the default alert icon for an empty URI or a failed load, caches on disc, scales
        // exactly, and decodes to RGB_565 with a 300 ms fade-in.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.group_item_alert_icon).showImageOnFail(R.mipmap.group_item_alert_icon)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        float totalPadding = context.getResources().getDimension(R.dimen.org_main_item_padding) * 2;
        // The cast applies to the whole difference before the integer division by 4. Example:
        // width 1080, tab_height 120 and padding 20 per side give (1080 - 120 - 40) / 4 = 230.
        itemWidth = (int) (gridViewWidth - (context.getResources().getDimension(R.dimen.tab_height)) - totalPadding) / 4;

        iconWidth = (int) context.getResources().getDimension(R.dimen.fast_alert_icon_width);
        // Decode and load targets are square, with a side of min(iconWidth, itemWidth), so icons
        // never exceed a quarter column or the icon dimension.
        imageSize = new ImageSize(Math.min(iconWidth, itemWidth), Math.min(iconWidth, itemWidth));

    }

    /**
     * Precondition: id must be non-null, because the trim at the memory lookup sits outside any
     * try. Every caller in getView passes only non-null, non-empty content.
     */
    public void loadIcon(final String id, ImageView itemIcon, final FastAlertInfo alert) {


        try {
            if (id != null && !id.trim().equals("")) {
                // Any exception while finding the disc cache file is printed, and the method
                // continues with the memory lookup.
                String path2 = ImageLoader.getInstance().getDiscCache().get(id).getPath();
                final File checkFile = new File(path2);

                if (checkFile.exists()) {
                    // When the safety check reports false, the map entry keyed by the returned
                    // path is dropped, so a later bind cannot reuse it from memory.
                    FileUtils.checkIconIsSafety(path2, id, new FileUtils.CheckIconIsSafetyListener() {
                        @Override
                        public void checkIconResult(boolean flag, String path) {
                            Logger.log("tomharlow", "checkIconIsSafety=" + flag);
                            if (!flag) {
                                if (checkFile.exists()) {
                                    bitmapCache.remove(path.trim());
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = bitmapCache.get(id.trim());

        try {
            String path2 = ImageLoader.getInstance().getDiscCache().get(id).getPath();
            File file = new File(path2);
            // Decoding from disc happens only when memory has no bitmap, and it is sampled down to
            // imageSize.
            if (file.exists() && bitmap == null) {
                bitmap = GetFileImageView.decodeSampledBitmapFromFd(file.getAbsolutePath(), imageSize.getWidth(), imageSize.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            itemIcon.setImageBitmap(bitmap);
        } else {
            // The loader gets no target view, so nothing is drawn on completion. The icon appears
            // only after the refresh in onLoadingComplete rebinds the row and its memory lookup
            // finds the bitmap.
            ImageLoader.getInstance().loadImage(id, imageSize, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    Logger.log("tomharlow", "NoticeGroupAdapter onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    Logger.log("tomharlow", "NoticeGroupAdapter onLoadingFailed");

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    if (arg2 != null) {
                        bitmapCache.put(arg0.trim(), arg2);
                        // notifyDataSetChanged rebuilds every visible row, and each one calls
                        // loadIcon again. The cache entry for this id means that id skips another
                        // network load.
                        FastAlertAdapter2.this.notifyDataSetChanged();

                    }
                    Logger.log("tomharlow", "NoticeGroupAdapter onLoadingComplete arg2==null" + (arg2 == null) + "arg0=" + arg0);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    Logger.log("tomharlow", "NoticeGroupAdapter onLoadingCancelled");

                }
            });
        }
    }

    @Override
    public int getCount() {

        double dataSize = alerts.size();
        Logger.log("tomharlow", "getCount dataSize=" + dataSize);
        int count;
        // first item takes a full row, the rest are shown two per row
        if (alerts.size() > 1) {
            // dataSize is a double, so (dataSize - 1) / 2 is not truncated before ceil. Example: 4
            // alerts give ceil(1.5) + 1 = 3 rows, and 5 alerts give ceil(2) + 1 = 3 rows. One
            // alert gives 1 row and an empty list gives 0.
            count = (int) Math.ceil((dataSize - 1) / 2) + 1;
        } else {
            count = alerts.size();
        }
        Logger.log("tomharlow", "FastAlertAdapter getCount count=" + count);

        return count;

    }

    @Override
    public Object getItem(int arg0) {
        if (alerts != null) {
            return alerts.get(arg0);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {

        Logger.log("tomharlow", "getView1 position=" + position);
        // A new view is inflated on every call and convertview is ignored, because row 0 and the
        // later rows use different layouts and no view type is declared to keep them apart.
        if (position == 0) {
            Logger.log("tomharlow", "getView2 position=" + position);
            convertview = LayoutInflater.from(context).inflate(R.layout.fast_alert_big_view, null);
            Logger.log("tomharlow", "getView3 position=" + position);
        } else {
            convertview = LayoutInflater.from(context).inflate(R.layout.fast_alert_adapter_double_item, null);
        }
        Logger.log("tomharlow", "getView4 position=" + position);

        if (position == 0) {

            ImageView itemIcon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.item_icon);
            TextView itemText = (TextView) ViewCacheUtils.findViewCached(convertview, R.id.item_text);
            ImageView e911Icon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.iv_911_icon);

            final FastAlertInfo alert = alerts.get(position);
            if (alert != null) {
                // The badge lookup uses the trimmed, lowercased title, and the e911 map wins over
                // the emergency call map.
                if (MainActivity.e911AlertMap.get(alert.getTitle().trim().toLowerCase()) != null) {
                    e911Icon.setVisibility(View.VISIBLE);
                    e911Icon.setImageResource(R.mipmap.e911_red);
                } else {
                    if (MainActivity.emergencyCallAlertMap.get(alert.getTitle().toLowerCase().trim()) != null) {
                        e911Icon.setVisibility(View.VISIBLE);
                        e911Icon.setImageResource(R.mipmap.icon_call_emergancy);
                    } else {
                        e911Icon.setVisibility(View.GONE);
                    }
                }

                itemText.setText(alert.getTitle());
                // Only null or empty content falls back to the default icon here. Blank text or
                // the word "null" still goes to loadIcon.
                if (alert.getContent() != null && !alert.getContent().equals("")) {
                    loadIcon(alert.getContent(), itemIcon, alert);
                } else {
                    itemIcon.setImageResource(
                            R.mipmap.group_item_alert_icon
                    );
                }

            }

            convertview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    long currentTime = System.currentTimeMillis();
                    long interval = Math.abs(currentTime - lastClickTime);
                    // lastClickTime is shared with both small slots, so a tap anywhere within a
                    // second of the last accepted tap is dropped.
                    if (interval > 1000) {
                        lastClickTime = System.currentTimeMillis();
                        clickListener.onAlertClick(alert);
                    }
                }
            });
            Logger.log("tomharlow", "getView return1");

            return convertview;
        } else {
            LinearLayout fastItem1 = (LinearLayout) ViewCacheUtils.findViewCached(convertview, R.id.fast_item1);
            // Both slots start INVISIBLE rather than GONE, so an empty slot keeps its place in the
            // row.
            fastItem1.setVisibility(View.INVISIBLE);

            LinearLayout fastItem2 = (LinearLayout) ViewCacheUtils.findViewCached(convertview, R.id.fast_item2);
            fastItem2.setVisibility(View.INVISIBLE);
            Logger.log("tomharlow", "getView position=" + position + "size=" + alerts.size());
            // Row p shows alerts 2p - 1 and 2p, so row 1 shows alerts 1 and 2 and row 2 shows
            // alerts 3 and 4. With 4 alerts, row 2 gets index2 = 4, which is out of range, so its
            // second slot stays invisible.
            int index1 = position * 2 - 1;
            if (index1 < alerts.size()) {
                fastItem1.setVisibility(View.VISIBLE);
                ImageView itemIcon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.item_icon);
                TextView itemText = (TextView) ViewCacheUtils.findViewCached(convertview, R.id.item_text);
                ImageView e911Icon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.iv_911_icon);

                // The alert and its title must be non-null here, because the badge lookup trims
                // the title directly.
                final FastAlertInfo alert = alerts.get(index1);
                if (MainActivity.e911AlertMap.get(alert.getTitle().trim().toLowerCase()) != null) {
                    e911Icon.setVisibility(View.VISIBLE);
                    e911Icon.setImageResource(R.mipmap.e911_red);
                } else {
                    if (MainActivity.emergencyCallAlertMap.get(alert.getTitle().toLowerCase().trim()) != null) {
                        e911Icon.setVisibility(View.VISIBLE);
                        e911Icon.setImageResource(R.mipmap.icon_call_emergancy);
                    } else {
                        e911Icon.setVisibility(View.GONE);
                    }
                }

                itemText.setText(alert.getTitle());
                if (alert.getContent() != null && !alert.getContent().equals("")) {
                    loadIcon(alert.getContent(), itemIcon, alert);
                } else {
                    itemIcon.setImageResource(
                            R.mipmap.group_item_alert_icon
                    );
                }

                // The listener goes on the slot layout rather than the whole row, so each half
                // reports its own alert.
                fastItem1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        long currentTime = System.currentTimeMillis();
                        long interval = Math.abs(currentTime - lastClickTime);
                        if (interval > 1000) {
                            lastClickTime = System.currentTimeMillis();
                            clickListener.onAlertClick(alert);
                        }
                    }
                });
            }
            int index2 = position * 2;
            if (index2 < alerts.size()) {
                Logger.log("tomharlow", "getView fast_item2-1");

                fastItem2.setVisibility(View.VISIBLE);
                // The second slot has its own view ids, the ones ending in 2, so its icon, text
                // and badge are separate from the first slot's.
                ImageView itemIcon2 = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.item_icon2);
                TextView itemText = (TextView) ViewCacheUtils.findViewCached(convertview, R.id.item_text2);
                ImageView e911Icon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.iv_911_icon2);


                final FastAlertInfo alert = alerts.get(index2);

                Logger.log("tomharlow", "getView fast_item2-2 type=" + alert.getTitle());

                if (MainActivity.e911AlertMap.get(alert.getTitle().trim().toLowerCase()) != null) {
                    e911Icon.setVisibility(View.VISIBLE);
                    e911Icon.setImageResource(R.mipmap.e911_red);
                } else {
                    if (MainActivity.emergencyCallAlertMap.get(alert.getTitle().toLowerCase().trim()) != null) {
                        e911Icon.setVisibility(View.VISIBLE);
                        e911Icon.setImageResource(R.mipmap.icon_call_emergancy);
                    } else {
                        e911Icon.setVisibility(View.GONE);
                    }
                }

                itemText.setText(alert.getTitle());

                if (alert.getContent() != null && !alert.getContent().equals("")) {
                    loadIcon(alert.getContent(), itemIcon2, alert);
                } else {
                    itemIcon2.setImageResource(
                            R.mipmap.group_item_alert_icon
                    );
                }

                fastItem2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        long currentTime = System.currentTimeMillis();
                        long interval = Math.abs(currentTime - lastClickTime);
                        if (interval > 1000) {
                            lastClickTime = System.currentTimeMillis();
                            clickListener.onAlertClick(alert);
                        }

                    }
                });
            }
            Logger.log("tomharlow", "getView return2");

            return convertview;


        }


    }

    /**
     * Receives the tapped tile's alert, from either the large tile or a half slot, once the shared
     * one-second check passes.
     */
    public interface FastAlert2ClickListener {
        public void onAlertClick(FastAlertInfo alert);
    }

}

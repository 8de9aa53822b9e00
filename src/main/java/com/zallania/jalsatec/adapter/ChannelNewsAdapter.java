/*
 * Feeds a list view with channel news cards built from IncidentDetail records. Each card shows a
 * time, author, title, an optional sponsor banner and a top image, and what the card does on click
 * depends on the record's count value: "1" opens a link, "2" opens the downloaded image, "3" plays
 * a video. Images are read from files under a per-account download folder. A missing file starts
 * an asynchronous download, guarded by the static downloadingUrls map, and a good download posts
 * message 1 to the adapter's handler, whose refresh rebinds the rows so they find the file. Long
 * presses open a delete menu, and the more icon opens an in-row bubble that menuOpen and
 * notifyDataSetChanged close again.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.ViewCacheUtils;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelNewsAdapter extends BaseAdapter {
    /**
     * Must be an Activity: decodeScaledBitmap, openVideo, showPopupAtLocation, showPopupAsDropDown
     * and the sponsor sizing in getView all cast it to Activity.
     */
    Context context;
    /**
     * Kept as the caller's list reference, not a copy, so deletions made by the delete menu remove
     * items from the list the owner holds.
     */
    List<IncidentDetail> newsList;

    /**
     * Set when the more icon shows a row's bubble. The touch listeners in getView read it to
     * decide whether a touch outside the bubble must close it, and notifyDataSetChanged clears it.
     */
    public boolean menuOpen = false;

    /**
     * Display width in pixels minus four times the calendar padding dimension, computed once when
     * the adapter is built.
     */
    float availableWidth = 0f;
    /**
     * Half of availableWidth, applied to every top image. For a 1080-pixel display and a 15-pixel
     * padding, availableWidth is 1080 - 60 = 1020 and the image height is 510.
     */
    int itemImageHeight = 0;

    Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Built in the constructor with no explicit looper, so it handles messages on the thread that
     * created the adapter. Download callbacks send message 1 to it to refresh the list.
     */
    Handler handler;
    int lastPosition = 0;

    // image urls whose download is currently running
    public static Map<String, String> downloadingUrls = new HashMap<>();

    public ChannelNewsAdapter(Context context_, List<IncidentDetail> newsList_) {
        context = context_;
        newsList = newsList_;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getDimension returns pixels, so both sides of the subtraction are in pixels.
        availableWidth = wm.getDefaultDisplay().getWidth() - (context.getResources().getDimension(R.dimen.calendar_message_padding_left) * 4);
        itemImageHeight = (int) (availableWidth / 2);
        // The constructing thread needs a Looper for this Handler, which in practice means the
        // adapter is built on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 is acted on. It rebinds every visible row, which both shows
                // freshly downloaded images and closes any open bubble menu.
                if (msg.what == 1) {
                    notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns a subsampling factor from two limits, each turned off by passing -1. initialSize is
     * the factor that brings the pixel count under maxNumOfPixels, ceil(sqrt(w*h/max)). lowerBound
     * is how many times minSideLength fits into the shorter image side. For a 4000x3000 image,
     * minSideLength 3240 and a limit of 2073600 pixels, initialSize is ceil(sqrt(5.79)) = 3 and
     * lowerBound is min(1, 0) = 0, so 3 is returned.
     */
    private static int computeSampleSize(int srcWidth, int srcHeight,
                                         int minSideLength, int maxNumOfPixels) {
        // The width is cast to double before the multiply, so large images cannot overflow int
        // here.
        int initialSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math
                .sqrt((double) srcWidth * srcHeight / maxNumOfPixels));

        // With no side limit, a fixed 128 is used as the lower bound.
        int lowerBound = minSideLength == -1 ? 128
                : (int) Math.min(
                Math.floor(srcWidth / (double) minSideLength),
                Math.floor(srcHeight / (double) minSideLength));

        // When the side limit allows less shrinking than the pixel limit needs, the pixel limit
        // wins.
        if (lowerBound < initialSize) {
            return initialSize;
        }

        // Reached only when lowerBound is at least initialSize. With both limits off the image is
        // not shrunk; with only the pixel limit set, initialSize is kept; otherwise the side-based
        // bound is returned.
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return initialSize;
        } else {
            return lowerBound;
        }
    }

    /**
     * Rounds the raw factor from computeSampleSize up to a power of two when it is 8 or less, and
     * above 8 up to the next multiple of 8. A raw factor of 3 gives 4, 8 gives 8, 9 gives 16 and
     * 17 gives 24.
     */
    public static int calculateSampleSize(int realWidth, int realHeight,
                                          int targetSideLength, int pixelLimit) {
        int initialSize = computeSampleSize(realWidth, realHeight,
                targetSideLength, pixelLimit);
        if (initialSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < initialSize) {
                // Doubles from 1 until the factor is reached, so 5, 6 and 7 all become 8.
                roundedSize <<= 1;
            }
            return roundedSize;
        } else {
            // Integer arithmetic rounds up: (9 + 7) / 8 * 8 = 16.
            return (initialSize + 7) / 8 * 8;
        }
    }

    /**
     * Decodes an image file with a sample size chosen by comparing the image to the activity's
     * content area. It returns whatever BitmapFactory.decodeFile returns, which is null when the
     * file cannot be decoded, so callers must check for null.
     */
    public Bitmap decodeScaledBitmap(String filePath) {
        Rect androidRect = new Rect();
        ((Activity) context).getWindow()
                .findViewById(android.R.id.content)
                .getDrawingRect(androidRect);
        // These are the content view's drawn size in pixels. Before the view has been laid out
        // they can be 0, and the integer division below then throws, which sends the method to the
        // catch branch.
        int imageWidth = androidRect.width();
        int imageHeight = androidRect.height();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;

        try {
            // Reads only the image dimensions into optionsPara, so no pixel memory is allocated
            // for this first pass.
            BitmapFactory.Options optionsPara = new BitmapFactory.Options();
            optionsPara.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, optionsPara);
            int realwidth = optionsPara.outWidth;
            int realheigth = optionsPara.outHeight;
            // Integer division runs before the float conversion, so both ratios are whole numbers.
            // A 2500-pixel width over a 1080-pixel content width gives 2.0, and 1000 over 1080
            // gives 0.
            float scaleWidth = realwidth / imageWidth;
            float scaleHeigth = realheigth / imageHeight;
            float maxScal = Math.max(scaleWidth, scaleHeigth);
            // Three times the shorter content side is used as the side limit for the computed
            // sample size.
            int minSideLength = Math.min(imageWidth * 3, imageHeight * 3);
            // Despite its name, this holds a sample size from calculateSampleSize, limited to one
            // screen's worth of pixels. It is used only when the ratio is above 10.
            int maxNumOfPixels = calculateSampleSize(realwidth, realheigth,
                    minSideLength, (imageWidth * imageHeight));
            // Both ratios are 0 only when the image is narrower and shorter than the content area,
            // so it is decoded at full size.
            if (scaleWidth < 1 && scaleHeigth < 1) {
                Logger.log("samlee", "minSideLength1=" + minSideLength + "maxScal=" + maxScal);
                opts.inSampleSize = 1;
            } else if (maxScal > 5) {
                if (maxScal <= 6) {
                    opts.inSampleSize = 2;
                } else if (maxScal <= 8) {
                    opts.inSampleSize = 3;
                } else if (maxScal <= 10) {
                    opts.inSampleSize = 4;
                } else {
                    opts.inSampleSize = maxNumOfPixels;
                }
                Logger.log("samlee", "minSideLength2=" + Math.min((imageWidth * 3), (imageHeight * 3)) + "maxScal=" + maxScal);
            } else {
                // Ratios from 1 to 5 decode at full size. The recomputed minSideLength here feeds
                // only the log line.
                minSideLength = Math.min((int) (imageWidth * maxScal), (int) (imageHeight * maxScal));
                Logger.log("samlee", "minSideLength3=" + minSideLength + "maxScal=" + maxScal);
                opts.inSampleSize = 1;
            }

            Logger.log("samlee", "options.inSampleSize=" + opts.inSampleSize + "realwidth=" + realwidth + "realheight=" + realheigth);
            opts.inJustDecodeBounds = false;
        } catch (Exception e) {
            // Any failure while measuring, such as a zero content size, falls back to a fixed
            // sample size of 9 and still attempts the decode.
            opts.inSampleSize = 9;
            opts.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(filePath, opts);
    }

    static public int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 5 dp
        // at density 2.75 is 13.75 + 0.5, truncated to 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // Same rounding in the other direction: 14 px at density 2.75 is 5.09 + 0.5, truncated to
        // 5 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for every later item when a row is deleted.
        return position;
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimen class: it
     * takes the resource id from the status_bar_height field and resolves it to pixels. Any
     * failure along the way is printed and the method returns 0.
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(
                    height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("samlee", "statusBarHeight="
                + statusBarHeight);
        return statusBarHeight;
    }


    /**
     * popView, popupWindow and bubbleLayout are shared by showPopupAsDropDown and
     * showPopupAtLocation, and each call replaces them. Click listeners read popupWindow when they
     * run, so they dismiss whichever popup was created last.
     */
    private View popView;
    private PopupWindow popupWindow;
    BubbleLayout bubbleLayout;
    /**
     * Created on first use and overwritten by every isPointInsideView call, so the method must
     * only be used from one thread.
     */
    private Rect drawingRect = null;

    // checks whether the given touch point lies inside the view's on-screen area
    private boolean isPointInsideView(View contentView, int x1, int y1) {
        if (drawingRect == null) {
            drawingRect = new Rect();
        }
        // getDrawingRect fills the rect in the view's own scrolled coordinates. The lines below
        // move it to screen position, then shift it up by the status bar height.
        contentView.getDrawingRect(drawingRect);

        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        drawingRect.left = location[0];
        // left is replaced but right is shifted by the screen x, so the width survives only when
        // the view is not scrolled horizontally. The same holds for bottom.
        drawingRect.right += location[0];
        // getStatusBarHeight is called twice here, so each touch check runs two reflection
        // lookups.
        drawingRect.top = (location[1]) - getStatusBarHeight(context);
        drawingRect.bottom = drawingRect.bottom + location[1]
                - getStatusBarHeight(context);

        // The point is tested against the shifted rect exactly as the caller passed it, with no
        // conversion.
        return drawingRect.contains(x1, y1);
    }

    /**
     * Shows the three-item news menu as a bubble popup below the anchor. It first clears the
     * static group name and description held by CreateGroupMainActivity.
     */
    private void showPopupAsDropDown(View anchor, final IncidentDetail news) {
        CreateGroupMainActivity.tempGroupName = "";
        CreateGroupMainActivity.tempGroupDescription = "";
        popView = LayoutInflater.from(context).inflate(R.layout.safety_news_pop_menu, null);
        bubbleLayout = (BubbleLayout) popView.findViewById(R.id.bubbleLay);
        bubbleLayout.setBubbleColor(Color.WHITE);
        bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        bubbleLayout.setCornersRadius(20f);
        bubbleLayout.setStrokeColor(context.getResources().getColor(R.color.gray));
        bubbleLayout.setStrokeWidth(2f);
        // The popup view has not been measured yet, so these values feed only the log line.
        int measuredWidth = popView.getMeasuredWidth();
        int measuredHeight = popView.getMeasuredHeight();
        Logger.log("samlee", "w=" + popView.getWidth() + "h=" + popView.getHeight() + "w2=" + measuredWidth + "h2=" + measuredHeight);
        // Built with wrap-content size and, unlike the popup in showPopupAtLocation, not focusable
        // at construction; setFocusable below changes that.
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout lay_author = (LinearLayout) popView.findViewById(R.id.lay_author);
        LinearLayout lay_subscribe = (LinearLayout) popView.findViewById(R.id.lay_subscribe);
        LinearLayout lay_copy = (LinearLayout) popView.findViewById(R.id.lay_copy);
        lay_author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent();
                itemIntent.setClass(context, MyWebView.class);
                itemIntent.putExtra("type", 11);
                // The author item opens the web view at the URL held in the record's status field,
                // passing type 11 and a fixed title string.
                itemIntent.putExtra("url", news.getStatus());
                itemIntent.putExtra("title", context.getString(R.string.webview_title_str1));
                context.startActivity(itemIntent);
                popupWindow.dismiss();
            }
        });
        // The subscribe item is shown only when the end time is not blank. It closes the popup
        // and, when SafetyChannelActivity has a handler, sends it message 3 with the record under
        // the key "safetyNewsEntity".
        if (!news.getEndTime().trim().equals("")) {
            lay_subscribe.setVisibility(View.VISIBLE);
            lay_subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (SafetyChannelActivity.messageHandler != null) {
                        Message msg1 = new Message();
                        msg1.what = 3;
                        msg1.getData().putSerializable("safetyNewsEntity", news);
                        SafetyChannelActivity.messageHandler.sendMessage(msg1);
                    }
                }
            });
        } else {
            lay_subscribe.setVisibility(View.GONE);
        }
        lay_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text follows the count value: "1" copies the link URL, "2" the
                // description, and "3" the location. Any other value copies an empty string, and
                // clipboard errors are ignored.
                String copyStr = "";
                if (news.getCount().equals("1")) {
                    copyStr = news.getLinkUrl();
                } else if (news.getCount().equals("2")) {
                    copyStr = news.getDescription();
                } else if (news.getCount().equals("3")) {
                    copyStr = news.getLocation();
                }
                try {
                    ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copyStr));
                } catch (Exception e) {
                }
                popupWindow.dismiss();
            }
        });
        // Outside touches are enabled and the touch interceptor below dismisses the popup on
        // ACTION_OUTSIDE and consumes that event.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it here.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The arrow is placed at a fixed 410 pixels, and the x offset passed to showAsDropDown is
        // the full screen width.
        bubbleLayout.setArrowPosition(410f);
        int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        popupWindow.showAsDropDown(anchor, screenWidth, 0);
    }

    /**
     * Binds one news card. A recycled row still carries the previous item's texts, images,
     * visibility and listeners, so most of them are reset or re-set on every bind before the
     * item's own data is applied.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(
                    R.layout.safety_center_item, null);
        }
        final IncidentDetail news = newsList.get(position);
        Logger.log("samlee", "adapter newsid=" + news.getCategory() + "channelid=" + news.getTitle());
        // ViewCacheUtils.findViewCached is used for every lookup in place of findViewById.
        GridView gridview_sponsor_icon = (GridView) ViewCacheUtils.findViewCached(mView, R.id.gridview_sponsor_icon);
        LinearLayout sponsors_lay = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.sponsors_lay);
        final LinearLayout linear_calendar = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.linear_calendar);
        TextView tv_calendar_title = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_calendar_title);
        ImageView iv_calendar_top_image = (ImageView) ViewCacheUtils.findViewCached(mView, R.id.iv_calendar_top_image);
        iv_calendar_top_image.setImageResource(R.drawable.default_news_preview_bg);
        TextView tv_calendar_read_more = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_calendar_read_more);
        TextView tv_author_name = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_author_name);
        TextView tv_author_describe = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_author_describe);
        final CircleImageView iv_calendar_author_icon = (CircleImageView) ViewCacheUtils.findViewCached(mView, R.id.iv_calendar_author_icon);
        iv_calendar_author_icon.setImageResource(R.mipmap.calendar_default_author_icon);
        iv_calendar_author_icon.setBorderColor(context.getResources().getColor(R.color.group_icon_circle_border_color));
        iv_calendar_author_icon.setBorderWidth((int) (context.getResources().getDimension(R.dimen.split_line_width)));
        iv_calendar_author_icon.setType(0);
        ImageView iv_video_icon = (ImageView) ViewCacheUtils.findViewCached(mView, R.id.iv_video_icon);
        final ImageView iv_calendar_more = (ImageView) ViewCacheUtils.findViewCached(mView, R.id.iv_calendar_more);
        LinearLayout lay_share = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.lay_share);
        TextView tv_time = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_time);

        RelativeLayout media_content = (RelativeLayout) ViewCacheUtils.findViewCached(mView, R.id.media_content);
        LinearLayout notification_content = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.notification_content);
        TextView tv_notification_subject = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_notification_subject);
        TextView tv_notification_info = (TextView) ViewCacheUtils.findViewCached(mView, R.id.tv_notification_info);

        ImageView iv_sponsor = (ImageView) ViewCacheUtils.findViewCached(mView, R.id.iv_sponsor);

        final LinearLayout lay_author = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.lay_author);
        final LinearLayout lay_subscribe = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.lay_subscribe);
        final LinearLayout lay_copy = (LinearLayout) ViewCacheUtils.findViewCached(mView, R.id.lay_copy);
        final BubbleLayout bubbleLayout = (BubbleLayout) ViewCacheUtils.findViewCached(mView, R.id.bubbleLay);
        try {
            // Re-applies the shared top image height on each bind. A failure, such as missing
            // layout params, leaves the old height.
            ViewGroup.LayoutParams layoutParams = iv_calendar_top_image.getLayoutParams();
            layoutParams.height = itemImageHeight;
            iv_calendar_top_image.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }

        // Every part of the card gets the same long press handler. The top image is always passed
        // as the anchor, so the delete menu is placed over the top image whichever part was
        // pressed.
        bindLongClick(iv_calendar_top_image, sponsors_lay, news, position);
        bindLongClick(iv_calendar_top_image, linear_calendar, news, position);
        bindLongClick(iv_calendar_top_image, tv_calendar_title, news, position);
        bindLongClick(iv_calendar_top_image, iv_calendar_top_image, news, position);
        bindLongClick(iv_calendar_top_image, tv_calendar_read_more, news, position);
		
        bindLongClick(iv_calendar_top_image, tv_author_name, news, position);
        bindLongClick(iv_calendar_top_image, tv_author_describe, news, position);
        bindLongClick(iv_calendar_top_image, iv_calendar_author_icon, news, position);
        bindLongClick(iv_calendar_top_image, iv_video_icon, news, position);
        bindLongClick(iv_calendar_top_image, iv_calendar_more, news, position);
        bindLongClick(iv_calendar_top_image, lay_share, news, position);
        bindLongClick(iv_calendar_top_image, media_content, news, position);
        bindLongClick(iv_calendar_top_image, notification_content, news, position);
        bindLongClick(iv_calendar_top_image, tv_notification_subject, news, position);
        bindLongClick(iv_calendar_top_image, tv_notification_info, news, position);
        bindLongClick(iv_calendar_top_image, iv_sponsor, news, position);
        bindLongClick(iv_calendar_top_image, lay_author, news, position);
        bindLongClick(iv_calendar_top_image, lay_subscribe, news, position);
        bindLongClick(iv_calendar_top_image, lay_copy, news, position);
		
        // The in-row bubble is styled on each bind and its arrow is aimed under the more icon. It
        // sits at the menu width minus half the icon width: a 150-pixel menu with a 40-pixel icon
        // puts the arrow at 130 pixels.
        bindLongClick(iv_calendar_top_image, bubbleLayout, news, position);
        bubbleLayout.setBubbleColor(Color.WHITE);
        bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        bubbleLayout.setCornersRadius(20f);
        bubbleLayout.setStrokeColor(context.getResources().getColor(R.color.gray));
        bubbleLayout.setStrokeWidth(2f);
        float bubbleLayArrowPosition = context.getResources().getDimension(R.dimen.safety_news_menu_width) - (context.getResources().getDimension(R.dimen.calendar_more_cion_width)) / 2.0f;
        bubbleLayout.setArrowPosition(bubbleLayArrowPosition);
        // Hiding the bubble on every bind is what lets notifyDataSetChanged close an open menu.
        bubbleLayout.setVisibility(View.GONE);
        // Works like the popup's author item, but hides the in-row bubble afterwards instead of
        // dismissing a popup.
        lay_author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent();
                itemIntent.setClass(context, MyWebView.class);
                itemIntent.putExtra("type", 11);
                itemIntent.putExtra("url", news.getStatus());
                itemIntent.putExtra("title", context.getString(R.string.webview_title_str1));
                context.startActivity(itemIntent);

                bubbleLayout.setVisibility(View.GONE);
            }
        });
        // Same subscribe rule as the popups: shown only for a non-blank end time, and it sends
        // message 3 with the record. This version leaves the bubble open.
        if (!news.getEndTime().trim().equals("")) {
            lay_subscribe.setVisibility(View.VISIBLE);
            lay_subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SafetyChannelActivity.messageHandler != null) {
                        Message msg1 = new Message();
                        msg1.what = 3;
                        msg1.getData().putSerializable("safetyNewsEntity", news);
                        SafetyChannelActivity.messageHandler.sendMessage(msg1);
                    }
                }
            });
        } else {
            lay_subscribe.setVisibility(View.GONE);
        }

        lay_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same count-based choice of text as the popup copy items.
                String copyStr = "";
                if (news.getCount().equals("1")) {
                    copyStr = news.getLinkUrl();
                } else if (news.getCount().equals("2")) {
                    copyStr = news.getDescription();
                } else if (news.getCount().equals("3")) {
                    copyStr = news.getLocation();
                }
                try {
                    ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE); //获取系统的剪贴板
                    ClipData clip = ClipData.newPlainText("simple text", copyStr); //创建一个 text 类型的 ClipData 对象
                    clipboard.setPrimaryClip(clip); //传递 clipData 对象到剪贴板
                } catch (Exception e) {
                }

                bubbleLayout.setVisibility(View.GONE);
            }
        });
        // Clears the texts, visibility and images that a recycled row may still show from its
        // previous item.
        tv_notification_subject.setText("");
        tv_notification_info.setText("");
        tv_notification_info.setMaxLines(3);
        List<ContactDetail> svc = new ArrayList<ContactDetail>();
        tv_calendar_title.setText("");
        tv_author_name.setText("");
        tv_author_describe.setText("");
        tv_author_describe.setVisibility(View.GONE);
        tv_calendar_read_more.setVisibility(View.GONE);
        iv_calendar_top_image.setImageResource(R.drawable.default_news_preview_bg);
        iv_calendar_top_image.setVisibility(View.GONE);
        iv_calendar_author_icon.setImageResource(R.mipmap.calendar_default_author_icon);
        notification_content.setVisibility(View.GONE);
        iv_video_icon.setVisibility(View.GONE);
        // The sponsor banner uses only the first entry of the record's items.
        if (news.getItems().size() == 0) {
            sponsors_lay.setVisibility(View.GONE);
        } else {
            sponsors_lay.setVisibility(View.VISIBLE);
            final ContactDetail contact = news.getItems().get(0);
            String newfileService9 = "";
            // The local file name is the last path segment of the phone field plus ".data", so
            // ".../img/abc.png" becomes "abc.png.data". A null phone throws here and leaves the
            // name empty.
            try {
                newfileService9 = contact.getPhone().substring(
                        contact.getPhone().lastIndexOf("/") + 1)
                        + ".data";
            } catch (Exception e2) {
            }
            // The file sits under the account's News/download folder, in a subfolder named by the
            // contact's address, as "<title>_<name>".
            String targetFile9 = FileUtils.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/News/download/"
                    + contact.getAddress() + "/"
                    + contact.getTitle() + "_" + newfileService9;

            iv_sponsor.setImageResource(R.drawable.default_news_preview_bg);

            File fileForSponsorIcon = new File(targetFile9);
            // The banner stays hidden while the file is missing. loadImage below still starts the
            // download, and the refresh that follows a good download rebinds the row, which then
            // shows the banner.
            if (!fileForSponsorIcon.exists()) {
                sponsors_lay.setVisibility(View.GONE);
            }
            try {
                ViewGroup.LayoutParams layoutParams = iv_sponsor
                        .getLayoutParams();
                // The banner height is one sixth of the display width, so 180 pixels on a
                // 1080-pixel display. Any failure keeps the previous height.
                layoutParams.height = (((Activity) context)
                        .getWindowManager().getDefaultDisplay().getWidth() / 6);
                iv_sponsor.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
            loadImage(false, false, true, false, news, iv_sponsor, contact.getPhone(), targetFile9);

            // A banner click opens the web view at the contact's mobile field, titled with the
            // contact's title.
            iv_sponsor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent itemIntent = new Intent();
                    itemIntent.setClass(context, MyWebView.class);
                    itemIntent.putExtra("type", 11);
                    itemIntent.putExtra("url", contact.getMobile());
                    itemIntent.putExtra("title", contact.getTitle());
                    context.startActivity(itemIntent);
                }
            });
        }
        setTimeText(tv_time, news.getTime());
        tv_author_name.setText(news.getEmail());
        tv_calendar_title.setText(news.getRemark());
        String newfileService;
        // A non-null description makes the top image visible. Its file is named "top_image_<name>"
        // under the record's title and category folders.
        try {
            if (news.getDescription() == null) {

            } else {
                iv_calendar_top_image.setVisibility(View.VISIBLE);
                try {
                    newfileService = news.getDescription().substring(
                            news.getDescription().lastIndexOf("/") + 1)
                            + ".data";
                } catch (Exception e1) {
                    newfileService = "";
                }
                try {
                    String targetFile0 = FileUtils.getSDPath() + "/JalsaTec/"
                            + Constants.account + "/News/download/"
                            + news.getTitle() + "/"
                            + news.getCategory() + "/top_image_" + newfileService;
                    loadImage(true, false, false, false, news, iv_calendar_top_image, news.getDescription(), targetFile0);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        if (!news.getNotes().equals("")) {
            tv_author_describe.setVisibility(View.VISIBLE);
            tv_author_describe.setText(news.getNotes());
        }
        try {
            // The author icon file comes from the level field and is stored as "author_<name>" in
            // the category folder directly under the download folder.
            if (news.getLevel() == null) {

            } else {
                String newfileAuthor = "";
                try {
                    newfileAuthor = news.getLevel().substring(
                            news.getLevel().lastIndexOf("/") + 1)
                            + ".data";
                } catch (Exception e1) {
                }
                String targetFileAuthor = FileUtils.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/News/download/"
                        + news.getCategory() + "/author_"
                        + newfileAuthor;
                try {
                    loadImage(false, false, false, true, news, iv_calendar_author_icon, news.getLevel(), targetFileAuthor);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        try {
            // The preview image from the code field loads into the same top image view after the
            // description image, so when both files exist the preview bitmap, set last, is the one
            // shown.
            if (news.getCode() == null) {

            } else {
                String newfileService1;
                iv_calendar_top_image.setVisibility(View.VISIBLE);
                try {
                    newfileService1 = news.getCode().substring(
                            news.getCode().lastIndexOf("/") + 1)
                            + ".data";
                } catch (Exception e1) {
                    newfileService1 = "";
                }
                String targetFile1 = FileUtils.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/News/download/"
                        + news.getTitle() + "/"
                        + news.getCategory() + "/preview_image_" + newfileService1;

                loadImage(true, true, false, false, news, iv_calendar_top_image, news.getCode(), targetFile1);
            }
        } catch (Exception e) {
        }
        // Count "1" shows Read more, which opens the link URL in the web view, titled with the
        // remark. The top image click is cleared for these rows.
        if (news.getCount().equals("1")) {
            tv_calendar_read_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itemIntent = new Intent();
                    itemIntent.setClass(context, MyWebView.class);
                    itemIntent.putExtra("type", 11);
                    itemIntent.putExtra("url", news.getLinkUrl());
                    itemIntent.putExtra("title", news.getRemark());
                    context.startActivity(itemIntent);

                    try {
                        // The statistic URL is read once from the account's preferences when the
                        // static value is empty, and later clicks reuse it.
                        if (Constants.statistic_url.equals("")) {
                            Constants.statistic_url = context
                                    .getSharedPreferences("" + Constants.account,
                                            Context.MODE_PRIVATE)
                                    .getString("statistic_url", "");
                        }
                        // The statistic body carries the user number, message type "1", the
                        // record's category as id, group id "0" and the online token. JSON errors
                        // are ignored.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", Constants.shortNum + "");
                            jsonObject.put("msg_type", "1");
                            jsonObject.put("id", news.getCategory() + "");
                            jsonObject.put("group_id",
                                    "0");
                            jsonObject.put(
                                    "online_token", Constants.online_token);

                        } catch (Exception e) {
                        }
                        String dataString = jsonObject.toString();
                        Logger.log("samlee", "Constants.invitation_url=" + Constants.invitation_url);
                        // The post result is only logged, and a failure is ignored, so opening the
                        // item never waits on or depends on the statistic call.
                        new MyRetrofitUtils.Builder().
                                setSrcUrl(Constants.statistic_url).setPostJson(dataString).
                                create().postData(new MyRetrofitUtils.PostDataListener() {
                            @Override
                            public void sendSuccess(String result) {
                                DebugLog.log("statisticRes", "result=" + result);
                            }

                            @Override
                            public void sendFailed() {

                            }
                        });
                    } catch (Exception e) {
                    }

                }
            });
            tv_calendar_read_more.setVisibility(View.VISIBLE);
            iv_calendar_top_image.setOnClickListener(null);
        } else if (news.getCount().equals("2")) {
            iv_calendar_top_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newfileService1 = "";
                    try {
                        newfileService1 = news.getDescription().substring(
                                news.getDescription().lastIndexOf("/") + 1)
                                + ".data";
                    } catch (Exception e2) {
                    }
                    try {
                        String targetFile1 = FileUtils.getSDPath() + "/JalsaTec/"
                                + Constants.account + "/News/download/"
                                + news.getTitle() + "/"
                                + news.getCategory() + "/top_image_" + newfileService1;
                        // OpenFile builds the viewing intent for the local file. Any failure while
                        // building or starting it is ignored, and the statistic below is still
                        // posted.
                        Intent it = new OpenFile().open(targetFile1);
                        it.putExtra("isNeedAnim", true);
                        context.startActivity(it);

                        ((Activity) context)
                                .overridePendingTransition(R.anim.my_scale_action,
                                        R.anim.my_alpha_action);
                    } catch (Exception e) {
                    }

                    try {
                        if (Constants.statistic_url.equals("")) {
                            Constants.statistic_url = context
                                    .getSharedPreferences("" + Constants.account,
                                            Context.MODE_PRIVATE)
                                    .getString("statistic_url", "");
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", Constants.shortNum + "");
                            jsonObject.put("msg_type", "1");
                            jsonObject.put("id", news.getCategory() + "");
                            jsonObject.put("group_id",
                                    "0");
                            jsonObject.put(
                                    "online_token", Constants.online_token);

                        } catch (Exception e) {
                        }
                        String dataString = jsonObject.toString();
                        Logger.log("samlee", "Constants.invitation_url=" + Constants.invitation_url);
                        new MyRetrofitUtils.Builder().
                                setSrcUrl(Constants.statistic_url).setPostJson(dataString).
                                create().postData(new MyRetrofitUtils.PostDataListener() {
                            @Override
                            public void sendSuccess(String result) {
                                DebugLog.log("statisticRes", "result=" + result);
                            }

                            @Override
                            public void sendFailed() {

                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            tv_calendar_read_more.setVisibility(View.GONE);
        } else if (news.getCount().equals("3")) {
            iv_video_icon.setVisibility(View.VISIBLE);
            iv_video_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(context, news.getLocation());
                    try {
                        if (Constants.statistic_url.equals("")) {
                            Constants.statistic_url = context
                                    .getSharedPreferences("" + Constants.account,
                                            Context.MODE_PRIVATE)
                                    .getString("statistic_url", "");
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", Constants.shortNum + "");
                            jsonObject.put("msg_type", "1");
                            jsonObject.put("group_id",
                                    "0");
                            jsonObject.put("online_token", Constants.online_token);
                            jsonObject.put("id", news.getCategory() + "");

                        } catch (Exception e) {
                        }
                        String dataString = jsonObject.toString();
                        Logger.log("samlee", "Constants.invitation_url=" + Constants.invitation_url);
                        new MyRetrofitUtils.Builder().
                                setSrcUrl(Constants.statistic_url).setPostJson(dataString).
                                create().postData(new MyRetrofitUtils.PostDataListener() {
                            @Override
                            public void sendSuccess(String result) {
                                DebugLog.log("statisticRes", "result=" + result);
                            }

                            @Override
                            public void sendFailed() {

                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            iv_calendar_top_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(context, news.getLocation());
                    try {
                        if (Constants.statistic_url.equals("")) {
                            Constants.statistic_url = context
                                    .getSharedPreferences("" + Constants.account,
                                            Context.MODE_PRIVATE)
                                    .getString("statistic_url", "");
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("user_id", Constants.shortNum + "");
                            jsonObject.put("msg_type", "1");
                            jsonObject.put("group_id",
                                    "0");
                            jsonObject.put("online_token", Constants.online_token);
                            jsonObject.put("id", news.getCategory() + "");

                        } catch (Exception e) {
                        }
                        String dataString = jsonObject.toString();
                        Logger.log("samlee", "Constants.invitation_url=" + Constants.invitation_url);
                        new MyRetrofitUtils.Builder().
                                setSrcUrl(Constants.statistic_url).setPostJson(dataString).
                                create().postData(new MyRetrofitUtils.PostDataListener() {
                            @Override
                            public void sendSuccess(String result) {
                                DebugLog.log("statisticRes", "result=" + result);
                            }

                            @Override
                            public void sendFailed() {

                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });

            tv_calendar_read_more.setVisibility(View.GONE);
        }
        // Share sends message 2 with the record to SafetyChannelActivity when that activity's
        // handler is set.
        lay_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SafetyChannelActivity.messageHandler != null) {
                    Message msg1 = new Message();
                    msg1.what = 2;
                    msg1.getData().putSerializable("safetyNewsEntity", news);
                    SafetyChannelActivity.messageHandler.sendMessage(msg1);
                }
            }
        });

        // Opening the bubble only changes visibility and the flag. It is closed by a rebind
        // triggered from one of the touch listeners below.
        iv_calendar_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleLayout.setVisibility(View.VISIBLE);
                menuOpen = true;
            }
        });

        // This check is repeated on the share item, sponsor image, top image and whole row. While
        // a bubble is open, the first touch event that falls outside it refreshes the list, which
        // hides the bubble and clears menuOpen. Each listener returns false, so clicks and long
        // presses still reach the view.
        lay_share.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInViewTouch = isPointInsideView(bubbleLayout, (int) event.getX(), (int) event.getY());
                if (menuOpen && !isInViewTouch) {
                    menuOpen = false;
                    notifyDataSetChanged();
                }
                return false;
            }
        });

        iv_sponsor.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInViewTouch = isPointInsideView(bubbleLayout, (int) event.getX(), (int) event.getY());

                if (menuOpen && !isInViewTouch) {
                    menuOpen = false;
                    notifyDataSetChanged();
                }
                return false;
            }
        });

        iv_calendar_top_image.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInViewTouch = isPointInsideView(bubbleLayout, (int) event.getX(), (int) event.getY());

                if (menuOpen && !isInViewTouch) {
                    menuOpen = false;
                    notifyDataSetChanged();
                }

                return false;
            }
        });

        mView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInViewTouch = isPointInsideView(bubbleLayout, (int) event.getX(), (int) event.getY());
                Logger.log("samlee", "isInViewTouch=" + isInViewTouch);
                if (menuOpen && !isInViewTouch) {
                    menuOpen = false;
                    notifyDataSetChanged();
                }

                return false;
            }
        });

        return mView;
    }

    /**
     * Nothing is bound for a null view. The menu is anchored on parentView when one is given,
     * otherwise on the pressed view itself.
     */
    public void bindLongClick(final View parentView, final View view, final IncidentDetail newsTemp, final int position) {
        if (view != null) {
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (parentView != null) {
                        showMessageMenu(parentView, newsTemp, position);
                    } else {
                        showMessageMenu(v, newsTemp, position);
                    }

                    // Returning false leaves the long press unconsumed, so the view's click
                    // listener can still run when the finger lifts.
                    return false;
                }
            });
        }
    }

    /**
     * sourceTime must be epoch milliseconds as a decimal string, formatted with the pattern from
     * the date_format1 resource. A null or non-numeric value leaves the TextView unchanged.
     */
    public void setTimeText(TextView tTextView, String sourceTime) {
        try {
            Logger.log("samlee", "time=" + sourceTime);
            Date dateTemp = new Date(Long.parseLong(sourceTime));
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    context
                            .getString(R.string.date_format1));
            tTextView.setText(dateFormat.format(dateTemp));
        } catch (Exception e) {
        }

    }

    /**
     * Shows the local file when it exists, or starts a download for it. Decoding runs
     * synchronously on the calling thread through decodeScaledBitmap.
     */
    public void loadImage(final boolean isTopImage, boolean isPreviewImage,
                          boolean isSponsorIcon, boolean isAuthorIcon, final IncidentDetail newsTemp, final ImageView imageView, final String imageUrl, final String targetFilePath) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>();
        }
        File f = new File(targetFilePath);
        if (f.exists()) {
            Bitmap bitmap = decodeScaledBitmap(targetFilePath);
            // A top image gets the shared height only once it actually decodes.
            if (isTopImage) {
                if (bitmap != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.height = itemImageHeight;
                    imageView.setLayoutParams(layoutParams);
                }
            }
            // Author icons and other images keep their placeholder when decoding returns null.
            if (isAuthorIcon) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else if (isSponsorIcon) {
                // Sponsor icons are drawn with rounded corners. If no rounded bitmap results, a
                // rounded default gray image is shown.
                Bitmap roundedBitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
                if (roundedBitmap != null) {
                    imageView.setImageBitmap(roundedBitmap);
                } else {
                    imageView.setImageBitmap(BitmapUtils.GetRoundedCornerBitmap(BitmapFactory.decodeResource(
                            context.getResources(), R.mipmap.default_gray_bg)));
                }
            } else {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            // Nothing starts for an empty URL or one already in downloadingUrls. The map is
            // static, so the guard holds across every adapter instance.
            if (!imageUrl.equals("") && downloadingUrls.get("" + imageUrl) == null) {
                downloadingUrls.put("" + imageUrl, "");

                new MyRetrofitUtils.Builder().
                        setSrcUrl(imageUrl).setDesFilePath(targetFilePath).
                        create().asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {

                    @Override
                    public void downSuccess(Object... objData) {
                        String imageUrl = (String) objData[0];
                        String targetFilePath = (String) objData[1];
                        // The marker is removed before the checks below, so any later bind can
                        // start the download again.
                        downloadingUrls.remove("" + imageUrl);
                        File f = new File(targetFilePath);
                        // An empty file or one that does not decode is not announced. The row
                        // keeps its placeholder until it is bound again, and because the file is
                        // removed, that bind starts a new download.
                        if (f.length() == 0) {
                            Logger.log("samlee", "onDownloadSuccess return1");
                            f.delete();
                            return;
                        }
                        // The bitmap decoded here only proves the file is readable. The rebind
                        // that follows decodes the file again for display.
                        Bitmap bitmap = decodeScaledBitmap(targetFilePath);
                        if (bitmap == null) {
                            Logger.log("samlee", "onDownloadSuccess return2");
                            f.delete();
                            return;
                        }

                        if (handler != null) {
                            // Message 1 triggers notifyDataSetChanged on the handler's thread, and
                            // the rebound rows then load the new file.
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void downProgress(float progress, Object... objData) {

                    }

                    @Override
                    public void downFailed(Object... objData) {
                        String imageUrl = (String) objData[0];
                        // Only the marker is cleared on failure, so the next bind of a row that
                        // still lacks the file tries again.
                        downloadingUrls.remove("" + imageUrl);
                    }
                }, new String[]{imageUrl, targetFilePath});
            }
        }
    }

    /**
     * Shows the news menu as a focusable popup at the top right of the window, 5 dp from the right
     * edge and 50 pixels down. Unlike the drop-down version, its author item uses the notes as the
     * web view title, and subscribe only closes the popup.
     */
    public void showPopupAtLocation(View v, final IncidentDetail news) {
        final Activity activity = (Activity) context;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 5 dp converted with dpToPx, so 14 pixels at density 2.75.
        int xoffSet = dpToPx(context, 5);

        popView = activity.getLayoutInflater().inflate(R.layout.safety_news_pop_menu, null);
        LinearLayout lay_author = (LinearLayout) popView.findViewById(R.id.lay_author);
        LinearLayout lay_subscribe = (LinearLayout) popView.findViewById(R.id.lay_subscribe);
        LinearLayout lay_copy = (LinearLayout) popView.findViewById(R.id.lay_copy);
        bubbleLayout = (BubbleLayout) popView.findViewById(R.id.bubbleLay);
        bubbleLayout.setBubbleColor(Color.WHITE);
        bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        bubbleLayout.setCornersRadius(20f);
        bubbleLayout.setStrokeColor(context.getResources().getColor(R.color.gray));
        bubbleLayout.setStrokeWidth(2f);
        float bubbleLayArrowPosition = context.getResources().getDimension(R.dimen.reunification_statistics_view_width);
        bubbleLayout.setArrowPosition(bubbleLayArrowPosition);
        lay_author.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent itemIntent = new Intent();
                itemIntent.setClass(context, MyWebView.class);
                itemIntent.putExtra("type", 11);
                itemIntent.putExtra("url", news.getStatus());
                itemIntent.putExtra("title", news.getNotes());
                context.startActivity(itemIntent);
            }
        });
        if (!news.getEndTime().trim().equals("")) {
            lay_subscribe.setVisibility(View.VISIBLE);
            lay_subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        } else {
            lay_subscribe.setVisibility(View.GONE);
        }

        lay_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyStr = "";
                if (news.getCount().equals("1")) {
                    copyStr = news.getLinkUrl();
                } else if (news.getCount().equals("2")) {
                    copyStr = news.getDescription();
                } else if (news.getCount().equals("3")) {
                    copyStr = news.getLocation();
                }
                try {
                    ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("simple text", copyStr));
                } catch (Exception e) {
                }
                popupWindow.dismiss();
            }
        });

        // Assigned after the listeners above were created. They read the field when clicked, so
        // they dismiss this window.
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, xoffSet, 50);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including download completions and deletions, clears the flag. getView
        // then hides each bubble, so a refresh always closes the in-row menu.
        menuOpen = false;
        super.notifyDataSetChanged();
    }

    /**
     * Shows a small black bubble holding only a delete action, centered horizontally on the anchor
     * and lifted by half its height.
     */
    public void showMessageMenu(final View view, final IncidentDetail news, final int position) {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.pop_message_operate_items, null);
        // Measuring before showing gives the popup a measured width, which the centering offset
        // below needs.
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow menuPopup = new PopupWindow(mView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout lay_copy = (LinearLayout) mView
                .findViewById(R.id.lay_copy);
        LinearLayout lay_delete = (LinearLayout) mView
                .findViewById(R.id.lay_delete);
        LinearLayout lay_forward = (LinearLayout) mView
                .findViewById(R.id.lay_forward);
        LinearLayout lay_more = (LinearLayout) mView
                .findViewById(R.id.lay_more);
        BubbleLayout bubbleLayout = (BubbleLayout) mView
                .findViewById(R.id.bubbleLay);
        bubbleLayout.setBubbleColor(context.getResources().getColor(R.color.black));
        bubbleLayout.setCornersRadius(30f);
        bubbleLayout.setStrokeColor(context.getResources().getColor(R.color.black));
        View delete_split_view = mView
                .findViewById(R.id.delete_split_view);
        // Copy, forward and more are hidden along with the delete divider, so delete is the only
        // item left.
        lay_copy.setVisibility(View.GONE);
        delete_split_view.setVisibility(View.GONE);
        lay_forward.setVisibility(View.GONE);
        lay_more.setVisibility(View.GONE);

        lay_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menuPopup.dismiss();
                } catch (Exception e) {
                }

                try {
                    // The record is marked deleted by its category value. If this throws, the
                    // outer catch skips every step below, so nothing is removed from the list.
                    new SafetyNewsDao().markDeletedById(news.getCategory());
                    // The captured position may no longer hold this item if the list changed after
                    // binding. In that case the first item with the same category is searched for
                    // and removed.
                    if (!ChannelNewsAdapter.this.newsList.get(position).getCategory().equals(news.getCategory())) {
                        for (int i = 0; i < newsList.size(); i++) {
                            if (ChannelNewsAdapter.this.newsList.get(i).getCategory().equals(news.getCategory())) {
                                newsList.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        newsList.remove(position);
                        notifyDataSetChanged();
                    }

                    try {
                        // The channel whose id, as a string, matches the record's title gets its
                        // last news time from the list's final item, or 0 if that time does not
                        // parse. When the list is now empty, the time is set to 0.
                        if (newsList.size() > 0) {
                            for (int i = 0; i < NoticeGroupsActivity.channelList
                                    .size(); i++) {
                                if (("" + (NoticeGroupsActivity.channelList.get(i).
                                        getChannelId())).equals(news.getTitle())) {
                                    long lastTimelong = 0;
                                    try {
                                        lastTimelong = Long.parseLong(ChannelNewsAdapter.this.newsList.
                                                get(ChannelNewsAdapter.this.newsList.size() -
                                                        1).getTime());
                                    } catch (Exception e11) {
                                    }
                                    NoticeGroupsActivity.channelList.get(i).
                                            setLastNewsTime(lastTimelong);
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < NoticeGroupsActivity.channelList
                                    .size(); i++) {
                                if (("" + (NoticeGroupsActivity.channelList.get(i).
                                        getChannelId())).equals(news.getTitle())) {
                                    NoticeGroupsActivity.channelList.get(i).
                                            setLastNewsTime(0l);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e1) {
                    }
                    //保存被删除的消息ID
                    try {
                        // The key "<title>_<category>" is set to 1 in the account's "_safetynews"
                        // preferences. commit writes it synchronously before the click returns.
                        SharedPreferences mSharedPreferences = context.
                                getSharedPreferences(Constants.account + "_safetynews", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt(news.getTitle() + "_" + news.getCategory(), 1);
                        editor.commit();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        });
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the menu dismisses it and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        menuPopup.dismiss();
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        // The x offset centers the menu on the anchor and the y offset raises it by half the
        // anchor's height. For a 1000x500 anchor and a 200-pixel menu, that is x = 400 and y =
        // -250.
        menuPopup.showAsDropDown(
                view,
                view.getWidth() / 2- menuPopup.getContentView().getMeasuredWidth() / 2,
                -view.getHeight() / 2);
        // isAboveAnchor is read after showing. When the window has been placed above the anchor,
        // the arrow is flipped to point down at it.
        if (menuPopup.isAboveAnchor()) {
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
        } else {
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        }
    }

    /**
     * Starts the video screen with the path under "videoPath" and the same scale and fade
     * transition used for opening images. The context must be an Activity for the transition call.
     */
    public void openVideo(Context context, String videoPath) {
        Intent it = new Intent(context, MyVideoViewActivity.class);
        it.putExtra("videoPath", videoPath);
        context.startActivity(it);

        ((Activity) context).overridePendingTransition(R.anim.my_scale_action,
                R.anim.my_alpha_action);
    }
}

/*
 * Backs a list whose rows are either folder headers (a name and an arrow) or strips of picture
 * cells built from a node's children, and it tracks which pictures are selected. `getView` records
 * each bound picture path in `visiblePaths` and calls `loadThumbnail`. That method serves cached
 * bitmaps from `iconMap` or queues the path in `pendingPaths` and starts one background task at a
 * time, guarded by `loading`. Each task decodes up to five thumbnails, publishes them to
 * `iconMap`, refreshes the list and chains another run while paths remain. Selection state lives
 * in static fields of the host activity type, and taps update it and notify the
 * `FileSelectionListener`.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.entity.MenuNode;
import com.zallania.jalsatec.mustering.activity.MusterChooseLocalPicActivity;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class ChooseFilePicAdapter extends BaseAdapter {
    /**
     * Told after each selection change a tap makes; it gets no call when a tap is refused because
     * the limit is reached.
     */
    ChooseFilePicAdapter.FileSelectionListener selectionListener;
    /**
     * Integer division of screen width by cell size, e.g. 1080 / 200 gives 5 columns.
     */
    int columnCount = 0;
    /**
     * Zero means single choice with radio icons; any other value means multi choice with check
     * icons.
     */
    int selectMode;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Cell size in pixels, also used as the width and height requested for each decoded thumbnail.
     */
    int itemSize = 0;
    /**
     * Caps `pendingPaths` and `visiblePaths`, and is the size above which `iconMap` is trimmed:
     * about two screens of cells.
     */
    int maxPreviewCount = 0;
    /**
     * Paths waiting to be decoded, newest at index 0, so the most recently bound cells decode
     * first; it is shared with the background task.
     */
    Vector<String> pendingPaths = new Vector<>();

    /**
     * Implemented by the host screen, which hears of each path added to or dropped from the
     * selection.
     */
    public interface FileSelectionListener {
        void onFileSelected(String path);
        void onFileUnselected(String path);
    }

    /**
     * The context must be an `Activity`, since it is cast to one to read the display size.
     */
    public ChooseFilePicAdapter(Context context, List<MenuNode> list, int selectMode, FileSelectionListener listener) {
        this.selectMode = selectMode;
        this.selectionListener = listener;
        this.context = context;
        entries = list;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth  = dm.widthPixels;
        screenHeight  = dm.heightPixels;
        // This must be nonzero and no wider than the screen, because it divides the screen size
        // here and `columnCount` later divides the padding width in `getView`.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
        columnCount = screenWidth/itemSize;
        // Columns times rows per screen, doubled: a 1080x1920 screen with 200 px cells gives 5 * 9
        // * 2 = 90.
        maxPreviewCount = columnCount * (screenHeight/itemSize) * 2;
        Logger.log("zhaoliwen", "setNumColumns" + screenWidth / itemSize + "imagewidth=" + itemSize
                + "imagewidth=" + itemSize + "pictureColumnsCount=" + columnCount + "maxPreviewCount="+ maxPreviewCount);
    }

    Context context;
    /**
     * True while a decode task runs, so callers on the UI thread start at most one task at a time.
     */
    boolean loading = false;
    /**
     * Path-to-thumbnail cache, filled on the UI thread after each batch and trimmed from the
     * background thread, hence the concurrent map.
     */
    ConcurrentHashMap<String, Bitmap> iconMap = new ConcurrentHashMap<>();
    /**
     * Created lazily by the first decode.
     */
    ThumbnailHelper thumbnailLoader;
    /**
     * Most recently bound picture paths, newest first and capped at `maxPreviewCount`; decoding
     * skips paths not listed here and cache trimming keeps those that are.
     */
    List<String> visiblePaths = new Vector<>();
    /**
     * Used as a set of paths whose thumbnail decode returned null; `getView` does not request them
     * again.
     */
    ConcurrentHashMap<String, String> failedPaths = new ConcurrentHashMap<>();
    /**
     * Zero, the default, means no limit on multi-choice selection.
     */
    int maxSelectCount = 0;
    /**
     * A null path means continue draining the queue, and then the view and position are not used;
     * otherwise the trimmed path is either shown from the cache or queued.
     */
    public void loadThumbnail(String path, ImageView view, int position) {
        Logger.log("zhaoliwen","loadVideoImage logoUrl=" + path + "postion=" + position);
        if (path == null){
            if(!loading) {
                loading = true;
                new AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>>() {
                    @Override
                    protected ConcurrentHashMap<String, Bitmap> doInBackground(String... params) {
                        ConcurrentHashMap<String, Bitmap> result = new ConcurrentHashMap<>();
                        try {
                            while(pendingPaths.size() > 0 && context != null) {
                                String filePath;
                                try {
                                    filePath = pendingPaths.get(0);
                                    // Paths scrolled out of `visiblePaths` are discarded without
                                    // decoding, which keeps work focused on what is on screen.
                                    if (result.get(filePath) == null  && visiblePaths.contains(filePath)) {
                                        if (thumbnailLoader == null) {
                                            thumbnailLoader = new ThumbnailHelper();
                                        }
                                        Bitmap icon = thumbnailLoader.getImageFileThumbnail(filePath, itemSize, itemSize);
                                        if(icon != null) {
                                            result.put(filePath, icon);
                                            // A later success lifts an earlier failure mark, so
                                            // the path can be requested again.
                                            failedPaths.remove(filePath);

                                        }
                                        else{
                                            failedPaths.put(filePath, "");
                                        }
                                    }
                                    // Removal is by value, so the path leaves the queue whether it
                                    // was decoded, skipped or failed.
                                    pendingPaths.remove(filePath);
                                } catch (Exception e) {

                                }

                                // deliver thumbnails in batches of five
                                if(result.size() >= 5){
                                    break;
                                }
                            }
                        } catch (Exception e){

                        }
                        // Only when the cache exceeds the cap are entries outside `visiblePaths`
                        // evicted; visible entries stay even if the map remains over the cap.
                        // `ConcurrentHashMap` allows removal while iterating its key set.
                        if(iconMap.size() > maxPreviewCount){
                            for(String key : iconMap.keySet()){
                                if(!visiblePaths.contains(key)){
                                    iconMap.remove(key);
                                }
                            }
                        }
                        // Cleared before the batch is published, so a bind arriving meanwhile can
                        // start a new task.
                        loading = false;
                        return result;
                    }
                    @Override
                    protected void onPostExecute(ConcurrentHashMap<String, Bitmap> result) {
                        try {
                            if (result != null && iconMap != null && context != null) {
                                iconMap.putAll(result);
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {

                        }
                        // Chains the next batch through the null-path branch, which skips the
                        // cache lookup and only starts a task.
                        if(pendingPaths.size() > 0){
                            loadThumbnail(null, null , 0);
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        }
        else {
            // Paths are trimmed before lookup and queueing, so keys in `iconMap` and
            // `pendingPaths` carry no surrounding spaces.
            Bitmap bm = iconMap.get(path.trim());
            if (bm != null) {
                view.setImageBitmap(bm);
            } else {
                // On a miss the `ImageView` is left as inflated until a later refresh re-binds it
                // with the cached bitmap.
                if(!pendingPaths.contains(path.trim())) {
                    // Front insertion gives the newest request priority. With a cap of 90, the
                    // 91st queued path pushes the oldest request off the tail.
                    pendingPaths.add(0, path.trim());
                    try{
                        if(pendingPaths.size() > maxPreviewCount){
                            pendingPaths.remove(pendingPaths.size() - 1);
                        }
                    } catch(Exception e){

                    }
                }
                if(!loading) {
                    loading = true;
                    // Same batch task as in the null-path branch, started here when a miss finds
                    // no task running.
                    new AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>>() {
                        @Override
                        protected ConcurrentHashMap<String, Bitmap> doInBackground(String... params) {
                                ConcurrentHashMap<String, Bitmap> result = new ConcurrentHashMap<>();
                                try {
                                    while(pendingPaths.size() > 0 && context != null) {
                                        String filePath;
                                        try {
                                            filePath = pendingPaths.get(0);
                                            if (result.get(filePath) == null  && visiblePaths.contains(filePath)) {
                                                if (thumbnailLoader == null) {
                                                    thumbnailLoader = new ThumbnailHelper();
                                                }
                                                Bitmap icon = thumbnailLoader.getImageFileThumbnail(filePath, itemSize, itemSize);
                                                if(icon != null) {
                                                    result.put(filePath, icon);
                                                    failedPaths.remove(filePath);

                                                }
                                                else{
                                                    failedPaths.put(filePath, "");
                                                }
                                            }
                                            pendingPaths.remove(filePath);
                                        } catch (Exception e) {

                                        }

                                        // deliver thumbnails in batches of five
                                        if(result.size() >= 5){
                                            break;
                                        }
                                    }

                                } catch (Exception e){

                                }
                                if(iconMap.size() > maxPreviewCount){
                                    for(String key : iconMap.keySet()){
                                        if(!visiblePaths.contains(key)){
                                            iconMap.remove(key);
                                        }
                                    }
                                }
                                loading = false;
                            return result;
                        }
                        @Override
                        protected void onPostExecute(ConcurrentHashMap<String, Bitmap> result) {
                            try {
                                if (result != null && iconMap != null && context != null) {
                                    iconMap.putAll(result);
                                    notifyDataSetChanged();
                                }

                            } catch (Exception e) {

                            }
                            if(pendingPaths.size() > 0){
                                loadThumbnail(null,null,0);
                            }
                            super.onPostExecute(result);
                        }
                    }.execute();
                }
            }
        }

    }


    /**
     * Zero or a negative value disables the limit checked on multi-choice taps.
     */
    public void setMaxSelectCount(int maxCount){

        maxSelectCount = maxCount;
    }


    /**
     * The list passed to the constructor, kept by reference and changed in place when headers are
     * opened or closed.
     */
    List<MenuNode> entries;

    public int getCount() {
        return entries.size();
    }

    public Object getItem(int i) {
        return entries.get(i);
    }

    /**
     * Ids are positions, so they shift whenever header taps insert or remove rows.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewgroup) {
        // A recycled row is reused; its sub-views come from `ViewCacheUtils` lookups, not repeated
        // searches.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.choose_file_pic_adapter_item, null, false);
        }
        LinearLayout lay_dir = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay_dir);
        TextView tv_dir_file_name = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_dir_file_name);
        LinearLayout pic_item_lay = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.pic_item_lay);
        final MenuNode node = entries.get(position);
        final ImageView iv_arraw_right = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_arraw_right);
        View split_view = ViewCacheUtils.findViewCached(view, R.id.split_view);
        // Nodes whose `isExpanded()` is true render as folder headers, and all others render as a
        // strip of picture cells.
        if (node.isExpanded()) {
            lay_dir.setVisibility(View.VISIBLE);
            pic_item_lay.setVisibility(View.GONE);
            String fileName = node.getName().trim();
            tv_dir_file_name.setText(fileName);
            // `isVisible()` tracks whether the header's children are currently inserted after it
            // in `entries`.
            if (node.isVisible()){
                iv_arraw_right.setImageResource( R.mipmap.arrow_down);
            }else {
                iv_arraw_right.setImageResource( R.mipmap.right_arrow);
            }
            split_view.setVisibility(View.VISIBLE);
        }else {
            lay_dir.setVisibility(View.GONE);
            pic_item_lay.setVisibility(View.VISIBLE);
            split_view.setVisibility(View.GONE);
            // Cells are rebuilt on every bind, so a recycled row never keeps another node's
            // pictures.
            pic_item_lay.removeAllViews();
            try{
                // A picture row directly above a header shows the divider; the last row has no
                // next row to check.
                if (position < entries.size()-1){
                    MenuNode nextNode = entries.get(position + 1);
                    if (nextNode.isExpanded()){
                        split_view.setVisibility(View.VISIBLE);
                    }
                }
            }catch(Exception e){

            }

            // One cell per child node, each freshly inflated.
            for (int j = 0;j<node.getChildren().size();j++) {
                View child = LayoutInflater.from(context).inflate(R.layout.choose_pic_child_item, null,false);
                ImageView iv_preview = child.findViewById(R.id.iv_preview);
                final ImageView iv_check = child.findViewById(R.id.iv_check);
                FrameLayout preview_lay = child.findViewById(R.id.preview_lay);
                LinearLayout parent_lay = child.findViewById(R.id.parent_lay);
                parent_lay.removeAllViews();
                int spaceH = context.getResources().getDimensionPixelSize(R.dimen.item_left_padding);
                // side padding that spreads the leftover screen width evenly over the columns
                int imageWidth1 = (screenWidth - itemSize * columnCount - spaceH * 2) / (columnCount * 2);

                // Example: width 1080, cell 200, 5 columns, padding 20 gives (1080 - 1000 - 40) /
                // 10 = 4, so each cell is 208 px wide with 4 px on each side.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize + imageWidth1 * 2, itemSize);
                preview_lay.setLayoutParams(lp);
                preview_lay.setPadding(imageWidth1,10,imageWidth1,10);
                Logger.log("zhaoliwen", "iconMap.size=" + iconMap.size());

                 final String picPath = node.getChildren().get(j).getUrl();

                // The check icon reflects static selection fields of the host activity type; any
                // other context leaves the icon as inflated.
                if (context != null && context instanceof ChooseFileActivity){

                    if (selectMode == 0){
                        // Single choice compares by `equals` on the stored path, which must
                        // therefore be non-null.
                        if (ChooseFileActivity.selectedPath.equals(picPath)){
                            iv_check.setImageResource(R.mipmap.radio_btn_check);
                        }else {
                            iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                        }
                    }else {
                        // In multi-choice mode a path is selected exactly when it is a key in
                        // `selectedFiles`.
                        if (ChooseFileActivity.selectedFiles.get(picPath) !=null){
                            iv_check.setImageResource(R.mipmap.iv_checked);
                        }else {
                            iv_check.setImageResource(R.mipmap.iv_no_checked);
                        }
                    }

                }else if (context != null && context instanceof MusterChooseLocalPicActivity){
                    if (selectMode == 0){
                        if (MusterChooseLocalPicActivity.selectedFilePath.equals(picPath)){
                            iv_check.setImageResource(R.mipmap.radio_btn_check);
                        }else {
                            iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                        }
                    }else {
                        if (MusterChooseLocalPicActivity.selectedFiles.get(picPath) !=null){
                            iv_check.setImageResource(R.mipmap.iv_checked);
                        }else {
                            iv_check.setImageResource(R.mipmap.iv_no_checked);
                        }
                    }
                }

                // Newly seen paths go to the front; a path already listed keeps its place. When
                // the list is full, the oldest path at the tail is dropped first.
                if (!visiblePaths.contains(picPath)) {
                    if(visiblePaths.size() < maxPreviewCount){
                        visiblePaths.add(0, picPath);
                    }else{
                        visiblePaths.remove(visiblePaths.size() - 1);
                        visiblePaths.add(0, picPath);
                    }
                }
                // Paths marked as failed are not queued again; only a successful decode clears the
                // mark.
                if(failedPaths.get(node.getChildren().get(j).getUrl()) == null) {
                    loadThumbnail(node.getChildren().get(j).getUrl(), iv_preview, position);
                }
                preview_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context instanceof ChooseFileActivity){

                            // Single choice replaces the stored path and always reports a
                            // selection, with no unselect event for the previous path.
                            if (selectMode == 0){
                                ChooseFileActivity.selectedPath = picPath;
                                selectionListener.onFileSelected(picPath);
                            }else {
                                if (ChooseFileActivity.selectedFiles.get(picPath) ==null){
                                    // The limit is checked only when adding, so removal always
                                    // works; the toast path returns before any state or icon
                                    // changes.
                                    if (maxSelectCount > 0 && ChooseFileActivity.selectedFiles.size() >= maxSelectCount){
                                        Toast.makeText(context,R.string.muster_str21,Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ChooseFileActivity.selectedFiles.put(picPath,"");
                                    selectionListener.onFileSelected(picPath);
                                }else {
                                    ChooseFileActivity.selectedFiles.remove(picPath);
                                    selectionListener.onFileUnselected(picPath);
                                }
                            }
                            // The tapped cell's icon is updated at once, and the refresh below
                            // redraws the others, such as a radio that was checked before.
                            if (selectMode == 0){
                                if (ChooseFileActivity.selectedPath.equals(picPath)){
                                    iv_check.setImageResource(R.mipmap.radio_btn_check);
                                }else {
                                    iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                                }
                            }else {
                                if (ChooseFileActivity.selectedFiles.get(picPath) !=null){
                                    iv_check.setImageResource(R.mipmap.iv_checked);
                                }else {
                                    iv_check.setImageResource(R.mipmap.iv_no_checked);
                                }
                            }

                        }else if (context != null && context instanceof MusterChooseLocalPicActivity){

                            if (selectMode == 0){
                                MusterChooseLocalPicActivity.selectedFilePath = picPath;
                                selectionListener.onFileSelected(picPath);
                            }else {
                                if (MusterChooseLocalPicActivity.selectedFiles.get(picPath) ==null){

                                    if (maxSelectCount > 0 && MusterChooseLocalPicActivity.selectedFiles.size() >= maxSelectCount){
                                        Toast.makeText(context,R.string.muster_str21,Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    MusterChooseLocalPicActivity.selectedFiles.put(picPath,"");
                                    selectionListener.onFileSelected(picPath);
                                }else {
                                    MusterChooseLocalPicActivity.selectedFiles.remove(picPath);
                                    selectionListener.onFileUnselected(picPath);
                                }
                            }
                            if (selectMode == 0){
                                if (MusterChooseLocalPicActivity.selectedFilePath.equals(picPath)){
                                    iv_check.setImageResource(R.mipmap.radio_btn_check);
                                }else {
                                    iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                                }
                            }else {
                                if (MusterChooseLocalPicActivity.selectedFiles.get(picPath) !=null){
                                    iv_check.setImageResource(R.mipmap.iv_checked);
                                }else {
                                    iv_check.setImageResource(R.mipmap.iv_no_checked);
                                }
                            }
                        }

                        // Re-binds every row so icons match the updated static selection state.
                        notifyDataSetChanged();
                    }
                });
                pic_item_lay.addView(preview_lay);
            }

        }
        // Row taps act only on headers, toggling whether the header's children appear in
        // `entries`.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (node.isExpanded()){
                    if (node.isVisible()){
                        node.setVisible(false);
                        iv_arraw_right.setImageResource(R.mipmap.right_arrow);
                        // Removal matches by `equals` and drops every occurrence of each child.
                        entries.removeAll(node.getChildren());
                    }else {
                        node.setVisible(true);
                        iv_arraw_right.setImageResource(R.mipmap.arrow_down);
                        // Children are inserted right after the header, at the position captured
                        // when this row was bound.
                        entries.addAll(position + 1, node.getChildren());
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

}

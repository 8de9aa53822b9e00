/*
 * Backs a list view with one row per category node, showing the node's code as its title and
 * choosing per row between a "new" tag, a right-side icon and a progress bar. The choice rests on
 * three inputs: the node's children, the shared maps in Constants keyed by child sort key (one for
 * children needing download, one for children downloading now), and whether any child's map file
 * already exists under the app's files directory. Rows may be recycled, so getView sets every
 * indicator's visibility on each call before adjusting it.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.util.List;

public class ResourceListAdapter extends BaseAdapter {
    Context context;
    List<CategoryNode> items;

    public ResourceListAdapter(Context context, List<CategoryNode> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v_item = convertView;

        if (v_item == null) {
            // A new row is inflated only when none is passed in; a recycled row keeps whatever
            // visibility it had, which is why each indicator is reset just below.
            v_item = LayoutInflater.from(context).inflate(R.layout.resource_imap_adapter_item, null);
        }

        CategoryNode node = items.get(position);

        TextView tv_building_name = (TextView) ViewCacheUtils.findViewCached(v_item, R.id.tv_building_name);
        tv_building_name.setText(node.getCode());
        TextView tv_new_tag = (TextView) ViewCacheUtils.findViewCached(v_item, R.id.tv_new_tag);
        tv_new_tag.setVisibility(View.GONE);

        ImageView iv_right_lay_icon = (ImageView) ViewCacheUtils.findViewCached(v_item, R.id.iv_right_lay_icon);
        iv_right_lay_icon.setImageResource(R.mipmap.resource_map_icon_right);
        iv_right_lay_icon.setVisibility(View.VISIBLE);

        ProgressBar down_process_bar = (ProgressBar) ViewCacheUtils.findViewCached(v_item, R.id.down_process_bar);
        down_process_bar.setVisibility(View.GONE);

        List<CategoryNode> childrens = node.getChildren();

        boolean hasFileNeedDown = false;
        for (int i = 0; i < childrens.size(); i++) {
            // Sort keys are converted to text to look them up, so the map is keyed by each key's
            // decimal string; a non-null entry for any one child is enough and the loop stops
            // there.
            if (Constants.needDownResourceMapFiles.get(childrens.get(i).getSortKey() + "") != null) {
                hasFileNeedDown = true;
                break;
            }
        }
        boolean hasFileReady = false;

        for (int c = 0; c < childrens.size(); c++) {
            CategoryNode childNode = childrens.get(c);

            String fileNameShow = childNode.getName();
            String extName = "";
            // The extension includes its dot and starts at the last dot, so a child named a.b.pdf
            // gives .pdf; a name with no dot gives no extension.
            if (fileNameShow.indexOf(".") >= 0) {
                extName = fileNameShow.substring(fileNameShow.lastIndexOf("."));
            }

            // The local file is named by sort key, not display name: sort key 42 with name
            // plan.pdf gives 42.pdf.
            String fileName = childNode.getSortKey() + extName;
            String mapPath = MyApplication.getInstance()
                    .getFilesDir().getAbsolutePath() + "/map/" + Constants.shortNum + "/" + fileName;
            // A child whose count is 2 is looked up under mbtilesMap instead of map; both paths
            // put Constants.shortNum in as a folder.
            if (childNode.getCount() == 2) {
                mapPath = MyApplication.getInstance()
                        .getFilesDir().getAbsolutePath() + "/mbtilesMap/" + Constants.shortNum + "/" + fileName;
            }

            File mapFile = new File(mapPath);
            // One existing file for any child is enough to mark the whole row ready.
            if (mapFile.exists()) {
                hasFileReady = true;
                break;
            }
        }

        tv_building_name.setTextColor(context.getResources().getColor(R.color.file_download_text_color));

        // Ready with nothing to download keeps the icon; ready with a pending download, or no file
        // at all, shows the tag in place of the icon.
        if (hasFileReady) {
            if (hasFileNeedDown) {
                tv_new_tag.setVisibility(View.VISIBLE);
                iv_right_lay_icon.setVisibility(View.GONE);
            }
        } else {
            tv_new_tag.setVisibility(View.VISIBLE);
            iv_right_lay_icon.setVisibility(View.GONE);
        }

        // An active download for any child overrides the states above: the progress bar shows and
        // both tag and icon are hidden.
        for (int i = 0; i < childrens.size(); i++) {
            CategoryNode childNode = childrens.get(i);
            if (Constants.downingResourceMapIds.get(childNode.getSortKey() + "") != null) {
                down_process_bar.setVisibility(View.VISIBLE);
                iv_right_lay_icon.setVisibility(View.GONE);
                tv_new_tag.setVisibility(View.GONE);
                break;
            }
        }

        return v_item;
    }
}

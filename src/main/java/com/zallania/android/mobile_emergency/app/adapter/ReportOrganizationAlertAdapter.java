/*
 * Shows a tree of SchoolContact nodes as a flat list. Group rows expand and collapse in place.
 * Child rows, and groups without children, open ReportActivity with the node as the "node" extra.
 * Expanding inserts a group's children into nodes right after it, and collapsing removes the
 * deeper-level rows that follow; both then call notifyDataSetChanged so the list rebinds. nodes is
 * the caller's list and is changed in place.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

/**
 * 选中机构adapter
 */
public class ReportOrganizationAlertAdapter extends BaseAdapter {

	List<SchoolContact> nodes;// 机构列表资源对象
	Context context;// 上下文

	public ReportOrganizationAlertAdapter(Context context,
			List<SchoolContact> nodes) {
		super();
		this.context = context;
		this.nodes = nodes;
	}

	@Override
	public int getCount() {
		// This is the size of the flattened list as it stands now, which grows and shrinks as
		// groups open and close.
		return nodes.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.report_organization_alert_adapter_item, null);
		}
		ImageView iv_dir_icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_dir_icon);
		LinearLayout lay1_report_parent = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay1_report_parent);
		RelativeLayout lay_child = (RelativeLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_child);//孩子view
		LinearLayout  lay1_report = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay1_report);//答問卷view
		TextView tv_disaster = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_disaster);//機構名
		TextView tv_action = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_action);
		View rightIsNull = ViewCacheUtils.findViewCached(convertView, R.id.right_lay1);//右側view
		try {
			final SchoolContact node = nodes.get(position);
			// Group rows show their name in tv_disaster and the expand area lay1_report; child
			// rows show their name in tv_action inside lay_child.
			if(node.isGroup()){//機構
				tv_disaster.setText(node.getName());
				lay_child.setVisibility(View.GONE);
				iv_dir_icon.setVisibility(View.VISIBLE);
				lay1_report.setVisibility(View.VISIBLE);
				rightIsNull.setVisibility(View.GONE);
				if(node.isExpanded()){
					iv_dir_icon.setImageResource(R.mipmap.open_icon);
				}else{
					iv_dir_icon.setImageResource(R.mipmap.close_icon);
				}
				// A group with no children has nothing to expand, so the arrow is hidden and
				// right_lay1 is shown in its place.
				if(node.getChildren()==null||node.getChildren().size()==0) {
					iv_dir_icon.setVisibility(View.GONE);
					rightIsNull.setVisibility(View.VISIBLE);
				}
			}else{//孩子
				lay_child.setVisibility(View.VISIBLE);
				lay1_report.setVisibility(View.GONE);
				iv_dir_icon.setVisibility(View.GONE);
				tv_action.setText(node.getName());//孩子名
			}
			// Both listeners capture this row's node and position. They match the row only because
			// every change to nodes is followed by notifyDataSetChanged, which runs getView again
			// and installs new listeners.
			lay_child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(node.isGroup()&&node.getChildren().size()==0 ){
						//没有孩子直接答問卷
						try {
							// When getType() returns 2, only a notice dialog is shown. If reading
							// the type throws, the exception is swallowed and the report screen
							// opens anyway.
							if (BackgroundViewModel.businessUser.getType() == 2) {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										context);
								builder.setMessageRes(R.string.ORGALERT_emergency_str62);
								builder.setTitleRes(R.string.dialog_title);
								builder.setPositiveButtonRes(R.string.ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegativeHidden(true);
								builder.buildAlertDialog().show();
								return;
							}
						} catch (Exception e) {
						}
						Intent intent = new Intent(context,ReportActivity.class);
						intent.putExtra("node", node);
						context.startActivity(intent);
					}else if(!node.isGroup()){//孩子
						try {
							if (BackgroundViewModel.businessUser.getType() == 2) {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										context);
								builder.setMessageRes(R.string.ORGALERT_emergency_str62);
								builder.setTitleRes(R.string.dialog_title);
								builder.setPositiveButtonRes(R.string.ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegativeHidden(true);
								builder.buildAlertDialog().show();
								return;
							}
						} catch (Exception e) {
						}
						Intent intent = new Intent(context,ReportActivity.class);
						intent.putExtra("node", node);
						context.startActivity(intent);
						return;
					}
				}
			});
			//機構展開
			lay1_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Childless groups and child rows go to the report exactly as in the lay_child
					// listener; only a group with children reaches the expand and collapse code
					// below.
					if(node.isGroup()&&(node.getChildren()==null||node.getChildren().size()==0)){
						//没有孩子直接答問卷
						try {
							if (BackgroundViewModel.businessUser.getType() == 2) {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										context);
								builder.setMessageRes(R.string.ORGALERT_emergency_str62);
								builder.setTitleRes(R.string.dialog_title);
								builder.setPositiveButtonRes(R.string.ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegativeHidden(true);
								builder.buildAlertDialog().show();
								return;
							}
						} catch (Exception e) {
						}
						Intent intent = new Intent(context,ReportActivity.class);
						intent.putExtra("node", node);
						context.startActivity(intent);
					}else if(!node.isGroup()){//孩子
						try {
							if (BackgroundViewModel.businessUser.getType() == 2) {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										context);
								builder.setMessageRes(R.string.ORGALERT_emergency_str62);
								builder.setTitleRes(R.string.dialog_title);
								builder.setPositiveButtonRes(R.string.ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegativeHidden(true);
								builder.buildAlertDialog().show();
								return;
							}
						} catch (Exception e) {
						}
						Intent intent = new Intent(context,ReportActivity.class);
						intent.putExtra("node", node);
						context.startActivity(intent);
						return;
					}
					if(!node.isGroup()){
						return;
					}
					if(node.isExpanded()){
						//collapse the tree
						node.setExpanded(false);
						iv_dir_icon.setImageResource(R.mipmap.close_icon);
						// i never advances, because each removal shifts the next row into slot i.
						// Rows with a greater level are descendants, and the first row at the same
						// or a lower level ends the loop. Example: for A(0), A1(1), A1a(2), B(0)
						// with A at position 0, A1 and then A1a are removed from slot 1; B then
						// sits in slot 1 with level 0, which is not greater, so the list is left
						// as A, B.
						for(int i=position+1;i<nodes.size();){
							if(node.getLevel()<nodes.get(i).getLevel()){
								// Clearing the flag on removed rows means a later expand shows
								// only direct children, with every subgroup closed.
								nodes.get(i).setExpanded(false);
								nodes.remove(i);
							}else{
								break;
							}
						}
						notifyDataSetChanged();
					}else{
						node.setExpanded(true);
						iv_dir_icon.setImageResource(R.mipmap.open_icon);
						// Inserting from the last child back to the first, each at position+1,
						// keeps the original order. For children c0, c1, c2 the rows after the
						// node become c2, then c1 c2, then c0 c1 c2.
						for(int i=node.getChildren().size()-1;i>=0;i--){
							SchoolContact n = node.getChildren().get(i);
							n.setExpanded(false);
							nodes.add(position+1, n);
						}
						notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			// Any failure while binding is printed, and the row is still returned, possibly
			// showing views left from its previous use.
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}

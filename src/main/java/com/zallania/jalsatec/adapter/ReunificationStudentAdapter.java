/*
 * Binds a list of LiveData-wrapped AlertRecords into data-binding rows and redraws the list
 * whenever any of them changes. getView inflates the binding once per row and keeps it in the
 * view's tag. It then subscribes the shared observer to that row's LiveData, with the hosting
 * activity as lifecycle owner. Finally it passes the current record and a new event listener to
 * the binding. The context given to the constructor must be a ReunificationStudentDetailsActivity,
 * because getView casts it to that type.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.ReunificationStudentViewBinding;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStudentDetailsActivity;
import com.zallania.jalsatec.dataBindingEventHandler.ReunifyTransferEventHandlerListener;
import com.zallania.jalsatec.entity.AlertRecord;

import java.util.List;

public class ReunificationStudentAdapter extends BaseAdapter {

	Context context;
	List<MutableLiveData<AlertRecord>> records;
	/**
	 * One observer serves every row; any record's change redraws the whole list.
	 */
	private final Observer<AlertRecord> recordObserver = new Observer<AlertRecord>() {
		@Override
		public void onChanged(AlertRecord alertRecord) {
			notifyDataSetChanged();
		}
	};

	public ReunificationStudentAdapter(List<MutableLiveData<AlertRecord>> records, Context context) {
		this.records = records;
		this.context = context;

	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or id is exposed; the binding gets the records directly in getView.
		return null;

	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ReunificationStudentViewBinding reunificationStudentViewBinding;
		if (view == null) {

			reunificationStudentViewBinding = DataBindingUtil
					.inflate(
							LayoutInflater.from(context),
							R.layout.reunification_student_view,
							null, false);
			view = reunificationStudentViewBinding.getRoot();
			view.setTag(reunificationStudentViewBinding);

		} else {
			reunificationStudentViewBinding = (ReunificationStudentViewBinding) view
					.getTag();
		}

		// Runs on every bind; LiveData ignores an observer already registered with the same owner,
		// so repeats do not stack. Registrations end when the activity's lifecycle is destroyed.
		records.get(i).observe((ReunificationStudentDetailsActivity)context, recordObserver);

		// 42 and 45 are the generated binding variable ids for the item and its listener
		reunificationStudentViewBinding.setVariable(42,
				records.get(i).getValue());
		// A new listener wraps the row's LiveData on each bind, so handlers act on that record's
		// LiveData rather than on a copy.
		reunificationStudentViewBinding.setVariable(45,
				new ReunifyTransferEventHandlerListener(context,records.get(i)));

		return view;
	}

}

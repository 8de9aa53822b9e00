package com.zallania.jalsatec.dialog.alert;

import android.content.Context;
import android.view.View;

import com.zallania.jalsatec.dialog.MyAlertDialog;
import com.zallania.jalsatec.entity.Alert;

/**
 * The incoming-alert pop-up's builder under the name the restart service uses: MyAlertDialog's
 * builder, where addAlert refills the dialog that is showing with the newest alert.
 */
public class AlertDialogBuilder extends MyAlertDialog.Builder {

	public AlertDialogBuilder(Context context) {
		super(context);
	}

	public void addAlert(Alert alert, View.OnClickListener alertChangListener) {
		bindAlert(alert, alertChangListener);
	}
}

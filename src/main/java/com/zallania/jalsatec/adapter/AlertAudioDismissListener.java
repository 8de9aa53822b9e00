package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog.
 */
class AlertAudioDismissListener
  implements DialogInterface.OnClickListener
{
  final AlertAudioClickListener this$1;

  AlertAudioDismissListener(AlertAudioClickListener param205)
  {
    this$1 = param205;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}

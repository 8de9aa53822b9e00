/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button was
 * clicked.
 */
package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;

class AlertAudioDismissListener
  implements DialogInterface.OnClickListener
{
  final AlertAudioClickListener owner;

  AlertAudioDismissListener(AlertAudioClickListener owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}

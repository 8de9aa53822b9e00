package com.zallania.jalsatec.adapter;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog.
 */
class ChatMessageAdapter$205$DismissListener
  implements DialogInterface.OnClickListener
{
  final ChatMessageAdapter$205 this$1;

  ChatMessageAdapter$205$DismissListener(ChatMessageAdapter$205 param205)
  {
    this$1 = param205;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}

/*
 * Routes button presses from an EditorFragment.NotesDialogFragment to its owning editor fragment,
 * picked by the dialog's mType: type 1 deletes on the positive button, the share-type array picks
 * a share format, and the quit-confirm message either cancels or saves.
 */
package com.example.android.notepad;

import android.content.DialogInterface;

class NotesDialogFragmentClickListener
  implements DialogInterface.OnClickListener
{
  final EditorFragment.NotesDialogFragment dialogFragment;

  NotesDialogFragmentClickListener(EditorFragment.NotesDialogFragment notesDialogFragment)
  {
    this.dialogFragment = notesDialogFragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    // Does nothing when the dialog has no editor fragment.
    if (this.dialogFragment.mFragment == null)
      return;
    switch (this.dialogFragment.mType)
    {
    case 1:
      switch (whichButton)
      {
      // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
      case -1:
        this.dialogFragment.mFragment.doNoteDeleteOperation();
        this.dialogFragment.mFragment.deleteSpNoteId();
        break;
      default:
        break;
      }
      break;
    case R.array.menu_share_type:
    {
      if (dialog != null)
        dialog.dismiss();
      int shareType = whichButton;
      // When mTitleType is 1, the list index is shifted by one, e.g. the first item (0) asks for
      // share type 1.
      if (this.dialogFragment.mTitleType == 1)
        shareType = whichButton + 1;
      this.dialogFragment.mFragment.doNoteShareOperation(shareType);
      break;
    }
    case R.string.dialog_notedetail_quit_confirm_message:
      switch (whichButton)
      {
      case -2:
        this.dialogFragment.mFragment.cancelSave();
        break;
      case -1:
        this.dialogFragment.mFragment.savedIfNoError();
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }
}

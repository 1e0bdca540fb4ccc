/*
 * Supplies a notes list item view inflated from rnotepad_list_item only when the system property
 * ro.config.ar_layout_notepad reads true; otherwise it returns null.
 */
package com.example.android.notepad;

import android.content.Context;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;

public class HwCustNotesListAdapterWrapperImpl extends HwCustNotesListAdapterWrapper
{
  public static final String AR_LAYOUT_NOTEPAD = "ro.config.ar_layout_notepad";

  @Override
  public View getListItemView(Context context)
  {
    View itemView = null;
    // A null context also yields null, and a missing property counts as false.
    if ((context != null) && (SystemProperties.getBoolean("ro.config.ar_layout_notepad", false)))
      itemView = LayoutInflater.from(context).inflate(R.layout.rnotepad_list_item, null);
    return itemView;
  }
}

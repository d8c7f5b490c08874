/*
 * Builds an Android alert dialog whose content is the inflated spinner layout with a message, and
 * lets that message change while it is open. Each show overload passes a null cancel listener or a
 * zero icon to build where it takes none, then creates and shows the dialog. build tags the
 * content view with a fixed id, and updateMessage finds the view again by that id.
 */
package com.WelvoVik.HoloEverywhere;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.WelvoVik.HoloEverywhere.app.AlertDialog;

public class HoloIndeterminateProgressDialogBuilder
{
  public static AlertDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
    AlertDialog.Builder b = build(context, title, message, cancelable, null, 0);
    AlertDialog d = b.create();
    d.show();
    return d;
  }

  public static AlertDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    AlertDialog.Builder b = build(context, title, message, cancelable, cancelListener, 0);
    AlertDialog d = b.create();
    d.show();
    return d;
  }

  public static AlertDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable, int iconResId) {
    AlertDialog.Builder b = build(context, title, message, cancelable, null, iconResId);
    AlertDialog d = b.create();
    d.show();
    return d;
  }

  public static AlertDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int iconResId) {
    AlertDialog.Builder b = build(context, title, message, cancelable, cancelListener, iconResId);
    AlertDialog d = b.create();
    d.show();
    return d;
  }

  public static AlertDialog.Builder build(Context context, CharSequence title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int iconResId)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setCancelable(cancelable);
    // A zero icon id means no icon is set.
    if (iconResId != 0) {
      builder.setIcon(iconResId);
    }
    if (cancelListener != null) {
      builder.setOnCancelListener(cancelListener);
    }
    View v = View.inflate(context, R.layout.alert_dialog_spinner,null);
    // updateMessage looks up this same literal, so both places must change together.
    v.setId(4342338);
    TextView messageView = v.findViewById(R.id.message);
    messageView.setText(message);
    builder.setView(v);
    // The builder is returned before create, so callers can add buttons or other settings first.
    return builder;
  }

  public static void updateMessage(AlertDialog dialog, CharSequence message) {
    // If the id or the message view is not found, the call changes nothing.
    View v = dialog.findViewById(4342338);
    if (v != null) {
      TextView messageView = v.findViewById(R.id.message);
      if (messageView != null)
        messageView.setText(message);
    }
  }
}

// Stand-in for the HoloEverywhere library's AlertDialog, which is not served. It hands on to the
// platform's AlertDialog and offers only the calls that this project makes.
package com.WelvoVik.HoloEverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final AlertDialog m_dialog;

		public Builder(Context context) {
			m_dialog = new AlertDialog(context);
		}

		public Builder setTitle(int titleId) {
			m_dialog.setTitle(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			m_dialog.setTitle(title);
			return this;
		}

		public Builder setMessage(int messageId) {
			m_dialog.setMessage(m_dialog.getContext().getText(messageId));
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			m_dialog.setButton(BUTTON_POSITIVE, m_dialog.getContext().getText(textId), listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			m_dialog.setButton(BUTTON_NEGATIVE, m_dialog.getContext().getText(textId), listener);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			m_dialog.setCancelable(cancelable);
			return this;
		}

		public Builder setIcon(int iconId) {
			m_dialog.setIcon(iconId);
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			m_dialog.setOnCancelListener(listener);
			return this;
		}

		public Builder setView(View view) {
			m_dialog.setView(view);
			return this;
		}

		/**
		 * create hands back the one dialog that every setter has already changed, so a second call
		 * returns the same object; the platform's AlertDialog.Builder makes a new dialog on each
		 * create.
		 */
		public AlertDialog create() {
			return m_dialog;
		}
	}
}

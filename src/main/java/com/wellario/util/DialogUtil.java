/*
 * Builds AlertDialogs: the showAlert overloads funnel into the four-argument one, and showPrompt
 * adds a single-line EditText and reports the result through PromptListener.
 */
package com.wellario.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

/**
 * Alerts and prompts.
 */
public class DialogUtil {

	/**
	 * Only one of the two methods is called, and only from a button of the prompt.
	 */
	public interface PromptListener {
		void onStringInput(String value);

		void onCancel();
	}

	public static void showAlert(Context context, String title, String message) {
		showAlert(context, title, message, null);
	}

	public static void showAlert(Context context, int titleId, int messageId) {
		// Both resource ids are turned into strings before the call, so they must be valid string
		// ids.
		showAlert(context, context.getString(titleId), context.getString(messageId));
	}

	public static void showAlert(Context context, String title, String message, OnClickListener listener) {
		// With no listener the alert can be closed with back; with a listener it can't be
		// cancelled, so the listener runs only through OK.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(listener == null)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}

	public static void showPrompt(Context context, String title, String message, boolean cancelable,
			String okText, final PromptListener listener) {
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(input)
				.setCancelable(cancelable)
				.setPositiveButton(okText, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when OK is pressed; an empty field gives an empty
						// string, not null.
						listener.onStringInput(input.getText().toString());
					}
				});
		// Without cancelable there is no Cancel button; even with it, closing with back or a tap
		// outside does not call onCancel, because only this button does.
		if (cancelable) {
			builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			});
		}
		builder.show();
	}
}

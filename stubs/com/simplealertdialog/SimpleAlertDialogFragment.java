// Stand-in for SimpleAlertDialogFragment (com.simplealertdialog): a DialogFragment whose buttons report to the target fragment or Activity.
package com.simplealertdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Builds a SimpleAlertDialog from the arguments that Builder stores, reading each text as a String
 * or a string resource id. Button clicks go with the request code to the target fragment if it
 * implements SimpleAlertDialog.OnClickListener, otherwise to the Activity, and are dropped if
 * neither does.
 */
public class SimpleAlertDialogFragment extends DialogFragment {

	private static final String TITLE = "title", MESSAGE = "message", POSITIVE = "positive", NEGATIVE = "negative",
			CANCELABLE = "cancelable", REQUEST_CODE = "requestCode";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final SimpleAlertDialog dialog = new SimpleAlertDialog(getActivity());
		dialog.setTitle(text(args, TITLE));
		dialog.setMessage(text(args, MESSAGE));
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				SimpleAlertDialog.OnClickListener listener = null;
				if (getTargetFragment() instanceof SimpleAlertDialog.OnClickListener) {
					listener = (SimpleAlertDialog.OnClickListener) getTargetFragment();
				} else if (getActivity() instanceof SimpleAlertDialog.OnClickListener) {
					listener = (SimpleAlertDialog.OnClickListener) getActivity();
				}
				if (listener == null) {
					return;
				}
				int requestCode = args.getInt(REQUEST_CODE);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					listener.onDialogPositiveButtonClicked(dialog, requestCode, dialog.getButton(which));
				} else {
					listener.onDialogNegativeButtonClicked(dialog, requestCode, dialog.getButton(which));
				}
			}
		};
		if (text(args, POSITIVE) != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, text(args, POSITIVE), onClick);
		}
		if (text(args, NEGATIVE) != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text(args, NEGATIVE), onClick);
		}
		setCancelable(args.getBoolean(CANCELABLE, true));
		return dialog;
	}

	/** The text stored under key, as a String or as a string resource id. */
	private CharSequence text(Bundle args, String key) {
		Object value = args.get(key);
		return value instanceof Integer ? getActivity().getText((Integer) value) : (CharSequence) value;
	}

	public static class Builder {

		private final Bundle args = new Bundle();

		public Builder setTitle(String title) {
			args.putString(TITLE, title);
			return this;
		}

		public Builder setTitle(int resId) {
			args.putInt(TITLE, resId);
			return this;
		}

		public Builder setMessage(String message) {
			args.putString(MESSAGE, message);
			return this;
		}

		public Builder setMessage(int resId) {
			args.putInt(MESSAGE, resId);
			return this;
		}

		public Builder setPositiveButton(String text) {
			args.putString(POSITIVE, text);
			return this;
		}

		public Builder setPositiveButton(int resId) {
			args.putInt(POSITIVE, resId);
			return this;
		}

		public Builder setNegativeButton(String text) {
			args.putString(NEGATIVE, text);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			args.putBoolean(CANCELABLE, cancelable);
			return this;
		}

		public Builder setRequestCode(int requestCode) {
			args.putInt(REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleAlertDialogFragment create() {
			SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment();
			fragment.setArguments(new Bundle(args));
			return fragment;
		}
	}
}

/*
 * Builds and shows a styled dialog with an optional title, message, up to three buttons and a
 * hidden text field. Callers chain Builder setters to collect text, listeners, colors and flags,
 * then call create(). create() inflates the customdialog layout into a new CustomDialog using the
 * mystyle theme. It then hides the title or message when blank, shows or removes each button, and
 * wires every click either to the given listener or to a plain dismiss. The EditText is looked up
 * during create(), so getEditText() only returns something after create() has run.
 */
package com.ralvalor.live.lm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvalor.live.R;

/**
 * Only forwards the theme to Dialog; instances are made by Builder.create(), which passes
 * R.style.mystyle.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String confirmText;
		private String cancelText;
		private String neutralText;
		private OnClickListener confirmListener;
		private OnClickListener cancelListener;
		private OnClickListener neutralListener;
		private int confirmTextColor;
		private int cancelTextColor;
		private boolean showEdit;
		/**
		 * Defaults to true and is applied with Dialog.setCancelable at the end of create(), so
		 * back-key dismissal stays on unless a caller turns it off.
		 */
		private boolean cancelable = true;
		/**
		 * Null until create() runs; each create() call overwrites it with the edit field of the
		 * dialog it just built.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean canBeCancelable) {
			this.cancelable = canBeCancelable;
			return this;
		}

		/**
		 * Returns null before create(). After create() it returns the field of the most recent
		 * dialog, which is only visible if setShowEdit(true) was called.
		 */
		public EditText getEditText() {
			return editText;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			// The resource must hold plain text, because the CharSequence from getText is cast to
			// String.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param confirmText
		 */
		public Builder setConfirmButton(int confirmText, OnClickListener listener) {
			// The listener may be null, in which case create() makes the confirm button just
			// dismiss the dialog.
			this.confirmText = (String) context
					.getText(confirmText);
			this.confirmListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param cancelText
		 */
		public Builder setCancelButton(int cancelText,
				OnClickListener listener) {
			this.cancelText = (String) context
					.getText(cancelText);
			this.cancelListener = listener;
			return this;
		}

		public Builder setShowEdit(boolean isShow) {
			this.showEdit = isShow;
			return this;
		}

		public Builder setConfirmTextColor(int color) {
			confirmTextColor = color;
			return this;
		}

		public Builder setCancelTextColor(int color) {
			cancelTextColor = color;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
			View layout = inflater.inflate(R.layout.customdialog, null);
			dialog.addContentView(layout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			editText = layout.findViewById(R.id.edit);
			// set the title
			if (title == null || title.trim().length() == 0) {
				// A null or whitespace-only title, such as "  " which trims to length 0, removes
				// the title view instead of showing empty text. A non-blank title is drawn in fake
				// bold.
				layout.findViewById(R.id.title).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			// set the content message
			if (message == null || message.trim().length() == 0) {
				// Uses the same blank test as the title, so a message of only spaces hides the
				// message view.
				layout.findViewById(R.id.message).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			
			//加入中立按钮
			if(neutralText!=null && confirmText!=null && cancelText!=null){
				((TextView) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
				if (neutralListener != null) {
					// The neutral branch runs only when neutral, confirm and cancel texts are all
					// non-null.
					layout.findViewById(R.id.neutral_btn).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Passes BUTTON_NEUTRAL here, and BUTTON_POSITIVE and BUTTON_NEGATIVE
							// below, so one listener can tell the buttons apart.
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				} else {
					layout.findViewById(R.id.neutral_btn).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}else{
				// Without all three texts, the neutral button and its single_line divider are
				// removed, leaving at most the confirm and cancel buttons.
				layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.single_line).setVisibility(View.GONE);
			}

			// set the positive button and click listener
			if (confirmText != null) {
				((TextView) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
				// When a listener is given, the click only calls it and does not dismiss the
				// dialog; the listener has to dismiss if it wants the dialog closed.
				if (confirmListener != null) {
					layout.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else {
					layout.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} else {
				// With no confirm text, the confirm button and second_line divider are removed,
				// and cancel gets the single_btn_select background as the lone button. If cancel
				// text is also null, both buttons end up hidden.
				layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.second_line).setVisibility(View.GONE);
				layout.findViewById(R.id.cancel_btn).setBackgroundResource(
						R.drawable.single_btn_select);
			}
			// do the necessary when cancel button is clicked
			if (cancelText != null) {
				((TextView) layout.findViewById(R.id.cancel_btn)).setText(cancelText);
				// As with confirm, a given listener replaces the automatic dismiss rather than
				// adding to it.
				if (cancelListener != null) {
					layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				} else {
					layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} else {
				// Mirrors the confirm case, so a dialog with only confirm text shows a single
				// full-style confirm button.
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.second_line).setVisibility(View.GONE);
				layout.findViewById(R.id.confirm_btn).setBackgroundResource(
						R.drawable.single_btn_select);
			}

			// 显示文本编辑框
			if (showEdit)
				layout.findViewById(R.id.edit_layout).setVisibility(
						View.VISIBLE);

			// A color of 0 counts as unset and keeps the layout's color. For example,
			// setConfirmTextColor(0xFFFF0000) is applied, while the default 0 is skipped.
			if (confirmTextColor != 0) {
				((TextView) layout.findViewById(R.id.confirm_btn))
						.setTextColor(confirmTextColor);
			}
			if (cancelTextColor != 0) {
				((TextView) layout.findViewById(R.id.cancel_btn))
						.setTextColor(cancelTextColor);
			}

			dialog.setContentView(layout);
			// Applied last, so it covers the final dialog regardless of what the layout did.
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}

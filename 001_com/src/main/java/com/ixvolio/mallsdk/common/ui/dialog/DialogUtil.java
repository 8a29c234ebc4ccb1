/*
 * Builds and shows a fixed-width dialog from one layout, with an optional title, description or
 * text input, and up to two buttons. Each public overload fills in defaults and passes everything
 * to showDialog. showDialog hides every part whose text is empty, styles highlighted buttons, and
 * sends button clicks to a DialogListener. The dialog is shown only when the context is an
 * Activity that is not finishing, but it is returned either way.
 */
package com.ixvolio.mallsdk.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvolio.mallsdk.R;
import com.ixvolio.mallsdk.common.utils.DensityUtils;
import com.ixvolio.mallsdk.common.utils.KeyboardUtils;
import com.ixvolio.mallsdk.common.view.ButtonBgUi;

public class DialogUtil {

    /**
     * Gives a two-button dialog that can be cancelled by the back key or by touching outside it,
     * with neither button highlighted.
     */
    public static Dialog showNormalDialog(Context context, CharSequence title, CharSequence description,
                                          CharSequence leftBtnText, CharSequence rightBtnText,
                                          DialogListener listener) {
        return showNormalDialog(context, title, description, leftBtnText, rightBtnText, true, listener);
    }

    public static Dialog showNormalDialog(Context context, CharSequence title, CharSequence description,
                                          CharSequence leftBtnText, CharSequence rightBtnText,
                                          boolean cancelable, DialogListener listener) {
        return showNormalDialog(context, title, description, leftBtnText, false, rightBtnText, false, cancelable, listener);
    }

    /**
     * Passes a null hint and input type 0, so the text input stays hidden and the dialog shows
     * plain text only.
     */
    public static Dialog showNormalDialog(Context context, CharSequence title, CharSequence description,
                                          CharSequence leftBtnText, boolean highlightLeftBtn,
                                          CharSequence rightBtnText, boolean highlightRightBtn,
                                          boolean cancelable, DialogListener listener) {
        return showDialog(context, title, description, null, 0, leftBtnText, highlightLeftBtn, rightBtnText, highlightRightBtn, cancelable, listener);
    }

    /**
     * A null left text hides the left button and the divider, which leaves one highlighted right
     * button.
     */
    public static Dialog showOneButtonDialog(Context context, CharSequence title, CharSequence description,
                                             CharSequence confirmBtnText, boolean cancelable, DialogListener listener) {
        return showDialog(context, title, description, null, 0, null, false, confirmBtnText, true, cancelable, listener);
    }

    /**
     * A non-empty hint puts the dialog in edit mode, in which the right button leaves the dialog
     * open. This overload is always cancelable.
     */
    public static Dialog showEditTextDialog(Context context,
                                            CharSequence title,
                                            CharSequence editHintText,
                                            int inputType,
                                            CharSequence leftBtnText,
                                            boolean highlightLeftBtn,
                                            CharSequence rightBtnText,
                                            boolean highlightRightBtn,
                                            DialogListener listener) {
        return showDialog(context, title, null, editHintText, inputType, leftBtnText, highlightLeftBtn, rightBtnText, highlightRightBtn, true, listener);
    }

    /**
     * An empty or null text for the title, description, hint or either button hides that part.
     * inputType is set on the input even when the input stays hidden.
     */
    public static Dialog showDialog(Context context, CharSequence title, CharSequence description, CharSequence editHintText, int inputType, CharSequence leftBtnText, boolean highlightLeftBtn, CharSequence rightBtnText, boolean highlightRightBtn, boolean cancelable, DialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_util);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        final Window dlgWin = dialog.getWindow();
        if (dlgWin != null) {
            dlgWin.setWindowAnimations(R.style.SpringBackAnimation);
            // Clears the decor padding, then fixes the width at 295dp converted to pixels for the
            // screen's density, with height wrapping the content.
            dlgWin.getDecorView().setPadding(0, 0, 0, 0);
            final WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
            dlgLp.width = DensityUtils.Companion.dp2px(context, 295f);
            dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dlgWin.setAttributes(dlgLp);
        }
        dialog.setContentView(view);
        // The one flag controls both back-key cancelling and touch-outside cancelling.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        TextView titleView = dialog.findViewById(R.id.dialog_info_text1);
        TextView descriptionView = dialog.findViewById(R.id.dialog_info_text2);
        EditText editText = dialog.findViewById(R.id.dialog_edit_text);
        editText.setInputType(inputType);
        ButtonBgUi leftButton = dialog.findViewById(R.id.dialog_btn_left);
        ButtonBgUi rightButton = dialog.findViewById(R.id.dialog_btn_right);
        View buttonDivider = dialog.findViewById(R.id.dialog_button_divider);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(description);
        }
        // A hint switches to edit mode, and the description is hidden even if one was given, so
        // the input takes its place.
        if (TextUtils.isEmpty(editHintText)) {
            editText.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.setHint(editHintText);
        }
        if (!TextUtils.isEmpty(leftBtnText)) {
            // Highlighting swaps the button to color_default_dark with white text; otherwise the
            // layout's own styling stays.
            if (highlightLeftBtn) {
                leftButton.setDefaultColor(context.getResources().getColor(R.color.color_default_dark));
                leftButton.setTextColor(Color.WHITE);
            }
            leftButton.setText(leftBtnText);
            leftButton.setVisibility(View.VISIBLE);
        } else {
            // With no left button, the divider is hidden too and the right button loses its left
            // margin.
            leftButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
            params.leftMargin = 0;
            rightButton.setLayoutParams(params);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            if (highlightRightBtn) {
                rightButton.setDefaultColor(context.getResources().getColor(R.color.color_default_dark));
                rightButton.setTextColor(Color.WHITE);
            }
            rightButton.setText(rightBtnText);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The keyboard is hidden before the callback when the input is in use. The left button
        // always dismisses the dialog after onLeftClick runs.
        leftButton.setOnClickListener(v -> {
            if (editText.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideSoftInput(editText);
            }
            if (listener != null) {
                listener.onLeftClick(dialog);
            }
            dialog.dismiss();
        });
        // onRightClick always gets the input's Editable, which is simply empty when the input is
        // hidden.
        rightButton.setOnClickListener(v -> {
            if (editText.getVisibility() == View.VISIBLE) {
                KeyboardUtils.hideSoftInput(editText);
            }
            if (listener != null) {
                listener.onRightClick(dialog, editText.getText());
            }
            // In edit mode the dialog stays open; the listener decides when to dismiss it
            if(editText.getVisibility()!= View.VISIBLE) {
                dialog.dismiss();
            }
        });
        // A non-Activity context or a finishing Activity skips show(), and any exception from
        // show() is printed rather than thrown, so callers must not assume the returned dialog is
        // visible.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }

    public interface DialogListener {

        void onLeftClick(DialogInterface dialog);

        /**
         * Gets the dialog and the input's current text, so in edit mode it can read the text and
         * dismiss the dialog.
         */
        void onRightClick(DialogInterface dialog, Editable text);
    }
}

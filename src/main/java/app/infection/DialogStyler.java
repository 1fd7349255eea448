package app.infection;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlaza.totalvirusdefender.R;

/**
 * Applies light or dark colours to an AlertDialog's window and buttons.
 */
public class DialogStyler {

    // Method to apply theme to a dialog
    public void applyDialogTheme(AlertDialog dialog, Context context, int currentTheme) {
        // A theme of 0 selects the light resources; any other value selects the dark ones.
        int backgroundResId;
        int textColorResId;

        // Determine background and text color based on the theme
        if (currentTheme == 0) {
            backgroundResId = R.drawable.dialog_round_corners;  // Light theme background
            textColorResId = R.color.colorAlertButton;          // Light theme text color
        } else {
            backgroundResId = R.drawable.dialog_round_corners_dark;  // Dark theme background
            textColorResId = R.color.colorAlertButtonDark;           // Dark theme text color
        }

        // Set the background of the dialog
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(backgroundResId);
        }

        // Set text color for the positive button
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // A button that does not exist, or that has not been created yet because the dialog is not
        // shown, returns null and is skipped. Call this after show() to colour the buttons.
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(textColorResId));
        }

        // Set text color for the negative button
        TextView negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(textColorResId));
        }

        // Set text color for the neutral button
        TextView neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(context.getResources().getColor(textColorResId));
        }
    }
}

/*
 * Builds the app's "About" dialog. It fills the about-message string resource with the app name
 * and parses the result as HTML. The styled text goes into a text view inflated from a layout,
 * with clickable links, and the view is shown inside an alert dialog that has a title and a single
 * close button.
 */
package name.welnetro.android.spoticon.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import name.welnetro.android.spoticon.R;

public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Spanned aboutText;
        // The two-argument fromHtml with a mode flag exists only from Android N (API 24), so older
        // devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutText = Html.fromHtml(getString(R.string.dialog_message_about, getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY);
        } else {
            aboutText = Html.fromHtml(getString(R.string.dialog_message_about, getString(R.string.app_name)));
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the alert dialog supplies the container when the view is set
        // on the builder.
        View v = inflater.inflate(R.layout.about_text, null);
        TextView tv = (TextView)v.findViewById(R.id.about);
        tv.setText(aboutText);
        // Without this movement method, links in the HTML are drawn but do not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setTitle(getString(R.string.dialog_title_about))
                .setView(v)
                .setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                    // The listener is empty because an alert dialog button already dismisses the
                    // dialog after its listener runs.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}

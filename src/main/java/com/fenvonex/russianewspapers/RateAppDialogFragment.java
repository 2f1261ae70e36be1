/*
 * Asks the user to rate the app. Confirming marks it as rated and opens its store page; cancelling
 * counts the refusal and closes the activity.
 */
package com.fenvonex.russianewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * This is where you rate the app.
 */
public class RateAppDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Opens the store page through the market scheme. If no app can handle that scheme, the
     * exception is printed and nothing else happens.
     */
    private void openMarketPage(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenvonex.russianewspapers"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate_application_title)
                .setMessage(R.string.rate_application_text)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Newspaper.setRated(true);
                        openMarketPage();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Newspaper.incrementRatingCount();
                        // Declining sends the task to the background and finishes the activity, so
                        // the app leaves the screen.
                        getActivity().moveTaskToBack(true);
                        getActivity().finish();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

/*
 * Shows a form for a newspaper's name, mobile URL and web URL, and on OK inserts a new user-added
 * row through the content resolver at NewspapersDbAdapter.databaseUri. It then calls the listener
 * and dismisses itself. The OK button is built without a handler and gets its real one in
 * onResume. That way a press with an empty name shows an error and leaves the dialog open instead
 * of closing it. setOnAddListener has to be called before OK is pressed, because the handler calls
 * the listener without checking it.
 */
package com.fenvonex.russianewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AddNewspaperDialog extends DialogFragment {
     private View dialogView;
     private LayoutInflater inflater;
     private AddNewspaperListener listener;

     /**
      * Stores the callback that the OK handler calls after a successful insert.
      */
     public void setOnAddListener(AddNewspaperListener listener) {
          this.listener = listener;
     }

     @Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

          inflater = getActivity().getLayoutInflater();

          dialogView = inflater.inflate(R.layout.alert_dialog_add_newspaper, null);
          // The positive button gets a null listener here and is wired in onResume; the empty
          // negative listener still lets the builder's default close the dialog on Cancel.
          builder.setView(dialogView).setTitle(R.string.alert_dialog_add_newspaper_title).setPositiveButton(R.string.alert_dialog_ok, null).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {

               }
          });

          return builder.create();
     }

     @Override
     public void onResume() {
          super.onResume();
          // The dialog has been shown by onResume, so getButton returns the real button here;
          // setting its click listener replaces the builder's auto-dismiss, so the dialog only
          // closes through d.dismiss below.
          final AlertDialog d = (AlertDialog) getDialog();
          d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    final TextView errorView = (TextView) dialogView.findViewById(R.id.error_message);
                    final EditText nameEdit = (EditText) dialogView.findViewById(R.id.newspaper_name_edit);
                    final EditText urlEdit = (EditText) dialogView.findViewById(R.id.newspaper_url_edit);
                    final EditText webUrlEdit = (EditText) dialogView.findViewById(R.id.newspaper_web_url_edit);

                    String name = nameEdit.getText().toString();
                    String url = urlEdit.getText().toString();
                    String urlWeb = webUrlEdit.getText().toString();

                    // Only the name is checked; empty URLs are stored as empty strings.
                    if (name.equals("")) {
                         errorView.setText(R.string.error_name_cant_empty);
                    } else {
                         ContentValues values = new ContentValues();
                         // Single quotes become backquotes, and the same text serves as both key
                         // and display name, e.g. "Moscow's" is stored as "Moscow`s" in both
                         // columns.
                         String storedName = name.replace("'", "`");

                         values.put("newspaper_key", storedName);
                         values.put("newspaper_name", storedName);
                         values.put("newspaper_url", url);
                         values.put("newspaper_web_url", urlWeb);
                         // A new row is marked as a user-added type, starts with a usage counter
                         // of 0, is a favourite, is not deleted and has order 1.
                         values.put("newspaper_type", "user");
                         values.put("newspaper_addedby", "user");
                         values.put("counter", 0);
                         values.put("newspaper_is_favorite", 1);
                         values.put("newspaper_is_deleted", 0);
                         values.put("newspaper_order", 1);
                         getActivity().getContentResolver().insert(NewspapersDbAdapter.databaseUri, values);

                         inflater.inflate(R.layout.newspaper_list_fragment, null, false);
                         listener.onNewspaperAdded();
                         d.dismiss();
                    }
               }
          });
     }

     interface AddNewspaperListener {
          void onNewspaperAdded();
     }
}

/*
 * Edits a newspaper in the same layout as the add dialog, pre-filled from a NewspaperItem that
 * arrives as JSON under the argument "myListItem". On OK it updates the row whose newspaper_key
 * equals the item's original key and calls the listener. It keeps the item's counter, favourite
 * flag and order, and it resets the type to user-added and the deleted flag to 0. As in the add
 * dialog, the OK handler is attached in onResume so an empty name shows an error and leaves the
 * dialog open. Callers must set the arguments and call setOnEditListener before OK is pressed.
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

import com.google.gson.Gson;

public class EditNewspaperDialog extends DialogFragment {
    /**
     * The edit fields are kept in fields because onCreateDialog fills them and the OK handler
     * created in onResume reads them.
     */
    TextView errorView;
    EditText nameEdit;
    EditText urlEdit;
    EditText webUrlEdit;
    private LayoutInflater inflater;
    private NewspaperItem newspaperItem;
    private EditNewspaperListener listener;

    public void setOnEditListener(EditNewspaperListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must hold "myListItem" as Gson JSON of a NewspaperItem; the fields
        // pre-filled below come from it.
        String jsonItem = getArguments().getString("myListItem");
        newspaperItem = new Gson().fromJson(jsonItem, NewspaperItem.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.alert_dialog_add_newspaper, null);

        errorView = (TextView) dialogView.findViewById(R.id.error_message);
        nameEdit = (EditText) dialogView.findViewById(R.id.newspaper_name_edit);
        urlEdit = (EditText) dialogView.findViewById(R.id.newspaper_url_edit);
        webUrlEdit = (EditText) dialogView.findViewById(R.id.newspaper_web_url_edit);
        nameEdit.setText(newspaperItem.name);
        urlEdit.setText(newspaperItem.url);
        webUrlEdit.setText(newspaperItem.webUrl);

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
        final AlertDialog d = (AlertDialog) getDialog();
        d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = nameEdit.getText().toString();
                String url = urlEdit.getText().toString();
                String urlWeb = webUrlEdit.getText().toString();

                if (name.equals("")) {
                    errorView.setText(R.string.error_name_cant_empty);

                } else {
                    ContentValues values = new ContentValues();

                    // Quotes are replaced as in the add dialog, so a name edited to "Moscow's"
                    // becomes "Moscow`s".
                    String storedName = name.replace("'", "`");

                    values.put("action", 3);
                    // The key takes the new name while the where clause matches the old key, so
                    // renaming "A" to "B" updates the row keyed "A" and re-keys it "B".
                    values.put("newspaper_key", storedName);
                    values.put("newspaper_name", storedName);
                    values.put("newspaper_url", url);
                    values.put("newspaper_web_url", urlWeb);
                    values.put("newspaper_type", "user");
                    values.put("newspaper_addedby", "user");
                    // Counter, favourite flag and order carry over from the item, so an edit does
                    // not reset usage or position.
                    values.put("counter", newspaperItem.counter);
                    values.put("newspaper_is_favorite", newspaperItem.favorite);
                    values.put("newspaper_is_deleted", 0);
                    values.put("newspaper_order", newspaperItem.order);

                    String where = "newspaper_key=?";
                    String[] whereArgs = new String[]{String.valueOf(newspaperItem.key)};
                    getActivity().getContentResolver().update(NewspapersDbAdapter.databaseUri, values, where, whereArgs);

                    inflater.inflate(R.layout.newspaper_list_fragment, null, false);
                    listener.onNewspaperEdited();
                    d.dismiss();
                }
            }
        });
    }

    interface EditNewspaperListener {
        void onNewspaperEdited();
    }
}

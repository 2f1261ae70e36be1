/*
 * Binds newspaper rows from a database cursor into a RecyclerView and reacts to taps, long presses
 * and drag-and-drop on them. A tap counts a visit, logs an analytics event and opens the newspaper
 * either in an external browser or in NewsBrowserActivity. A long press inside MainActivity opens
 * an action mode offering delete, favourite and edit. Dragging moves rows on screen through
 * onItemMove, writes the new order to the database only on drop, and then reloads the whole list.
 * The selected row's key is kept in a static field so its highlight survives rebinding and adapter
 * rebuilds.
 */
package com.fenvonex.russianewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvonex.russianewspapers.a.DragStartListener;
import com.fenvonex.russianewspapers.a.ItemMoveListener;
import com.fenvonex.russianewspapers.a.ItemTouchViewHolder;
import com.fenvonex.russianewspapers.b.RecyclerViewLoader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

public class NewspaperAdapter extends CursorRecyclerAdapter implements ItemMoveListener {

    /**
     * The decoded icons are static, so every adapter shares them, and each new adapter decodes and
     * replaces all five.
     */
    static private Bitmap webIcon;
    static private Bitmap pressIcon;
    static private Bitmap sportsIcon;
    static private Bitmap favoriteIcon;
    static private Bitmap userIcon;
    /**
     * Holds the key of the last tapped or long-pressed newspaper. Because it is static, any
     * adapter instance that rebinds that row highlights it again.
     */
    static private String selectedKey = null;
    /**
     * Holds the row this adapter currently paints with the highlight colour, so the next selection
     * can reset it to white.
     */
    private View highlightedView = null;
    public Activity activity;
    private final DragStartListener listener;
    private FirebaseAnalytics analytics;

    public NewspaperAdapter(Activity activity, Cursor cursor, DragStartListener listener) {
        super(cursor);
        this.activity = activity;
        analytics = FirebaseAnalytics.getInstance(activity);
        this.listener = listener;

        Resources res = activity.getResources();

        webIcon = BitmapFactory.decodeResource(res,R.drawable.newspaper_web_icon);
        pressIcon = BitmapFactory.decodeResource(res,R.drawable.newspaper_press_icon);
        sportsIcon = BitmapFactory.decodeResource(res,R.drawable.newspaper_sports_icon);
        userIcon = BitmapFactory.decodeResource(res,R.drawable.newspaper_useradded_icon);
        favoriteIcon = BitmapFactory.decodeResource(res,R.drawable.newspaper_favorite_icon);
    }



    /**
     * Maps a newspaper type string to one of the shared icons. Any type outside the five known
     * ones yields null, and the bind then leaves the image view as it was.
     */
    private Bitmap iconForType(String type){
        if(type.equals("news")) {
            return pressIcon;
        }
        if(type.equals("sport")) {
            return sportsIcon;
        }
        if(type.equals("tech")) {
            return webIcon;
        }
        if(type.equals("user")) {
            return userIcon;
        }
        if(type.equals("favorites")) {
            return favoriteIcon;
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent,viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindNewspaper((NewspaperViewHolder)holder,cursor);
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onItemDropped(int fromPosition, int toPosition) {
        // Both positions are shifted up by one before they reach the database, so a drag from the
        // first row to the third is passed as 1 and 3.
        fromPosition++;
        toPosition++;
        Log.d("newsdebug", "fromPosition:" +fromPosition+ ", toPosition:" +toPosition);

        Newspaper.getDbAdapter().reorderNewspaper(activity, fromPosition, toPosition);

        // Records the drop target, in its shifted form, as the last position.
        Newspaper.lastPosition = toPosition;

        // Reloads the list from the database after the reorder. The cast requires the adapter's
        // activity to be a MainActivity.
        RecyclerViewLoader.load(activity, ((MainActivity) activity).listFragment.recyclerView, listener);
    }

    /**
     * Called repeatedly while a row is dragged. It only moves the row on screen and returns true
     * to accept the move; the database is left untouched until onItemDropped.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        this.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Copies the cursor's current row into a NewspaperItem stored on the holder, so later clicks
     * and action-mode actions work on that snapshot rather than on the cursor.
     */
    public void bindNewspaper(NewspaperViewHolder holder, Cursor cursor){
        NewspaperItem current = NewspaperItem.fromCursor(cursor);
        holder.newspaper = current;
        holder.titleView.setText(current.getName());
        Bitmap icon = iconForType(current.getType());
        if(icon != null)
            holder.iconView.setImageBitmap(icon);

        // A row whose key matches selectedKey gets the highlight colour and becomes
        // highlightedView. Every other row is set to white, which also clears colour left on
        // recycled views.
        if(holder.newspaper.key.equals(selectedKey)) {
            holder.itemView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.colorHighlight));
            highlightedView = holder.itemView;
        }
        else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // Only layouts that contain a handle view get drag support. Pressing down on the handle
        // starts the drag through the listener, and returning false lets the touch continue to
        // other handlers.
        if(holder.handleView != null){
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (android.support.v4.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        listener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Picks the row layout: news_item only when the host is MainActivity with user ordering and
     * the "all" filter, and news_item_navdrawer in every other case.
     */
    public NewspaperViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;

        if(activity instanceof MainActivity) {
            if (Newspaper.orderBy.equals("user")) {
                if (Newspaper.currentFilter.equals("all")) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.news_item, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.news_item_navdrawer, parent, false);
                }
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_item_navdrawer, parent, false);
            }
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_item_navdrawer, parent, false);
        }

        return new NewspaperViewHolder(view);
    }

    /**
     * Holds one row's views and its NewspaperItem, and owns the click, long-click and action-mode
     * handling for that row.
     */
    public class NewspaperViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        View itemView;
        TextView titleView;
        ImageView iconView;
        ImageView handleView;
        NewspaperItem newspaper;
        /**
         * Holds the action mode started by a long press, or null when none is open;
         * onDestroyActionMode sets it back to null.
         */
        android.support.v7.view.ActionMode actionMode;
        private android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback() {
            // Asks for confirmation before deleting. Only the positive button removes the
            // newspaper by key, reloads the list and shows a toast; the negative button does
            // nothing.
            public void showDeleteConfirmation(){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Newspaper.getDbAdapter().removeNewspaper(newspaper.key);

                                RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, listener);

                                Toast.makeText(activity,newspaper.name + " " + activity.getString(R.string.action_msg_deleted), Toast.LENGTH_LONG).show();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.action_delete) + " - " + newspaper.name);
                    builder.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();

            }


            @Override
            public void onDestroyActionMode(android.support.v7.view.ActionMode actionMode) {
                NewspaperViewHolder.this.actionMode = null;
            }

            @Override
            public boolean onCreateActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
                // Chooses one of four context menus from two flags. The favourite flag selects the
                // unfavourite or favourite menu, and a type of user selects the variant that
                // includes an edit entry.
                MenuInflater inflater = actionMode.getMenuInflater();

                if (newspaper.favorite) {
                    if (newspaper.type.equals("user")){
                        inflater.inflate(R.menu.menu_context_long_press_unfavorite_edit, menu);
                    } else {
                        inflater.inflate(R.menu.menu_context_long_press_unfavorite, menu);
                    }
                }else{
                    if (newspaper.type.equals("user")){
                        inflater.inflate(R.menu.menu_context_long_press_favorite_edit, menu);
                    } else {
                        inflater.inflate(R.menu.menu_context_long_press_favorite, menu);
                    }
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.support.v7.view.ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.support.v7.view.ActionMode actionMode, MenuItem menuItem) {

                switch (menuItem.getItemId()){
                    case R.id.menu_delete:
                        // The action mode finishes at once while the confirmation dialog stays
                        // open; the dialog's listener performs the deletion later.
                        showDeleteConfirmation();
                        actionMode.finish();
                        return true;
                    case R.id.menu_favorite:
                        // Toggles the stored favourite flag for this key, reloads the list and
                        // reports the change in a short toast.
                        if (NewspaperViewHolder.this.newspaper.favorite){
                            Newspaper.getDbAdapter().setFavorite(NewspaperViewHolder.this.newspaper.key,false);
                            RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, listener);
                            Toast.makeText(activity,newspaper.name +" "+activity.getString(R.string.favorites_removed),Toast.LENGTH_SHORT).show();
                        }else{
                            Newspaper.getDbAdapter().setFavorite(NewspaperViewHolder.this.newspaper.key,true);
                            RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, listener);
                            Toast.makeText(activity,newspaper.name +" "+activity.getString(R.string.favorites_added),Toast.LENGTH_SHORT).show();
                        }
                        actionMode.finish();
                        return true;
                    case R.id.menu_edit:
                        // Passes the newspaper to the edit dialog as a Gson JSON string under the
                        // myListItem argument.
                        EditNewspaperDialog editNewspaperDialog = new EditNewspaperDialog();
                        Bundle bundle = new Bundle();
                        Gson gson = new Gson();
                        String json = gson.toJson(newspaper);
                        bundle.putString("myListItem", json);
                        editNewspaperDialog.setArguments(bundle);

                        // The edit dialog is shown only inside MainActivity. Its listener is
                        // attached after show and reloads the list with the list fragment as drag
                        // listener. The action mode is not finished on this path.
                        if(NewspaperAdapter.this.activity instanceof MainActivity) {
                            editNewspaperDialog.show(((MainActivity) NewspaperAdapter.this.activity).getSupportFragmentManager(), "editNewspaperDialogFragment");

                            editNewspaperDialog.setOnEditListener(new EditNewspaperDialog.EditNewspaperListener() {
                                @Override
                                public void onNewspaperEdited() {
                                    RecyclerViewLoader.load(activity, ((MainActivity)activity).listFragment.recyclerView, ((MainActivity)activity).listFragment);
                                }
                            });
                        }
                        return true;
                    default:
                        return false;
                }
            }
        };

        /**
         * Looks up the row views by id; handleView stays null in layouts that have no handle.
         */
        public NewspaperViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView)view.findViewById(R.id.text);
            iconView = (ImageView)view.findViewById(R.id.icon);
            handleView = (ImageView)itemView.findViewById(R.id.handle);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap counts a visit for the key and records the adapter position as the
                    // last position.
                    Toast.makeText(activity,newspaper.name,Toast.LENGTH_SHORT).show();
                    Newspaper.getDbAdapter().incrementCounter(newspaper.key);
                    Newspaper.lastPosition = NewspaperViewHolder.this.getAdapterPosition();

                    // Moves the highlight from the previously highlighted row to this one, and
                    // stores the key so that rebinding keeps it.
                    if(highlightedView != null) {
                        highlightedView.setBackgroundColor(Color.WHITE);
                    }

                    v.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.colorHighlight));
                    highlightedView = v;
                    selectedKey = NewspaperViewHolder.this.newspaper.key;

                    // Inside NewsBrowserActivity, a tap also retitles the activity and closes the
                    // left drawer.
                    if(activity instanceof NewsBrowserActivity){
                        activity.setTitle(newspaper.name);
                        ((DrawerLayout)activity.findViewById(R.id.drawer_layout)).closeDrawer(activity.findViewById(R.id.left_drawer));
                    }

                    // In external-browser mode, a missing web URL shows a message and returns
                    // before anything else, including the analytics event.
                    if(Newspaper.isDefaultIEBrowser){
                        if(newspaper.webUrl == null) {
                            Toast.makeText(activity, activity.getString(R.string.no_web_site), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(!newspaper.webUrl.startsWith("http://") && !newspaper.webUrl.startsWith("https://"))
                            newspaper.webUrl = "http://" + newspaper.webUrl;

                        if(!newspaper.url.startsWith("http://") && !newspaper.url.startsWith("https://"))
                            newspaper.url = "http://" + newspaper.url;

                        MainActivity.onBrowserOpened();
                        Intent web = null;

                        // The non-mobile-site setting opens the web URL; otherwise the mobile URL
                        // is opened.
                        if(Newspaper.isNonMobileSiteActive) {
                            web = new Intent(Intent.ACTION_VIEW, Uri.parse(newspaper.webUrl));
                        }else {
                            web = new Intent(Intent.ACTION_VIEW, Uri.parse(newspaper.url));
                        }
                        activity.startActivity(web);
                    }else{
                        // In in-app mode, NewsBrowserActivity loads the newspaper directly. Any
                        // other activity launches NewsBrowserActivity with both URLs and the name
                        // as extras.
                        if(activity instanceof NewsBrowserActivity){
                            ((NewsBrowserActivity)activity).currentItem = newspaper;
                            ((NewsBrowserActivity)activity).openNewspaper(newspaper);
                        }else {
                            Intent i = new Intent(activity, NewsBrowserActivity.class);
                            i.putExtra("com.fenvonex.russianewspapers.URL_WEB", newspaper.webUrl);
                            i.putExtra("com.fenvonex.russianewspapers.URL_MOBILE", newspaper.url);
                            i.putExtra(android.content.Intent.EXTRA_TITLE, newspaper.name);
                            activity.startActivity(i);
                        }
                    }

                    // Logs a select-content event carrying the newspaper's type and key.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, newspaper.getType());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, newspaper.key);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                }
            });

            // Long presses are registered only for MainActivity, since the action mode is started
            // through it.
            if(activity instanceof MainActivity)
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false while an action mode is open ignores further long presses
                    // until that mode is destroyed.
                    if(actionMode != null){
                        return false;
                    }

                    actionMode = ((MainActivity)activity).startSupportActionMode(actionModeCallback);
                    if(highlightedView != null) {
                        highlightedView.setBackgroundColor(Color.WHITE);
                    }
                    v.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.colorHighlight));
                    highlightedView = v;
                    selectedKey = NewspaperViewHolder.this.newspaper.key;
                    return true;
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Light grey marks the row being dragged; when it is released, the background becomes
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemReleased() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        public NewspaperItem getNewspaper(){
            return newspaper;
        }
    }


}

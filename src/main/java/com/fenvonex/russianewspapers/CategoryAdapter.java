/*
 * Lists newspaper categories with an icon each and switches the newspaper list to a category when
 * one is tapped. A tap sets Newspaper.currentFilter, asks the shared database adapter for that
 * type's newspapers and hands the cursor to a NewspaperAdapter. Inside MainActivity that is the
 * list fragment's adapter, and the drawer is then closed. Anywhere else it is the adapter of the
 * RecyclerView given to the constructor, which is then made visible. The five icons are decoded in
 * the constructor into static fields, so every new adapter decodes them again and overwrites the
 * shared copies.
 */
package com.fenvonex.russianewspapers;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CategoryAdapter extends RecyclerView.Adapter {
    private static Bitmap techIcon;
    private static Bitmap newsIcon;
    private static Bitmap sportIcon;
    private static Bitmap userIcon;
    private static Bitmap favoritesIcon;
    private Activity activity;
    private TextView headerText;
    private LinearLayout categoriesLayout;
    private RecyclerView recyclerView;

    /**
     * names and types are parallel: item i shows names[i] and filters by types[i]; the count comes
     * from names, so types must be at least as long.
     */
    private String[] names;
    private String[] types;

    public CategoryAdapter(Activity context, TextView header, LinearLayout categoriesLayout, RecyclerView recyclerView, String[] names, String[] types) {
        activity = context;
        this.names = names;
        this.types = types;
        this.headerText = header;
        this.categoriesLayout = categoriesLayout;
        this.recyclerView = recyclerView;

        techIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newspaper_web_icon);
        newsIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newspaper_press_icon);
        sportIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newspaper_sports_icon);
        userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newspaper_useradded_icon);
        favoritesIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.newspaper_favorite_icon);
    }

    /**
     * Maps a type string to its icon; a string other than the five listed gives null.
     */
    private Bitmap iconFor(String type) {
        Bitmap result = null;
        if (type.equals("news")) {
            result = newsIcon;
        } else if (type.equals("sport")) {
            result = sportIcon;
        } else if (type.equals("tech")) {
            result = techIcon;
        } else if (type.equals("user")) {
            result = userIcon;
        } else if (type.equals("favorites")) {
            result = favoritesIcon;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        holder.textView.setText(names[position]);
        // The click listener is created once per holder, so it reads the type bound here at click
        // time rather than the type at creation.
        holder.type = types[position];
        // With a null icon the image view is left as it was.
        Bitmap bitmap = iconFor(types[position]);
        if (bitmap != null) {
            holder.iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Each row is inflated from category_item, which must contain category_text and category_icon.
     */
    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(v);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public String type;
        public TextView textView;
        public ImageView iconView;

        public CategoryViewHolder(final View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.category_text);
            iconView = (ImageView) itemView.findViewById(R.id.category_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Newspaper.currentFilter = type;
                    Cursor newCursor;
                    // When a header is supplied, it takes the chosen category's label and the
                    // category list collapses.
                    if (headerText != null) {
                        headerText.setText(textView.getText());
                        categoriesLayout.setVisibility(View.GONE);
                    }
                    // The query uses the type string, e.g. "sport", not the displayed name.
                    newCursor = Newspaper.getDbAdapter().queryNewspapers(type);
                    // In MainActivity the list fragment's RecyclerView must already hold a
                    // NewspaperAdapter, since it is cast without a check.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        RecyclerView recyclerView = mainActivity.listFragment.recyclerView;
                        NewspaperAdapter adapter = (NewspaperAdapter) recyclerView.getAdapter();
                        adapter.changeCursor(newCursor);
                        recyclerView.setAdapter(recyclerView.getAdapter());
                        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(activity.findViewById(R.id.left_drawer));
                    } else {
                        ((NewspaperAdapter) recyclerView.getAdapter()).changeCursor(newCursor);
                        // Outside MainActivity the RecyclerView passed in is shown again after its
                        // cursor is replaced, because the drawer header hides it while categories
                        // are open.
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}

/*
 * Adds item clicks to a RecyclerView by setting one shared click listener on every child view as
 * it is attached. The listener looks up the child's adapter position. The instance is stored as a
 * tag on the RecyclerView, so repeated addTo calls return the same object.
 */
package com.syrivan.skitudelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports clicks on the items of a RecyclerView with their adapter position.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) return;
            // NO_POSITION is returned for a view whose item was removed or is not yet laid out;
            // such clicks are dropped.
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // R.id.item_click_support must be an id resource; the tag is what lets addTo find this
        // instance again.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the item view already had.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}

/*
 * ListView that accepts only a LoadMoreAdapter and registers itself as that adapter's load-more
 * listener. It adds the footer given to setFooterView when loading more is enabled and removes it
 * when disabled.
 */
package com.xyz.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xyz.adapter.LoadMoreAdapter;
import com.xyz.adapter.LoadMoreListener;

public class LoadMoreListView extends ListView implements LoadMoreListener {

    private View footerView;
    private boolean footerAdded = false;
    private LoadMoreAdapter adapter;

    public LoadMoreListView(Context context) {
        super(context);
    }

    @Override
    public void onLoadMoreDisabled() {
        if (footerView != null) {
            removeFooterView(footerView);
        }
        // Reset even without a footer, so a later enable can add one.
        footerAdded = false;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public void onLoadMoreEnabled() {
        if (!footerAdded && footerView != null) {
            // Non-selectable footer; the flag keeps repeated enables from adding it twice.
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof LoadMoreAdapter)) {
            // Any other adapter, null included, is rejected.
            throw new IllegalArgumentException(LoadMoreListView.class.getSimpleName() +
                    LoadMoreAdapter.class.getSimpleName());
        }

        if (this.adapter != null) {
            this.adapter.setLoadMoreListener(null);

            setOnScrollListener(null);
        }
        this.adapter = (LoadMoreAdapter) adapter;
        this.adapter.setLoadMoreListener(this);

        // A throwaway footer during super.setAdapter makes ListView wrap the adapter for header
        // and footer support, so footers added later still show.
        View view = new View(getContext());
        super.addFooterView(view);
        super.setAdapter(adapter);
        super.removeFooterView(view);
    }
}

/*
 * Loads further template pages while the template grid scrolls. onLoadMore skips page 0, which
 * setupDialogContent already loads, and skips an empty grid; otherwise it posts a grid refresh and
 * asks the adapter to load that page for the template type it holds.
 */
package app.template.list;

import androidx.recyclerview.widget.LinearLayoutManager;

import account.EndlessScrollListener;

class CanvasScrollListener extends EndlessScrollListener {

        final CanvasListAdapter adapter;
        final TemplateInfo template;

        CanvasScrollListener(CanvasListAdapter adapter, LinearLayoutManager layoutManager, TemplateInfo template) {
            super(layoutManager);
            this.adapter = adapter;
            this.template = template;
        }

        private void refreshAdapter() {
            CanvasListAdapter.getGridAdapter(adapter).notifyDataSetChanged();
        }

        @Override
        public void onLoadMore(int page) {

            if (page == 0 || CanvasListAdapter.getGridAdapter(adapter).getItemCount() == 0)
                return;

            adapter.recyclerView.post(this::refreshAdapter);
            adapter.loadTemplates(page, template);
        }
    }

/*
 * Base for settings screens that show a vertical list of SettingsItem rows. Once the view exists,
 * it installs a SettingsAdapter and a vertical layout manager, then fills the adapter from the
 * subclass's createItems. loadItems can be called again to rebuild the list from a fresh
 * createItems call.
 */
package eu.welsara.welsara.view.settings.items;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import java.util.List;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.BaseFragment;

public abstract class SettingsItemFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    protected abstract List<SettingsItem> createItems();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is stored only in the RecyclerView. getItemAdapter reads it back from there,
        // so it works only after onViewCreated.
        SettingsAdapter adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);

        LayoutManager lm = new LayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        loadItems();
    }

    protected SettingsAdapter getItemAdapter() {
        return (SettingsAdapter) recyclerView.getAdapter();
    }

    protected void loadItems() {
        // createItems runs on every call, so the list reflects the state at that moment.
        getItemAdapter().setItems(createItems());
    }

    protected class LayoutManager extends LinearLayoutManager {
        LayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}

/*
 * Shows the release history of a firmware as a vertical list. newInstance stores the FirmwareInfo
 * in the arguments, onCreate reads it back from saved state or those arguments, and onViewCreated
 * hands it to the inner Adapter, which makes one row per entry of its history list and fills each
 * row with that entry's version and notes. The firmware is written back to the saved state so a
 * recreated fragment shows the same list; cancel goes back.
 */
package eu.welsara.welsara.view.update;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.dfu.FirmwareInfo;
import eu.welsara.welsara.view.BaseFragment;

import org.parceler.Parcels;

public class UpdateReleaseNotesFragment extends BaseFragment {

    /**
     * Reads firmwareInfo.history on every count and bind, so neither firmwareInfo nor its history
     * may be null once the list is shown.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.versionNumber)
            TextView versionNumber;

            @BindView(R.id.versionNotes)
            TextView versionNotes;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        FirmwareInfo firmwareInfo;

        public Adapter(final FirmwareInfo info) {
            firmwareInfo = info;
        }

        public void bindNotes(ViewHolder holder, int position) {
            // Row position maps directly to the history index, so row 0 shows history.get(0) and
            // the screen keeps the list's order.
            FirmwareInfo.FirmwareReleaseNotes releaseNote = firmwareInfo.history.get(position);

            holder.versionNumber.setText(releaseNote.version);
            holder.versionNotes.setText(releaseNote.releaseNotes);
        }

        /**
         * The int passed in from onCreateViewHolder is RecyclerView's view type; it is unused
         * because every row shares one layout.
         */
        public ViewHolder inflateViewHolder(ViewGroup viewGroup, int position) {
            View viewItem = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.view_update_release_note, viewGroup, false);

            return new ViewHolder(viewItem);
        }

        @Override
        public int getItemCount() {
            return firmwareInfo.history.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return inflateViewHolder(viewGroup, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates this adapter's
            // ViewHolder.
            bindNotes((ViewHolder) holder, position);
        }
    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private FirmwareInfo firmwareInfo;

    public static UpdateReleaseNotesFragment newInstance(FirmwareInfo info) {
        UpdateReleaseNotesFragment fragment = new UpdateReleaseNotesFragment();
        Bundle arguments = new Bundle();
        // Wrapped with Parceler under "firmwareInfo", the key that onCreate reads and onSaveInstanceState
        // writes.
        arguments.putParcelable("firmwareInfo", Parcels.wrap(info));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_release_notes, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the arguments so the firmware given to newInstance is read on first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            firmwareInfo = Parcels.unwrap(savedInstanceState.getParcelable("firmwareInfo"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built from the firmware restored in onCreate. The list is vertical and
        // not reversed.
        recyclerView.setAdapter(new Adapter(firmwareInfo));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Wrapped the same way newInstance stores it, so onCreate reads saved state and arguments
        // with the same code.
        outState.putParcelable("firmwareInfo", Parcels.wrap(firmwareInfo));
    }

    @OnClick
    public void onCancel() {
        handleBackPress();
    }
}

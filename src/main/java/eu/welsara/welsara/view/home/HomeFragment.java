package eu.welsara.welsara.view.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.controller.LocationStatusController;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.BaseFragment;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.view.home.lamps.LampsFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Flips viewFlipper between the empty child (index 0) and the content child (index 1). It hosts
 * the permission and lamps fragments.
 */
public class HomeFragment extends BaseFragment {

    final private int emptyIndex = 0;
    final private int contentIndex = 1;
    @BindView ViewFlipper viewFlipper;

    private void updateState(LocationStatusController.StatusFlags state) {
        // Only Bluetooth being off moves back to empty. Any other state leaves the current child
        // as it is.
        if (!state.isBluetoothOn()) {
            viewFlipper.setDisplayedChild(emptyIndex);
        }
    }

    private void showContent(Boolean hideContent) {
        // The argument is unused; every emission shows the content.
        viewFlipper.setDisplayedChild(contentIndex);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private static boolean negate(Boolean aBoolean) {
        // Unboxing a null Boolean here throws NullPointerException.
        return !aBoolean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = r();
        // Each container gets a new fragment only when this check returns null, so a container
        // that already holds one is left alone.
        if (fragmentManager.a(R.id.fragmentPermission) == null) {
            fragmentManager.a().b(R.id.fragmentPermission, PermissionFragment.newInstance()).c();
        }

        if (fragmentManager.a(R.id.fragmentLamps) == null) {
            fragmentManager.a().b(R.id.fragmentLamps, LampsFragment.newInstance()).c();
        }

        // Starts on the empty child until an emission shows the content.
        viewFlipper.setDisplayedChild(emptyIndex);
    }

    @Override
    public void refresh() {
        super.refresh();

        // The cast assumes this container holds a LampsFragment. Null means it holds nothing yet.
        LampsFragment fragmentById = (LampsFragment) r().a(R.id.fragmentLamps);
        if (fragmentById != null) {
            fragmentById.refresh();
        }
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

    }

    @Override
    public void y() {
        super.y();

        addSubscriptions(
                MainActivity.from(m()).authController.getState()
                        .a(AndroidSchedulers.mainThread())
                        .a(this::updateState, AppUtils::logException)
        );

        // Without a bleController nothing subscribes, and the view stays on the empty child.
        if (MainActivity.from(m()).bleController != null) {
            addSubscriptions(
                    MainActivity.from(m()).bleController.lamps
                            .b(LampList::observeOnline)
                            .c(HomeFragment::negate)
                            .a(AndroidSchedulers.mainThread())
                            .a(this::showContent, AppUtils::logException)
            );
        }
    }
}

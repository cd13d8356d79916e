/*
 * Home screen that flips between an empty child and a content child, and hosts a permission
 * fragment and a lamps fragment as child fragments. On resume it listens to the auth controller's
 * status, switching to the empty child whenever Bluetooth is off. It also listens to the stored
 * lamps' online state, switching to content once any value is true. refresh is forwarded to the
 * lamps child.
 */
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

public class HomeFragment extends BaseFragment {

    /**
     * Child positions inside viewFlipper.
     */
    final private int emptyIndex = 0;
    final private int contentIndex = 1;
    @BindView(R.id.viewFlipper) ViewFlipper viewFlipper;

    /**
     * Only switches to empty; returning to content is left to showContent.
     */
    private void updateState(LocationStatusController.StatusFlags state) {
        if (!state.isBluetoothOn()) {
            viewFlipper.setDisplayedChild(emptyIndex);
        }
    }

    /**
     * Ignores its argument, because skipWhile has already dropped the leading false values.
     */
    private void showContent(Boolean anyOnline) {
        viewFlipper.setDisplayedChild(contentIndex);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Unboxes its argument, so a null value would throw a NullPointerException.
     */
    private static boolean negate(Boolean aBoolean) {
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

        FragmentManager fragmentManager = getChildFragmentManager();
        // The fragment manager restores child fragments after recreation, so this check avoids
        // adding a second copy.
        if (fragmentManager.findFragmentById(R.id.fragmentPermission) == null) {
            fragmentManager.beginTransaction().replace(R.id.fragmentPermission, PermissionFragment.newInstance()).commit();
        }

        if (fragmentManager.findFragmentById(R.id.fragmentLamps) == null) {
            fragmentManager.beginTransaction().replace(R.id.fragmentLamps, LampsFragment.newInstance()).commit();
        }

        // Starts on the empty child until a lamp reports online.
        viewFlipper.setDisplayedChild(emptyIndex);
    }

    @Override
    public void refresh() {
        super.refresh();

        // The cast assumes that the container only ever holds a LampsFragment.
        LampsFragment fragmentById = (LampsFragment) getChildFragmentManager().findFragmentById(R.id.fragmentLamps);
        if (fragmentById != null) {
            fragmentById.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        addSubscriptions(
                MainActivity.from(getContext()).authController.getState()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateState, AppUtils::logException)
        );

        // With no bleController there is no lamp subscription, so content is never shown from
        // here.
        if (MainActivity.from(getContext()).bleController != null) {
            // Each stored lamp list is switched to its online stream, and leading false values are
            // skipped. From the first true value on, every value calls showContent, which still
            // shows content even for a later false.
            addSubscriptions(
                    MainActivity.from(getContext()).bleController.storedLamps
                            .flatMap(LampList::observeOnline)
                            .skipWhile(HomeFragment::negate)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::showContent, AppUtils::logException)
            );
        }
    }
}

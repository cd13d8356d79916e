/*
 * Shows an about screen as a list of settings rows inside the SettingsItemFragment base.
 * createItems returns, in display order, an about header, three buttons and a version text row.
 * Each button holds a method reference that opens, through showFragment, a WebViewFragment built
 * from a title string resource and a URL string resource. The layout's cancel button leads to
 * handleBackPress.
 */
package eu.welsara.welsara.view.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view._custom.WebViewFragment;
import eu.welsara.welsara.view.settings.items.SettingsAboutItem;
import eu.welsara.welsara.view.settings.items.SettingsButtonItem;
import eu.welsara.welsara.view.settings.items.SettingsItem;
import eu.welsara.welsara.view.settings.items.SettingsItemFragment;
import eu.welsara.welsara.view.settings.items.SettingsTextItem;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends SettingsItemFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Inflates without attaching to the container, since the fragment host adds the returned view
     * itself; binding then wires the cancel button to onCancel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        handleBackPress();
    }

    public void showOpenSourceLicenses() {
        showFragment(WebViewFragment.newInstance(R.string.about_acknowledgments, R.string.url_opensource));
    }

    public void showLampLicenses() {
        showFragment(WebViewFragment.newInstance(R.string.about_acknowledgments_fw, R.string.url_opensourcelamp));
    }

    public void showPrivacyPolicy() {
        showFragment(WebViewFragment.newInstance(R.string.privacy_policy, R.string.url_privacypolicy));
    }

    @Override
    public List<SettingsItem> createItems() {
        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsAboutItem());
        // Each button label reuses the string resource that its web view later gets as a title, so
        // the row text and the page title always match.
        items.add(new SettingsButtonItem(getString(R.string.about_acknowledgments), this::showOpenSourceLicenses));
        items.add(new SettingsButtonItem(getString(R.string.about_acknowledgments_fw), this::showLampLicenses));
        items.add(new SettingsButtonItem(getString(R.string.privacy_policy), this::showPrivacyPolicy));
        items.add(new SettingsTextItem(getString(R.string.about_version), AppUtils.getVersionName(), null));
        return items;
    }
}

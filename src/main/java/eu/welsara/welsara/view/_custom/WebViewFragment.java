/*
 * Shows a page whose title and address are both string resource ids. newInstance stores the ids in
 * the arguments, and onCreate reads them back, preferring saved state. onSaveInstanceState writes
 * them under the same keys, so the page survives recreation. onViewCreated then sets the title and
 * loads the address.
 */
package eu.welsara.welsara.view._custom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.BaseFragment;

/**
 * Shows a web page with a title, both given as string resources
 */
public class WebViewFragment extends BaseFragment {

	@BindView(R.id.webView)
	WebView webView;
	@BindView(R.id.title)
	TextView title;

	//region Statics

	public static WebViewFragment newInstance(int title, int url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putInt("titleID", title);
		args.putInt("urlID", url);
		fragment.setArguments(args);
		return fragment;
	}

	//endregion

	//region Fragment Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView and onViewCreated, so both ids are set before they are
		// used. A missing key yields 0.
		Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
		if (bundle != null) {
			this.titleId = bundle.getInt("titleID");
			this.urlId = bundle.getInt("urlID");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Configure WebView
		this.title.setText(titleId);
		// A transparent background lets the fragment's own background show behind the page.
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		// A plain WebViewClient makes links open inside this WebView instead of leaving the app.
		this.webView.setWebViewClient(new WebViewClient());
		this.webView.loadUrl(getString(this.urlId));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("titleID", this.titleId);
		outState.putInt("urlID", this.urlId);
	}

	//endregion

	//region Field Declaration

	private int titleId;
	private int urlId;

	//endregion

	//region Buttons

	@OnClick
	public void onCancel() {
		handleBackPress();
	}

	//endregion
}

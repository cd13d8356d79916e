/*
 * Connects a WebViewFragment to its title text, web view and cancel button found in an inflated
 * view tree. unbind clears those links again and may run only once per binding.
 */
package eu.welsara.welsara.view._custom;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eu.welsara.welsara.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  private View cancelButton;

  /**
   * The required lookups fail if an id is missing from source; the quoted strings name the field
   * or method in that error.
   */
  public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    cancelButton = view;
    // The debouncing listener ignores repeat clicks that arrive before the current click has been
    // handled, so a quick double tap calls onCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.webView = null;

    // Detaching the listener stops the button from keeping the fragment reachable after unbind.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}

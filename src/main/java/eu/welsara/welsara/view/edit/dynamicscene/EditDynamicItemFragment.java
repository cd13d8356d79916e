/*
 * A single pager page that shows one line of text. The text is passed in through newInstance as
 * the fragment argument "text" and is kept across state saves under the same key.
 */
package eu.welsara.welsara.view.edit.dynamicscene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welsara.welsara.R;
import eu.welsara.welsara.view.BaseFragment;

public class EditDynamicItemFragment extends BaseFragment {

    @BindView(R.id.textView)
    TextView textView;

    public static EditDynamicItemFragment newInstance(String text) {
        EditDynamicItemFragment fragment = new EditDynamicItemFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_edit_dynamic_item, container, false);
        ButterKnife.bind(this, convertView);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes priority over the arguments, so a recreated page shows the text it
        // last saved. If the key is missing, the page shows an empty string.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            textView.setText(savedInstanceState.getString("text", ""));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the text the view currently displays, which onViewCreated reads back when the page
        // is recreated.
        outState.putString("text", textView.getText().toString());
    }
}

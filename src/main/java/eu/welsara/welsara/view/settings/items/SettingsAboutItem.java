/*
 * A fixed settings row showing company details, with two tappable entries that leave the app. One
 * opens the company URL and the other starts an email to the company address. The item carries no
 * data, so bind does nothing and all behavior lives in the holder's click handlers.
 */
package eu.welsara.welsara.view.settings.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welsara.welsara.R;

public class SettingsAboutItem extends SettingsItem {

    @Override
    public void bind(SettingsItemViewHolder holder) {
    }

    public static class ViewHolder extends SettingsItemViewHolder {

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Uses the context of the row view, so both intents start from the context that inflated
         * the row.
         */
        private Context context() {
            return this.itemView.getContext();
        }

        public static ViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_settings_about, parent, false);
            return new ViewHolder(v);
        }

        @OnClick
        public void onCompanyURLClick() {
            // Uses ACTION_VIEW with the URL string from resources. If no installed app can handle
            // it, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context().getString(R.string.company_url)));
            context().startActivity(intent);
        }

        @OnClick
        public void onCompanyEmailClick() {
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The address is
            // also put in EXTRA_EMAIL together with a subject, and a chooser lets the user pick
            // the app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", context().getString(R.string.company_email), null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context().getString(R.string.company_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context().getString(R.string.support_request));

            Intent chooser = Intent.createChooser(emailIntent, context().getString(R.string.send_email));
            context().startActivity(chooser);
        }

    }
}

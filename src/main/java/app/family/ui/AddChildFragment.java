/*
 * Shows a screen with one share action, which builds a download link tagged with the device
 * language and opens a share chooser with it.
 */
package app.family.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.location.AppUtils;

import com.sollator.family.R;

import java.util.Locale;

public class AddChildFragment extends BaseFragment {

    public static final String TAG = AddChildFragment.class.getSimpleName();

    public AddChildFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_child, container, false);
        view.findViewById(R.id.fragment_add_child_share_link).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String subject = getString(R.string.share_subject);
                        // Only the language part of the default locale is used, so a device in
                        // English (US) yields "?lang=en".
                        String lang = Locale.getDefault().getLanguage();
                        String link = getString(R.string.shared_download_link) +
                                "?lang=" + lang.toLowerCase();
                        String chooserTitle = getString(R.string.share);
                        // The chooser intent is built by AppUtils from the subject, the link and
                        // the title. The first argument is passed as null.
                        Intent shareIntent = AppUtils.createShareIntent(null, subject, link, chooserTitle);
                        startActivity(shareIntent);
                    }
                });
        return view;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}

/*
 * Shown to a parent account that has no linked child. It displays the account e-mail and offers
 * two actions: an add-child button that opens SubAdminActivity with fragment_id 14, and a demo
 * button that opens YoutubeActivity. The context kept in onAttach is used to read the account
 * e-mail from AppPreferences.
 */
package app.family.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.location.AppPreferences;

import com.sollator.activity.SubAdminActivity;
import com.sollator.activity.YoutubeActivity;
import com.sollator.family.R;
import com.sollator.ui.customView.Button;
import com.sollator.ui.customView.HeavyButton;

public class NoChildLinkedFragment extends BaseFragment {

    public final static int NO_REQUEST_CODE = 0;

    public Context context;

    public NoChildLinkedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the AppPreferences lookup in onCreateView.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_no_child_linked, container, false);

        TextView noChildLinkedTv = view.findViewById(R.id.no_child_linked_tv);
        TextView noChildLinkedDescription2Tv = view.findViewById(R.id.no_child_linked_description_2_tv);
        HeavyButton addChildBt = view.findViewById(R.id.no_child_linked__add_child_bt);
        Button watchDemoButton = view.findViewById(R.id.no_child_linked_watch_demo);

        // Shows the account e-mail read from AppPreferences.
        noChildLinkedTv.setText(AppPreferences.getAccountEmail(context));
        // The label is the add-child string with a "+ " prefix, and setAllCaps then shows it in
        // capitals.
        String addChildText =  "+ " + getString(R.string.add_child);
        addChildBt.setText(addChildText);
        addChildBt.setAllCaps(true);
        addChildBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SubAdminActivity.class);
                Bundle extras = new Bundle();
                // Only fragment_id is passed. No device or child id is included.
                extras.putInt("fragment_id", 14);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        // Sets the second description from its string resource with no formatting.
        String firstPart = getResources().getString(R.string.no_child_linked_description_2);
        noChildLinkedDescription2Tv.setText(firstPart);
        watchDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so YoutubeActivity decides on its own what to
                // play.
                Intent intent = new Intent(getContext(), YoutubeActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "NoChildLinkedFragment";
    }
}

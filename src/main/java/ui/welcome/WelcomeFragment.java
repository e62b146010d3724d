/*
 * Shows one welcome-wizard panel out of four, numbered 1 to 4. onCreate reads the panel number
 * from the fragment arguments, and onCreateView then fills the title, description and image of a
 * shared layout for that panel. The lifecycle runs onCreate first, so panelType is set before the
 * view is built. A missing or unknown number leaves the layout's own defaults in place.
 */
package ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

public class WelcomeFragment extends Fragment {

    /**
     * Defaults to 0 when there are no arguments or the stored number is outside 1 to 4.
     */
    public int panelType;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        Bundle args = this.getArguments ();
        if  (args != null) {
            // Bundle.getInt gives 0 when the key is absent, and 0 matches none of the branches.
            int panel = args.getInt ("extra_panel_type");
            if  (panel == 1) {
                panelType = 1;
            } else if  (panel == 2) {
                panelType = 2;
            } else if  (panel == 3) {
                panelType = 3;
            } else if  (panel == 4) {
                panelType = 4;
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate (R.layout.fragment_welcome_wizzard_screenshot, container, false);
        TextView title = view.findViewById (R.id.welcome_wizzard_title_tv);
        TextView description = view.findViewById (R.id.welcome_wizzard_description1_tv);
        ImageView image = view.findViewById (R.id.welcome_wizzard_iv);
        // Panel 1 is the welcome page, 2 instant location, 3 time limits, and 4 usage reports.
        // Panel 4 is tested before 3, but the values are exclusive, so the order of the tests has
        // no effect.
        if  (panelType == 1) {
            title.setText (getResources ().getString (R.string.welcome));
            description.setText (getResources ().getString (R.string.intro_intro_description));
            image.setImageResource (R.drawable.img_welcome_landingpage);
        } else if  (panelType == 2) {
            title.setText (getResources ().getString (R.string.intro_instant_location_title));
            description.setText (getResources ().getString (R.string.intro_instant_location_description));
            image.setImageResource (R.drawable.img_welcome_location);
        } else if  (panelType == 4) {
            title.setText (getResources ().getString (R.string.intro_usage_reports_title));
            description.setText (getResources ().getString (R.string.intro_usage_reports_description));
            image.setImageResource (R.drawable.img_iap_app_use);
        } else if  (panelType == 3) {
            title.setText (getResources ().getString (R.string.intro_time_limits_title));
            description.setText (getResources ().getString (R.string.intro_time_limits_description));
            image.setImageResource (R.drawable.img_welcome_apps);
        }
        return view;
    }
}

/*
 * Shows one onboarding page whose texts, picture and logo visibility depend on a panel type taken
 * from the fragment arguments. onCreate copies "extra_panel_type" into panelType only when it is
 * 1, 2 or 3. Any other value, or no arguments at all, leaves the default 0. onCreateView then
 * inflates one shared layout and fills it for the stored type, so it depends on onCreate having
 * run first, as the fragment lifecycle does.
 */
package app.panels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

public class PanelFragment extends Fragment {
    /**
     * Type 0 matches no branch in onCreateView, so a panel left at this type shows the layout
     * exactly as inflated.
     */
    public static final int defaultPanelType = 0;
    public int panelType = defaultPanelType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, which falls through to the default type.
            int type = arguments.getInt("extra_panel_type");
            if (type == 1) {
                this.panelType = 1;
            } else if (type == 2) {
                this.panelType = 2;
            } else if (type == 3) {
                this.panelType = 3;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_welcome_wizzard_photo, viewGroup, false);
        TextView firstDescription = (TextView) view.findViewById(R.id.welcome_wizzard_description1_tv);
        TextView secondDescription = (TextView) view.findViewById(R.id.welcome_wizzard_description2_tv);
        ImageView image = (ImageView) view.findViewById(R.id.welcome_wizzard_iv);
        ImageView logo = (ImageView) view.findViewById(R.id.welcome_wizzard_logo_iv);
        int type = this.panelType;
        if (type == 1) {
            firstDescription.setText(getResources().getString(R.string.protect_the_ones_you_love));
            secondDescription.setText(getResources().getString(R.string.gain_peace_of_mind));
            // Each branch sets the visibility of the second text and the logo itself, so every
            // type shows the same state whatever the layout declares.
            secondDescription.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.img_welcome_family);
            logo.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            firstDescription.setText(getResources().getString(R.string.receive_real_time_alerts));
            // Type 2 has a single line of text, so the second view is hidden, along with the logo.
            secondDescription.setVisibility(View.GONE);
            image.setImageResource(R.drawable.img_welcome_home);
            logo.setVisibility(View.GONE);
        } else if (type == 3) {
            firstDescription.setText(getResources().getString(R.string.help_time_spent));
            secondDescription.setText(getResources().getString(R.string.block_inappropriate_content));
            secondDescription.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.img_welcome_child);
            logo.setVisibility(View.GONE);
        }
        return view;
    }
}

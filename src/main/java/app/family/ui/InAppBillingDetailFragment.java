/*
 * Shows one upgrade panel, chosen by the fragment's arguments. onCreate reads a panel code and a
 * discount percentage from the arguments and maps the code to a PanelType. onCreateView then
 * inflates one of three layouts for that type. RESUME and SPECIAL_PRICE each have their own
 * layout, and the second one fills in the discount. Every other case uses a shared detail layout
 * whose description text and image are set for each feature limit. onCreate must run before
 * onCreateView, because onCreateView reads panelType.
 */
package app.family.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class InAppBillingDetailFragment extends Fragment {
    /**
     * Code 0 matches no PanelType, so passing it leaves panelType null.
     */
    public static final int DEFAULT_PANEL_TYPE = 0;
    /**
     * Overwritten from the arguments in onCreate, where a missing key also reads as 0.
     */
    public int discountPercentage = 0;

    public enum PanelType {
        /**
         * Codes 1 to 8 are matched against extra_panel_type in onCreate, so they must stay unique.
         */
        RESUME(1), APP_USE(2), HISTORY(3), APP_BLOCK(4), WAYPOINT(5), DEVICE(6), REMOTE_WIPE(7), SPECIAL_PRICE(8);
        /**
         * The numeric code carried in the extra_panel_type argument.
         */
        public final int code;

        PanelType(int panelType) {
            code = panelType;
        }
    }

    /**
     * Stays null when there are no arguments or when the code is outside 1 to 8.
     */
    public PanelType panelType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing extra_panel_type key yields 0, which falls through every branch below; for
            // example, code 5 selects WAYPOINT.
            int panelCode = args.getInt("extra_panel_type");
            discountPercentage = args.getInt("extra_discount_percentage");
            if (panelCode == PanelType.RESUME.code) {
                panelType = PanelType.RESUME;
            } else if (panelCode == PanelType.APP_USE.code) {
                panelType = PanelType.APP_USE;
            } else if (panelCode == PanelType.HISTORY.code) {
                panelType = PanelType.HISTORY;
            } else if (panelCode == PanelType.APP_BLOCK.code) {
                panelType = PanelType.APP_BLOCK;
            } else if (panelCode == PanelType.WAYPOINT.code) {
                panelType = PanelType.WAYPOINT;
            } else if (panelCode == PanelType.DEVICE.code) {
                panelType = PanelType.DEVICE;
            } else if (panelCode == PanelType.REMOTE_WIPE.code) {
                panelType = PanelType.REMOTE_WIPE;
            } else if (panelCode == PanelType.SPECIAL_PRICE.code) {
                panelType = PanelType.SPECIAL_PRICE;
            }
        }
    }

    /**
     * Returns a new view without attaching it to the container; a null panelType takes the detail
     * branch, where the description and image keep the layout's defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (panelType == PanelType.RESUME) {
            return inflater
                    .inflate(com.sollator.family.R.layout.fragment_in_app_billing_resume, container, false);
        } else if (panelType == PanelType.SPECIAL_PRICE) {
            View root = inflater.inflate(com.sollator.family.R.layout.fragment_in_app_special_price, container, false);
            TextView discountText = (TextView) root.findViewById(com.sollator.family.R.id.in_app_billing_detail_offer_discount_tv);
            // The discount is passed as a format argument to special_offer_discount, so a value of
            // 25 fills that string's placeholder with 25.
            discountText.setText(getContext().getResources().getString(com.sollator.family.R.string.special_offer_discount, discountPercentage));
            return root;
        } else {
            View root = inflater
                    .inflate(com.sollator.family.R.layout.fragment_in_app_billing_detail, container, false);
            // Both views are looked up once, then set in whichever branch below matches.
            TextView description = (TextView) root.findViewById(com.sollator.family.R.id.in_app_billing_detail_description_tv);
            ImageView iv = (ImageView) root.findViewById(com.sollator.family.R.id.in_app_billing_detail_iv);
            // Each branch pairs a limit description with its image; RESUME and SPECIAL_PRICE never
            // reach here.
            if (panelType == PanelType.APP_USE) {
                // app-use history limit
                description.setText(getResources().getString(com.sollator.family.R.string.app_use_history_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_app_use);
            } else if (panelType == PanelType.HISTORY) {
                // history limit
                description.setText(getResources().getString(com.sollator.family.R.string.history_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_history);
            } else if (panelType == PanelType.APP_BLOCK) {
                // app-block limit
                description.setText(getResources().getString(com.sollator.family.R.string.app_block_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_app_lock);
            } else if (panelType == PanelType.WAYPOINT) {
                // waypoint limit
                description.setText(getResources().getString(com.sollator.family.R.string.waypoint_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_places);
            } else if (panelType == PanelType.DEVICE) {
                // device limit
                description.setText(getResources().getString(com.sollator.family.R.string.device_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_devices);
            } else if (panelType == PanelType.REMOTE_WIPE) {
                // remote wipe
                description.setText(getResources().getString(com.sollator.family.R.string.remote_wipe_limit_description));
                iv.setImageResource(com.sollator.family.R.drawable.img_iap_remote_wipe);
            }
            // The same root is returned for every feature branch; only its text and image differ.
            return root;
        }
    }

}

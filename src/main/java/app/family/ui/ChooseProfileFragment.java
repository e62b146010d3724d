/*
 * Shows the profile choice screen with two tinted images and two buttons, and passes each button
 * press and each resume to the hosting activity through OnChooseProfileListener. The host is cast
 * to the listener in onAttach, so a host that does not implement it fails there with a
 * ClassCastException that names it.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.location.AppUtils;
import com.sollator.family.R;

public class ChooseProfileFragment extends BaseFragment
{
    public static final int DEFAULT_ID = 0;

    public OnChooseProfileListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A context that is not an Activity leaves listener null.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;

            try
            {
                listener = (OnChooseProfileListener) activity;
            }
            catch (ClassCastException e)
            {
                throw new ClassCastException(activity + " must implement OnChooseProfileListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, and the next onAttach sets listener
        // again from the new host.
        setRetainInstance(true);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_choose_profile_with_images, container, false);

        ImageView childImageView = (ImageView) view.findViewById(R.id.choose_profile_child_iv);
        ImageView parentImageView = (ImageView) view.findViewById(R.id.choose_profile_parent_iv);

        int primaryColor = getResources().getColor(R.color.colorAccent);
        // Splits the accent color into red, green and blue and reuses them at alpha 155 of 255, so
        // the overlay on the child image is partly see-through. For example, 0xFF3366CC gives r
        // 0x33, g 0x66, b 0xCC.
        int primaryColorAlpha = 155;
        int primaryColorR = (primaryColor >> 16) & 0xFF;
        int primaryColorG = (primaryColor >> 8) & 0xFF;
        int primaryColorB = primaryColor & 0xFF;

        childImageView.getDrawable().setColorFilter(Color.argb(primaryColorAlpha, primaryColorR, primaryColorG, primaryColorB), PorterDuff.Mode.SRC_ATOP);

        int whiteColor = getResources().getColor(android.R.color.white);
        // The same split is done for white at alpha 200, giving a stronger overlay on the parent
        // image.
        int whiteColorAlpha = 200;
        int whiteColorR = (whiteColor >> 16) & 0xFF;
        int whiteColorG = (whiteColor >> 8) & 0xFF;
        int whiteColorB = whiteColor & 0xFF;

        // SRC_ATOP draws the color only where the drawable is already opaque, so the image's shape
        // is kept.
        parentImageView.getDrawable().setColorFilter(Color.argb(whiteColorAlpha, whiteColorR, whiteColorG, whiteColorB), PorterDuff.Mode.SRC_ATOP);

        // One heavy typeface is loaded once and shared by both buttons.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Heavy"));

        Button appAccessButton = (Button) view.findViewById(R.id.choose_profile_admin_access_b);
        appAccessButton.setTypeface(typeface);
        appAccessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAdminAccessClick();
            }
        });

        Button parentAccessButton = (Button) view.findViewById(R.id.choose_profile_member_access_b);
        parentAccessButton.setTypeface(typeface);
        parentAccessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMemberAccessClick();
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (listener != null)
        {
            listener.onChooseProfileResumed();
        }
    };

    @Override
    public String getScreenName()
    {
        return "ChooseProfileFragment";
    };

    public interface OnChooseProfileListener
    {
        void onAdminAccessClick();

        void onMemberAccessClick();

        void onChooseProfileResumed();
    }
}

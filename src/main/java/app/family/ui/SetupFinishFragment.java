/*
 * Final setup screen: shows a well-done message in the AvenirLTStd-Medium typeface, and a button
 * that reports completion to the host activity through SetupFinishListener. In running mode 2 the
 * device-ready text is shown, while the second text part and the panic button are hidden. The
 * fragment instance is kept across activity recreation by setRetainInstance.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.family.R;
import com.sollator.ui.CustomTypefaceSpan;

import app.location.AppPreferences;
import app.location.AppUtils;

public class SetupFinishFragment extends BaseFragment {

    public static final int TUTUORIALS = 0;
    public SetupFinishListener finishListener;

    public interface SetupFinishListener {
        void onSetupFinished();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is looked up only when the context is an Activity; otherwise it stays null
        // and the done button does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                finishListener = (SetupFinishListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement OnSetupFinishListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives activity recreation, and onAttach runs again with the new
        // activity, replacing finishListener.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setup_finish, container, false);

        if (AppPreferences.getRunningMode(getContext()) == 2) {
            TextView tv = (TextView) root.findViewById(R.id.setup_finish_device_ready_part_1_tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(R.string.device_ready);

            root.findViewById(R.id.setup_finish_device_ready_part_2_tv).setVisibility(View.GONE);

            root.findViewById(R.id.setup_finish_device_ready_panic_b).setVisibility(View.GONE);
        }

        ImageView logo = (ImageView) root.findViewById(R.id.setup_finish_logo_iv);
        logo.setImageResource(R.drawable.ic_logo_black);

        // AppUtils.getFontPath supplies the asset path; Typeface.createFromAsset throws if no such
        // asset exists.
        Typeface text = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Medium"));

        Button done = (Button) root.findViewById(R.id.setup_finish_b);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    finishListener.onSetupFinished();
                }
            }
        });

        TextView textView = (TextView) root.findViewById(R.id.setup_finish_device_ready_tv);
        // The span covers the whole well_done text, from 0 to its length. BufferType.SPANNABLE is
        // what makes getText return a Spannable, so the cast on the next lines holds.
        CustomTypefaceSpan spannable = new CustomTypefaceSpan("", text);
        textView.setText(getContext().getResources().getString(R.string.well_done), TextView.BufferType.SPANNABLE);
        Spannable wordToSpan = (Spannable) textView.getText();
        wordToSpan.setSpan(spannable, 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return root;
    }


    @Override
    public String getScreenName() {
        return "SetupUserFinishFragment";
    }

}

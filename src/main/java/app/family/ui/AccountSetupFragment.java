/*
 * Collects the account's display name during sign-up, shows the sign-up e-mail with the address
 * itself in the accent color, and previews an optional photo. onCreate reads email, photoUri and
 * name from the arguments, and onCreateView builds the screen from them. Both the submit button
 * and the keyboard's Done action hide the soft keyboard and call submitAccount. submitAccount
 * either passes the trimmed name to the hosting activity's AccountSetupListener or shows a warning
 * dialog, which onDestroy dismisses. Photo picking is handed to the same listener through
 * onAddPhotoClicked.
 */
package app.family.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.location.AppUtils;
import app.picker.BaseWarningDialog;

import com.sollator.family.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.util.regex.Pattern;

public class AccountSetupFragment extends BaseFragment {
    public static final int NO_REQUEST_CODE = 0;

    /**
     * Set in onAttach from the hosting Activity. The add-photo click checks it for null before
     * calling it.
     */
    public AccountSetupListener listener;

    public Context context;

    public EditText nameInput;

    public String email;
    public Uri photoUri;
    public String name;
    /**
     * Holds the latest warning created by submitAccount so that onDestroy can close it.
     */
    public BaseWarningDialog dialog;

    /**
     * Implemented by the hosting activity, which receives the submitted name and the add-photo
     * requests.
     */
    public interface AccountSetupListener {
        public void onNameSubmitted(String name);

        public void onAddPhotoClicked();

    }

    public AccountSetupFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast. Any other context leaves listener as it was.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            try {
                listener = (AccountSetupListener) a;
            } catch (ClassCastException e) {
                // The host activity is named in the message, so the error points at the class that
                // lacks the interface.
                throw new ClassCastException(a + " must implement OnAccountSetupListener");
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it email, photoUri, name and dialog, across configuration
        // changes.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("extra_email");
            // The URI is parsed only when the argument exists. Without it photoUri stays null and
            // the layout's own image is kept.
            if (args.getString("extra_photo_uri") != null) {
                photoUri = Uri.parse(args.getString("extra_photo_uri"));
            }
            name = args.getString("extra_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        // Taken from the container, so a null container fails here with a NullPointerException.
        context = container.getContext();
        TextView helpInfoLabel;

        Typeface lightFont = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Light"));
        RoundedImageView photoImageView = view.findViewById(R.id.create_family_photo_riv);
        // The chosen photo is decoded through the content resolver. If the stream cannot be
        // opened, the add-photo icon is shown in its place.
        if (photoUri != null) {
            Drawable d;
            try {
                d = Drawable.createFromStream(
                        context.getContentResolver().openInputStream(photoUri),
                        photoUri.toString());
            } catch (FileNotFoundException e) {
                d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_photo, null);
            }
            photoImageView.setImageDrawable(d);
        }

        LinearLayout llAddPhoto = (LinearLayout) view.findViewById(R.id.create_family_add_photo_ll);
        llAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddPhotoClicked();
                }
            }
        });


        helpInfoLabel = (TextView) view.findViewById(R.id.signup_name_tv);
        // The text is set as SPANNABLE so that getText can be cast to Spannable below and given a
        // color span in place.
        helpInfoLabel.setText(String.format(getContext().getResources().getString(R.string.going_to_signup), email), TextView.BufferType.SPANNABLE);
        // the e-mail is split on literally, not as a pattern
        String[] split = String.format(getContext().getResources().getString(R.string.going_to_signup), email).split(Pattern.quote(email));
        Spannable s = (Spannable) helpInfoLabel.getText();
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), split[0].length(),
                String.format(getContext().getResources().getString(R.string.going_to_signup), email).length() - split[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameInput = (EditText) view.findViewById(R.id.signup_name_et);
        nameInput.setTypeface(lightFont);
        Button submitButton = (Button) view.findViewById(R.id.signup_name_b);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before submitting, so a warning dialog is not shown
                // behind it.
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(nameInput.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                submitAccount(AccountSetupFragment.this);

            }
        });
        // Resizes the window around the keyboard and asks for the keyboard to show when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action submits. Returning false lets the editor also run its
                // default handling for that action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(nameInput.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    submitAccount(AccountSetupFragment.this);
                }
                return false;
            }
        });
        // Restores a name passed in the arguments, for example when the screen is shown again.
        if (name != null) {
            nameInput.setText(name);
        }
        return view;
    }

    /**
     * The name is trimmed first. A blank name refocuses the field and shows a warning dialog,
     * which is kept in dialog so onDestroy can dismiss it.
     */
    public static void submitAccount(AccountSetupFragment accountSetupFragment) {
        // Trimming makes an all-space entry count as empty. Comparing to "" with equalsIgnoreCase
        // acts as a plain emptiness check.
        String name = accountSetupFragment.nameInput.getText().toString().trim();
        if (!name.equalsIgnoreCase("")) {
            accountSetupFragment.listener.onNameSubmitted(name);
        } else {
            accountSetupFragment.nameInput.requestFocus();
            // Each blank submit creates a new dialog and replaces the reference, so onDestroy
            // closes only the latest one.
            accountSetupFragment.dialog = new BaseWarningDialog(accountSetupFragment, R.string.error_family_name_required, false);
            accountSetupFragment.dialog.setPositiveText(R.string.ok);
            accountSetupFragment.dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assigning to a Dialog variable relies on BaseWarningDialog being a Dialog subtype.
        Dialog dialog = this.dialog;
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public String getScreenName() {
        return "AccountSetupFragment";
    }

}

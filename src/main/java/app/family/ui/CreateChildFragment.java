/*
 * Collects a child's name and an optional photo and passes them to the hosting activity through
 * OnChildCreatedListener. A starting photo URI and name may arrive as arguments to prefill the
 * form, and tapping the photo area asks the host to pick a photo. The create button and the
 * keyboard's Done action both go through submitName. For a blank name it shows a warning dialog;
 * otherwise it passes the text to onCreateChild. NameFocusListener and ScrollDownOnClick are each
 * given the fragment itself.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import app.location.AppUtils;
import app.picker.BaseWarningDialog;
import com.sollator.family.R;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class CreateChildFragment extends BaseFragment
{
    /**
     * Cast from the host in onAttach. It stays null when the host is not an Activity, and the
     * photo, submit and resume paths check for that.
     */
    public OnChildCreatedListener listener;

    public Context context;
    public EditText nameEdit;
    public ScrollView scrollView;
    public RoundedImageView photoView;
    public Button createButton;

    /**
     * Taken from the arguments and used only to prefill the view.
     */
    public String childName;
    public Uri photoUri;
    public BaseWarningDialog dialog;
    public static final int DEFAULT_ID = 0;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Overwritten with the container's context in onCreateView. The click handlers use
        // whichever was set last.
        this.context = context;

        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;

            try
            {
                listener = (OnChildCreatedListener) activity;
            }
            catch (ClassCastException e)
            {
                throw new ClassCastException(activity + " must implement OnChildCreatedListener");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Kept across configuration changes, so childName, photoUri and dialog stay with the
        // instance.
        setRetainInstance(true);

        if (getArguments() != null)
        {
            Bundle args = getArguments();
            // Both values come from the arguments. Either may be null, and then the photo or the
            // name is left empty.
            if (args.getString("extra_photo_uri") != null) {
                photoUri = Uri.parse(args.getString("extra_photo_uri"));
            }
            childName = args.getString("extra_name");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_create_child, container, false);

        context = container.getContext();

        scrollView = (ScrollView) view.findViewById(R.id.create_child_sv);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), AppUtils.getFontPath(getContext(), "AvenirLTStd-Light"));

        photoView = (RoundedImageView) view.findViewById(R.id.create_child_photo_riv);

        if (photoUri != null)
        {
            Drawable drawable;

            try
            {
                // Decoded through the content resolver; if the file is not found, the add-photo
                // image is shown instead.
                InputStream is = context.getContentResolver().openInputStream(photoUri);
                drawable = Drawable.createFromStream(is, photoUri.toString());
            }
            catch (FileNotFoundException e)
            {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_photo, null);
            }

            photoView.setImageDrawable(drawable);
        }

        final LinearLayout addPhotoWrapper = (LinearLayout) view.findViewById(R.id.create_child_add_photo_ll);
        addPhotoWrapper.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onAddPhotoClick();
                }
            }
        });

        nameEdit = (EditText) view.findViewById(R.id.create_child_et);
        nameEdit.setTypeface(typeface);

        NameFocusListener focusListener = new NameFocusListener(this);
        ScrollDownOnClick clickListener = new ScrollDownOnClick(this);
        nameEdit.setOnClickListener(clickListener);
        nameEdit.setOnFocusChangeListener(focusListener);

        if (childName != null)
        {
            nameEdit.setText(childName);
        }

        createButton = (Button) view.findViewById(R.id.create_child_b);
        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                submitName(CreateChildFragment.this);
            }
        });

        // Opens the keyboard with the screen and resizes the window so the form stays visible
        // above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                    submitName(CreateChildFragment.this);
                }

                // Returning false lets the editor's own Done handling run as well.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (dialog != null)
        {
            dialog.dismiss();
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        if (listener != null)
        {
            listener.onResumed();
        }
    };

    public static void submitName(CreateChildFragment instance)
    {
        // A name of only whitespace counts as empty; for example, three spaces trim to length 0. A
        // valid name is passed on without trimming.
        int length = instance.nameEdit.getText().toString().trim().length();

        if (length == 0)
        {
            instance.nameEdit.requestFocus();

            // The dialog is kept in a field so onDestroy can dismiss it.
            instance.dialog = new BaseWarningDialog(instance, R.string.error_child_name_required, false);
            instance.dialog.setPositiveText(R.string.ok);
            instance.dialog.show();
        }
        else
        {
            if (instance.listener != null)
            {
                instance.listener.onCreateChild(instance.nameEdit.getText().toString());
            }
        }
    }

    public static void layoutCreateButton(CreateChildFragment instance)
    {
        // Gives the create button full width, wrapped height and a 10 dp margin on every side,
        // converted to pixels with the fragment's current context.
        Button button = instance.createButton;
        Context context = instance.context;
        int px = AppUtils.convertDpToPixels(10, context);

        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        parameters.setMargins(px, px, px, px);

        button.setLayoutParams(parameters);
    }

    @Override
    public String getScreenName()
    {
        return "CreateChildFragment";
    };

    /**
     * Implemented by the hosting activity. onResumed is called on every resume of this fragment
     * while a listener is set.
     */
    public interface OnChildCreatedListener
    {
        void onAddPhotoClick();

        void onCreateChild(String name);

        void onResumed();
    }
}

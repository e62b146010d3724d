/*
 * Specialises the warning dialog to explain why a given permission or system setting is needed and
 * to report the user's choice back. Each constructor casts the host Activity or Fragment to
 * EnablePermissionsListener. initialize then wires the positive and negative buttons to that
 * listener's two callbacks and picks the message text from the PermissionType. Most messages are
 * built as a main paragraph, an enable-steps paragraph and a shared consent disclaimer, separated
 * by blank lines. The dialog is made non-cancelable, so the user closes it through its buttons.
 */
package app.picker;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import androidx.core.os.BuildCompat;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

public class PermissionDialog extends BaseWarningDialog {

    public PermissionType permissionType;

    public EnablePermissionsListener listener;

    /**
     * accept or cancel may be null to leave that button out; a null cancel keeps
     * negativeButtonHidden true, so the standard layout uses the single-button row.
     */
    public PermissionDialog(Activity activity, PermissionType permissionType, Integer accept, Integer cancel) {
        super(activity);

        try {
            this.listener = (EnablePermissionsListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SollatorEnablePermissionsListener");
        }

        initialize(permissionType, accept, cancel);
    }

    public PermissionDialog(Fragment fragment, PermissionType permissionType) {
        super(fragment);
        try {
            this.listener = (EnablePermissionsListener) fragment;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement SollatorEnablePermissionsListener");
        }

        // The Fragment constructor and the two-argument Activity constructor always offer both
        // buttons, labelled from R.string.enable and R.string.cancel.
        initialize(permissionType, R.string.enable, R.string.cancel);
    }

    public PermissionDialog(Activity activity, PermissionType permissionType) {
        super(activity);
        try {
            this.listener = (EnablePermissionsListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SollatorEnablePermissionsListener");
        }

        initialize(permissionType, R.string.enable, R.string.cancel);
    }

    /**
     * Declared final, so a subclass cannot override this method while it runs during construction.
     */
    public final void initialize(PermissionType permissionType, Integer accept, Integer cancel) {

        // Kept in a field because the click handlers read PermissionDialog.this.permissionType at
        // click time.
        this.permissionType = permissionType;

        if (accept != null) {
            // setPositiveButton replaces the default dismiss listener, so this handler calls
            // dismiss() itself after notifying the listener.
            setPositiveButton(accept, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPermissionEnableRequested(PermissionDialog.this.permissionType);
                    dismiss();
                }
            });
        }

        if (cancel != null) {
            // setNegativeButton clears negativeButtonHidden, which makes onCreate show the
            // two-button row.
            setNegativeButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPermissionCancelled(PermissionDialog.this.permissionType);
                    dismiss();
                }
            });
        }

        // Every enum value has a branch below; a null permissionType matches none and leaves
        // message null. getText keeps any styling in the resource, while the assembled messages
        // are plain strings.
        if (permissionType == PermissionType.DEVICE_ADMINISTRATOR) {
            message = getContext().getResources().getText(R.string.device_admin_activation_explanation);
        } else if (permissionType == PermissionType.LOCATION || permissionType == PermissionType.LOCATION_BACKGROUND) {

            boolean with_background = permissionType == PermissionType.LOCATION_BACKGROUND;


            String buildText = getContext().getResources().getString(R.string.permissions_activation_explanation_location_enable_steps);

            // Background location joins the steps text and the all-the-time text with one space
            // and, unlike the other location branches, adds no disclaimer.
            if (with_background) {
                String buildText_background = getContext().getResources().getString(R.string.permissions_activation_explanation_location_enable_steps_android_all_the_time);
                message = buildText.concat(" ").concat(buildText_background);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                String buildText_android12 = getContext().getResources().getString(R.string.permissions_activation_explanation_location_android12);
                String[] textSplit = buildText_android12.split("\\.");

                String first = textSplit[0].replace("\n", "");
                buildText = textSplit[1].replace("\n", "");

                message = buildTextMessage(first, buildText);
            } else {

                // Below API level S, the general location explanation is the main part and the
                // steps string loaded above is the second part.
                message = buildTextMessage(getContext().getResources().getString(R.string.permissions_activation_explanation_location), buildText);
            }


        } else if (permissionType == PermissionType.LOCATION_AND_READ_PHONE_STATE) {
            message = getContext().getResources().getText(R.string.permissions_activation_explanation_no_call_logs_no_contacts);
        } else if (permissionType == PermissionType.READ_PHONE_STATE_PERMISSION) {
            message = buildResourceMessage(R.string.permissions_activation_explanation_read_phone_state,
                    R.string.permissions_activation_explanation_read_phone_state_enable_steps);
        } else if (permissionType == PermissionType.CALL_LOG) {
            message = buildResourceMessage(R.string.permissions_activation_explanation_call_log,
                    R.string.permissions_activation_explanation_call_log_enable_steps);
        } else if (permissionType == PermissionType.CALL_LOG_AND_CONTACTS) {
            message = getContext().getResources().getText(R.string.permissions_activation_explanation_call_logs_and_contacts);
        } else if (permissionType == PermissionType.CONTACTS) {
            message = getContext().getResources().getText(R.string.permissions_activation_explanation_contacts);
        } else if (permissionType == PermissionType.STORAGE) {
            message = getContext().getResources().getText(R.string.permissions_activation_explanation_read_external);
        } else if (permissionType == PermissionType.USAGE_ACCESS) {
            message = buildResourceMessage(R.string.warning_usage_statistics_access_not_enabled_dialog_description,
                    R.string.warning_usage_statistics_access_not_enabled_dialog_description_enable_steps);
        } else if (permissionType == PermissionType.ACCESSIBILITY_SERVICE) {

            String accessibility_not_enabled_dialog_title = getContext().getResources().getString(R.string.warning_accesibility_not_enabled_dialog_description);


            String part1 = getContext().getResources().getString(R.string.warning_accesibility_not_enabled_dialog_description_enable_steps_part1);
            // The trailing space separates the two step fragments when they are concatenated
            // below.
            part1 = part1 + " ";
            String part2;
            // The Samsung wording is used only when MANUFACTURER equals "samsung", ignoring case,
            // and BuildCompat.isAtLeastQ() also returns true. Every other device gets the general steps.
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") && BuildCompat.isAtLeastQ()) {
                part2 = getContext().getResources().getString(R.string.warning_accesibility_not_enabled_dialog_description_enable_steps_part2_samsung);
            } else {
                part2 = getContext().getResources().getString(R.string.warning_accesibility_not_enabled_dialog_description_enable_steps_part2_general);
            }
            String accessibility_not_enabled_dialog_message = part1 + part2;

            message = buildTextMessage(accessibility_not_enabled_dialog_title, accessibility_not_enabled_dialog_message);
        } else if (permissionType == PermissionType.VPN) {
            message = buildResourceMessage(R.string.warning_vpn_not_enabled_dialog_description,
                    R.string.warning_vpn_not_enabled_security_dialog_description_enable_steps);
        } else if (permissionType == PermissionType.AUTO_REVOKE_PERMISSION || permissionType == PermissionType.AUTO_REVOKE_PERMISSION_ACCESSIBILITY || permissionType == PermissionType.HIBERNATION) {
            // Auto-revoke and hibernation types share one text, chosen by API level: the Android
            // 12 variant on S and higher, the older one otherwise.
            int buildText = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? R.string.permissions_activation_explanation_auto_revoke_android12 : R.string.permissions_activation_explanation_auto_revoke;
            message = getContext().getResources().getText(buildText);
        } else if (permissionType == PermissionType.LOCATION_FINE) {
            message = getContext().getResources().getText(R.string.permissions_activation_explanation_location_enable_steps_android12);
        }


        // With cancelation off, back presses and touches outside the dialog do not close it.
        setCancelable(false);
    }

    /**
     * Loads both resources and joins main, steps and disclaimer with blank lines: main "M" and
     * steps "S" give "M\n\nS\n\n" followed by the disclaimer. getString drops any styling in the
     * resources.
     */
    public final CharSequence buildResourceMessage(int mainResID, int stepsResID) {
        String mainPart = getContext().getResources().getString(mainResID) + "\n\n";
        String stepsPart = getContext().getResources().getString(stepsResID) + "\n\n";
        String disclaimer = getContext().getResources().getString(R.string.genergic_permission_consent_disclaimer);
        return mainPart + stepsPart + disclaimer;
    }

    /**
     * Same layout as buildResourceMessage, for parts that are already strings because they were
     * split or concatenated first.
     */
    public final CharSequence buildTextMessage(String main, String steps) {
        String mainPart = main + "\n\n";
        String stepsPart = steps + "\n\n";
        String disclaimer = getContext().getResources().getString(R.string.genergic_permission_consent_disclaimer);
        return mainPart + stepsPart + disclaimer;
    }

    /**
     * Chooses the explanation initialize shows and is passed back unchanged in both listener
     * callbacks.
     */
    public enum PermissionType {
        DEVICE_ADMINISTRATOR, STORAGE, ACCESSIBILITY_SERVICE, LOCATION, LOCATION_AND_READ_PHONE_STATE, READ_PHONE_STATE_PERMISSION,
        CALL_LOG, CALL_LOG_AND_CONTACTS, CONTACTS, USAGE_ACCESS, VPN, AUTO_REVOKE_PERMISSION, AUTO_REVOKE_PERMISSION_ACCESSIBILITY,
        LOCATION_BACKGROUND, LOCATION_FINE, HIBERNATION
    }

    /**
     * Implemented by the host; each button press calls one of these methods once, before the
     * dialog dismisses.
     */
    public interface EnablePermissionsListener {
        public void onPermissionEnableRequested(PermissionType permissionType);
        public void onPermissionCancelled(PermissionType permissionType);
    }



}

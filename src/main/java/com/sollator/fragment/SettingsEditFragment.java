/*
 * Shows and edits the account's name, username, e-mail, password and photo, and sends the changes
 * to the backend through ApiClient on a BackgroundTask. onCreateView fills the fields from its
 * arguments when the host rebuilds the screen after a photo pick. With no arguments, it fills them
 * from the backend account that loadAccount fetches. save reads the fields through the getters,
 * base64-encodes the picked photo and builds one JSON body before any request starts, so a file or
 * JSON error stops it before any network work. Progress and errors are shown in statusText.
 */
package com.sollator.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.family.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.family.ui.BaseFragment;
import app.location.AppPreferences;
import app.location.BackgroundTask;
import database.ApiClient;
import database.ApiException;

/**
 * Edits the account: its name, username, e-mail, password and photo; saves them on the backend,
 * or deletes the account (SubAdminActivity screen 6). A picked photo rebuilds this screen with the
 * values it held (SubAdminActivity.submitSettingsEdit).
 */
public class SettingsEditFragment extends BaseFragment {

    /** A child whose photo is being edited. */
    public static class MemberEditInfo implements Parcelable {
        /**
         * Written and read back first in the parcel, before photoUri.
         */
        public long memberId;
        public Uri photoUri;

        public MemberEditInfo(long memberId) {
            this.memberId = memberId;
        }

        public long getMemberId() {
            return memberId;
        }

        public void setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(memberId);
            // The write order here (long, then Uri) must match the read order in createFromParcel,
            // or unparcelled objects get the wrong values.
            out.writeParcelable(photoUri, flags);
        }

        public static final Creator<MemberEditInfo> CREATOR = new Creator<MemberEditInfo>() {
            @Override
            public MemberEditInfo createFromParcel(Parcel in) {
                MemberEditInfo info = new MemberEditInfo(in.readLong());
                // Uri's class loader is passed so the parcel can rebuild the Uri object.
                info.photoUri = in.readParcelable(Uri.class.getClassLoader());
                return info;
            }

            @Override
            public MemberEditInfo[] newArray(int size) {
                return new MemberEditInfo[size];
            }
        };
    }

    /**
     * These widgets are only set in onCreateView, so the getters below need the view to exist.
     */
    public EditText nameInput;
    public EditText usernameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public ImageView photoView;
    public TextView statusText;
    /**
     * The picked photo as a Uri string. Null means no photo was picked, so save sends no "image"
     * key and the view keeps its layout image.
     */
    public String photoUri;
    /**
     * Starts empty and is replaced only when the arguments carry a list, so getMemberEditInfoList
     * never returns null.
     */
    public ArrayList<MemberEditInfo> memberEditInfoList = new ArrayList<>();
    public MemberEditListener memberListener;
    public SubAdminListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement both MemberEditListener and SubAdminListener;
        // otherwise these casts throw ClassCastException at attach time.
        memberListener = (MemberEditListener) context;
        host = (SubAdminListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit, container, false);
        nameInput = (EditText) view.findViewById(R.id.settings_edit_name_et);
        usernameInput = (EditText) view.findViewById(R.id.settings_edit_username_et);
        emailInput = (EditText) view.findViewById(R.id.settings_edit_email_et);
        passwordInput = (EditText) view.findViewById(R.id.settings_edit_password_et);
        photoView = (ImageView) view.findViewById(R.id.settings_edit_photo_riv);
        statusText = (TextView) view.findViewById(R.id.settings_edit_status_tv);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo only calls clearSelectedMember on the host. A picked photo
                // comes back through this fragment's arguments when the screen is rebuilt.
                memberListener.clearSelectedMember();
            }
        });
        view.findViewById(R.id.settings_edit_save_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        view.findViewById(R.id.settings_edit_delete_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasEmail is true when the trimmed e-mail field is not empty; hasPassword is
                // always passed as true.
                host.confirmAccountDeletion(!getEmail().isEmpty(), true);
            }
        });
        // When arguments are present, the screen is being rebuilt, and each field takes its saved
        // value from its "extra_" key instead of the backend.
        if (getArguments() != null) {
            nameInput.setText(getArguments().getString("extra_name"));
            usernameInput.setText(getArguments().getString("extra_username"));
            emailInput.setText(getArguments().getString("extra_email"));
            passwordInput.setText(getArguments().getString("extra_password"));
            photoUri = getArguments().getString("extra_photo_uri");
            if (getArguments().getParcelableArrayList("extra_member_edit_info_list") != null) {
                memberEditInfoList = getArguments().getParcelableArrayList("extra_member_edit_info_list");
            }
            if (photoUri != null) {
                // The photo is decoded on the main thread, and try-with-resources closes the
                // stream. If the content cannot be opened, the IOException branch shows the
                // add-photo placeholder instead.
                try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(photoUri))) {
                    photoView.setImageBitmap(android.graphics.BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    photoView.setImageResource(R.drawable.ic_add_photo);
                }
            }
        } else {
            // On a fresh screen the fields start empty and are filled when the backend answer
            // arrives.
            loadAccount();
        }
        return view;
    }

    private void loadAccount() {
        // The application context is captured so the background work holds no reference to the
        // activity.
        final Context context = getContext().getApplicationContext();
        new BackgroundTask().execute(new BackgroundTask.Callback<JSONObject>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public JSONObject doInBackground() {
                try {
                    // Any ApiException becomes null, which onPostExecute ignores, so the fields
                    // stay as they are.
                    return ApiClient.getInstance(context).getAccount();
                } catch (ApiException e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(JSONObject account) {
                if (account != null && nameInput != null) {
                    // optString yields an empty string for a missing key. The password field is
                    // never filled from the backend.
                    nameInput.setText(account.optString("name"));
                    usernameInput.setText(account.optString("username"));
                    emailInput.setText(account.optString("email"));
                }
            }
        });
    }

    /** Sends the account's details, and the picked photo, to the backend. */
    public final void save() {
        // Needs the fragment to be attached, because getContext() must not be null here.
        final Context context = getContext().getApplicationContext();
        final JSONObject changes = new JSONObject();
        try {
            // Name, username and e-mail are always sent, even when empty; the getters trim them
            // first.
            changes.put("name", getName()).put("username", getUsername()).put("email", getEmail());
            // An empty password field leaves the "password" key out of the body. The password is
            // not trimmed, so spaces alone count as a value.
            if (!getPassword().isEmpty()) {
                changes.put("password", getPassword());
            }
            if (photoUri != null) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads the whole file into memory in 8 KB chunks until read returns -1. For
                    // example, a 20,000-byte file takes reads of 8192, 8192 and 3616 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // NO_WRAP produces one base64 line with no line breaks, ready to embed as a
                    // JSON string.
                    changes.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                }
            }
        } catch (JSONException | IOException e) {
            // JSON errors and file errors both show the connection error message, and no request
            // is sent.
            statusText.setText(R.string.error_connection);
            return;
        }
        new BackgroundTask().execute(new BackgroundTask.Callback<String>() {
            @Override
            public void onPreExecute() {
                statusText.setText(R.string.please_wait);
            }

            @Override
            public String doInBackground() {
                try {
                    // After the PUT, the account is fetched again and its e-mail is stored in
                    // AppPreferences. An ApiException from either call is turned into a message
                    // for the status text.
                    ApiClient.getInstance(context).call("PUT", "/account", changes);
                    AppPreferences.setAccountEmail(context, ApiClient.getInstance(context).getAccount().optString("email"));
                    return null;
                } catch (ApiException e) {
                    return e.getMessage(context);
                }
            }

            @Override
            public void onPostExecute(String error) {
                // A null result means both calls succeeded.
                statusText.setText(error != null ? error : context.getString(R.string.settings_saved));
            }
        });
    }

    public String getName() {
        // The name, username and e-mail getters trim whitespace; getPassword does not.
        return nameInput.getText().toString().trim();
    }

    public String getUsername() {
        return usernameInput.getText().toString().trim();
    }

    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public ArrayList<MemberEditInfo> getMemberEditInfoList() {
        return memberEditInfoList;
    }

    @Override
    public String getScreenName() {
        return "SettingsEditFragment";
    }
}

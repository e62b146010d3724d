package com.sollator.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.family.ui.BaseFragment;

/**
 * Edits the account's settings and the children's photos (SubAdminActivity screen 6).
 */
public class SettingsEditFragment extends BaseFragment {

    /** A child whose photo is being edited. */
    public static class MemberEditInfo implements Parcelable {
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
            out.writeParcelable(photoUri, flags);
        }

        public static final Creator<MemberEditInfo> CREATOR = new Creator<MemberEditInfo>() {
            @Override
            public MemberEditInfo createFromParcel(Parcel in) {
                MemberEditInfo info = new MemberEditInfo(in.readLong());
                info.photoUri = in.readParcelable(Uri.class.getClassLoader());
                return info;
            }

            @Override
            public MemberEditInfo[] newArray(int size) {
                return new MemberEditInfo[size];
            }
        };
    }

    public String getName() {
        return q == null ? null : q.getString("extra_name");
    }

    public String getUsername() {
        return q == null ? null : q.getString("extra_username");
    }

    public String getEmail() {
        return q == null ? null : q.getString("extra_email");
    }

    public String getPassword() {
        return q == null ? null : q.getString("extra_password");
    }

    public String getPhotoUri() {
        return q == null ? null : q.getString("extra_photo_uri");
    }

    public ArrayList<MemberEditInfo> getMemberEditInfoList() {
        return q == null ? null : q.<MemberEditInfo>getParcelableArrayList("extra_member_edit_info_list");
    }

    @Override
    public String getScreenName() {
        return "SettingsEditFragment";
    }
}

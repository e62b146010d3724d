/*
 * Rebuilds a RemoteMessage from a parcel laid out as a sequence of headered fields. Only field 2,
 * a Bundle, is kept, and all other fields are skipped.
 */
package messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import safeparcel.ParcelReader;

public class RemoteMessageCreator implements Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {

            // Checks the parcel's header and returns the position where this object's data ends.
            int end = ParcelReader.validateHeader(parcel);

            Bundle bundle = null;
            while (parcel.dataPosition() < end) {

                int header = parcel.readInt();

                // The low 16 bits of the header hold the field id
                switch (((char) header)) {
                    // If field 2 never appears, bundle stays null and the message is built with a
                    // null bundle.
                    case 2: {
                        bundle = ParcelReader.readBundle(parcel, header);
                        break;
                    }
                    default: {
                        ParcelReader.skipField(parcel, header);
                    }
                }

            }

            // Makes sure reading stopped exactly at the end position reported by the header.
            ParcelReader.ensureAtEnd(parcel, end);
            return new RemoteMessage(bundle);
        }

        @Override
        public Object[] newArray(int size) {
            return new RemoteMessage[size];
        }
    }

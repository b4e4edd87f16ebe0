// Stand-in for Firebase Authentication's OAuthCredential (com.google.firebase:firebase-auth, not
// served here): a provider credential kept with a signed-in user, in a parcel by the id of each
// field.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Unlike Firebase's OAuthCredential, this stub has no getters such as getAccessToken, getIdToken
 * or getProvider, and it keeps only a provider id and an access token.
 */
public class OAuthCredential extends AbstractSafeParcelable {

    public static final Parcelable.Creator<OAuthCredential> CREATOR = new Parcelable.Creator<OAuthCredential>() {
        @Override
        public OAuthCredential createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String providerId = null;
            String accessToken = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        providerId = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        accessToken = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new OAuthCredential(providerId, accessToken);
        }

        @Override
        public OAuthCredential[] newArray(int size) {
            return new OAuthCredential[size];
        }
    };

    private final String providerId;

    private final String accessToken;

    public OAuthCredential(String providerId, String accessToken) {
        this.providerId = providerId;
        this.accessToken = accessToken;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, providerId, false);
        SafeParcelWriter.writeString(parcel, 2, accessToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

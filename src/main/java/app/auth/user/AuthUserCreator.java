/*
 * Rebuilds an AuthUser from the fields that AuthUser.writeToParcel() writes, matching each one by
 * its id rather than by its position. Fields are read in whatever order they arrive, and ids it
 * does not know are skipped. Any field that is absent keeps its null or false starting value,
 * which is passed unchanged to the package-private constructor.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.TokenResponse;

import java.util.ArrayList;

public final class AuthUserCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the end position of its data, which bounds the loop
        // below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        TokenResponse userProto = null;
        UserInfo firebaseInfo = null;
        String appName = null;
        String className = null;
        ArrayList userInfos = null;
        ArrayList<String> providerIds = null;
        String version = null;
        Boolean anonymous = null;
        UserMetadata userMetadata = null;
        com.google.firebase.auth.OAuthCredential enrollmentInfo = null;
        UserInfoList multiFactorInfos = null;
        // Field 10 is a plain boolean, so false is used when the parcel lacks it.
        boolean newUser = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // If an id appears twice, the later value replaces the earlier one.
                    userProto = SafeParcelReader.createParcelable(parcel, header, TokenResponse.CREATOR);
                    break;
                case 2:
                    firebaseInfo = SafeParcelReader.createParcelable(parcel, header, UserInfo.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    className = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    userInfos = SafeParcelReader.createTypedList(parcel, header, UserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    // Passed on as anonymousCache, so a restored false stays false and a restored
                    // true is worked out again on the next isAnonymous().
                    anonymous = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    userMetadata = SafeParcelReader.createParcelable(parcel, header, UserMetadata.CREATOR);
                    break;
                case 10:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    enrollmentInfo = SafeParcelReader.createParcelable(parcel, header, com.google.firebase.auth.OAuthCredential.CREATOR);
                    break;
                case 12:
                    multiFactorInfos = SafeParcelReader.createParcelable(parcel, header, UserInfoList.CREATOR);
                    break;
                default:
                    // Skips by the length held in the header, so extra fields from a writer with
                    // more ids do not break this reader.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless reading stopped exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthUser(userProto, firebaseInfo, appName, className, userInfos, providerIds, version, anonymous, userMetadata, newUser, enrollmentInfo, multiFactorInfos);
    }

    @Override
    public final Object[] newArray(int i) {
        // Array of the given size with every slot null.
        return new AuthUser[i];
    }
}

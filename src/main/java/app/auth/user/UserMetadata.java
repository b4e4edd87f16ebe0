/*
 * Keeps a user's last sign-in and creation timestamps and writes them out either as JSON or into a
 * parcel.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class UserMetadata implements com.google.firebase.auth.FirebaseUserMetadata {

    public static final Parcelable.Creator<UserMetadata> CREATOR = new UserMetadataCreator();

    private final long creationTimestamp;

    private final long lastSignInTimestamp;

    /**
     * The last sign-in time comes first and the creation time second, so callers must pass them in
     * this order.
     */
    public UserMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        // If put throws, the exception is dropped and the object is returned with only the keys
        // set before it.
        try {
            jSONObject.put("lastSignInTimestamp", this.lastSignInTimestamp);
            jSONObject.put("creationTimestamp", this.creationTimestamp);
        } catch (JSONException unused) {
        }
        return jSONObject;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 1 is the last sign-in time and field 2 the creation time, and the reader behind
        // CREATOR has to use the same ids.
        SafeParcelWriter.writeLong(parcel, 1, this.lastSignInTimestamp);
        SafeParcelWriter.writeLong(parcel, 2, this.creationTimestamp);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}

/*
 * Holds one signed-in user for the auth layer. U() sorts a provider list into three things: every
 * entry, the provider ids of the entries that are not firebase, and one primary entry that answers
 * getUid() and getProviderId(). a0() stores the token response that getTenantId(), isAnonymous(),
 * W() and X() read. The public constructor builds a user from an app and a provider list, while
 * the package-private one takes each value AuthUserCreator reads back from a parcel.
 * writeToParcel() writes those same values under field ids 1 to 12, and isAnonymous() keeps its
 * answer in anonymousCache, which setNotAnonymous() and T() pin to false.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.TokenResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A signed-in user built either from a provider list or restored from a parcel. The firebase
 * entry, if any, supplies getProviderId() and getUid().
 */
public final class AuthUser extends FirebaseUser {

    /**
     * Rebuilds instances through the package-private constructor, so its field ids must stay in
     * step with those used by writeToParcel().
     */
    public static final Parcelable.Creator<AuthUser> CREATOR = new AuthUserCreator();

    /**
     * Only the name is kept, and getApp() looks the FirebaseApp up by it on each call.
     */
    private final String appName;

    private String className;

    /**
     * Every entry from the last U() call, including the firebase one, in list order;
     * getProviderData() and getUserInfos() both return this same list.
     */
    private List<UserInfo> userInfos;

    /**
     * Provider ids of the entries that are not firebase, returned by Y().
     */
    private List<String> providerIds;

    private String version;

    private UserMetadata metadata;

    private boolean newUser;

    private com.google.firebase.auth.OAuthCredential enrollmentInfo;

    private UserInfoList multiFactorInfos;

    /**
     * Set by a0(); objects from the public constructor hold null here until then, and W() and X()
     * read from it.
     */
    private TokenResponse userProto;

    /**
     * The entry whose provider id is firebase, or the first entry when none has that id.
     */
    private UserInfo firebaseInfo;

    /**
     * Null means not worked out yet; see isAnonymous().
     */
    private Boolean anonymousCache;

    /**
     * Takes every field as read from a parcel without running U() or any check, so a value the
     * parcel lacked stays null or false.
     */
    AuthUser(TokenResponse userProto, UserInfo firebaseInfo, String appName, String className, List<UserInfo> userInfos, List<String> providerIds, String version, Boolean anonymousCache, UserMetadata metadata, boolean newUser, com.google.firebase.auth.OAuthCredential enrollmentInfo, UserInfoList multiFactorInfos) {
        this.appName = appName;
        this.className = className;
        this.userInfos = userInfos;
        this.providerIds = providerIds;
        this.version = version;
        this.anonymousCache = anonymousCache;
        this.metadata = metadata;
        this.newUser = newUser;
        this.enrollmentInfo = enrollmentInfo;
        this.multiFactorInfos = multiFactorInfos;
        this.userProto = userProto;
        this.firebaseInfo = firebaseInfo;
    }

    /**
     * The app name is kept so that getApp() can look the app up again. Fails if app or list is
     * null.
     */
    public AuthUser(FirebaseApp app, List<? extends com.google.firebase.auth.UserInfo> list) {
        Preconditions.checkNotNull(app);
        this.appName = app.getName();
        // These constants are written as parcel fields 4 and 7, and setVersion() can replace the
        // version later.
        this.className = "com.google.firebase.auth.internal.DefaultFirebaseUser";
        this.version = "2";
        U(list);
    }

    @Override
    public final String getProviderId() {
        return this.firebaseInfo.getProviderId();
    }

    @Override
    public final MultiFactor getMultiFactor() {
        // Builds a new wrapper around this user on each call instead of keeping one.
        return new UserMultiFactor(this);
    }

    @Override
    public final List<? extends com.google.firebase.auth.UserInfo> getProviderData() {
        return this.userInfos;
    }

    @Override
    public final String getTenantId() {
        // Example: a token whose claims hold a firebase map with tenant t1 gives t1, while a token
        // without the firebase claim, or no token response at all, gives null.
        if (this.userProto != null && this.userProto.getIdToken() != null) {
            Map map = (Map) TokenParser.parse(this.userProto.getIdToken()).getClaims().get("firebase");
            if (map != null) {
                return (String) map.get("tenant");
            }
            return null;
        }
        return null;
    }

    @Override
    public final String getUid() {
        return this.firebaseInfo.getUid();
    }

    /**
     * A cached false never changes until a new object is built, and setNotAnonymous() sets it to false. Null or
     * true is worked out again from the current data.
     */
    @Override
    public final boolean isAnonymous() {
        Boolean cached = this.anonymousCache;
        // A cached false is kept; otherwise the value is computed again from the providers and the token
        if (cached == null || cached.booleanValue()) {
            String signInProvider;
            TokenResponse proto = this.userProto;
            if (proto != null) {
                signInProvider = TokenParser.parse(proto.getIdToken()).getSignInProvider();
            } else {
                signInProvider = "";
            }
            // Example: only a firebase entry and no token gives size 1 and provider "", so true; a
            // firebase entry plus one other provider entry gives size 2, so false; a single entry
            // with sign-in provider custom gives false.
            this.anonymousCache = this.userInfos.size() <= 1 && (signInProvider == null || !signInProvider.equals("custom"));
        }
        return this.anonymousCache.booleanValue();
    }

    @Override
    public final FirebaseUser T() {
        // Pins isAnonymous() to false and returns this same object.
        setNotAnonymous();
        return this;
    }

    @Override
    public final FirebaseUser U(List<? extends com.google.firebase.auth.UserInfo> list) {
        Preconditions.checkNotNull(list);
        // Fresh lists replace the old ones, so a later call drops the providers from an earlier
        // one.
        this.userInfos = new ArrayList(list.size());
        this.providerIds = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            com.google.firebase.auth.UserInfo info = list.get(i);
            // A firebase entry goes into userInfos but not into providerIds, so firebase plus two
            // other entries gives 3 userInfos and 2 providerIds.
            if (info.getProviderId().equals("firebase")) {
                this.firebaseInfo = (UserInfo) info;
            } else {
                this.providerIds.add(info.getProviderId());
            }
            // Each entry must be this package's UserInfo, or the cast throws ClassCastException.
            this.userInfos.add((UserInfo) info);
        }
        if (this.firebaseInfo == null) {
            // Fallback when no entry is firebase; with an empty list this get(0) throws
            // IndexOutOfBoundsException.
            this.firebaseInfo = this.userInfos.get(0);
        }
        return this;
    }

    @Override
    public final TokenResponse V() {
        return this.userProto;
    }

    @Override
    public final String W() {
        // Goes through V(), so it throws a NullPointerException when no token response is set.
        return V().getIdToken();
    }

    @Override
    public final String X() {
        return this.userProto.getAccessToken();
    }

    @Override
    public final List<String> Y() {
        return this.providerIds;
    }

    @Override
    public final void a0(TokenResponse proto) {
        // Rejects null, so through this method the token response can be replaced but not cleared.
        this.userProto = Preconditions.checkNotNull(proto);
    }

    /**
     * A null or empty list clears multiFactorInfos, so getEnrolledFactors() then returns an empty list.
     */
    @Override
    public final void b0(List<MultiFactorInfo> list) {
        UserInfoList userInfoList;
        if (list != null && !list.isEmpty()) {
            // Only the com.google.firebase.auth.PhoneMultiFactorInfo entries are kept
            List<com.google.firebase.auth.PhoneMultiFactorInfo> arrayList = new ArrayList<>();
            for (MultiFactorInfo info : list) {
                if (info instanceof com.google.firebase.auth.PhoneMultiFactorInfo) {
                    arrayList.add((com.google.firebase.auth.PhoneMultiFactorInfo) info);
                }
            }
            // Example: two phone factors and one factor of another kind give a wrapper holding the
            // two phone ones, and a list with no phone factors still gives a wrapper, an empty
            // one.
            userInfoList = new UserInfoList(arrayList);
        } else {
            userInfoList = null;
        }
        this.multiFactorInfos = userInfoList;
    }

    public final com.google.firebase.auth.FirebaseUserMetadata getMetadata() {
        return this.metadata;
    }

    public final FirebaseApp getApp() {
        return FirebaseApp.getInstance(this.appName);
    }

    public final com.google.firebase.auth.OAuthCredential getEnrollmentInfo() {
        return this.enrollmentInfo;
    }

    public final AuthUser setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Pins isAnonymous() to false from now on.
     */
    public final AuthUser setNotAnonymous() {
        this.anonymousCache = false;
        return this;
    }

    /**
     * Returns a fresh list each call, so changing it leaves multiFactorInfos as it is.
     */
    public final List<MultiFactorInfo> getEnrolledFactors() {
        UserInfoList userInfoList = this.multiFactorInfos;
        if (userInfoList != null) {
            return userInfoList.asMultiFactorInfoList();
        }
        return new ArrayList();
    }

    public final List<UserInfo> getUserInfos() {
        return this.userInfos;
    }

    public final void setEnrollmentInfo(com.google.firebase.auth.OAuthCredential enrollmentInfo) {
        this.enrollmentInfo = enrollmentInfo;
    }

    public final void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public final void setMetadata(UserMetadata metadata) {
        this.metadata = metadata;
    }

    public final boolean isNewUser() {
        return this.newUser;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns the position where finishObjectHeader later writes the total
        // length, and every write between them must use the ids AuthUserCreator reads.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null value leaves its field out entirely, and the
        // creator then keeps its null default for it.
        SafeParcelWriter.writeParcelable(parcel, 1, V(), i, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.firebaseInfo, i, false);
        SafeParcelWriter.writeString(parcel, 3, this.appName, false);
        SafeParcelWriter.writeString(parcel, 4, this.className, false);
        SafeParcelWriter.writeTypedList(parcel, 5, this.userInfos, false);
        SafeParcelWriter.writeStringList(parcel, 6, Y(), false);
        SafeParcelWriter.writeString(parcel, 7, this.version, false);
        // isAnonymous() may store its result in the cache before writing, so this write can change the
        // object.
        SafeParcelWriter.writeBooleanObject(parcel, 8, Boolean.valueOf(isAnonymous()), false);
        SafeParcelWriter.writeParcelable(parcel, 9, this.metadata, i, false);
        // A plain boolean is written even when false, so a restored copy gets the same newUser.
        SafeParcelWriter.writeBoolean(parcel, 10, this.newUser);
        SafeParcelWriter.writeParcelable(parcel, 11, this.enrollmentInfo, i, false);
        SafeParcelWriter.writeParcelable(parcel, 12, this.multiFactorInfos, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}

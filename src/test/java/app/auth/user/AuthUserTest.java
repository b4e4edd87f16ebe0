/*
 * Robolectric tests of AuthUser: how the uid and provider are picked from its UserInfo list, how
 * anonymity follows the entry count and the token's sign_in_provider claim, a parcel round trip,
 * and UserInfoConverter's filtering. The helpers build a user from entries and a token that
 * carries a chosen firebase claim.
 */
package app.auth.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.internal.firebase_auth_api.MfaEnrollment;
import com.google.android.gms.internal.firebase_auth_api.TokenResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthUserTest {

    private static AuthUser user(UserInfo... infos) {
        return new AuthUser(FirebaseApp.getInstance(), Arrays.asList(infos));
    }

    private static TokenResponse token(String firebaseClaim) {
        // Only the middle segment of the JWT-shaped string carries data: unpadded base64url JSON
        // with sub and the firebase claim. The outer segments are single letters.
        String payload = "{\"sub\":\"u1\",\"firebase\":" + firebaseClaim + "}";
        return new TokenResponse("h." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".s", "access");
    }

    @Test
    public void firebaseEntrySuppliesUidAndIsLeftOutOfProviderIds() {
        // The entry whose provider is "firebase" gives the uid and provider id; Y() leaves it out,
        // while getProviderData keeps both entries.
        AuthUser user = user(new UserInfo("g-1", "google.com"), new UserInfo("fb-1", "firebase"));
        assertEquals("fb-1", user.getUid());
        assertEquals("firebase", user.getProviderId());
        assertEquals(Collections.singletonList("google.com"), user.Y());
        assertEquals(2, user.getProviderData().size());
    }

    @Test
    public void withoutFirebaseEntryTheFirstEntryIsUsed() {
        // With no "firebase" entry, the first entry gives the uid, and Y() keeps both providers in
        // order.
        AuthUser user = user(new UserInfo("g-1", "google.com"), new UserInfo("p-1", "password"));
        assertEquals("g-1", user.getUid());
        assertEquals(Arrays.asList("google.com", "password"), user.Y());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void emptyProviderListThrows() {
        // The constructor reads the first entry, so an empty list throws at once.
        new AuthUser(FirebaseApp.getInstance(), new ArrayList<UserInfo>());
    }

    @Test
    public void anonymousOnlyWithOneEntryAndNoCustomToken() {
        // A single entry counts as anonymous; a second entry makes the user not anonymous.
        assertTrue(user(new UserInfo("fb-1", "firebase")).isAnonymous());
        assertFalse(user(new UserInfo("fb-1", "firebase"), new UserInfo("g-1", "google.com")).isAnonymous());

        AuthUser custom = user(new UserInfo("fb-1", "firebase"));
        // A custom sign-in provider in the token makes the user not anonymous, and the tenant
        // claim becomes the tenant id.
        custom.a0(token("{\"sign_in_provider\":\"custom\",\"tenant\":\"t-9\"}"));
        assertFalse(custom.isAnonymous());
        assertEquals("t-9", custom.getTenantId());

        AuthUser anonymous = user(new UserInfo("fb-1", "firebase"));
        // An anonymous sign-in provider keeps the single-entry user anonymous and sets no tenant.
        anonymous.a0(token("{\"sign_in_provider\":\"anonymous\"}"));
        assertTrue(anonymous.isAnonymous());
        assertNull(anonymous.getTenantId());
        // Once pinned to false it stays false.
        assertFalse(anonymous.setNotAnonymous().isAnonymous());
    }

    @Test
    public void parcelRoundTripKeepsProvidersFactorsAndMetadata() throws Exception {
        AuthUser user = user(new UserInfo("g-1", "google.com"), new UserInfo("fb-1", "firebase"));
        // The user gets a token, metadata, the new-user flag and one phone factor, so that each of
        // them is checked after the round trip.
        user.a0(token("{\"sign_in_provider\":\"google.com\"}"));
        user.setMetadata(new UserMetadata(2000L, 1000L));
        user.setNewUser(true);
        user.b0(Collections.singletonList(new PhoneMultiFactorInfo("m-1", "phone", 5L, "+15550100")));

        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Reading must start from the beginning, or it would begin where writing ended.
        parcel.setDataPosition(0);
        AuthUser restored = AuthUser.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("fb-1", restored.getUid());
        assertEquals(Collections.singletonList("google.com"), restored.Y());
        assertEquals(2, restored.getUserInfos().size());
        // W() must come back unchanged; the restored app must be the same default FirebaseApp.
        assertEquals(user.W(), restored.W());
        assertFalse(restored.isAnonymous());
        assertTrue(restored.isNewUser());
        assertEquals(FirebaseApp.getInstance(), restored.getApp());
        List<MultiFactorInfo> restoredFactors = restored.getMultiFactor().getEnrolledFactors();
        assertEquals(1, restoredFactors.size());
        assertEquals("+15550100", ((PhoneMultiFactorInfo) restoredFactors.get(0)).getPhoneNumber());
        UserMetadata metadata = (UserMetadata) restored.getMetadata();
        // The metadata arguments map to lastSignInTimestamp 2000 and creationTimestamp 1000.
        assertEquals(2000L, metadata.toJson().getLong("lastSignInTimestamp"));
        assertEquals(1000L, metadata.toJson().getLong("creationTimestamp"));
    }

    @Test
    public void converterDropsNullEntriesAndThoseWithoutPhone() {
        // A null list gives an empty list, and an enrollment whose phone is empty or null gives no
        // factor.
        assertTrue(UserInfoConverter.toMultiFactorInfoList(null).isEmpty());
        assertNull(UserInfoConverter.toMultiFactorInfo(new MfaEnrollment("m-2", "none", 6L, "")));
        assertNull(UserInfoConverter.toMultiFactorInfo(new MfaEnrollment("m-3", "none", 6L, null)));
        // From a null entry, one phone enrollment and one without a phone, only the phone
        // enrollment is kept.
        List<MultiFactorInfo> list = UserInfoConverter.toMultiFactorInfoList(Arrays.asList(
                null, new MfaEnrollment("m-1", "phone", 5L, "+15550100"), new MfaEnrollment("m-2", "none", 6L, "")));
        assertEquals(1, list.size());
        assertEquals("+15550100", ((PhoneMultiFactorInfo) list.get(0)).getPhoneNumber());
    }
}

// Stand-in for Firebase Authentication's internal record of an enrolled second factor
// (firebase-auth is not served here; the internal class has no public name).
package com.google.android.gms.internal.firebase_auth_api;

public class MfaEnrollment {

    private final String mfaEnrollmentId;

    private final String displayName;

    private final long enrolledAt;

    private final String phoneInfo;

    public MfaEnrollment(String mfaEnrollmentId, String displayName, long enrolledAt, String phoneInfo) {
        this.mfaEnrollmentId = mfaEnrollmentId;
        this.displayName = displayName;
        this.enrolledAt = enrolledAt;
        this.phoneInfo = phoneInfo;
    }

    public String getMfaEnrollmentId() {
        return mfaEnrollmentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getEnrolledAt() {
        return enrolledAt;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }
}

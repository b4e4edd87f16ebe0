/*
 * Turns backend second-factor enrollments into phone factor objects and drops any entry that has
 * no phone value.
 */
package app.auth.user;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.MfaEnrollment;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoConverter {

    /**
     * Returns null for a null entry or one whose getPhoneInfo() is empty. Otherwise getPhoneInfo()
     * goes through Preconditions.checkNotEmpty and is passed as the last argument.
     */
    public static com.google.firebase.auth.MultiFactorInfo toMultiFactorInfo(MfaEnrollment entry) {
        if (entry == null) {
            return null;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty phone value
        // reaches checkNotEmpty, which passes it through.
        if (!TextUtils.isEmpty(entry.getPhoneInfo())) {
            return new com.google.firebase.auth.PhoneMultiFactorInfo(entry.getMfaEnrollmentId(), entry.getDisplayName(), entry.getEnrolledAt(), Preconditions.checkNotEmpty(entry.getPhoneInfo()));
        }
        return null;
    }

    public static List<com.google.firebase.auth.MultiFactorInfo> toMultiFactorInfoList(List<MfaEnrollment> list) {
        // Example: three enrollments where one has an empty phone value and one is null give a
        // list of two; a null or empty input gives a new empty list.
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (MfaEnrollment enrollment : list) {
                com.google.firebase.auth.MultiFactorInfo info = toMultiFactorInfo(enrollment);
                if (info != null) {
                    arrayList.add(info);
                }
            }
            return arrayList;
        }
        return new ArrayList();
    }
}

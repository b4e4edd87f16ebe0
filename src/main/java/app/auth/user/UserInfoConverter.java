package app.auth.user;

import android.text.TextUtils;

import com.google.android.gms.common.internal.a_2;
import com.google.android.gms.internal.firebase_auth_api.ym;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoConverter {

    /**
     * Returns null for a null entry or one whose R() is empty. Otherwise R() goes through a_2.f
     * and is passed as the last argument.
     */
    public static com.google.firebase.auth.w_2 toUserInfo(ym entry) {
        if (entry == null) {
            return null;
        }
        if (!TextUtils.isEmpty(entry.R())) {
            return new com.google.firebase.auth.d0_2(entry.Q(), entry.P(), entry.M(), a_2.f(entry.R()));
        }
        return null;
    }

    /**
     * Never returns null. Entries that convert to null are dropped, so the result can be shorter
     * than the input.
     */
    public static List<com.google.firebase.auth.w_2> toUserInfoList(List<ym> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (ym userInfo : list) {
                com.google.firebase.auth.w_2 userInfo2 = toUserInfo(userInfo);
                if (userInfo2 != null) {
                    arrayList.add(userInfo2);
                }
            }
            return arrayList;
        }
        return new ArrayList();
    }
}

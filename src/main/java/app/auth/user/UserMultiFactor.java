package app.auth.user;

import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

/**
 * The second factors of one AuthUser, read from the user each time.
 */
public final class UserMultiFactor extends MultiFactor {

    private final AuthUser user;

    public UserMultiFactor(AuthUser user) {
        this.user = user;
    }

    @Override
    public final List<MultiFactorInfo> getEnrolledFactors() {
        // Nothing is copied, so enrollments made later show up here.
        return this.user.getEnrolledFactors();
    }
}

package app.base;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.wallpaper.ResultLauncher;

/**
 * Base of the list fragments: keeps the host activity and context from attach, the width of
 * their dialogs, and one launcher for activity results registered before the fragment starts.
 */
public class BaseFragment extends Fragment {

    /**
     * Created with the fragment, because activity result launchers must be registered before the
     * fragment is started.
     */
    protected final ResultLauncher<Intent, ActivityResult> resultLauncher = ResultLauncher.create(this);
    protected FragmentActivity activity;
    protected Context context;
    protected int dialogWidth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
        // Dialogs leave 60dp of side margin in all.
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 1080 px at density 3 gives 1080 - 180 = 900 px.
        dialogWidth = context.getResources().getDisplayMetrics().widthPixels - (int) (60 * density);
    }
}

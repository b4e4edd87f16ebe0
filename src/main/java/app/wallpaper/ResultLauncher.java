package app.wallpaper;

import android.content.Intent;

/**
 * Wraps one registered ActivityResultLauncher and routes its result to a callback that can be
 * swapped on each launch.
 */
public class ResultLauncher<Input, Result> {

    private ResultCallback<Result> callback;

    private final androidx.activity.result.ActivityResultLauncher<Input> launcher;

    private ResultLauncher(androidx.activity.result.ActivityResultCaller activity, androidx.activity.result.contract.ActivityResultContract<Input, Result> contract, ResultCallback<Result> callback) {
        this.callback = callback;
        // Registration happens in the constructor, so instances must be created before the caller
        // reaches STARTED, as the Activity Result API requires.
        launcher = activity.registerForActivityResult(contract, this::deliverResult);
    }

    /** Deliver result to listener */
    private void deliverResult(Result result) {
        // With no callback given at creation or launch, the result is dropped.
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    /**
     * Create a listener of activity return result
     * @return launcher
     */
    public static ResultLauncher<Intent, androidx.activity.result.ActivityResult> create(androidx.activity.result.ActivityResultCaller activity){
        // Plain Intent in, ActivityResult out, with no callback until launch supplies one.
        return createWithContract(activity, new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult());
    }

    /**
     * Create a listener of activity return result
     * @param activity caller that registers for the result
     * @param contract Call contract
     * @return launcher
     */
    public static <Input, Result> ResultLauncher<Input, Result> createWithContract(androidx.activity.result.ActivityResultCaller activity, androidx.activity.result.contract.ActivityResultContract<Input, Result> contract) {
        return createWithCallback(activity, contract, null);
    }

    /**
     * Create a listener of activity return result
     * @param activity caller that registers for the result
     * @param contract Call contract
     * @return launcher
     */
    public static <Input, Result> ResultLauncher<Input, Result> createWithCallback(androidx.activity.result.ActivityResultCaller activity,
                                                                                   androidx.activity.result.contract.ActivityResultContract<Input, Result> contract,
                                                                                  ResultCallback<Result> callback) {
        return new ResultLauncher<>(activity, contract, callback);
    }

    /**
     * Launch other activities
     * @param input Call contract input
     * @param callback Call back for activity return result
     */
    public void launch(Input input, ResultCallback<Result> callback) {
        // A null callback keeps the previous one, so a later launch with null still reports to the
        // last listener.
        if (callback != null) {
            this.callback = callback;
        }
        this.launcher.launch(input);
    }

    public interface ResultCallback<O> {

        /**
         * Result from activity
         * @param result Result
         */
        void onResult(O result);
    }
}

package ak.im.task;

import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.Log;
import carrot.chat.com.R;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Runs one job off the main thread while the screen shows the wait dialog with the given text;
 * the dialog closes when the job ends, and with finishWhenDone the screen closes too once the job
 * succeeded (the job made it pointless, e.g. the group it showed was destroyed); a failed job
 * shows "failed" and leaves the screen open. The params name the job in the log.
 */
public class DialogTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "DialogTask";

    private final Runnable job;
    private final int hintRes;
    private final boolean finishWhenDone;
    private final IBaseActivity iBaseActivity;
    private String jobName = "";

    public DialogTask(Runnable job, int hintRes, boolean finishWhenDone, IBaseActivity iBaseActivity) {
        this.job = job;
        this.hintRes = hintRes;
        this.finishWhenDone = finishWhenDone;
        this.iBaseActivity = iBaseActivity;
    }

    @Override
    protected void onPreExecute() {
        if (iBaseActivity != null) {
            iBaseActivity.showPGDialog(hintRes);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params != null && params.length > 0 && params[0] != null) {
            jobName = params[0];
        }
        try {
            job.run();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "task " + jobName + " failed:" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        Log.i(TAG, "task " + jobName + " end,ok:" + ok);
        if (iBaseActivity == null) {
            return;
        }
        iBaseActivity.dismissPGDialog();
        if (!Boolean.TRUE.equals(ok)) {
            iBaseActivity.showToast(R.string.failed);
        }
        Activity activity = iBaseActivity.getActivity();
        if (finishWhenDone && Boolean.TRUE.equals(ok) && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}

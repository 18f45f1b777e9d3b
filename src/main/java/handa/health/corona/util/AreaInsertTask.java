/*
 * Runs AreaInfoDataBaseManager.insertAreaInfo() on a background thread and, back on the UI thread,
 * calls the TaskListener only when that insert returned true. The outcome crosses threads through
 * the isResult field; the String result is always null.
 */
package handa.health.corona.util;

import android.content.Context;
import android.os.AsyncTask;

import handa.health.corona.db.AreaInfoDataBaseManager;

public class AreaInsertTask extends AsyncTask<Void, Void, String> {
    private String strAdid;
    private Context ctx;
    private boolean isResult = false;
    private AreaInfoDataBaseManager infoDataBaseManager = AreaInfoDataBaseManager.getInstance();

    public AreaInsertTask(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Must be set before a successful run finishes, because onPostExecute calls the listener
     * without a null check.
     */
    public void setAdapterListener(AreaInsertTask.TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    private TaskListener taskListener;

    @Override
    protected String doInBackground(Void... voids) {
        try {
            isResult = infoDataBaseManager.insertAreaInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (isResult) {
            taskListener.onFinish();
        }
    }

    public interface TaskListener {
        void onFinish();
    }
}

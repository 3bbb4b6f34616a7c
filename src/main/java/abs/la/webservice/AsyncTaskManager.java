package abs.la.webservice;

import android.app.ProgressDialog;

public final class AsyncTaskManager {

    private static final String TAG = AsyncTaskManager.class.getName();

    private ProgressDialog progressDialogOfExecutedTask;

    public <T, P> void executeTask(AbstractProgressableAsyncTask<P, T> taskToExecute, P taskParameters, String progressDialogMessage, OnAsyncTaskCompleteListener<T> onAsyncTaskCompleteListener) {

        progressDialogOfExecutedTask = taskToExecute.getProgressDialog();

        if (progressDialogOfExecutedTask != null) {
            progressDialogOfExecutedTask.setMessage(progressDialogMessage);
        }

        taskToExecute.setOnTaskCompletionListener(onAsyncTaskCompleteListener);
        taskToExecute.execute(taskParameters);
    }

}

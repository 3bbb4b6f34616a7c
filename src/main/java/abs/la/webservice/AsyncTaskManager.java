/*
 * Prepares a progress-reporting async task and starts it: it sets the message on the task's
 * progress dialog when the task has one, attaches the completion listener, then executes the task
 * with the parameters.
 */
package abs.la.webservice;

import android.app.ProgressDialog;

public final class AsyncTaskManager {

    public <T, P> void executeTask(AbstractProgressableAsyncTask<P, T> taskToExecute, P taskParameters, String progressDialogMessage, OnAsyncTaskCompleteListener<T> onAsyncTaskCompleteListener) {

        ProgressDialog progressDialogOfExecutedTask = taskToExecute.getProgressDialog();

        if (progressDialogOfExecutedTask != null) {
            progressDialogOfExecutedTask.setMessage(progressDialogMessage);
        }

        taskToExecute.setOnTaskCompletionListener(onAsyncTaskCompleteListener);
        taskToExecute.execute(taskParameters);
    }

}

package abs.la.webservice;

/**
 * Receives the end of an {@link AbstractProgressableAsyncTask} on the UI thread.
 *
 * @param <T> the task's result type
 */
public interface OnAsyncTaskCompleteListener<T> {

    void onTaskCompleteSuccess(T result);

    /**
     * @param e the exception the task threw, as thrown (not wrapped)
     */
    void onTaskFailed(Exception e);
}

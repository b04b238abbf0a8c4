package kpop.dutacristian;

/**
 * A background job that the activity can cancel. AsyncTask's cancel(boolean) satisfies it.
 */
interface BackgroundTask
{
	/**
	 * Returns false when the job could not be cancelled, as AsyncTask.cancel does.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}

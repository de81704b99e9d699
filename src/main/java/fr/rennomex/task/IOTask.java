/*
 * Contract EGSAsyncTask drives: background work, then UI completion or cancel.
 */
package fr.rennomex.task;

public interface IOTask {
	public void doInBackground();
	public void onPostExecute();
	public void onCancel();

}

/*
 * Holds a task message: its type tag, id, two URLs and its ProgramsTask.
 */
package com.dordador.contract.model;

public class PlayDordadorTask {
	public String _type;
	public String id;
	public String preDownloadURL;
	public String notificationURL;
	public ProgramsTask task;

}

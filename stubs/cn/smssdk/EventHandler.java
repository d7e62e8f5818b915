/*
 * Stand-in for Mob SMSSDK's EventHandler: told on the main thread how each SMSSDK request ended.
 */
package cn.smssdk;

public class EventHandler {

	/** event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_*; data: the Throwable when it failed. */
	public void afterEvent(int event, int result, Object data) {
	}
}

/*
 * One-shot timer that records when its task was scheduled, so that after cancel the unused part of
 * the delay can be rescheduled with scheduleRemaining. Each call to schedule replaces the previous
 * Timer.
 */
package com.lormeren.smartads.helper;

import java.util.Timer;
import java.util.TimerTask;

public class ConsciousTimer
{
    private long startTime = 0;
    private long timeDelay;
	private long remaining = -1;
    private Timer timer = null;

    public void schedule(TimerTask task, long timeDelay) {
        startTime = System.currentTimeMillis();
        this.timeDelay = timeDelay;
        if (this.timer != null)
            this.timer.cancel();
        this.timer = new Timer();
		this.timer.schedule(task, timeDelay);
	}

	public void cancel() {
		remaining = -1;
		updateRemaining();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

	/**
	 * Example: a task scheduled at 1000 with delay 5000 and cancelled at 3000 leaves remaining at
	 * 3000. If it is cancelled at 7000 instead, remaining is -1000, which is raised to 0 here, so
	 * the task runs at once.
	 */
	public void scheduleRemaining(TimerTask task) {
		if (remaining < 0) {
			remaining = 0;
		}
		schedule(task, remaining);
	}

	private void updateRemaining() {
        if (remaining == -1) {
			remaining = startTime + timeDelay - System.currentTimeMillis();
		}
	}

    public long getStartTime() {
        return startTime;
    }

	public long getRemaining() {
		updateRemaining();
		return remaining;
	}
}

package fm;

import java.util.Timer;
import java.util.TimerTask;

/** Calls back once with its state when started and not stopped within the timeout. */
public class TimeoutTimer {
	private static final Timer _timer = new Timer("fm.TimeoutTimer", true);

	private SingleAction<Object> _callback;
	private Object _state;
	private TimerTask _task;
	private final Object _lock = new Object();

	public TimeoutTimer(SingleAction<Object> callback, Object state) {
		_callback = callback;
		_state = state;
	}

	/** Starts (or restarts) the countdown of the given milliseconds. */
	public void start(int timeout) {
		synchronized (_lock) {
			if (_task != null) {
				_task.cancel();
			}
			final TimeoutTimer timer = this;
			_task = new TimerTask() {
				public void run() {
					timer.elapsed(this);
				}
			};
			_timer.schedule(_task, Math.max(0, timeout));
		}
	}

	/** Stops the countdown; true when it had not yet elapsed. */
	public boolean stop() {
		synchronized (_lock) {
			if (_task == null) {
				return false;
			}
			boolean cancelled = _task.cancel();
			_task = null;
			return cancelled;
		}
	}

	private void elapsed(TimerTask task) {
		synchronized (_lock) {
			if (_task != task) {
				return;
			}
			_task = null;
		}
		_callback.invoke(_state);
	}
}

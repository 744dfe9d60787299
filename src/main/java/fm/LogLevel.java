package fm;

/** How severe a log message is; a provider writes messages at or above its level. */
public enum LogLevel {
	Debug(1),
	Info(2),
	Warn(3),
	Error(4),
	Fatal(5),
	None(6);

	private final int _assignedValue;

	LogLevel(int assignedValue) {
		_assignedValue = assignedValue;
	}

	public int getAssignedValue() {
		return _assignedValue;
	}
}

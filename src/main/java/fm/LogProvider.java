package fm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Base of the log providers: writes messages at or above its level. */
public abstract class LogProvider {
	private LogLevel _level = LogLevel.Warn;

	public LogLevel getLevel() {
		return _level;
	}

	public void setLevel(LogLevel value) {
		_level = value;
	}

	/** Whether messages at the level are written. */
	public boolean isEnabled(LogLevel level) {
		return level.getAssignedValue() >= _level.getAssignedValue() && level != LogLevel.None;
	}

	protected abstract void log(LogLevel level, String message);

	protected abstract void log(LogLevel level, String message, Exception ex);

	public abstract void writeLine(String message);

	void write(LogLevel level, String message, Exception ex) {
		if (isEnabled(level)) {
			if (ex == null) {
				log(level, message);
			} else {
				log(level, message, ex);
			}
		}
	}

	/** The level's tag, padded to one width, after a UTC timestamp when asked. */
	public static String getPrefix(LogLevel level, boolean includeTimestamp) {
		String tag = "[" + level.toString().toUpperCase() + "]";
		while (tag.length() < 7) {
			tag = tag + " ";
		}
		if (!includeTimestamp) {
			return tag;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date()) + " " + tag;
	}
}

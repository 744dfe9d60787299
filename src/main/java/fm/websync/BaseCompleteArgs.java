package fm.websync;

/** Base of the arguments passed when a request has ended, after its success or failure. */
public abstract class BaseCompleteArgs extends BaseOutputArgs {
	protected BaseCompleteArgs() {
	}
}

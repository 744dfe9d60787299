package fm.websync;

/** Base of the arguments passed when a request succeeds. */
public abstract class BaseSuccessArgs extends BaseOutputArgs {
	protected BaseSuccessArgs() {
	}
}

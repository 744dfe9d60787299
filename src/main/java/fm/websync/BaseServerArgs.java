package fm.websync;

/** Base of the arguments passed when the server acts on the client by itself (bind, subscribe and their reverse). */
public abstract class BaseServerArgs extends BaseOutputArgs {
	protected BaseServerArgs() {
	}
}

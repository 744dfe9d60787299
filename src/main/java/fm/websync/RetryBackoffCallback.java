package fm.websync;

/**
* Represents the method that will handle the {@link BaseClient#getRetryBackoff() } and {@link BaseServer#getRetryBackoff() } callback.
*/
public class RetryBackoffCallback
{
	/**
	* Represents a callback that is used to determine how long to wait before retrying a failed connect operation.

	*/
	public Integer invoke(BackoffArgs args)
	{
		return 0;
	}

}

package fm.icelink;

/**
 * Allocation Mismatch (437): the request does not fit the allocation state.
 */
class STUNAllocationMismatchException extends STUNException
{
	public STUNAllocationMismatchException()
	{
		super(getReason(getCode(STUNAllocationMismatchException.class)));
	}

	public STUNAllocationMismatchException(String message)
	{
		super(message);
	}
}

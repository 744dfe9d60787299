/*
 * Error for code 487; the no-argument constructor takes its message from the shared reason table.
 */
package fm.icelink;

/**
 * Role Conflict (487, RFC 5245).
 */
class STUNRoleConflictException extends STUNException
{
	public STUNRoleConflictException()
	{
		super(getReason(getCode(STUNRoleConflictException.class)));
	}

	public STUNRoleConflictException(String message)
	{
		super(message);
	}
}

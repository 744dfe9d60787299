package fm.icelink;

/**
 * An error response from a STUN or TURN server, or a check of a response that failed. Each
 * subclass stands for one error code; createException picks it from a received ERROR-CODE.
 */
class STUNException extends Exception
{
	private STUNMessage _response;

	public STUNException()
	{
		super();
	}

	public STUNException(String message)
	{
		super(message);
	}

	/**
	 * The error response this exception was made from, if any.
	 */
	public STUNMessage getResponse()
	{
		return _response;
	}

	void setResponse(STUNMessage value)
	{
		_response = value;
	}

	public STUNNonceAttribute getNonce()
	{
		return _response == null ? null : _response.getNonce();
	}

	public STUNRealmAttribute getRealm()
	{
		return _response == null ? null : _response.getRealm();
	}

	public STUNAlternateServerAttribute getAlternateServer()
	{
		return _response == null ? null : _response.getAlternateServer();
	}

	private static final Object[][] _codes = new Object[][]
	{
		{ 300, STUNTryAlternateException.class, "Try Alternate" },
		{ 400, STUNBadRequestException.class, "Bad Request" },
		{ 401, STUNUnauthorizedException.class, "Unauthorized" },
		{ 437, STUNAllocationMismatchException.class, "Allocation Mismatch" },
		{ 438, STUNStaleNonceException.class, "Stale Nonce" },
		{ 441, STUNWrongCredentialsException.class, "Wrong Credentials" },
		{ 442, STUNUnsupportedTransportProtocolException.class, "Unsupported Transport Protocol" },
		{ 446, STUNConnectionAlreadyExistsException.class, "Connection Already Exists" },
		{ 447, STUNConnectionTimeoutOrFailureException.class, "Connection Timeout or Failure" },
		{ 487, STUNRoleConflictException.class, "Role Conflict" },
		{ 500, STUNServerErrorException.class, "Server Error" },
	};

	/**
	 * Gets the error code an exception class stands for; 500 for any other class.
	 */
	public static int getCode(Class<?> exceptionClass)
	{
		for (Object[] entry : _codes)
		{
			if (entry[1] == exceptionClass)
			{
				return (Integer)entry[0];
			}
		}
		return 500;
	}

	/**
	 * Gets the reason phrase of an error code.
	 */
	public static String getReason(int code)
	{
		for (Object[] entry : _codes)
		{
			if ((Integer)entry[0] == code)
			{
				return (String)entry[2];
			}
		}
		return "Unknown Error";
	}

	/**
	 * Creates the exception for an error code from a response, or null when the code has no class.
	 */
	public static STUNException createException(int code, STUNMessage response)
	{
		for (Object[] entry : _codes)
		{
			if ((Integer)entry[0] == code)
			{
				try
				{
					STUNException exception = (STUNException)((Class<?>)entry[1]).getDeclaredConstructor().newInstance();
					exception.setResponse(response);
					return exception;
				}
				catch (Exception ex)
				{
					return null;
				}
			}
		}
		return null;
	}
}

package fm.websync.chat;

import fm.websync.BaseCompleteArgs;

/** 
 Represents an argument for the Complete callback action.
*/
public class JoinCompleteArgs extends BaseCompleteArgs
{
	
	boolean __isRejoin;
	
	/** 
	 Gets a value specifying whether the operation rejoined the channel.
	*/
	public boolean getIsRejoin()
	{
		return __isRejoin;
	}
	

}

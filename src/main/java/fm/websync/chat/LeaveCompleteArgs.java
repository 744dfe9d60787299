package fm.websync.chat;

import fm.websync.BaseCompleteArgs;

/** 
 Represents an argument for the Complete callback action.
*/
public class LeaveCompleteArgs extends BaseCompleteArgs
{

}

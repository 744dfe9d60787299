package fm.websync;

/**
* An object with the arguments for a call to the on complete method of an unsubscribe.
*/

public class UnsubscribeCompleteArgs extends BaseCompleteArgs {
 /**
 * Gets a value indicating whether any locally running unsubscribe callbacks were there during the unsubscribe.
    */
   public  boolean getForced() { return __forced; }
   boolean __forced;

   
 }

package fm.websync;

/**
* An object with the arguments for a call to the on complete method unbind of a client.
*/

public class UnbindCompleteArgs extends BaseCompleteArgs {
 /**
 * Gets a value indicating whether any locally running unbind callbacks were there during the unbind.
    */
   public  boolean getForced() { return __forced; }
   boolean __forced;

   
 }

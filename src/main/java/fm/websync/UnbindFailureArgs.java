package fm.websync;

/**
* An object with the arguments for a call to the on failure method of a unbind of a client.
*/

public class UnbindFailureArgs extends BaseFailureArgs {
 /**
 * Gets the key for the single unbind value.
    */
   public  String getKey() { return Extensible.sharedGetKey(__records); }
   /**
 * Gets the key for each unbind value.
    */
   public  String[] getKeys() { return Extensible.sharedGetKeys(__records); }
   /**
 * Gets the single unbind value.
    */
   public  Record getRecord() { return Extensible.sharedGetRecord(__records); }
   /**
 * Gets each unbind value.
    */
   public  Record[] getRecords() { return Extensible.sharedGetRecords(__records); }
   Record[] __records;

   /**
 * Initializes a new instance of the UnbindFailureArgs class.
    */
   public UnbindFailureArgs() { }

   
 }

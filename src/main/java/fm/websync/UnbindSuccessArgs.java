package fm.websync;

/**
* An object with the arguments for a call to the on success method of a unbind.
*/

public class UnbindSuccessArgs extends BaseSuccessArgs {
 /**
 * Gets a value indicating whether any locally running unbind callbacks were there during the unbind.
    */
   public  boolean getForced() { return __forced; }
   boolean __forced;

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

   
 }

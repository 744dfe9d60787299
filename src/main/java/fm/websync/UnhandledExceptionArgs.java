package fm.websync;

/**
* An object containing the arguments for calls to an unhandled exception method.
*/

public class UnhandledExceptionArgs {
 /**
 * Gets the exception thrown in the unhandled method.
    */
   public  Exception getException() { return __exception; }
   Exception __exception;

   /**
 * Gets a value indicating whether you handled the exception in the unhandled method.
    */
   public  boolean getHandled() { return _handled; }
   /**
 * Sets a value indicating whether you handled the exception in the unhandled method.
    */
   public void setHandled(boolean value) { _handled = value; }
   private boolean _handled;

   /**
 * Initializes a new instance of the UnhandledExceptionArgs class.
    */
   public UnhandledExceptionArgs() { }

   
 }

package fm.websync;

import fm.StringExtensions;

/**
* An object with the arguments for a call to the on success method of an unsubscribe.
*/

public class UnsubscribeSuccessArgs extends BaseSuccessArgs {
 /**
 * Gets the channel.
    */
   public  String getChannel() { return Extensible.sharedGetChannel(__channels); }
   /**
 * Gets the channels.
    */
   public  String[] getChannels() { return Extensible.sharedGetChannels(__channels); }
   String[] __channels;

   /**
 * Gets a value indicating whether any locally running unsubscribe callbacks were there during the unsubscribe.
    */
   public  boolean getForced() { return __forced; }
   boolean __forced;

   /**
 * Gets the identifying tag.
    */
   public  String getTag()throws Exception { return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null ? fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty; }

   
 }

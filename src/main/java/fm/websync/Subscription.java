package fm.websync;

import fm.Global;
import fm.StringExtensions;

/**
* Represents a channel subscription, as well as a set of extension data.
*/

public class Subscription extends fm.Dynamic {
 public Subscription duplicate() throws Exception
 {
  return new Subscription(this.getChannel(), this.getTag());
 }
 /**
 * Tests for content equality.
    */

   public boolean equals(Object obj) {
   Subscription subscription = (Subscription)Global.tryCast(obj, fm.websync.Subscription.class);
   return subscription != null && this.getChannel().equals(subscription.getChannel()) && this.getTag().equals(subscription.getTag());
 }
   /**
 * Deserializes Subscription from JSON text.
 * @param json The JSON text to deserialize.
 * @return the Subscription deserialized from JSON text.
    */
   public static Subscription fromJson(String json) throws Exception {
   return Serializer.deserializeSubscription(json);
 }
   /**
 * Deserializes Subscription[] from JSON text.
 * @param json The JSON text to deserialize.
 * @return Subscription[] deserialized from JSON text.
    */
   public static Subscription[] fromJsonMultiple(String json) throws Exception {
   return Serializer.deserializeSubscriptionArray(json);
 }
   private String __channel;

   /**
 * Gets the channel to subscribe to.
    */
   public  String getChannel() { return __channel; }

   private String __tag;

   /**
 * Gets the identifying tag.
    */
   public  String getTag() { return __tag != null ? __tag : StringExtensions.empty; }

   /**
 * Returns a hash code for this instance.
    */

   public int hashCode() {
   int hashCode = 17 * 23 + this.getChannel().hashCode();
   if (this.getTag() != null)
   {
     hashCode = hashCode * 23 + this.getTag().hashCode();
   }

   return hashCode;
 }
   /**
 * Sets the channel to subscribe to.
    */
   public void setChannel(String value) throws Exception { if (value == null)
{
   throw new Exception("channel cannot be null.");
 }

   __channel = value; super.setIsDirty(true); }

   /**
 * Sets the identifying tag.
    */
   public void setTag(String value) { __tag = value == null ? StringExtensions.empty : value; super.setIsDirty(true); }

   /**
 * Initializes a new instance of the Subscription class.
    */
   public Subscription(String channel) throws Exception {
     this.setChannel(channel);
   }

   public Subscription(String channel, String tag) throws Exception {
     this.setChannel(channel);
     this.setTag(tag);
   }

   public String toJson() {
     return Subscription.toJson(this);
   }

   public static String toJson(Subscription obj) {
   return Serializer.serializeSubscription(obj);
 }
   public static String toJsonMultiple(Subscription[] obj) {
   return Serializer.serializeSubscriptionArray(obj);
 }
   
 }

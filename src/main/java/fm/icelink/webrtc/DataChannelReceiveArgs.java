/*
 * Carries a received data-channel payload and its channel info to receive handlers, on top of the
 * link fields from BaseLinkArgs; JSON conversion goes through Serializer.
 */
package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

public class DataChannelReceiveArgs extends BaseLinkArgs
    {
        private DataChannelInfo _channelInfo;
        private String _data;

      public static DataChannelReceiveArgs fromJson(String json) throws Exception {
        return Serializer.deserializeDataChannelReceiveArgs(json);
      }

      /**
       * Gets the channel info.
       */
      public DataChannelInfo getChannelInfo() {
        return _channelInfo;
      }

      /**
       * Gets the raw data.
       */
      public String getData() {
        return _data;
      }

      /**
       * The setters are package-private, so only code in this package, such as
       * DataChannelInfo.raiseOnReceive, fills these values.
       */
      void setChannelInfo(DataChannelInfo value) {
        _channelInfo = value;
      }

      void setData(String value) {
        _data = value;
      }

      public String toJson() {
        return toJson(this);
      }

      public static String toJson(DataChannelReceiveArgs instance) {
        return Serializer.serializeDataChannelReceiveArgs(instance);
      }
  }

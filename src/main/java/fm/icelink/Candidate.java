package fm.icelink;

import fm.NullableInteger;

/**
 * Represents a candidate.
 */
public class Candidate {

  private static byte __hostTypePreference = (byte)(126);

  /**
   * Gets or sets the host type preference.
   */
  public static byte getHostTypePreference() { return __hostTypePreference; }

  private static byte __peerReflexiveTypePreference = (byte)(110);

  /**
   * Gets or sets the prflx type preference.
   */
  public static byte getPeerReflexiveTypePreference() { return __peerReflexiveTypePreference; }

  private static byte __relayTypePreference = (byte)(0);

  /**
   * Gets or sets the relay type preference.
   */
  public static byte getRelayTypePreference() { return __relayTypePreference; }

  /**
   * Deserializes a candidate from a JSON string.
   * @param candidateJson A JSON string.
   * @return The candidate.
   */
  public static fm.icelink.Candidate fromJson(String candidateJson) throws Exception {
    return Serializer.deserializeCandidate(candidateJson);
  }

  /**
   * Deserializes multiple candidates from a JSON string.
   * @param candidatesJson A JSON string.
   * @return The candidates.
   */
  public static Candidate[] fromJsonMultiple(String candidatesJson) throws Exception {
    return Serializer.deserializeCandidateArray(candidatesJson);
  }

  /**
   * Deserializes a candidate mode from a JSON string.
   * @param candidateModeJson A JSON string.
   * @return The candidate mode.
   */
  public static fm.icelink.CandidateMode modeFromJson(String candidateModeJson) throws Exception {
    return Serializer.deserializeCandidateMode(candidateModeJson);
  }

  /**
   * Deserializes multiple candidate modes from a JSON string.
   * @param candidateModesJson A JSON string.
   * @return The candidate modes.
   */
  public static fm.icelink.CandidateMode[] modesFromJsonMultiple(String candidateModesJson) throws Exception {
    return Serializer.deserializeCandidateModeArray(candidateModesJson);
  }

  /**
   * Serializes multiple candidate modes to a JSON string.
   * @param candidateModes The candidate modes.
   * @return The JSON string.
   */
  public static String modesToJsonMultiple(CandidateMode[] candidateModes) {
    return Serializer.serializeCandidateModeArray(candidateModes);
  }

  /**
   * Serializes a candidate mode to a JSON string.
   * @param candidateMode The candidate mode.
   * @return The JSON string.
   */
  public static String modeToJson(CandidateMode candidateMode) {
    return Serializer.serializeCandidateMode(candidateMode);
  }

  /**
   * Gets or sets the host type preference.
   */
  public static void setHostTypePreference(byte value) { __hostTypePreference = value; }

  /**
   * Gets or sets the prflx type preference.
   */
  public static void setPeerReflexiveTypePreference(byte value) { __peerReflexiveTypePreference = value; }

  /**
   * Gets or sets the relay type preference.
   */
  public static void setRelayTypePreference(byte value) { __relayTypePreference = value; }

  private static byte __serverReflexiveTypePreference = (byte)(100);

  /**
   * Gets or sets the srflx type preference.
   */
  public static byte getServerReflexiveTypePreference() { return __serverReflexiveTypePreference; }

  /**
   * Gets or sets the srflx type preference.
   */
  public static void setServerReflexiveTypePreference(byte value) { __serverReflexiveTypePreference = value; }

  /**
   * Deserializes a candidate type from a JSON string.
   * @param candidateTypeJson A JSON string.
   * @return The candidate type.
   */
  public static fm.icelink.CandidateType typeFromJson(String candidateTypeJson) throws Exception {
    return Serializer.deserializeCandidateType(candidateTypeJson);
  }

  /**
   * Deserializes multiple candidate types from a JSON string.
   * @param candidateTypesJson A JSON string.
   * @return The candidate types.
   */
  public static fm.icelink.CandidateType[] typesFromJsonMultiple(String candidateTypesJson) throws Exception {
    return Serializer.deserializeCandidateTypeArray(candidateTypesJson);
  }

  /**
   * Serializes multiple candidate types to a JSON string.
   * @param candidateTypes The candidate types.
   * @return The JSON string.
   */
  public static String typesToJsonMultiple(CandidateType[] candidateTypes) {
    return Serializer.serializeCandidateTypeArray(candidateTypes);
  }

  /**
   * Serializes a candidate type to a JSON string.
   * @param candidateType The candidate type.
   * @return The JSON string.
   */
  public static String typeToJson(CandidateType candidateType) {
    return Serializer.serializeCandidateType(candidateType);
  }

  private String __sdpCandidateAttribute;

  /**
   * Gets the SDP candidate attribute string.
   */
  public String getSdpCandidateAttribute() { return __sdpCandidateAttribute; }

  /**
   * Sets the SDP candidate attribute string.
   */
  public void setSdpCandidateAttribute(String sdpCandidateAttribute) { __sdpCandidateAttribute = sdpCandidateAttribute.startsWith("a=") ? sdpCandidateAttribute : "a=" + sdpCandidateAttribute; }

  private fm.NullableInteger _sdpMediaIndex = new fm.NullableInteger();

      /**
   * Gets the SDP media index.
   */
  public fm.NullableInteger getSdpMediaIndex() { return _sdpMediaIndex; }


  /**
   * Sets the SDP media index.
   */
  public void setSdpMediaIndex(fm.NullableInteger sdpMediaIndex) { _sdpMediaIndex = sdpMediaIndex; }


  /**
   * Gets the candidate type.
   */
  public CandidateType getType() {
    String sdpCandidateAttribute = getSdpCandidateAttribute();
    if (sdpCandidateAttribute != null) {
      if (fm.StringExtensions.indexOf(sdpCandidateAttribute, "typ host") >= 0) {
        return CandidateType.Private;
      }
      if (fm.StringExtensions.indexOf(sdpCandidateAttribute, "typ srflx") >= 0 || fm.StringExtensions.indexOf(sdpCandidateAttribute, "typ prflx") >= 0) {
        return CandidateType.Public;
      }
      if (fm.StringExtensions.indexOf(sdpCandidateAttribute, "typ relay") >= 0) {
        return CandidateType.Relay;
      }
    }
    return CandidateType.Private;
  }

  /**
   * Serializes the candidate to a JSON string.
   * @param candidate The candidate.
   * @return The JSON string.
   */
  public static String toJson(Candidate candidate) {
    return Serializer.serializeCandidate(candidate);
  }

  /**
   * Serializes the candidate to a JSON string.
   * @return The JSON string.
   */
  public String toJson() {
    return toJson(this);
  }

  /**
   * Serializes multiple candidates to a JSON string.
   * @param candidates The candidates.
   * @return The JSON string.
   */
  public static String toJsonMultiple(Candidate[] candidates) {
    return Serializer.serializeCandidateArray(candidates);
  }

}

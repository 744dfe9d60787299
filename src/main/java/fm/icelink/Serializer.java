/*
 * Converts the link signalling argument objects and their enum-valued settings to and from the
 * string form that fm.Serializer handles. Each object type follows one pattern. A deserializeX
 * method hands fm.Serializer a factory that builds a blank instance, plus a callback that receives
 * an instance, a key and a raw value and sets the matching property. A serializeX method hands it
 * a callback that adds key-to-string entries to a HashMap. Array variants reuse the same factory
 * and callbacks. Enums map to fixed lowercase names through if-chains and nested conditionals, and
 * enum arrays are written as bracketed, comma-joined lists. Nested objects go through the fromJson
 * and toJson methods of OfferAnswer and Candidate, and every method is static, so no state is
 * shared between calls.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Global;
import fm.HashMapExtensions;
import fm.NullableBoolean;
import fm.NullableInteger;
import fm.SerializeCallback;
import fm.StringExtensions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializers for cross-platform property transmission.
 */
class Serializer {

    //region Deserializers

    static AcceptArgs acceptAcceptArgs() throws Exception {
        // AcceptArgs is constructed around a fresh OfferAnswer. This is the only factory here
        // declared to throw, and the deserializers below wrap each factory call in a try block
        // either way, returning null from the factory if one ever throws.
        return new AcceptArgs(new OfferAnswer());
    }

    static AcceptCompleteArgs acceptAcceptCompleteArgs() {
        // The factories from here down to createStreamFormat only return new blank instances. Any
        // property that the input does not set keeps its constructor default.
        return new AcceptCompleteArgs();
    }

    static AcceptFailureArgs acceptAcceptFailureArgs() {
        return new AcceptFailureArgs();
    }

    static AcceptSuccessArgs acceptAcceptSuccessArgs() {
        return new AcceptSuccessArgs();
    }

    static CloseArgs closeCloseArgs() {
        return new CloseArgs();
    }

    static CloseCompleteArgs closeCloseCompleteArgs() {
        return new CloseCompleteArgs();
    }

    static Candidate createCandidate() {
        // createCandidate is shared by deserializeCandidate and deserializeCandidateArray, so a
        // lone candidate and each array element start from the same defaults.
        return new Candidate();
    }

    static CreateCompleteArgs createCompleteCreateCompleteArgs() {
        return new CreateCompleteArgs();
    }

    static CreateArgs createCreateArgs() {
        return new CreateArgs();
    }

    static CreateFailureArgs createCreateFailureArgs() {
        return new CreateFailureArgs();
    }

    static CreateSuccessArgs createCreateSuccessArgs() {
        return new CreateSuccessArgs();
    }

    static LinkCandidateArgs createLinkCandidateArgs() {
        return new LinkCandidateArgs();
    }

    static LinkDownArgs createLinkDownArgs() {
        return new LinkDownArgs();
    }

    static LinkInitArgs createLinkInitArgs() {
        return new LinkInitArgs();
    }

    static LinkOfferAnswerArgs createLinkOfferAnswerArgs() {
        return new LinkOfferAnswerArgs();
    }

    static LinkUpArgs createLinkUpArgs() {
        return new LinkUpArgs();
    }

    static OfferAnswer createOfferAnswer() {
        return new OfferAnswer();
    }

    static Stream createStream() {
        return new Stream();
    }

    static StreamFormat createStreamFormat() {
        return new StreamFormat();
    }

    /**
     * fm.Serializer.deserializeObject gets two objects. The first is a factory wrapping
     * acceptAcceptArgs. The second is a callback that forwards each instance, key and raw value to
     * deserializeAcceptArgsCallback. The result of fm.Serializer is returned unchanged. The other
     * object deserializers in this class differ only in the type, the factory and the callback
     * they forward to.
     */
    public static AcceptArgs deserializeAcceptArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<AcceptArgs>() {
            @Override
            public AcceptArgs invoke() {
                try {
                    return acceptAcceptArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<AcceptArgs>() {
            @Override
            public void invoke(AcceptArgs instance, String key, String value) {
                try {
                    // Any exception raised while decoding one key, such as a malformed offerAnswer
                    // value, is caught here and never reaches fm.Serializer. The property for that
                    // key keeps its default, and invoke returns normally.
                    deserializeAcceptArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Only the "offerAnswer" key is read, and every other key is ignored. A null key is skipped
     * before any comparison, because Global.equals is only reached when the key is present. The
     * nested value is parsed by OfferAnswer.fromJson, which pairs with OfferAnswer.toJson in
     * serializeAcceptArgsCallback.
     */
    static void deserializeAcceptArgsCallback(AcceptArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
        }
    }

    /**
     * Same shape as deserializeAcceptArgs. Its callback reads the same single "offerAnswer" key.
     */
    public static AcceptCompleteArgs deserializeAcceptCompleteArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<AcceptCompleteArgs>() {
            @Override
            public AcceptCompleteArgs invoke() {
                try {
                    return acceptAcceptCompleteArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<AcceptCompleteArgs>() {
            @Override
            public void invoke(AcceptCompleteArgs instance, String key, String value) {
                try {
                    deserializeAcceptCompleteArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The key set matches serializeAcceptCompleteArgsCallback, which writes "offerAnswer" only
     * when the offer-answer is non-null. An absent key therefore leaves the default in place.
     */
    static void deserializeAcceptCompleteArgsCallback(AcceptCompleteArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
        }
    }

    public static AcceptFailureArgs deserializeAcceptFailureArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<AcceptFailureArgs>() {
            @Override
            public AcceptFailureArgs invoke() {
                try {
                    return acceptAcceptFailureArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<AcceptFailureArgs>() {
            @Override
            public void invoke(AcceptFailureArgs instance, String key, String value) {
                try {
                    deserializeAcceptFailureArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Decodes two keys, "offerAnswer" and "exceptionMessage". Each is handled independently, so
     * either may be absent without affecting the other.
     */
    static void deserializeAcceptFailureArgsCallback(AcceptFailureArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
            else if (Global.equals(key, "exceptionMessage")) {
                // The failure is rebuilt as a plain Exception carrying only the message text.
                // serializeAcceptFailureArgsCallback writes nothing but getMessage(), so the
                // original exception class and stack trace do not cross this boundary.
                instance.setException(new Exception(fm.Serializer.deserializeString(rawValue)));
            }
        }
    }

    public static AcceptSuccessArgs deserializeAcceptSuccessArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<AcceptSuccessArgs>() {
            @Override
            public AcceptSuccessArgs invoke() {
                try {
                    return acceptAcceptSuccessArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<AcceptSuccessArgs>() {
            @Override
            public void invoke(AcceptSuccessArgs instance, String key, String value) {
                try {
                    deserializeAcceptSuccessArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads only "offerAnswer", mirroring serializeAcceptSuccessArgsCallback.
     */
    static void deserializeAcceptSuccessArgsCallback(AcceptSuccessArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
        }
    }

    /**
     * Decodes a single candidate object. The array form below uses the same factory and callback,
     * so element handling is identical.
     */
    public static Candidate deserializeCandidate(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<Candidate>() {
            @Override
            public Candidate invoke() {
                try
                {
                    return createCandidate();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<Candidate>() {
            @Override
            public void invoke(Candidate instance, String key, String value) {
                try
                {
                    deserializeCandidateCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Uses fm.Serializer.deserializeObjectArray, the counterpart of serializeObjectArray in
     * serializeCandidateArray. The stream and format arrays use the Fast pair instead.
     */
    public static Candidate[] deserializeCandidateArray(String rawValue) throws Exception {
        ArrayList<Candidate> items = fm.Serializer.deserializeObjectArray(rawValue, new EmptyFunction<Candidate>() {
            @Override
            public Candidate invoke() {
                try
                {
                    return createCandidate();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<Candidate>() {
            @Override
            public void invoke(Candidate instance, String key, String value) {
                try
                {
                    deserializeCandidateCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
        // A null list from fm.Serializer gives a null array rather than an empty one. Otherwise
        // the list is copied into a Candidate array in list order.
        return (items == null) ? null : items.toArray(new Candidate[0]);
    }
    /**
     * Handles two keys. "sdpCandidateAttribute" is normalised to carry an "a=" prefix, and
     * "sdpMediaIndex" is passed through.
     */
    static void deserializeCandidateCallback(Candidate instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "sdpCandidateAttribute")) {
                String sdpCandidateAttribute = fm.Serializer.deserializeString(rawValue);
                // If deserializeString yields null, the attribute is left untouched rather than
                // set to null.
                if (sdpCandidateAttribute != null) {
                    // The prefix is added only when missing. For example, "candidate:1 1 UDP"
                    // becomes "a=candidate:1 1 UDP", while "a=candidate:1 1 UDP" is kept as is.
                    // serializeCandidateCallback applies the same rule, so repeated round trips
                    // never stack the prefix.
                    if (!sdpCandidateAttribute.startsWith("a=")) {
                        sdpCandidateAttribute = StringExtensions.concat("a=", sdpCandidateAttribute);
                    }
                    instance.setSdpCandidateAttribute(sdpCandidateAttribute);
                }
            }
            else if (Global.equals(key, "sdpMediaIndex")) {
                // The value from deserializeInteger is handed to the setter as returned, without
                // getValue(). StreamFormat's integer fields, by contrast, unwrap it.
                instance.setSdpMediaIndex(fm.Serializer.deserializeInteger(rawValue));
            }
        }
    }
    /**
     * Maps the decoded string to a mode using exact, case-sensitive equals. For example, "early"
     * gives Early, while "Early" or any other text reaches the throw. These names are the ones
     * written by serializeCandidateMode.
     */
    public static CandidateMode deserializeCandidateMode(String rawValue) throws Exception {
        String mode = fm.Serializer.deserializeString(rawValue);
        if (mode.equals("early")) {
            return CandidateMode.Early;
        }
        if (mode.equals("late")) {
            return CandidateMode.Late;
        }
        throw new Exception("Unknown candidate mode.");
    }
    /**
     * Parses a bracketed list such as the output of serializeCandidateModeArray. Null, empty or
     * the literal text null all return null before any character is inspected.
     */
    public static CandidateMode[] deserializeCandidateModeArray(String rawValue) throws Exception {
        if (StringExtensions.isNullOrEmpty(rawValue) || Global.equals(rawValue, "null")) {
            return null;
        }
        // Rejects a one-character input such as "[" so that the opening and closing checks below
        // look at two distinct positions.
        if (StringExtensions.getLength(rawValue) < 2) {
            return null;
        }
        // Input lacking a leading '[' or trailing ']' returns null instead of throwing, unlike an
        // unknown element name, which does throw.
        if (rawValue.charAt(0) != '[' || rawValue.charAt(StringExtensions.getLength(rawValue) - 1) != ']') {
            return null;
        }
        // StringExtensions.substring receives start 1 and length minus 2. For "[x,y]" (length 5)
        // those arguments are 1 and 3. The split is on every comma with no regard for quoting,
        // which holds here because none of the mode names contain a comma.
        String[] modeStrings = StringExtensions.split(StringExtensions.substring(rawValue, 1, StringExtensions.getLength(rawValue) - 2), new char[] { ',' });
        CandidateMode[] modes = new CandidateMode[ArrayExtensions.getLength(modeStrings)];
        for (int k = 0; k < ArrayExtensions.getLength(modeStrings); k++) {
            // Each element is decoded on its own through deserializeCandidateMode. One unknown
            // name throws out of the whole call, and no partial array is returned.
            modes[k] = Serializer.deserializeCandidateMode(modeStrings[k]);
        }
        return modes;
    }
    /**
     * The three accepted names are "private", "public" and "relay", matching
     * serializeCandidateType. Any other decoded string throws.
     */
    public static CandidateType deserializeCandidateType(String rawValue) throws Exception {
        String type = fm.Serializer.deserializeString(rawValue);
        if (type.equals("private")) {
            return CandidateType.Private;
        }
        if (type.equals("public")) {
            return CandidateType.Public;
        }
        if (type.equals("relay")) {
            return CandidateType.Relay;
        }
        throw new Exception("Unknown candidate type.");
    }
    /**
     * Same null, length and bracket checks as deserializeCandidateModeArray, with each element
     * decoded by deserializeCandidateType.
     */
    public static CandidateType[] deserializeCandidateTypeArray(String rawValue) throws Exception {
        if (StringExtensions.isNullOrEmpty(rawValue) || Global.equals(rawValue, "null")) {
            return null;
        }
        if (StringExtensions.getLength(rawValue) < 2) {
            return null;
        }
        if (rawValue.charAt(0) != '[' || rawValue.charAt(StringExtensions.getLength(rawValue) - 1) != ']') {
            return null;
        }
        String[] typeStrings = StringExtensions.split(StringExtensions.substring(rawValue, 1, StringExtensions.getLength(rawValue) - 2), new char[] { ',' });
        CandidateType[] types = new CandidateType[ArrayExtensions.getLength(typeStrings)];
        for (int k = 0; k < ArrayExtensions.getLength(typeStrings); k++) {
            types[k] = Serializer.deserializeCandidateType(typeStrings[k]);
        }
        return types;
    }
    /**
     * Same shape as the other object deserializers, forwarding keys to
     * deserializeCloseArgsCallback.
     */
    public static CloseArgs deserializeCloseArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CloseArgs>() {
            @Override
            public CloseArgs invoke() {
                try
                {
                    return closeCloseArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CloseArgs>() {
            @Override
            public void invoke(CloseArgs instance, String key, String value) {
                try
                {
                    deserializeCloseArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Only "reason" is read, and it is stored as whatever string deserializeString returns.
     */
    static void deserializeCloseArgsCallback(CloseArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "reason")) {
                instance.setReason(fm.Serializer.deserializeString(rawValue));
            }
        }
    }

    /**
     * Same shape, forwarding to deserializeCloseCompleteArgsCallback.
     */
    public static CloseCompleteArgs deserializeCloseCompleteArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CloseCompleteArgs>() {
            @Override
            public CloseCompleteArgs invoke() {
                try
                {
                    return closeCloseCompleteArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CloseCompleteArgs>() {
            @Override
            public void invoke(CloseCompleteArgs instance, String key, String value) {
                try
                {
                    deserializeCloseCompleteArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads "reason" and "exceptionMessage" independently. The exception comes back as a plain
     * Exception holding only the message, as in the accept-failure case.
     */
    static void deserializeCloseCompleteArgsCallback(CloseCompleteArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "reason")) {
                instance.setReason(fm.Serializer.deserializeString(rawValue));
            }
            else if (Global.equals(key, "exceptionMessage")) {
                instance.setException(new Exception(fm.Serializer.deserializeString(rawValue)));
            }
        }
    }

    /**
     * The paired callback reads no keys. The result therefore carries only what createCreateArgs
     * set, whatever the input holds.
     */
    public static CreateArgs deserializeCreateArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CreateArgs>() {
            @Override
            public CreateArgs invoke() {
                try {
                    return createCreateArgs();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CreateArgs>() {
            @Override
            public void invoke(CreateArgs instance, String key, String value) {
                try {
                    deserializeCreateArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Intentionally reads nothing. serializeCreateArgsCallback likewise writes no entries, so the
     * two sides agree on an empty key set.
     */
    static void deserializeCreateArgsCallback(CreateArgs instance, String key, String rawValue) {
    }

    /**
     * As with CreateArgs, the callback ignores every key, and properties stay at the factory
     * defaults.
     */
    public static CreateCompleteArgs deserializeCreateCompleteArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CreateCompleteArgs>() {
            @Override
            public CreateCompleteArgs invoke() {
                try {
                    return createCompleteCreateCompleteArgs();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CreateCompleteArgs>() {
            @Override
            public void invoke(CreateCompleteArgs instance, String key, String value) {
                try {
                    deserializeCreateCompleteArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    static void deserializeCreateCompleteArgsCallback(CreateCompleteArgs instance, String key, String rawValue) {
    }

    /**
     * Same shape. Only the failure message is recovered.
     */
    public static CreateFailureArgs deserializeCreateFailureArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CreateFailureArgs>() {
            @Override
            public CreateFailureArgs invoke() {
                try {
                    return createCreateFailureArgs();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CreateFailureArgs>() {
            @Override
            public void invoke(CreateFailureArgs instance, String key, String value) {
                try {
                    deserializeCreateFailureArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * A missing "exceptionMessage" key leaves the exception unset, and a present one yields a new
     * Exception with that message only.
     */
    static void deserializeCreateFailureArgsCallback(CreateFailureArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "exceptionMessage")) {
                instance.setException(new Exception(fm.Serializer.deserializeString(rawValue)));
            }
        }
    }

    /**
     * Same shape, forwarding to deserializeCreateSuccessArgsCallback.
     */
    public static CreateSuccessArgs deserializeCreateSuccessArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<CreateSuccessArgs>() {
            @Override
            public CreateSuccessArgs invoke() {
                try
                {
                    return createCreateSuccessArgs();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<CreateSuccessArgs>() {
            @Override
            public void invoke(CreateSuccessArgs instance, String key, String value) {
                try
                {
                    deserializeCreateSuccessArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads only "offerAnswer", parsed through OfferAnswer.fromJson.
     */
    static void deserializeCreateSuccessArgsCallback(CreateSuccessArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
        }
    }

    /**
     * Maps wire names to modes. The name "aes128Strong" maps to EncryptionMode.Default, and
     * serializeEncryptionMode writes Default under that same name, so the pair round-trips.
     */
    public static EncryptionMode deserializeEncryptionMode(String rawValue) throws Exception {
        String mode = fm.Serializer.deserializeString(rawValue);
        if (mode.equals("aes128Strong")) {
            return EncryptionMode.Default;
        }
        if (mode.equals("aes128Weak")) {
            return EncryptionMode.Aes128Weak;
        }
        // This compares the decoded string, so it matches an element whose content is the text
        // null. The bare null that deserializeEncryptionModeArray rejects is checked on the raw
        // input instead.
        if (mode.equals("null")) {
            return EncryptionMode.Null;
        }
        if (mode.equals("nullStrong")) {
            return EncryptionMode.NullStrong;
        }
        if (mode.equals("nullWeak")) {
            return EncryptionMode.NullWeak;
        }
        throw new Exception("Unknown encryption mode.");
    }
    /**
     * Same bracket parsing as deserializeCandidateModeArray. Note that an input that is not
     * bracketed returns null rather than an empty array, and deserializeStreamCallback stores that
     * null.
     */
    public static EncryptionMode[] deserializeEncryptionModeArray(String rawValue) throws Exception {
        if (StringExtensions.isNullOrEmpty(rawValue) || Global.equals(rawValue, "null")) {
            return null;
        }
        if (StringExtensions.getLength(rawValue) < 2) {
            return null;
        }
        if (rawValue.charAt(0) != '[' || rawValue.charAt(StringExtensions.getLength(rawValue) - 1) != ']') {
            return null;
        }
        String[] modeStrings = StringExtensions.split(StringExtensions.substring(rawValue, 1, StringExtensions.getLength(rawValue) - 2), new char[] { ',' });
        EncryptionMode[] modes = new EncryptionMode[ArrayExtensions.getLength(modeStrings)];
        for (int k = 0; k < ArrayExtensions.getLength(modeStrings); k++) {
            modes[k] = Serializer.deserializeEncryptionMode(modeStrings[k]);
        }
        return modes;
    }
    /**
     * Maps "active", "actpass" and "passive". "actpass" corresponds to EncryptionRole.Default,
     * mirroring serializeEncryptionRole.
     */
    public static EncryptionRole deserializeEncryptionRole(String rawValue) throws Exception {
        String role = fm.Serializer.deserializeString(rawValue);
        if (role.equals("active")) {
            return EncryptionRole.Active;
        }
        if (role.equals("actpass")) {
            return EncryptionRole.Default;
        }
        if (role.equals("passive")) {
            return EncryptionRole.Passive;
        }
        throw new Exception("Unknown encryption role.");
    }
    /**
     * Same bracket parsing, with each element decoded by deserializeEncryptionRole, and an unknown
     * role name throws for the whole array.
     */
    public static EncryptionRole[] deserializeEncryptionRoleArray(String rawValue) throws Exception {
        if (StringExtensions.isNullOrEmpty(rawValue) || Global.equals(rawValue, "null")) {
            return null;
        }
        if (StringExtensions.getLength(rawValue) < 2) {
            return null;
        }
        if (rawValue.charAt(0) != '[' || rawValue.charAt(StringExtensions.getLength(rawValue) - 1) != ']') {
            return null;
        }
        String[] roleStrings = StringExtensions.split(StringExtensions.substring(rawValue, 1, StringExtensions.getLength(rawValue) - 2), new char[] { ',' });
        EncryptionRole[] roles = new EncryptionRole[ArrayExtensions.getLength(roleStrings)];
        for (int k = 0; k < ArrayExtensions.getLength(roleStrings); k++) {
            roles[k] = Serializer.deserializeEncryptionRole(roleStrings[k]);
        }
        return roles;
    }
    /**
     * Same shape, forwarding to deserializeLinkCandidateArgsCallback.
     */
    public static LinkCandidateArgs deserializeLinkCandidateArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<LinkCandidateArgs>() {
            @Override
            public LinkCandidateArgs invoke() {
                try {
                    return createLinkCandidateArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<LinkCandidateArgs>() {
            @Override
            public void invoke(LinkCandidateArgs instance, String key, String value) {
                try {
                    deserializeLinkCandidateArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The nested candidate is parsed by Candidate.fromJson, paired with Candidate.toJson in
     * serializeLinkCandidateArgsCallback. A parse failure is swallowed by the wrapper, and the
     * candidate stays unset.
     */
    static void deserializeLinkCandidateArgsCallback(LinkCandidateArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "candidate")) {
                instance.setCandidate(Candidate.fromJson(rawValue));
            }
        }
    }

    /**
     * Same shape, forwarding to deserializeLinkDownArgsCallback.
     */
    public static LinkDownArgs deserializeLinkDownArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<LinkDownArgs>() {
            @Override
            public LinkDownArgs invoke() {
                try {
                    return createLinkDownArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<LinkDownArgs>() {
            @Override
            public void invoke(LinkDownArgs instance, String key, String value) {
                try {
                    deserializeLinkDownArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Decodes the exception message and five boolean flags.
     */
    static void deserializeLinkDownArgsCallback(LinkDownArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "exceptionMessage")) {
                instance.setException(new Exception(fm.Serializer.deserializeString(rawValue)));
            }
            else if (Global.equals(key, "timedOut")) {
                // Each flag is assigned only when deserializeBoolean reports a value. A missing or
                // unparsable value leaves the flag at its default instead of forcing false.
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setTimedOut(value.getValue());
                }
            }
            else if (Global.equals(key, "isSwitchingRoles")) {
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setIsSwitchingRoles(value.getValue());
                }
            }
            else if (Global.equals(key, "deadStreamDetected")) {
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setDeadStreamDetected(value.getValue());
                }
            }
            else if (Global.equals(key, "relayFailureDetected")) {
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setRelayFailureDetected(value.getValue());
                }
            }
            else if (Global.equals(key, "newOfferReceived")) {
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setNewOfferReceived(value.getValue());
                }
            }
        }
    }

    /**
     * Same shape, forwarding to deserializeLinkInitArgsCallback.
     */
    public static LinkInitArgs deserializeLinkInitArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<LinkInitArgs>() {
            @Override
            public LinkInitArgs invoke() {
                try
                {
                    return createLinkInitArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<LinkInitArgs>() {
            @Override
            public void invoke(LinkInitArgs instance, String key, String value) {
                try
                {
                    deserializeLinkInitArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads the single "initiator" flag, applying it only when deserializeBoolean has a value.
     * This callback declares no checked exception.
     */
    static void deserializeLinkInitArgsCallback(LinkInitArgs instance, String key, String rawValue) {
        if (key != null) {
            if (Global.equals(key, "initiator")) {
                NullableBoolean value = fm.Serializer.deserializeBoolean(rawValue);
                if (value.getHasValue()) {
                    instance.setInitiator(value.getValue());
                }
            }
        }
    }

    /**
     * Same shape, forwarding to deserializeLinkOfferAnswerArgsCallback.
     */
    public static LinkOfferAnswerArgs deserializeLinkOfferAnswerArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<LinkOfferAnswerArgs>() {
            @Override
            public LinkOfferAnswerArgs invoke() {
                try {
                    return createLinkOfferAnswerArgs();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<LinkOfferAnswerArgs>() {
            @Override
            public void invoke(LinkOfferAnswerArgs instance, String key, String value) {
                try {
                    deserializeLinkOfferAnswerArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads only "offerAnswer", parsed through OfferAnswer.fromJson.
     */
    static void deserializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "offerAnswer")) {
                instance.setOfferAnswer(OfferAnswer.fromJson(rawValue));
            }
        }
    }

    /**
     * The paired callback is empty, so a decoded LinkUpArgs always carries factory defaults.
     */
    public static LinkUpArgs deserializeLinkUpArgs(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<LinkUpArgs>() {
            @Override
            public LinkUpArgs invoke() {
                try
                {
                    return createLinkUpArgs();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<LinkUpArgs>() {
            @Override
            public void invoke(LinkUpArgs instance, String key, String value) {
                try
                {
                    deserializeLinkUpArgsCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Reads no keys, matching serializeLinkUpArgsCallback, which writes none.
     */
    static void deserializeLinkUpArgsCallback(LinkUpArgs instance, String key, String rawValue) {
    }

    /**
     * Decodes an OfferAnswer directly. Elsewhere in this class nested offer-answers go through
     * OfferAnswer.fromJson instead.
     */
    public static OfferAnswer deserializeOfferAnswer(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<OfferAnswer>() {
            @Override
            public OfferAnswer invoke() {
                try
                {
                    return createOfferAnswer();
                }
                catch (Exception ex) {
                    return null; //NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<OfferAnswer>() {
            @Override
            public void invoke(OfferAnswer instance, String key, String value) {
                try
                {
                    deserializeOfferAnswerCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * "sdpMessage" and "tieBreaker" are stored as decoded strings, and "isOffer" is reduced to a
     * plain boolean.
     */
    static void deserializeOfferAnswerCallback(OfferAnswer instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "sdpMessage")) {
                instance.setSdpMessage(fm.Serializer.deserializeString(rawValue));
            }
            else if (Global.equals(key, "tieBreaker")) {
                instance.setTieBreaker(fm.Serializer.deserializeString(rawValue));
            }
            else if (Global.equals(key, "isOffer")) {
                // deserializeBoolean is called twice on the same text. The flag is true only when
                // a value is present and that value is true, so a missing or unparsable value
                // becomes false rather than keeping the previous setting.
                instance.setIsOffer(fm.Serializer.deserializeBoolean(rawValue).hasValue() && fm.Serializer.deserializeBoolean(rawValue).getValue());
            }
        }
    }

    /**
     * Accepts "rtp" and "sctp", the names serializeProtocol writes. Any other decoded string
     * throws.
     */
    public static StreamProtocol deserializeProtocol(String rawValue) throws Exception {
        String protocol = fm.Serializer.deserializeString(rawValue);
        if (protocol.equals("rtp")) {
            return StreamProtocol.Rtp;
        }
        if (protocol.equals("sctp")) {
            return StreamProtocol.Sctp;
        }
        throw new Exception("Unknown stream protocol.");
    }
    /**
     * Accepts "basic" and "extended", matching serializeRtpMode. Other text throws.
     */
    public static RtpMode deserializeRtpMode(String rawValue) throws Exception {
        String rtpMode = fm.Serializer.deserializeString(rawValue);
        if (rtpMode.equals("basic")) {
            return RtpMode.Basic;
        }
        if (rtpMode.equals("extended")) {
            return RtpMode.Extended;
        }
        throw new Exception("Unknown RTP mode.");
    }
    /**
     * Same shape, forwarding each key to deserializeStreamCallback.
     */
    public static Stream deserializeStream(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<Stream>() {
            @Override
            public Stream invoke() {
                try
                {
                    return createStream();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<Stream>() {
            @Override
            public void invoke(Stream instance, String key, String value) {
                try
                {
                    deserializeStreamCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Uses deserializeObjectArrayFast, pairing with serializeObjectArrayFast in
     * serializeStreamArray. A null list becomes a null array.
     */
    public static Stream[] deserializeStreamArray(String rawValue) throws Exception {
        ArrayList<Stream> items = fm.Serializer.deserializeObjectArrayFast(rawValue, new EmptyFunction<Stream>() {
            @Override
            public Stream invoke() {
                try {
                    return createStream();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<Stream>() {
            @Override
            public void invoke(Stream instance, String key, String value) {
                try {
                    deserializeStreamCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
        return (items == null) ? null : items.toArray(new Stream[0]);
    }
    /**
     * Unlike the other callbacks, the key is used with key.equals without a null check. A null key
     * throws NullPointerException here, which the wrapper in deserializeStream or
     * deserializeStreamArray catches. The enum decoders called below throw on unknown names, so
     * for example an unrecognised "type" leaves the type unchanged while the other keys still
     * apply.
     */
    static void deserializeStreamCallback(Stream instance, String key, String rawValue) throws Exception {
        if (key.equals("type")) {
            instance.setType(Serializer.deserializeStreamType(rawValue));
        }
        else if (key.equals("protocol")) {
            instance.setProtocol(Serializer.deserializeProtocol(rawValue));
        }
        else if (key.equals("rtpMode")) {
            instance.setRtpMode(Serializer.deserializeRtpMode(rawValue));
        }
        else if (key.equals("offerDtls")) {
            // getValue() is read directly, with no getHasValue() check as in
            // deserializeLinkDownArgsCallback. Whatever NullableBoolean returns for an absent
            // value is what gets stored. The same holds for multiplexRtpRtcp.
            instance.setOfferDtls(fm.Serializer.deserializeBoolean(rawValue).getValue());
        }
        else if (key.equals("multiplexRtpRtcp")) {
            instance.setMultiplexRtpRtcp(fm.Serializer.deserializeBoolean(rawValue).getValue());
        }
        else if (key.equals("encryptionModes")) {
            // Goes through the bracket parser, so malformed text sets the modes to null instead of
            // throwing, while one unknown mode name throws and keeps the previous modes.
            instance.setEncryptionModes(Serializer.deserializeEncryptionModeArray(rawValue));
        }
        else if (key.equals("formats")) {
            // Nested formats are decoded with the Fast array path and
            // deserializeStreamFormatCallback, as written by serializeStreamFormatArray.
            instance.setFormats(Serializer.deserializeStreamFormatArray(rawValue));
        }
        else if (key.equals("maxQueuedPackets")) {
            // The NullableInteger from deserializeInteger is unwrapped with getValue() before
            // reaching the setter.
            instance.setMaxQueuedPackets(fm.Serializer.deserializeInteger(rawValue).getValue());
        }
        else if (key.equals("encryptionRole")) {
            // A single role, not an array, decoded by deserializeEncryptionRole. An unknown name
            // throws and is swallowed by the wrapper.
            instance.setEncryptionRole(Serializer.deserializeEncryptionRole(rawValue));
        }
    }
    /**
     * Same shape, forwarding to deserializeStreamFormatCallback.
     */
    public static StreamFormat deserializeStreamFormat(String rawValue) throws Exception {
        return fm.Serializer.deserializeObject(rawValue, new EmptyFunction<StreamFormat>() {
            @Override
            public StreamFormat invoke() {
                try
                {
                    return createStreamFormat();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<StreamFormat>() {
            @Override
            public void invoke(StreamFormat instance, String key, String value) {
                try
                {
                    deserializeStreamFormatCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Fast array path, returning null when fm.Serializer returns null.
     */
    public static StreamFormat[] deserializeStreamFormatArray(String rawValue) throws Exception {
        ArrayList<StreamFormat> items = fm.Serializer.deserializeObjectArrayFast(rawValue, new EmptyFunction<StreamFormat>() {
            @Override
            public StreamFormat invoke() {
                try {
                    return createStreamFormat();
                }
                catch (Exception ex) {
                    return null; // NOTE: We should never reach here.
                }
            }
        }, new DeserializeCallback<StreamFormat>() {
            @Override
            public void invoke(StreamFormat instance, String key, String value) {
                try {
                    deserializeStreamFormatCallback(instance, key, value);
                }
                catch (Exception ex) {
                }
            }
        });
        return (items == null) ? null : items.toArray(new StreamFormat[0]);
    }
    /**
     * Reads "payloadType", "encodingName", "clockRate" and "encodingParameters". The two integers
     * are unwrapped with getValue(), and the two strings are stored as decoded.
     */
    static void deserializeStreamFormatCallback(StreamFormat instance, String key, String rawValue) throws Exception {
        if (key != null) {
            if (Global.equals(key, "payloadType")) {
                instance.setPayloadType(fm.Serializer.deserializeInteger(rawValue).getValue());
            }
            else if (Global.equals(key, "encodingName")) {
                instance.setEncodingName(fm.Serializer.deserializeString(rawValue));
            }
            else if (Global.equals(key, "clockRate")) {
                instance.setClockRate(fm.Serializer.deserializeInteger(rawValue).getValue());
            }
            else if (Global.equals(key, "encodingParameters")) {
                instance.setEncodingParameters(fm.Serializer.deserializeString(rawValue));
            }
        }
    }
    /**
     * Accepts "application", "audio", "message", "text" and "video", matching serializeStreamType.
     * Anything else throws.
     */
    public static StreamType deserializeStreamType(String rawValue) throws Exception {
        String streamType = fm.Serializer.deserializeString(rawValue);
        if (streamType.equals("application")) {
            return StreamType.Application;
        }
        if (streamType.equals("audio")) {
            return StreamType.Audio;
        }
        if (streamType.equals("message")) {
            return StreamType.Message;
        }
        if (streamType.equals("text")) {
            return StreamType.Text;
        }
        if (streamType.equals("video")) {
            return StreamType.Video;
        }
        throw new Exception("Unknown stream type.");
    }
    /**
     * Same null, length and bracket checks as the other enum array parsers, with each element
     * decoded by deserializeStreamType.
     */
    public static StreamType[] deserializeStreamTypeArray(String rawValue) throws Exception {
        if (StringExtensions.isNullOrEmpty(rawValue) || Global.equals(rawValue, "null")) {
            return null;
        }
        if (StringExtensions.getLength(rawValue) < 2) {
            return null;
        }
        if (rawValue.charAt(0) != '[' || rawValue.charAt(StringExtensions.getLength(rawValue) - 1) != ']') {
            return null;
        }
        String[] streamTypeStrings = StringExtensions.split(StringExtensions.substring(rawValue, 1, StringExtensions.getLength(rawValue) - 2), new char[] { ',' });
        StreamType[] streamtypes = new StreamType[ArrayExtensions.getLength(streamTypeStrings)];
        for (int k = 0; k < ArrayExtensions.getLength(streamTypeStrings); k++) {
            streamtypes[k] = Serializer.deserializeStreamType(streamTypeStrings[k]);
        }
        return streamtypes;
    }

    //endregion

    //region Serializers

    public static String serializeAcceptArgs(AcceptArgs instance) {
        // fm.Serializer.serializeObject receives the instance and a callback that fills the key
        // map through serializeAcceptArgsCallback. The returned string is passed back unchanged.
        // Every object serializer below follows this shape.
        return fm.Serializer.serializeObject(instance, new SerializeCallback<AcceptArgs>() {
            @Override
            public void invoke(AcceptArgs instance, HashMap<String, String> items) {
                try {
                    // An exception while filling the map is dropped here. Entries added before the
                    // failure remain, and later ones are simply missing.
                    serializeAcceptArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * "offerAnswer" is written only when set, as an already-encoded string from
     * OfferAnswer.toJson. deserializeAcceptArgsCallback reads it back with fromJson.
     */
    static void serializeAcceptArgsCallback(AcceptArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }
    }

    public static String serializeAcceptCompleteArgs(AcceptCompleteArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<AcceptCompleteArgs>() {
            @Override
            public void invoke(AcceptCompleteArgs instance, HashMap<String, String> items) {
                try {
                    serializeAcceptCompleteArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Writes the same single optional key as serializeAcceptArgsCallback.
     */
    static void serializeAcceptCompleteArgsCallback(AcceptCompleteArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }
    }

    public static String serializeAcceptFailureArgs(AcceptFailureArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<AcceptFailureArgs>() {
            @Override
            public void invoke(AcceptFailureArgs instance, HashMap<String, String> items) {
                try {
                    serializeAcceptFailureArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Both keys are optional and written independently. Only the exception's message is kept, so
     * its class and stack trace are not transmitted.
     */
    static void serializeAcceptFailureArgsCallback(AcceptFailureArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }

        if (instance.getException() != null) {
            HashMapExtensions.getItem(items).put("exceptionMessage", fm.Serializer.serializeString(instance.getException().getMessage()));
        }
    }

    public static String serializeAcceptSuccessArgs(AcceptSuccessArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<AcceptSuccessArgs>() {
            @Override
            public void invoke(AcceptSuccessArgs instance, HashMap<String, String> items) {
                try {
                    serializeAcceptSuccessArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Writes "offerAnswer" only when present.
     */
    static void serializeAcceptSuccessArgsCallback(AcceptSuccessArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }
    }

    public static String serializeCandidate(Candidate instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<Candidate>() {
            @Override
            public void invoke(Candidate instance, HashMap<String, String> items) {
                try {
                    serializeCandidateCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Uses serializeObjectArray with the single-candidate callback, the counterpart of
     * deserializeObjectArray in deserializeCandidateArray.
     */
    public static String serializeCandidateArray(Candidate[] items) {
        return fm.Serializer.serializeObjectArray(items, new SerializeCallback<Candidate>() {
            @Override
            public void invoke(Candidate instance, HashMap<String, String> items) {
                try {
                    serializeCandidateCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The attribute gets the same "a=" prefix rule as on decoding, so "candidate:1" is sent as
     * "a=candidate:1". A null attribute omits the key. "sdpMediaIndex" is always written, passed
     * straight to serializeInteger.
     */
    static void serializeCandidateCallback(Candidate instance, HashMap<String, String> items) {
        String sdpCandidateAttribute = instance.getSdpCandidateAttribute();
        if (sdpCandidateAttribute != null) {
            if (!sdpCandidateAttribute.startsWith("a=")) {
                sdpCandidateAttribute = StringExtensions.concat("a=", sdpCandidateAttribute);
            }
            HashMapExtensions.getItem(items).put("sdpCandidateAttribute", fm.Serializer.serializeString(sdpCandidateAttribute));
        }
        HashMapExtensions.getItem(items).put("sdpMediaIndex", fm.Serializer.serializeInteger(instance.getSdpMediaIndex()));
    }
    public static String serializeCandidateMode(CandidateMode instance) {
        // Early gives "early" and Late gives "late". Any other value, including null, hands null
        // to serializeString.
        return fm.Serializer.serializeString((instance == CandidateMode.Early) ? "early" : ((instance == CandidateMode.Late) ? "late" : null));
    }
    public static String serializeCandidateModeArray(CandidateMode[] instance) {
        // The output array is sized by ArrayExtensions.getLength, and each slot is filled by
        // serializeCandidateMode in order.
        String[] strings = new String[ArrayExtensions.getLength(instance)];
        for (int k = 0; k < ArrayExtensions.getLength(instance); k++)
        {
            strings[k] = Serializer.serializeCandidateMode(instance[k]);
        }
        // For [Early, Late] the result is "[" followed by serializeString("early"), a comma,
        // serializeString("late") and "]". This is the form deserializeCandidateModeArray checks
        // for brackets and splits on commas.
        return StringExtensions.concat("[", StringExtensions.join(",", strings), "]");
    }
    public static String serializeCandidateType(CandidateType instance) {
        // Private, Public and Relay map to their lowercase names. Anything else yields
        // serializeString(null).
        return fm.Serializer.serializeString((instance == CandidateType.Private) ? "private" : ((instance == CandidateType.Public) ? "public" : ((instance == CandidateType.Relay) ? "relay" : null)));
    }
    /**
     * Same bracket-and-comma layout as serializeCandidateModeArray, using serializeCandidateType
     * per element.
     */
    public static String serializeCandidateTypeArray(CandidateType[] instance) {
        String[] strings = new String[ArrayExtensions.getLength(instance)];
        for (int k = 0; k < ArrayExtensions.getLength(instance); k++)
        {
            strings[k] = Serializer.serializeCandidateType(instance[k]);
        }
        return StringExtensions.concat("[", StringExtensions.join(",", strings), "]");
    }
    public static String serializeCloseArgs(CloseArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CloseArgs>() {
            @Override
            public void invoke(CloseArgs instance, HashMap<String, String> items) {
                try {
                    serializeCloseArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * "reason" is written only when non-null.
     */
    static void serializeCloseArgsCallback(CloseArgs instance, HashMap<String, String> items) {
        if (instance.getReason() != null) {
            HashMapExtensions.getItem(items).put("reason", fm.Serializer.serializeString(instance.getReason()));
        }
    }

    public static String serializeCloseCompleteArgs(CloseCompleteArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CloseCompleteArgs>() {
            @Override
            public void invoke(CloseCompleteArgs instance, HashMap<String, String> items) {
                try {
                    serializeCloseCompleteArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * "reason" and "exceptionMessage" are each optional. The exception contributes its message
     * only.
     */
    static void serializeCloseCompleteArgsCallback(CloseCompleteArgs instance, HashMap<String, String> items) {
        if (instance.getReason() != null) {
            HashMapExtensions.getItem(items).put("reason", fm.Serializer.serializeString(instance.getReason()));
        }
        if (instance.getException() != null) {
            HashMapExtensions.getItem(items).put("exceptionMessage", fm.Serializer.serializeString(instance.getException().getMessage()));
        }
    }

    public static String serializeCreateArgs(CreateArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CreateArgs>() {
            @Override
            public void invoke(CreateArgs instance, HashMap<String, String> items) {
                try {
                    serializeCreateArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Writes no entries, so the encoded form carries no properties. deserializeCreateArgsCallback
     * reads none either.
     */
    static void serializeCreateArgsCallback(CreateArgs instance, HashMap<String, String> items) {
    }

    public static String serializeCreateCompleteArgs(CreateCompleteArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CreateCompleteArgs>() {
            @Override
            public void invoke(CreateCompleteArgs instance, HashMap<String, String> items) {
                try {
                    serializeCreateCompleteArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Writes nothing, matching the empty decoding callback for CreateCompleteArgs.
     */
    static void serializeCreateCompleteArgsCallback(CreateCompleteArgs instance, HashMap<String, String> items) {
    }

    public static String serializeCreateFailureArgs(CreateFailureArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CreateFailureArgs>() {
            @Override
            public void invoke(CreateFailureArgs instance, HashMap<String, String> items) {
                try {
                    serializeCreateFailureArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Only the exception message is written, and only when an exception is set.
     */
    static void serializeCreateFailureArgsCallback(CreateFailureArgs instance, HashMap<String, String> items) {
        if (instance.getException() != null) {
            HashMapExtensions.getItem(items).put("exceptionMessage", fm.Serializer.serializeString(instance.getException().getMessage()));
        }
    }

    public static String serializeCreateSuccessArgs(CreateSuccessArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<CreateSuccessArgs>() {
            @Override
            public void invoke(CreateSuccessArgs instance, HashMap<String, String> items) {
                try {
                    serializeCreateSuccessArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Writes "offerAnswer" via OfferAnswer.toJson when present.
     */
    static void serializeCreateSuccessArgsCallback(CreateSuccessArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }
    }

    public static String serializeEncryptionMode(EncryptionMode instance) {
        // Null is tested first, giving "null". Default gives "aes128Strong", and the remaining
        // modes give their own names. An unmatched value, including a null reference, hands null
        // to serializeString.
        return fm.Serializer.serializeString(
            (instance == EncryptionMode.Null) ? "null" :
            ((instance == EncryptionMode.Default) ? "aes128Strong" :
            ((instance == EncryptionMode.Aes128Weak) ? "aes128Weak" :
            ((instance == EncryptionMode.NullStrong) ? "nullStrong" :
            ((instance == EncryptionMode.NullWeak) ? "nullWeak" : null)))));
    }
    /**
     * Same bracket-and-comma layout, read back by deserializeEncryptionModeArray.
     */
    public static String serializeEncryptionModeArray(EncryptionMode[] instance) {
        String[] strings = new String[ArrayExtensions.getLength(instance)];
        for (int k = 0; k < ArrayExtensions.getLength(instance); k++)
        {
            strings[k] = Serializer.serializeEncryptionMode(instance[k]);
        }
        return StringExtensions.concat("[", StringExtensions.join(",", strings), "]");
    }
    public static String serializeEncryptionRole(EncryptionRole instance) {
        // Default is written as "actpass", alongside "active" and "passive". Other values give
        // serializeString(null).
        return fm.Serializer.serializeString((instance == EncryptionRole.Active) ? "active" : ((instance == EncryptionRole.Passive) ? "passive" : ((instance == EncryptionRole.Default) ? "actpass" : null)));
    }
    /**
     * Same bracket-and-comma layout, using serializeEncryptionRole per element.
     */
    public static String serializeEncryptionRoleArray(EncryptionRole[] instance) {
        String[] strings = new String[ArrayExtensions.getLength(instance)];
        for (int k = 0; k < ArrayExtensions.getLength(instance); k++)
        {
            strings[k] = Serializer.serializeEncryptionRole(instance[k]);
        }
        return StringExtensions.concat("[", StringExtensions.join(",", strings), "]");
    }
    public static String serializeLinkCandidateArgs(LinkCandidateArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<LinkCandidateArgs>() {
            @Override
            public void invoke(LinkCandidateArgs instance, HashMap<String, String> items) {
                try {
                    serializeLinkCandidateArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The nested candidate is encoded by Candidate.toJson and omitted when null.
     */
    static void serializeLinkCandidateArgsCallback(LinkCandidateArgs instance, HashMap<String, String> items) {
        if (instance.getCandidate() != null) {
            HashMapExtensions.getItem(items).put("candidate", Candidate.toJson(instance.getCandidate()));
        }
    }

    public static String serializeLinkDownArgs(LinkDownArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<LinkDownArgs>() {
            @Override
            public void invoke(LinkDownArgs instance, HashMap<String, String> items) {
                try {
                    serializeLinkDownArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The exception message is optional, while all five flags are always written, each wrapped in
     * a NullableBoolean. The decoding callback therefore normally finds every flag key.
     */
    static void serializeLinkDownArgsCallback(LinkDownArgs instance, HashMap<String, String> items) {
        if (instance.getException() != null) {
            HashMapExtensions.getItem(items).put("exceptionMessage", fm.Serializer.serializeString(instance.getException().getMessage()));
        }
        HashMapExtensions.getItem(items).put("timedOut", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getTimedOut())));
        HashMapExtensions.getItem(items).put("isSwitchingRoles", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getIsSwitchingRoles())));
        HashMapExtensions.getItem(items).put("deadStreamDetected", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getDeadStreamDetected())));
        HashMapExtensions.getItem(items).put("relayFailureDetected", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getRelayFailureDetected())));
        HashMapExtensions.getItem(items).put("newOfferReceived", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getNewOfferReceived())));
    }

    public static String serializeLinkInitArgs(LinkInitArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<LinkInitArgs>() {
            @Override
            public void invoke(LinkInitArgs instance, HashMap<String, String> items) {
                try {
                    serializeLinkInitArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    static void serializeLinkInitArgsCallback(LinkInitArgs instance, HashMap<String, String> items) {
        // "initiator" is always written, wrapped in a NullableBoolean.
        HashMapExtensions.getItem(items).put("initiator", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getInitiator())));
    }

    public static String serializeLinkOfferAnswerArgs(LinkOfferAnswerArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<LinkOfferAnswerArgs>() {
            @Override
            public void invoke(LinkOfferAnswerArgs instance, HashMap<String, String> items) {
                try {
                    serializeLinkOfferAnswerArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    static void serializeLinkOfferAnswerArgsCallback(LinkOfferAnswerArgs instance, HashMap<String, String> items) {
        if (instance.getOfferAnswer() != null) {
            HashMapExtensions.getItem(items).put("offerAnswer", OfferAnswer.toJson(instance.getOfferAnswer()));
        }
    }

    public static String serializeLinkUpArgs(LinkUpArgs instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<LinkUpArgs>() {
            @Override
            public void invoke(LinkUpArgs instance, HashMap<String, String> items) {
                try {
                    serializeLinkUpArgsCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    static void serializeLinkUpArgsCallback(LinkUpArgs instance, HashMap<String, String> items) {
    }

    public static String serializeOfferAnswer(OfferAnswer instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<OfferAnswer>() {
            @Override
            public void invoke(OfferAnswer instance, HashMap<String, String> items) {
                try {
                    serializeOfferAnswerCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * "sdpMessage" and "tieBreaker" are written only when non-null. "isOffer" is always written,
     * so a round trip keeps false as false instead of relying on the decoder's default.
     */
    static void serializeOfferAnswerCallback(OfferAnswer instance, HashMap<String, String> items) {
        if (instance.getSdpMessage() != null) {
            HashMapExtensions.getItem(items).put("sdpMessage", fm.Serializer.serializeString(instance.getSdpMessage()));
        }
        if (instance.getTieBreaker() != null) {
            HashMapExtensions.getItem(items).put("tieBreaker", fm.Serializer.serializeString(instance.getTieBreaker()));
        }
        HashMapExtensions.getItem(items).put("isOffer", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getIsOffer())));
    }

    public static String serializeProtocol(StreamProtocol instance) {
        // Rtp gives "rtp" and Sctp gives "sctp". Any other value gives serializeString(null).
        return fm.Serializer.serializeString((instance == StreamProtocol.Rtp) ? "rtp" : ((instance == StreamProtocol.Sctp) ? "sctp" : null));
    }
    public static String serializeRtpMode(RtpMode instance) {
        // Basic gives "basic" and Extended gives "extended". Other values give
        // serializeString(null).
        return fm.Serializer.serializeString((instance == RtpMode.Basic) ? "basic" : ((instance == RtpMode.Extended) ? "extended" : null));
    }
    /**
     * Single-stream form using serializeStreamCallback, the same callback as the Fast array form
     * below.
     */
    public static String serializeStream(Stream instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<Stream>() {
            @Override
            public void invoke(Stream instance, HashMap<String, String> items) {
                try {
                    serializeStreamCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    public static String serializeStreamArray(Stream[] items) {
        // Uses serializeObjectArrayFast, which deserializeStreamArray mirrors with
        // deserializeObjectArrayFast.
        return fm.Serializer.serializeObjectArrayFast(items, new SerializeCallback<Stream>() {
            @Override
            public void invoke(Stream instance, HashMap<String, String> items) {
                try {
                    serializeStreamCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The three enum keys plus the two booleans are always written. A null enum becomes
     * serializeString(null) through the mapping methods. The order of these puts does not fix any
     * key order, because HashMap keeps no insertion order.
     */
    static void serializeStreamCallback(Stream instance, HashMap<String, String> items) {
        HashMapExtensions.getItem(items).put("type", Serializer.serializeStreamType(instance.getType()));
        HashMapExtensions.getItem(items).put("protocol", Serializer.serializeProtocol(instance.getProtocol()));
        HashMapExtensions.getItem(items).put("rtpMode", Serializer.serializeRtpMode(instance.getRtpMode()));
        HashMapExtensions.getItem(items).put("offerDtls", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getOfferDtls())));
        HashMapExtensions.getItem(items).put("multiplexRtpRtcp", fm.Serializer.serializeBoolean(new NullableBoolean(instance.getMultiplexRtpRtcp())));
        // The two array keys are skipped when null. A receiving Stream then keeps its own defaults
        // for them rather than getting null.
        if (instance.getEncryptionModes() != null) {
            HashMapExtensions.getItem(items).put("encryptionModes", Serializer.serializeEncryptionModeArray(instance.getEncryptionModes()));
        }
        if (instance.getFormats() != null) {
            HashMapExtensions.getItem(items).put("formats", Serializer.serializeStreamFormatArray(instance.getFormats()));
        }
        // maxQueuedPackets is wrapped in a NullableInteger and always written. The encryption role
        // is always written as a single name.
        HashMapExtensions.getItem(items).put("maxQueuedPackets", fm.Serializer.serializeInteger(new NullableInteger(instance.getMaxQueuedPackets())));
        HashMapExtensions.getItem(items).put("encryptionRole", Serializer.serializeEncryptionRole(instance.getEncryptionRole()));
    }

    /**
     * Single-format form using serializeStreamFormatCallback.
     */
    public static String serializeStreamFormat(StreamFormat instance) {
        return fm.Serializer.serializeObject(instance, new SerializeCallback<StreamFormat>() {
            @Override
            public void invoke(StreamFormat instance, HashMap<String, String> items) {
                try {
                    serializeStreamFormatCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Fast array form, as used for the "formats" key in serializeStreamCallback.
     */
    public static String serializeStreamFormatArray(StreamFormat[] items) {
        return fm.Serializer.serializeObjectArrayFast(items, new SerializeCallback<StreamFormat>() {
            @Override
            public void invoke(StreamFormat instance, HashMap<String, String> items) {
                try {
                    serializeStreamFormatCallback(instance, items);
                }
                catch (Exception ex) {
                }
            }
        });
    }
    /**
     * The two integers are always written, wrapped in NullableInteger. "encodingName" and
     * "encodingParameters" are written only when non-null.
     */
    static void serializeStreamFormatCallback(StreamFormat instance, HashMap<String, String> items) {
        HashMapExtensions.getItem(items).put("payloadType", fm.Serializer.serializeInteger(new NullableInteger(instance.getPayloadType())));
        if (instance.getEncodingName() != null) {
            HashMapExtensions.getItem(items).put("encodingName", fm.Serializer.serializeString(instance.getEncodingName()));
        }
        HashMapExtensions.getItem(items).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(instance.getClockRate())));
        if (instance.getEncodingParameters() != null) {
            HashMapExtensions.getItem(items).put("encodingParameters", fm.Serializer.serializeString(instance.getEncodingParameters()));
        }
    }

    public static String serializeStreamType(StreamType instance) {
        // Audio, Video, Text, Application and Message map to their lowercase names. Anything else
        // gives serializeString(null).
        return fm.Serializer.serializeString((instance == StreamType.Audio) ? "audio" : ((instance == StreamType.Video) ? "video" : ((instance == StreamType.Text) ? "text" : ((instance == StreamType.Application) ? "application" : ((instance == StreamType.Message) ? "message" : null)))));
    }
    /**
     * Same bracket-and-comma layout, read back by deserializeStreamTypeArray.
     */
    public static String serializeStreamTypeArray(StreamType[] instance) {
        String[] strings = new String[ArrayExtensions.getLength(instance)];
        for (int k = 0; k < ArrayExtensions.getLength(instance); k++)
        {
            strings[k] = Serializer.serializeStreamType(instance[k]);
        }
        return StringExtensions.concat("[", StringExtensions.join(",", strings), "]");
    }
    /**
     * Holds no state. Every conversion in this class is static, so instances are never needed to
     * call them.
     */
    public Serializer() {
    }

    //endregion
}

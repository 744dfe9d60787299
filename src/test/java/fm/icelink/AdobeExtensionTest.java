/*
 * Runs a full call between two extension contexts in one process, calling their FRE functions by
 * name. Each status event the extension raises is handled in one of two ways. A candidate is
 * queued on the other host, and any other event is kept with its level. await pumps both hosts in
 * turn until the wanted code shows up or 20 seconds pass. The test follows offer, answer,
 * candidates, link up, one RTP packet and close, checking event levels at each step.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Two AIR hosts each load the extension, create an "AdobeLink" context and drive it through
 * its functions (as the ActionScript side does): initialize, offer/answer, candidates from the
 * status events, link up, an RTP packet from one to the other, close.
 */
public class AdobeExtensionTest
{
    /** One AIR host: its context, its functions and the status events it has taken. */
    private static class Host
    {
        final FREContext context;
        final Map<String, FREFunction> functions;
        /**
         * Each entry is a status event as code then level; candidate events never land here.
         */
        final List<String[]> events = new ArrayList<String[]>();
        /**
         * Candidates the peer produced, held until this host's accepted flag is set.
         */
        final List<String> pendingCandidates = new ArrayList<String>();
        /**
         * Set by the test only after this host's acceptInternal has reported accepted.
         */
        boolean accepted;

        Host(FREExtension extension)
        {
            context = extension.createContext("AdobeLink");
            functions = context.getFunctions();
        }

        FREObject call(String name, FREObject... args)
        {
            // Throws a NullPointerException for a name the context did not register, since the map
            // lookup gives null.
            return functions.get(name).call(context, args);
        }

        /** Takes the status events that have come, handing this host's candidates to the peer. */
        void pump(Host peer) throws Exception
        {
            // The first take passes 20 and every later one 0, so a pump waits only on the first
            // event and then drains what is already queued.
            for (String[] e = context.takeStatusEvent(20); e != null; e = context.takeStatusEvent(0))
            {
                if ("onCandidate".equals(e[0]))
                {
                    peer.pendingCandidates.add(e[1]);
                }
                else
                {
                    events.add(e);
                }
            }
            // Until accepted is set, candidates stay queued; after that, each queued one is handed
            // over on the next pump and the list is cleared.
            if (accepted)
            {
                for (String candidate : pendingCandidates)
                {
                    call("addRemoteCandidateInternal", FREObject.newObject(candidate));
                }
                pendingCandidates.clear();
            }
        }

        String level(String code)
        {
            // Returns the level of the earliest event with this code, so a code raised twice still
            // reads its first level.
            for (String[] e : events)
            {
                if (e[0].equals(code))
                {
                    return e[1];
                }
            }
            return null;
        }
    }

    private static String await(Host host, Host peer, String code) throws Exception
    {
        // Both hosts are pumped on each turn, because either one's progress can depend on
        // candidates the other has yet to pass on.
        long end = System.currentTimeMillis() + 20000;
        while (host.level(code) == null && System.currentTimeMillis() < end)
        {
            host.pump(peer);
            peer.pump(host);
        }
        // Null after 20 seconds without the code, which the asserts then report.
        return host.level(code);
    }

    @Test
    public void airHostsLinkUpAndPassRtpThroughTheExtension() throws Exception
    {
        FREExtension extension = new AdobeExtension();
        extension.initialize();
        // Only the "AdobeLink" context name is expected to give a context; any other name gives
        // null.
        assertNull(extension.createContext("SomethingElse"));
        Host a = new Host(extension);
        Host b = new Host(extension);

        Stream audio = Stream.createRtpStream(StreamType.Audio, new StreamFormat(0, "PCMU", 8000));
        for (Host host : new Host[] { a, b })
        {
            host.call("setStreams", FREObject.newObject(Stream.toJsonMultiple(new Stream[] { audio })));
            host.call("setServerAddresses", FREArray.newArray(0));
            // With public and relay candidates suppressed and no server addresses, the hosts link
            // over locally gathered candidates.
            host.call("setSuppressPublicCandidates", FREObject.newObject(true));
            host.call("setSuppressRelayCandidates", FREObject.newObject(true));
            assertEquals(true, host.call("getSuppressRelayCandidates").getAsBool());
            host.call("initializeInternal", FREObject.newObject("initialized"));
        }
        // The event code passed to each internal call is the code its result comes back under; an
        // empty level here means success with no payload.
        assertEquals("", await(a, b, "initialized"));
        assertEquals("", await(b, a, "initialized"));

        // a offers, b accepts and answers, a accepts the answer (the ActionScript side marks which is the offer)
        a.call("createInternal", FREObject.newObject("{}"), FREObject.newObject("created"), FREObject.newObject("createFailed"));
        String offer = await(a, b, "created");
        assertNotNull("no offer: " + a.level("createFailed"), offer);
        // Payload type 0 is PCMU at 8000 Hz, which the offer's SDP must list.
        assertTrue(offer, OfferAnswer.fromJson(offer).getSdpMessage().contains("a=rtpmap:0 PCMU/8000"));

        b.call("acceptInternal", FREObject.newObject(new AcceptArgs(OfferAnswer.fromJson(offer)).toJson()), FREObject.newObject("accepted"), FREObject.newObject("acceptFailed"));
        assertEquals("offer not accepted: " + b.level("acceptFailed"), "", await(b, a, "accepted"));
        // Only from now on does b feed in a's candidates, which until then stayed in b's queue.
        b.accepted = true;
        b.call("createInternal", FREObject.newObject("{}"), FREObject.newObject("created"), FREObject.newObject("createFailed"));
        String answer = await(b, a, "created");
        assertNotNull("no answer: " + b.level("createFailed"), answer);

        a.call("acceptInternal", FREObject.newObject(new AcceptArgs(OfferAnswer.fromJson(answer)).toJson()), FREObject.newObject("accepted"), FREObject.newObject("acceptFailed"));
        assertEquals("answer not accepted: " + a.level("acceptFailed"), "", await(a, b, "accepted"));
        a.accepted = true;

        // the candidates the hosts passed on let the connectivity checks find a path
        String upA = await(a, b, "onUp");
        String upB = await(b, a, "onUp");
        assertNotNull("a is not up", upA);
        assertNotNull("b is not up", upB);
        // The onUp level is the stream list as JSON, checked for the negotiated format.
        assertEquals("PCMU", Stream.fromJsonMultiple(upB)[0].getFormats()[0].getEncodingName());
        // onInit reads true on a, which offered, and false on b.
        assertEquals("true", a.level("onInit"));
        assertEquals("false", b.level("onInit"));

        // a sends an RTP packet; b is told with onReceiveRTP and takes it with receiveRTP
        RTPPacket packet = new RTPPacket(new byte[] { 1, 2, 3, 4, 5 });
        packet.setSequenceNumber(7);
        packet.setTimestamp(160);
        // The packet goes in as raw bytes wrapped by AdobeUtil.fromData.
        a.call("sendRTPInternal", AdobeUtil.fromData(packet.getBytes()), FREObject.newObject(0), FREObject.newObject(0));
        assertEquals("", await(b, a, "onReceiveRTP"));
        FREObject streamAndFormat = b.call("receiveRTP");
        assertNotNull(streamAndFormat);
        // receiveRTP returns a string that joins two parts with "|", while the packet bytes
        // themselves come back through the context's ActionScript data.
        assertTrue(streamAndFormat.getAsString(), streamAndFormat.getAsString().contains("|"));
        RTPPacket received = RTPPacket.parseBytes(AdobeUtil.toData(b.context.getActionScriptData()));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, received.getPayload());
        assertEquals(7, received.getSequenceNumber());

        for (Host host : new Host[] { a, b })
        {
            host.call("closeInternal", FREObject.newObject(new CloseArgs("done").toJson()), FREObject.newObject("closed"));
            // Each host is closed with its peer still pumped, so the closed event and the other
            // side's last events are taken.
            assertEquals("", await(host, host == a ? b : a, "closed"));
        }
        a.context.dispose();
        b.context.dispose();
        extension.dispose();
    }
}

package com.mivaro.dnscache.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mivaro.dnscache.DnsTestEnv;
import com.mivaro.dnscache.model.DnsInfo;
import com.mivaro.dnscache.resolver.DnsProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

@RunWith(RobolectricTestRunner.class)
public class UdpDnsResolverTest {

    private DnsTestEnv env;
    private DatagramSocket socket;
    /** The UDP peer's A records, name -> IPv4. */
    private final Map<String, String> aRecords = new ConcurrentHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        env = new DnsTestEnv();
        // The SDK always asks port 53.
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53));
        Thread peer = new Thread(new Runnable() {
            @Override
            public void run() {
                answerQueries();
            }
        });
        // Daemon, so a peer still blocked in receive does not keep the JVM running after the
        // tests.
        peer.setDaemon(true);
        peer.start();
    }

    @After
    public void tearDown() {
        // Closing the socket makes the blocked receive throw. The loop then sees isClosed and
        // ends.
        socket.close();
        env.close();
    }

    private void answerQueries() {
        // One 512-byte buffer is reused for every packet. This is the usual size limit of a UDP
        // DNS message, and a longer datagram would be cut.
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Only the received length is copied, so bytes left over from an earlier, longer
                // query are never parsed.
                Message query = new Message(Arrays.copyOf(buffer, packet.getLength()));
                Record question = query.getQuestion();
                // The reply reuses the query's ID so the client can match it to its question. The
                // QR flag marks the message as a response.
                Message reply = new Message(query.getHeader().getID());
                reply.getHeader().setFlag(Flags.QR);
                reply.addRecord(question, Section.QUESTION);
                // toString(true) drops the trailing dot, so keys are plain names such as
                // "udp.example".
                String ip = aRecords.get(question.getName().toString(true));
                // Unknown names get NXDOMAIN. Known names asked for a type other than A get an
                // empty answer with no error code.
                if (ip == null) {
                    reply.getHeader().setRcode(Rcode.NXDOMAIN);
                } else if (question.getType() == Type.A) {
                    // The record carries TTL 600, while the cached entry is expected to hold
                    // "300", so the UDP path does not cache the TTL from the reply.
                    reply.addRecord(new ARecord(question.getName(), DClass.IN, 600, InetAddress.getByName(ip)), Section.ANSWER);
                }
                byte[] wire = reply.toWire();
                socket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a malformed query
            }
        }
    }

    @Test
    public void fallsBackToUdpDnsWhenTheHttpDnsServerHasNoAnswer() throws Exception {
        env.serveConfig(DnsTestEnv.JXDNS, new JSONObject().put("dnsServerOpen", 1).put("pubDnsServer", "127.0.0.1"),
                "udp.example");
        aRecords.put("udp.example", "203.0.113.7");

        env.manager.getConfig().pullConfig(true);

        DnsInfo cached = env.awaitCached("udp.example", "203.0.113.7");
        assertSame(DnsProvider.UDP53, cached.callback);
        assertEquals("300", cached.ttl);
    }
}

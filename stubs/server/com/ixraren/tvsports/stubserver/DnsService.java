/*
 * Stand-in for the DNS servers that the statistics SDK's network diagnosis (dnsjava, through
 * ct0000.ct0001.ct0000.ct0017.netcheck.DnsResolver) asks. It answers A queries over UDP on
 * 127.0.0.1 from the table it holds; a name it does not hold is NXDOMAIN, and a held name has no
 * records of other types.
 */
package com.ixraren.tvsports.stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public final class DnsService {
    private final DatagramSocket socket;
    private final Map<Name, InetAddress> addresses = new ConcurrentHashMap<>();

    DnsService() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "stub-dns");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The UDP port the server listens on.
     */
    public int port() {
        return socket.getLocalPort();
    }

    /**
     * The address answered for the host from now on.
     */
    public void setAddress(String host, String address) throws IOException {
        addresses.put(Name.fromString(host, Name.root), InetAddress.getByName(address));
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] query = new byte[packet.getLength()];
                System.arraycopy(buffer, 0, query, 0, query.length);
                byte[] answer = answer(new Message(query)).toWire(512);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a malformed query or a closed socket: nothing to answer
            }
        }
    }

    private Message answer(Message query) {
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.RA);
        if (query.getHeader().getFlag(Flags.RD)) {
            response.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        if (question == null) {
            response.getHeader().setRcode(Rcode.FORMERR);
            return response;
        }
        response.addRecord(question, Section.QUESTION);
        InetAddress address = addresses.get(question.getName());
        if (address == null) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
        } else if (question.getType() == Type.A) {
            response.addRecord(new ARecord(question.getName(), DClass.IN, 60, address), Section.ANSWER);
        }
        return response;
    }

    void stop() {
        socket.close();
    }
}

// Stand-in for the SSDP answers of the receivers on a home network: a UDP socket (127.0.0.1:1900 by
// default, where the app's "ssdp.address" setting points) that answers each M-SEARCH for every
// receiver's matching search targets with its description location.
package castreceivers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsdpResponder extends Thread {
    static final Pattern ST = Pattern.compile("(?im)^ST:\\s*(.*?)\\s*$");

    final DatagramSocket socket;
    final List<Receiver> receivers;

    public SsdpResponder(String host, int port, List<Receiver> receivers) throws IOException {
        super("SsdpResponder");
        this.receivers = receivers;
        socket = new DatagramSocket(new InetSocketAddress(host, port));
        setDaemon(true);
        start();
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                Matcher st = ST.matcher(request);
                if (!request.startsWith("M-SEARCH") || !st.find())
                    continue;
                System.out.println("[ssdp] M-SEARCH " + st.group(1) + " from " + packet.getSocketAddress());
                for (Receiver receiver : receivers) {
                    for (String target : receiver.searchTargets()) {
                        if (!st.group(1).equals("ssdp:all") && !st.group(1).equals(target))
                            continue;
                        // Answers at once and ignores MX, whereas UPnP devices wait a random time
                        // of up to MX seconds before they answer.
                        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                                + "LOCATION: " + receiver.location() + "\r\nSERVER: Stand-in UPnP/1.0\r\n"
                                + "ST: " + target + "\r\nUSN: " + receiver.udn + "::" + target + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                }
            }
            catch (IOException e) {
                if (!socket.isClosed())
                    System.out.println("[ssdp] " + e);
            }
        }
    }
}

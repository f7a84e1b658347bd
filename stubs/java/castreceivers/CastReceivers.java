// Stand-in for the cast receivers on a home network: starts the DLNA renderer (127.0.0.2:49152), the
// ECP box (127.0.0.3:8060), the DIAL stick (127.0.0.4:8008 and :53515) and the SSDP responder
// (127.0.0.1:1900, or the host:port given as the first argument), and prints what each receives.
package castreceivers;

import java.io.IOException;
import java.util.Arrays;

public class CastReceivers {
    public final DlnaRenderer dlna;
    public final EcpBox ecp;
    public final DialReceiver dial;
    public final SsdpResponder ssdp;

    public CastReceivers(String ssdpHost, int ssdpPort) throws IOException {
        dlna = new DlnaRenderer("127.0.0.2", 49152);
        ecp = new EcpBox("127.0.0.3", 8060);
        dial = new DialReceiver("127.0.0.4");
        ssdp = new SsdpResponder(ssdpHost, ssdpPort, Arrays.<Receiver>asList(dlna, ecp, dial));
    }

    public void stop() {
        ssdp.close();
        dlna.stop();
        ecp.stop();
        dial.stop();
    }

    public static void main(String[] args) throws IOException {
        String[] address = (args.length > 0 ? args[0] : "127.0.0.1:1900").split(":");
        new CastReceivers(address[0], Integer.parseInt(address[1]));
        System.out.println("Cast receivers running; SSDP on " + address[0] + ":" + address[1]);
    }
}

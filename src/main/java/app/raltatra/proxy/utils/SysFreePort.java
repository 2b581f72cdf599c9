/*
 * Port 0 asks the system for any free port on loopback. Closing the socket releases that port, so
 * the caller can bind the returned number itself.
 */
package app.raltatra.proxy.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class SysFreePort {

    public static SysFreePort custom() {
        return new SysFreePort();
    }

    // Binds a free local port and frees it again; -1 when none could be bound.
    public int getPortAndFree() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }
}

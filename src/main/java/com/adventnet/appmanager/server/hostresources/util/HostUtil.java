package com.adventnet.appmanager.server.hostresources.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public class HostUtil {
	/**
	 * @return "result" "true" when a TCP connection to the port opens within 3 seconds, else "false"
	 */
	public static Properties testPort(String host, int port) {
		boolean open;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 3000);
			open = true;
		} catch (IOException e) {
			open = false;
		}
		Properties result = new Properties();
		result.setProperty("result", String.valueOf(open));
		return result;
	}
}

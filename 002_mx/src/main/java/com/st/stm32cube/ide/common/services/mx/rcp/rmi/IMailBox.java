/*
 * Declares a remote mailbox that receives a job id with a Message of severity and text over Java
 * RMI, plus static helpers that pick a free local port and build the rmi URL of a server on this
 * host. Message is Serializable so it can travel as a remote call argument.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IMailBox extends Remote {

	@SuppressWarnings("javadoc")
	public static class Message implements Serializable {
		private static final long serialVersionUID = -282171900075664744L;

		@SuppressWarnings("javadoc")
		public static enum Severity {
			INFO, WARNING, ERROR;

			/**
			 * Matching ignores case, so "warning" gives WARNING; null or any unknown text gives
			 * ERROR.
			 */
			public static Severity fromString(final String severity) {
				for (Severity _severity : Severity.values()) {
					if (_severity.toString().equalsIgnoreCase(severity))
						return _severity;
				}
				return Severity.ERROR;
			}
		}

		private Severity severity;
		private String message;

		@SuppressWarnings("unused")
		private Message() {
		}

		public Message(final Severity severity, final String message) {
			this.severity = severity;
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

		public Severity getSeverity() {
			return severity;
		}
	}

	public static final int RMI_SERVER_BASE_PORT = 0;
	public static final int MAX_ATTEMPT_COUNT = 0xffff;
	public static final String CMDLINE_RMISERVERPORT_OPTION = "rmiServerPort";

	/**
	 * Port 0 asks the system for any free port, which getLocalPort then reports, and the probe
	 * socket is closed before the number is returned.
	 */
	public static int getNewRmiServerPort() throws BindException, RemoteException {
		int rmiServerPort = RMI_SERVER_BASE_PORT;

		while (true) {
			ServerSocket ss = null;
			try {
				ss = new ServerSocket(rmiServerPort);
				rmiServerPort = ss.getLocalPort();
				ss.setReuseAddress(true);
				ss.close();
				return rmiServerPort;
			} catch (BindException e) {
				// A bind failure moves on to the next port, up to 0xffff (65535), and then
				// rethrows; other IOExceptions are printed and the same port is tried again.
				if (rmiServerPort < MAX_ATTEMPT_COUNT) {
					rmiServerPort++;
				} else {
					throw e;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (ss != null) {
					try {
						ss.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String getRmiServerMailBoxStub(
			final int rmiServerPort) throws RemoteException {
		String rmiServerMailBoxStub;

		try {
			rmiServerMailBoxStub = "rmi://" + InetAddress.getLocalHost().getHostAddress() + ":" + rmiServerPort + "/STM32CubeIDE";
		} catch (UnknownHostException e) {
			return null;
		}

		return rmiServerMailBoxStub;
	}

	public abstract void setMessage(final int jobId,
			final Message message) throws RemoteException;
}

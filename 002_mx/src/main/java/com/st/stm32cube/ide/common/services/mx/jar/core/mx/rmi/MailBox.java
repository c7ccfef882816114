/*
 * Exposes a map of Message objects keyed by integer id as a remote object on its own RMI registry.
 * connectNewMailBox creates the registry, builds the mailbox and binds it; setMessage fills the
 * map and getMessage reads it; disconnectMailBox unexports both.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.rmi;

import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox;

import java.net.BindException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public class MailBox extends UnicastRemoteObject implements IMailBox {

	private static final long serialVersionUID = -4060917598046202709L;
	private int rmiServerPort;
	private Map<Integer, Message> mailBoxMap;
	/** The registry that connectNewMailBox created for this mailbox. */
	private transient Registry registry;

	/**
	 * Returns null rather than throwing when the registry cannot be created or binding fails, so
	 * callers must check the result.
	 */
	public static MailBox connectNewMailBox() {
		MailBox mailBox = null;
		try {
			int port = IMailBox.getNewRmiServerPort();
			Registry registry = LocateRegistry.createRegistry(port);
			mailBox = new MailBox(port);
			mailBox.registry = registry;
			registry.rebind(IMailBox.getRmiServerMailBoxStub(port), mailBox);
		} catch (RemoteException | BindException e) {
			return null;
		}
		return mailBox;
	}

	public static void disconnectMailBox(MailBox mailBox) {
		if (mailBox != null) {
			try {
				if (mailBox.registry != null) {
					// true forces unexport even while calls are in progress; a RemoteException
					// from either step is ignored.
					UnicastRemoteObject.unexportObject(mailBox.registry, true);
				}
				UnicastRemoteObject.unexportObject(mailBox, true);
			} catch (RemoteException e) {
			}
		}
	}

	private MailBox() throws RemoteException {
		super();
	}

	/**
	 * Drops every stored message by swapping in a new map rather than emptying the old one.
	 */
	public synchronized void clear() {
		this.mailBoxMap = new HashMap<>();
	}

	protected MailBox(int rmiServerPort) throws RemoteException {
		super();
		mailBoxMap = new HashMap<>();
		this.rmiServerPort = rmiServerPort;
	}

	public int getRmiServerPort() {
		return rmiServerPort;
	}

	@Override
	public synchronized void setMessage(int msgId, Message msg) throws RemoteException {
		mailBoxMap.put(msgId, msg);
	}

	/**
	 * Returns null for an id that was never set or was dropped by clear.
	 */
	public synchronized Message getMessage(int msgId) {
		return mailBoxMap.get(msgId);
	}
}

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

	public static MailBox connectNewMailBox() {
		MailBox mailBox = null;
		try {
			int port = IMailBox.getNewRmiServerPort();
			Registry registry = LocateRegistry.createRegistry(port);
			mailBox = new MailBox(port);
			registry.rebind(IMailBox.getRmiServerMailBoxStub(port), mailBox);
		} catch (RemoteException | BindException e) {
			return null;
		}
		return mailBox;
	}

	public static void disconnectMailBox(MailBox mailBox) {
		if (mailBox != null) {
			try {
				Registry registry = LocateRegistry.getRegistry(mailBox.getRmiServerPort());
				if (registry != null) {
					UnicastRemoteObject.unexportObject(registry, true);
				}
			} catch (RemoteException e) {
			}
		}
	}

	private MailBox() throws RemoteException {
		super();
	}

	public void clear() {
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
	public void setMessage(int msgId, Message msg) throws RemoteException {
		mailBoxMap.put(msgId, msg);
	}

	public Message getMessage(int msgId) {
		return mailBoxMap.get(msgId);
	}
}

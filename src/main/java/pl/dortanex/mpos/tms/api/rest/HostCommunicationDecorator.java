/*
 * Serves as an abstract base for wrappers around a FullHostCommunication. The wrapped object is
 * held under five interface-typed fields. Listener, credential and device-info accessors are
 * forwarded to it unchanged, so state set through the wrapper lives in the wrapped object.
 */
package pl.dortanex.mpos.tms.api.rest;

import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationAdmin;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationListener;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationRx;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.UIHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.UIHostCommunicationListener;

public abstract class HostCommunicationDecorator implements FullHostCommunication {
	
	/**
	 * All five fields hold the same decorated object, typed by interface so that each group of
	 * accessors routes through its own view. Because they are public, reassigning one redirects
	 * only the calls that use that field.
	 */
	public HostCommunication hostCommunication;
	public HostCommunicationRx hostCommunicationRx;
	public HostCommunicationAdmin hostCommunicationAdmin;
	public UIHostCommunication uiHostCommunication;
	public RKIHostCommunication rkiHostCommunication;
	
	/**
	 * A null argument is accepted, which leaves every field null, so the first forwarded call
	 * throws NullPointerException.
	 */
	public HostCommunicationDecorator(FullHostCommunication decorated) {
		hostCommunication = decorated;
		hostCommunicationRx = decorated;
		hostCommunicationAdmin = decorated;
		uiHostCommunication = decorated;
		rkiHostCommunication = decorated;
	}
	

	/**
	 * Listener calls go through hostCommunication, so the wrapped object, not this wrapper, holds
	 * the listener.
	 */
	@Override
	public HostCommunicationListener getListener() {
		return hostCommunication.getListener();
	}

	@Override
	public void setListener(HostCommunicationListener listener) {
		hostCommunication.setListener(listener);
	}

	/**
	 * The UI listener is routed through the uiHostCommunication view.
	 */
	@Override
	public UIHostCommunicationListener getUiListener() {
		return uiHostCommunication.getUiListener();
	}

	@Override
	public void setUiListener(UIHostCommunicationListener listener) {
		uiHostCommunication.setUiListener(listener);
		
	}

	/**
	 * Every credential and device-info accessor goes through hostCommunicationAdmin. With
	 * DummyHostCommunication underneath, values are dropped and getters return null.
	 */
	@Override
	public String getUsername() {
		return hostCommunicationAdmin.getUsername();
	}

	@Override
	public void setUsername(String username) {
		hostCommunicationAdmin.setUsername(username);
	}

	@Override
	public String getPassword() {
		return hostCommunicationAdmin.getPassword();
	}

	@Override
	public void setPassword(String password) {
		hostCommunicationAdmin.setPassword(password);
	}

	@Override
	public String getToken() {
		return hostCommunicationAdmin.getToken();
	}

	@Override
	public void setToken(String token) {
		hostCommunicationAdmin.setToken(token);
	}


	@Override
	public String getOperatingSystem() {
		return hostCommunicationAdmin.getOperatingSystem();
	}

	@Override
	public void setOperatingSystem(String operatingSystem) {
		hostCommunicationAdmin.setOperatingSystem(operatingSystem);
	}

	@Override
	public String getAppVer() {
		return hostCommunicationAdmin.getAppVer();
	}

	@Override
	public void setAppVer(String appVer) {
		hostCommunicationAdmin.setAppVer(appVer);
	}


	@Override
	public String getBrand() {
		return hostCommunicationAdmin.getBrand();
	}

	@Override
	public void setBrand(String brand) {
		hostCommunicationAdmin.setBrand(brand);
	}

	@Override
	public String getExternalAppVersion() {
		return hostCommunicationAdmin.getExternalAppVersion();
	}

	@Override
	public void setExternalAppVersion(String externalAppVersion) {
		hostCommunicationAdmin.setExternalAppVersion(externalAppVersion);
	}
	
	@Override
	public String getOperatingSystemVersion() {
		return hostCommunicationAdmin.getOperatingSystemVersion();
	}

	@Override
	public void setOperatingSystemVersion(String operatingSystemVersion) {
		hostCommunicationAdmin.setOperatingSystemVersion(operatingSystemVersion);
	}

	@Override
	public String getExternalAppName() {
		return hostCommunicationAdmin.getExternalAppName();
	}

	@Override
	public void setExternalAppName(String externalAppName) {
		hostCommunicationAdmin.setExternalAppName(externalAppName);
	}

}

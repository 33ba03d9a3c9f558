package org.velterix.galmelor.adapters.kitchen;

import com.galmelor.poslib.db.beans.AbstractBean;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;
import org.velterix.galmelor.sync.server.KitchenServer;

/**
 * The Class AbstractHandler.
 *
 * @param <T> the generic type
 */
public abstract class AbstractHandler<T> {

	/** The beans. */
	protected final List<T> beans = new LinkedList<T>();

	/** The id. */
	protected final UUID id = UUID.randomUUID();

	/** The handler. */
	protected final AbstractHTMLHandler<T> handler;

	/** The app. */
	protected final GalmelorApplication app;

	/** The config interface. */
	public final KitchenConfigInterface<T> configInterface;
	/**
	 * Only one web interface backs each handler. The as... accessors below narrow it to a specific
	 * activity or server type.
	 */
	public final KitchenServerWebInterface webInterface;


	/**
	 * Instantiates a new abstract handler.
	 *
	 * @param app the app
	 * @param configInterface the config interface
	 * @param handler the handler
	 * @param server the web interface
	 */
	public AbstractHandler(GalmelorApplication app, KitchenConfigInterface<T> configInterface,
			AbstractHTMLHandler<T> handler, KitchenServerWebInterface server) {
		this.configInterface = configInterface;
		this.handler = handler;
		this.app = app;
		this.webInterface = server;
	}

	/**
	 * Bean changed.
	 *
	 * @param <E> the element type
	 * @param abstractBean the AbstractBean bean
	 * @param id the id
	 */
	public abstract <E extends AbstractBean> void beanChanged(E abstractBean, UUID id);



	/**
	 * Make html.
	 *
	 * @param summary the summary
	 * @return the string
	 */
	public abstract String makeHTML(boolean summary);

	public ClientDisplayActivity asClientDisplayActivity() {
		// This returns null when the interface is another type, so callers must check the result
		// before using it.
		return webInterface instanceof ClientDisplayActivity ? (ClientDisplayActivity) webInterface : null;
	}

	public KitchenActivity asKitchenActivity() {
		return webInterface instanceof KitchenActivity ? (KitchenActivity) webInterface : null;
	}

	public PresentationActivity asPresentationActivity() {
		return webInterface instanceof PresentationActivity ? (PresentationActivity) webInterface : null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AbstractHandler<?> that = (AbstractHandler<?>) o;

		// Two handlers are equal only when they share the random id made at construction. Beans
		// and config are ignored, so every new instance is distinct.
		return id.equals(that.id);
	}

	/**
	 * Gets the config interface.
	 *
	 * @return the config interface
	 */
	public KitchenConfigInterface<T> getConfigInterface() {
		return configInterface;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public UUID getId() {
		return id;
	}

	public KitchenServer getServer() {
		return webInterface instanceof KitchenServer ? (KitchenServer) webInterface : null;
	}

	@Override
	public int hashCode() {
		// The hash uses the id so it stays consistent with equals.
		return id.hashCode();
	}

	public void refreshPage() {
		// A null web interface is allowed here, and the refresh is simply skipped.
		if (webInterface != null) webInterface.refreshPage();
	}



}

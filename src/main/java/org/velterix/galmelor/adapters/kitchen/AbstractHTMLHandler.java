package org.velterix.galmelor.adapters.kitchen;

import java.util.Collection;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;

/**
 * The Class AbstractHTMLHandler.
 *
 * @param <T> the generic type
 */
public abstract class AbstractHTMLHandler<T> {

	/** The config. */
	protected final KitchenConfigInterface<T> config;

	/** The app. */
	protected final GalmelorApplication app;

	/** The summary. */
	protected boolean isSummary = false;
	/**
	 * Instantiates a new abstract html handler.
	 *
	 * @param app the app
	 * @param config the config interface
	 */
	public AbstractHTMLHandler(GalmelorApplication app, KitchenConfigInterface<T> config) {
		// The config is kept so subclasses can use it when they build HTML from beans.
		this.app = app;
		this.config = config;
	}

	/**
	 * Make html.
	 *
	 * @param beans the beans
	 * @return the string
	 */
	public abstract String makeHTML(Collection<T> beans);


	/**
	 * Gets the view.
	 *
	 * @param bean the bean
	 * @return the view
	 */
	public abstract StringBuilder getView(T bean);


	/**
	 * Sets the summary.
	 *
	 * @param summary the new summary
	 */
	public void setSummary(boolean summary) {
		// This sets whether subclasses render the summary form. The flag stays in effect until it
		// is changed again.
		this.isSummary = summary;
	}


}

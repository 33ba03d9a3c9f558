/*
 * Carries one page of loaded clients, plus flags telling the receiver whether to clear its list
 * before adding them and whether another page follows.
 */
package org.velterix.galmelor.utils.handlers;

import com.galmelor.poslib.db.beans.Client;

import java.util.Collection;

/**
 * Response from LoadClientsTask
 */
public class LoadClientsTaskResponse {
	public boolean clearList;
	public boolean hasNextPage;
	public Collection<Client> clients;

		public LoadClientsTaskResponse(boolean clearList, boolean hasNextPage, Collection<Client> clients) {
			this.clearList = clearList;
			this.hasNextPage = hasNextPage;
			this.clients = clients;
		}
	}

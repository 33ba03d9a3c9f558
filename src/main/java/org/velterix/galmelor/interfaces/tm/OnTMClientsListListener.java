/*
 * Actions on a client list that add, edit and remove a client, and refresh the list with a flag
 * telling whether a swipe-down started it.
 */
package org.velterix.galmelor.interfaces.tm;

import com.galmelor.poslib.db.beans.Client;

public interface OnTMClientsListListener {

    void onClientAdded(Client client);
    void refreshList(boolean swipeDown);

    void editClient(Client client);
    void removeClient(Client client);
}

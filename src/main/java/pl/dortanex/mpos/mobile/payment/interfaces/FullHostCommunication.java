/*
 * Joins all five host communication interfaces into one type for classes that provide every host
 * operation.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface FullHostCommunication extends HostCommunication, HostCommunicationRx, UIHostCommunication, RKIHostCommunication, HostCommunicationAdmin {
}

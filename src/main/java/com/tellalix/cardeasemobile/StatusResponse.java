package com.tellalix.cardeasemobile;

/** The TMS acknowledgement of a status report. */
class StatusResponse extends PropertyResponse {
}

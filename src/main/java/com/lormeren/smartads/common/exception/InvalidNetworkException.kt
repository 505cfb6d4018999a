/*
 * Exception whose message names a network value that could not be converted to a NetworkModel.
 */
package com.lormeren.smartads.common.exception

class InvalidNetworkException(network: String) : Exception("Could not convert value ($network) to a NetworkModel.")

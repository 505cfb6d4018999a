/*
 * Exception subclass that passes the given message straight to Exception.
 */
package com.lormeren.smartads.common.exception

class InvalidParameterException(message: String) : Exception(message)

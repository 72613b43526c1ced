/*
 * A plain Exception subclass that carries only a message and no cause.
 */
package errors

class InvalidUrlException(message: String) : Exception(message)

/*
 * A plain value holding a user id, a guid and a Firebase token.
 */
package app.identity

data class Request(val userId: String, val guid: String, val firebaseToken: String)

/*
 * Holds one immutable String uid; plain class with identity equality.
 */
package app.event

class UserUidHolder (val uid: String)

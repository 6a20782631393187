/*
 * Carries one Boolean, isOld, which is fixed when the instance is constructed.
 */
package app.event

class OldStatus(val isOld: Boolean) {

}

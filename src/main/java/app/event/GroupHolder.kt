/*
 * Wraps one Group without data-class equality, so holders compare by identity.
 */
package app.event

import ak.im.module.Group

class GroupHolder(val g: Group) {
}

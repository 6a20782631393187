/*
 * Data class keyed on one OrganizationBean, so equals and hashCode follow that bean.
 */
package app.event

import ak.im.module.OrganizationBean

data class ChooseDepartment(val org: OrganizationBean) {
    override fun toString(): String {
        return "ChooseDepartment(org=$org)"
    }
}

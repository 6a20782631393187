package app.event

import ak.im.module.EnterpriseInfo

/**
 * Posted after an enterprise was chosen: either the chosen enterprise or, when it was typed in,
 * the input as given (possibly empty). The other one is null.
 */
class EnterpriseChosenEvent private constructor(val enterpriseInfo: EnterpriseInfo?, val input: String?) {
    constructor(enterpriseInfo: EnterpriseInfo) : this(enterpriseInfo, null)
    constructor(input: String) : this(null, input)
}

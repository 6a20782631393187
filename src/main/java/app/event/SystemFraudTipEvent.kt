package app.event

import ak.im.module.SystemFraudTipData

/**
 * tip: 系统防诈骗提醒
 */

data class SystemFraudTipEvent(val data: SystemFraudTipData)

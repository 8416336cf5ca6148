package com.vellavio.music.pay.bean

import org.junit.Assert.assertEquals
import org.junit.Test

/** PayActivity decides paid / not paid from the resultStatus that PayResult reads out of Alipay's map. */
class PayResultTest {
    @Test
    fun readsTheAlipayResultMap() {
        val r = PayResult(mapOf("resultStatus" to "6001", "result" to "", "memo" to "user cancelled", null to "x"))
        assertEquals("6001", r.resultStatus)
        assertEquals("user cancelled", r.memo)
        assertEquals("", r.result)
    }

    @Test
    fun missingKeysReadAsEmpty() {
        val r = PayResult(mapOf("resultStatus" to null))
        assertEquals("", r.resultStatus)
        assertEquals("", r.result)
    }
}

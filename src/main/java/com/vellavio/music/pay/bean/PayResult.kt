package com.vellavio.music.pay.bean

/**
 * The result map that Alipay's PayTask.payV2 hands back: resultStatus ("9000" = paid), result
 * (the signed order answer) and memo.
 */
class PayResult(rawResult: Map<String?, String?>?) {
    var resultStatus: String = ""
    var result: String = ""
    var memo: String = ""

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value ?: ""
                "result" -> result = value ?: ""
                "memo" -> memo = value ?: ""
            }
        }
    }
}

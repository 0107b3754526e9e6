/*
 * Operation state for one dish group: state code, operation id, recall flag, operator and
 * processed quality. Instances come from a JSON array parsed by listFrom or from an order, item or
 * attribute bean. The from overloads always leave groupId empty and copy only the fields each bean
 * supplies.
 */
package com.telletro.kds.global.common.bean

import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.util.log.LocalLog

data class KdsGroupOpState(
    //主菜单组id
    var groupId: String = "",
    //菜品，加菜状态
    var kdsState: Int = 0,
    // 菜品/加菜操作id
    var kdsOpId: String = "",
    //出餐回滚标志
    var kdsPrintSchemeRecalls: String? = null,
    // 当前操作人id
    var kdsOpAccountId: String? = null,

    //配菜完成质量（加菜用）
    var kdsProcessedQuality: Double = -1.0,
    // 加菜的KDS操作最新ID
    var kdsLastOpId: String? = null,
) {
    companion object {
        /**
         * Returns null instead of throwing, both for null or empty input and for any parse
         * failure; a failure is logged with its cause when there is one.
         */
        fun listFrom(json: String?): List<KdsGroupOpState>? {
            return try {
                if (json.isNullOrEmpty()) {
                    null
                } else {
                    // The anonymous TypeToken subclass keeps the generic element type at runtime,
                    // which erasure would otherwise drop.
                    val type = object : TypeToken<List<KdsGroupOpState>>() {}.type
                    GsonUtil.fromJson<List<KdsGroupOpState>>(json, type)
                }
            } catch (e: Throwable) {
                if (!json.isNullOrEmpty()) {
                    LocalLog.i(
                        "GsonUtil",
                        "parse List<KdsGroupOpState> failed: " + (e.cause ?: e).stackTraceToString()
                    )
                }
                null
            }
        }

        /**
         * Takes the recall flag, but leaves quality at -1.0 and both operator and last-op ids
         * null.
         */
        fun from(origin: KdsOrderBean): KdsGroupOpState {
            return KdsGroupOpState(
                groupId = "",
                kdsState = origin.kdsState,
                kdsOpId = origin.kdsOpId,
                kdsPrintSchemeRecalls = origin.kdsPrintSchemeRecalls
            )
        }

        /**
         * Copies processed quality instead of the recall flag, which stays null.
         */
        fun from(origin: KdsOrderItemBean): KdsGroupOpState {
            return KdsGroupOpState(
                groupId = "",
                kdsState = origin.kdsState,
                kdsOpId = origin.kdsOpId,
                kdsProcessedQuality = origin.kdsProcessedQuality
            )
        }

        /**
         * Maps the same fields as the item overload.
         */
        fun from(origin: KdsOrderItemAttrBean): KdsGroupOpState {
            return KdsGroupOpState(
                groupId = "",
                kdsState = origin.kdsState,
                kdsOpId = origin.kdsOpId,
                kdsProcessedQuality = origin.kdsProcessedQuality
            )
        }
    }

}

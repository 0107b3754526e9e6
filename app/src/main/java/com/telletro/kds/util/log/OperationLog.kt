/*
 * Builds structured UploadLogEntity.SimpleLog records for printer and order events, each with a
 * params map holding an action, a type and a compact view of the entities involved. The toExplain
 * extensions flatten an order, its items and their attributes into nested maps, and an empty child
 * list becomes null rather than an empty list. updatePrintFilterLog is the only stateful function.
 * It hashes its payload and compares the hash with the last one recorded, both in memory and in
 * SharedPreferences, and returns null when nothing has changed.
 */
package com.telletro.kds.util.log

import android.content.SharedPreferences
import androidx.core.content.edit
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.util.GsonUtil
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.data.entity.KdsProcessOp
import com.telletro.kds.global.kit
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.setting.Settings
import java.security.MessageDigest

/**
 * In-memory copy of the last filter hash. A null value means the stored copy has not been read
 * yet.
 */
private var lastUploadedFilterFlag: String? = null

/**
 * Created on first use, so kit().context must be ready by the time a filter log is built.
 */
private val pref: SharedPreferences by lazy {
    Settings.sharedPreferences(kit().context)
}

fun KdsOrderBean.toExplain(): Map<String, Any?> {
    val items = items.map(KdsOrderItemBean::toExplain)
    // The "items" entry is null when the order has no items.
    return hashMapOf(
        "orderId" to orderId,
        "orderNo" to orderNo,
        "type" to type,
        "readyTime" to readyTime,
        "updatedAt" to terminalUpdatedAt,
        "items" to items.takeIf(List<Map<String, Any?>>::isNotEmpty),
    )
}

fun KdsOrderItemBean.toExplain(): Map<String, Any?> {
    // The kitchen name is used unless it is null or empty, in which case goodsName is used.
    val name = kitchenName?.takeIf(String::isNotEmpty) ?: goodsName
    val attrs = attrs.map(KdsOrderItemAttrBean::toExplain)
    // The quantity is formatted with two decimals in the default locale, so 1.5 becomes "1.50".
    return hashMapOf(
        "oPId" to oPId,
        "name" to name,
        "goodsId" to goodsId,
        "skuId" to skuId,
        "state" to localKdsState,
        "weightEnable" to weightEnable,
        "quantity" to "%.2f".format(quantity),
        "processed" to localKdsProcessedQuality,
        "updatedAt" to terminalUpdatedAt,
        "attrs" to attrs.takeIf(List<Map<String, Any?>>::isNotEmpty),
    )
}

fun KdsOrderItemAttrBean.toExplain(): Map<String, Any?> {
    // A local name shadows the property name. The kitchen name wins when it is non-empty;
    // otherwise the attribute's own name is used.
    val name = kitchenName?.takeIf(String::isNotEmpty) ?: name
    return hashMapOf(
        "orderAttrId" to orderAttrId,
        "name" to name,
        "attrId" to attrId,
        "state" to localKdsState,
        "num" to num,
        "processed" to localKdsProcessedQuality,
        "updatedAt" to terminalUpdatedAt,
    )
}

/**
 * Each printer is reduced to its id, name and type. An empty printer list is logged as null.
 */
fun dispatchPrintersLog(currentPrinterId: String?, printers: List<PrintSchemeEntity>) =
    UploadLogEntity.SimpleLog(
        LogScene.PRINT,
        params = hashMapOf(
            "action" to "dispatch",
            "type" to "printers",
            "current" to currentPrinterId,
            "printers" to printers.asSequence().map { p ->
                hashMapOf(
                    "id" to p.id,
                    "name" to p.name,
                    "type" to p.type,
                )
            }.toList().takeIf(List<Map<String, Any>>::isNotEmpty),
        ),
    )

/**
 * Built exactly like dispatchPrintersLog, except the action is "refresh".
 */
fun refreshPrintersLog(currentPrinterId: String?, printers: List<PrintSchemeEntity>) =
    UploadLogEntity.SimpleLog(
        LogScene.PRINT,
        params = hashMapOf(
            "action" to "refresh",
            "type" to "printers",
            "current" to currentPrinterId,
            "printers" to printers.asSequence().map { p ->
                hashMapOf(
                    "id" to p.id,
                    "name" to p.name,
                    "type" to p.type,
                )
            }.toList().takeIf(List<Map<String, Any>>::isNotEmpty),
        ),
    )

fun updatePrinterLog(scheme: PrintSchemeEntity) =
    UploadLogEntity.SimpleLog(
        LogScene.PRINT,
        params = hashMapOf(
            "action" to "update",
            "type" to "current",
            "id" to scheme.id,
            "name" to scheme.name,
            "schemeType" to scheme.type,
        ),
    )


/**
 * Returns the cached flag. On the first call it reads the stored flag, with an empty-string
 * default when none was saved, and caches the result so later calls skip preferences.
 */
private fun getLastUploadedFilterFlag() = lastUploadedFilterFlag
    ?: pref.getString("lastUploadedFilterFlag", "")
        .also { lastUploadedFilterFlag = it }

/**
 * Updates the cache and the preferences together so they stay in step. The core-ktx edit block
 * applies asynchronously by default.
 */
private fun setLastUploadedFilterFlag(value: String?) {
    lastUploadedFilterFlag = value
    pref.edit {
        putString("lastUploadedFilterFlag", lastUploadedFilterFlag)
    }
}

/**
 * A null scheme still produces a log, with "filter" set to null. The range is embedded as a JSON
 * string rather than a nested map.
 */
fun updatePrintFilterLog(scheme: PrintSchemeEntity?, range: KdsPrintRangeFilter? = null): UploadLogEntity.SimpleLog? {
    val data = hashMapOf(
        "action" to "update",
        "type" to "filter",
        "filter" to scheme?.let { p ->
            hashMapOf(
                "id" to p.id,
                "name" to p.name,
                "type" to p.type,
                "mealSpecIds" to p.mealSpecIds,
                "range" to range?.let(GsonUtil::jsonToString)
            )
        }
    )
    // MD5 of the serialized filter, used to skip uploading an unchanged filter
    val flag = GsonUtil.jsonToString(data)
        ?.toByteArray()
        ?.let(MessageDigest.getInstance("MD5")::digest)
        ?.joinToString { "%02x".format(it) }
    // The flag is the MD5 digest written as hex byte pairs joined with ", ", the default
    // joinToString separator. The same format is used for comparing and storing, so an unchanged
    // filter returns null here.
    if (flag == getLastUploadedFilterFlag()) return null
    // The flag is recorded as soon as the log is built, before the caller does anything with the
    // returned record.
    setLastUploadedFilterFlag(flag)
    return UploadLogEntity.SimpleLog(
        LogScene.PRINT,
        params = data,
    )
}

/**
 * Each order is expanded through toExplain, including its items and attributes. An empty list is
 * logged as null.
 */
fun refreshOrdersLog(loadFlag: String, type: String, orders: List<KdsOrderBean>) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "loadFlag" to loadFlag,
            "action" to "refresh",
            "type" to type,
            "orders" to orders.asSequence()
                .map(KdsOrderBean::toExplain)
                .toList()
                .takeIf(List<Map<String, Any?>>::isNotEmpty),
        ),
    )

fun dispatchOrderLog(order: KdsOrderBean) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "dispatch",
            "type" to "order",
            "order" to order.toExplain(),
        ),
    )

/**
 * Each home item is unwrapped to its bean before being explained. chunk and flag are passed
 * through unchanged.
 */
fun shownOrdersLog(type: String, chunk: String, flag: String, orders: List<ItemHomeOrder>) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "shown",
            "type" to type,
            "flag" to flag,
            "chunk" to chunk,
            "orders" to orders.asSequence()
                .map(ItemHomeOrder::bean)
                .map(KdsOrderBean::toExplain)
                .toList()
                .takeIf(List<Map<String, Any?>>::isNotEmpty),
        ),
    )

/**
 * Only the order's identifiers and the operation id are logged, not the full order.
 */
fun recallOrderLog(order: ItemHomeOrder, opId: String) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "recall",
            "type" to "order",
            "orderId" to order.bean.orderId,
            "orderNo" to order.bean.orderNo,
            "opId" to opId,
        ),
    )

/**
 * The whole op object goes into params as well as its stateCode, so how it appears depends on how
 * the log is serialized.
 */
fun processOrderLog(order: ItemHomeOrder, op: KdsProcessOp) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "process",
            "type" to "order",
            "state" to op.stateCode,
            "orderId" to order.bean.orderId,
            "orderNo" to order.bean.orderNo,
            "op" to op,
        ),
    )

/**
 * orderId is taken from the dish's own bean, while orderNo comes from the parent order's bean.
 * itemName is the current value of the English name.
 */
fun processOrderItemLog(dish: ItemHomeOrderContent.Dish, op: KdsProcessOp) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "process",
            "type" to "order item",
            "state" to op.stateCode,
            "orderId" to dish.bean.orderId,
            "orderNo" to dish.parent.bean.orderNo,
            "itemId" to dish.beanUniqueId,
            "itemName" to dish.nameEn.value,
            "op" to op,
        ),
    )

/**
 * orderNo comes from the owning order, and the item id and name come from the parent dish. This
 * lets one record place the attribute in both its order and its item.
 */
fun processOrderItemAttrLog(attr: ItemHomeOrderContent.Attr, op: KdsProcessOp) =
    UploadLogEntity.SimpleLog(
        LogScene.ORDER,
        params = hashMapOf(
            "action" to "process",
            "type" to "order item attr",
            "state" to op.stateCode,
            "orderId" to attr.bean.orderId,
            "orderNo" to attr.order.bean.orderNo,
            "itemId" to attr.parent.beanUniqueId,
            "itemName" to attr.parent.nameEn.value,
            "itemAttrId" to attr.beanUniqueId,
            "itemAttrName" to attr.nameEn.value,
            "op" to op,
        ),
    )

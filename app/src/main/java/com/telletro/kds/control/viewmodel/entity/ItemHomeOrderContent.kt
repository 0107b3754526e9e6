/*
 * Holds the Compose display state for one dish or attribute line of a kitchen order, and merges
 * matching lines into combined rows. Dish and Attr each turn their bean into state in update().
 * Attr reads values its parent has already set, so a parent must be updated before its attributes.
 * calculateAggFlag builds a key from the SKU or attribute id, weight, action type, quantity and
 * nested attributes. AggDish and AggAttr group lines whose keys match: the first line is copied,
 * and later lines add their counts, quantities and processed amounts, recursing through
 * attributes.
 */
package com.telletro.kds.control.viewmodel.entity

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

import com.telletro.kds.R
import com.telletro.kds.global.kit
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import com.telletro.kds.global.common.types.getActionType
import com.telletro.kds.util.ext.StringSelector
import com.telletro.kds.util.log.LocalLog

import java.math.BigDecimal
import java.util.Locale
import java.util.UUID

import kotlin.coroutines.coroutineContext
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtMost

import kotlinx.coroutines.ensureActive

/**
 * Parent is the owning node: an ItemHomeOrder for dishes, another content node for attributes.
 * Fields prefixed origin hold the raw numbers taken from the bean. The MutableState fields hold
 * the strings and flags derived from them for display.
 */
sealed class ItemHomeOrderContent<Bean, Parent>(
    val order: ItemHomeOrder, bean: Bean, val parent: Parent
) {
    /**
     * Replaced only through update(). Subclasses call super.update first, so every later read of
     * bean in their update sees the new bean.
     */
    var bean: Bean = bean
        private set
    val name: MutableState<String> = mutableStateOf("")
    val nameEn: MutableState<String> = mutableStateOf("")
    val quantity: MutableState<String> = mutableStateOf("")
    val goodsWeight: MutableState<String> = mutableStateOf("")
    val state: MutableState<KdsStateEnum> = mutableStateOf(KdsStateEnum.NONE) //处理状态
    val isFullProcessed: MutableState<Boolean> = mutableStateOf(false)
    val weightUnitEnName: MutableState<String> = mutableStateOf("")
    val weightUnitCnName: MutableState<String> = mutableStateOf("")
    val processedQuality: MutableState<String> = mutableStateOf("")
    val isDeleted: MutableState<Boolean> = mutableStateOf(false)
    val dishType: MutableIntState = mutableIntStateOf(0)
    var originCreateAt: Long = 0L
    var originUpdateAt: Long = 0L
    var originNum: MutableLongState = mutableLongStateOf(0L)//数量
    /**
     * For an attribute this is its own count times the parent's total, e.g. 2 per dish on a dish
     * line totalling 3 gives 6.
     */
    var originTotalNum: MutableLongState = mutableLongStateOf(0L)//总数量
    var originQuality: MutableDoubleState = mutableDoubleStateOf(0.0)//质量
    var originTotalQuality: MutableDoubleState = mutableDoubleStateOf(0.0) //总质量
    /**
     * Clamped to the total quality after updates. coerceAtMost only caps from above, so the -1
     * marker survives the clamp.
     */
    var originProcessedQuality: MutableDoubleState =
        mutableDoubleStateOf(-1.0)  //已处理质量  == -1 标识未处理
    var originKdsStartTime: Long = 0L//kds开始时间
    var originKdsUpdateTime: Long = 0L//kds更新时间
    var originDishType: Int = 0
    var originState: KdsStateEnum = KdsStateEnum.NONE //处理状态
    var originDeleted: Int = 0//1标识删除
    /**
     * Used to identify the line in logs. Aggregate rows replace it with a fresh random UUID on
     * every update.
     */
    var beanUniqueId: String = ""
    var originSequence: Long = 0L
    open fun update(pBean: Bean = bean) {
        bean = pBean
    }

    /**
     * True when any of the item's print scheme ids equals the printer scheme filter in the account
     * settings. A null or empty list gives false.
     */
    internal fun judgeCurrentSelectedPrinter(printSchemeIds: List<String>?): Boolean {
        return printSchemeIds?.any {
            kit().account().settings.filterPrinterSchemeId.value == it
        } == true
    }

    /**
     * Base key is empty; Dish and Attr build real keys and the aggregate classes reuse the key of
     * their first merged line.
     */
    open fun calculateAggFlag() = ""

    /**
     * Maps an attribute bean onto display state, scaling its count by the parent's total. It
     * inherits weighing, dish type, deletion and, when nested, processing state from its parent.
     */
    @Suppress("UNCHECKED_CAST")
    open class Attr(
        order: ItemHomeOrder, bean: KdsOrderItemAttrBean, parent: ItemHomeOrderContent<*, *>
    ) : ItemHomeOrderContent<KdsOrderItemAttrBean, ItemHomeOrderContent<*, *>>(
        order, bean, parent
    ) {
        /**
         * Nested attributes of this attribute; each one contributes its own key to
         * calculateAggFlag.
         */
        val subAttrs: SnapshotStateList<Attr> = mutableStateListOf()
        val tagType: MutableIntState = mutableIntStateOf(0)
        val actionTypeColor = mutableStateOf(Color.Black)
        val actionType = mutableIntStateOf(R.string.special_requirement_no_action)
        val isEnableClick: MutableState<Boolean> = mutableStateOf(true)
        // 属性分组名（中/英）：订单数据不带分组名，保持为空即不加前缀
        val groupName: MutableState<String> = mutableStateOf("")
        val groupNameEn: MutableState<String> = mutableStateOf("")
        /**
         * A property initializer does not run the custom setter, so actionTypeColor and actionType
         * keep their defaults until update assigns this property.
         */
        var originAttrType: SpecialActionTypeEnum = getActionType(bean.actionType)
            set(value) {
                field = value
                // Picks the tag colour per action type. SIDE and CHANGE use the same value as
                // MORE, and every other type falls to the else branch.
                when (field) {
                    SpecialActionTypeEnum.ADD -> actionTypeColor.value = Color(0xFFC769F4)
                    SpecialActionTypeEnum.MORE -> actionTypeColor.value = Color(0xFF6CAEFF)
                    SpecialActionTypeEnum.LESS -> actionTypeColor.value = Color(0xFFFF8282)
                    SpecialActionTypeEnum.NO -> actionTypeColor.value = Color(0xFFFF4A4A)
                    SpecialActionTypeEnum.ONLY -> actionTypeColor.value = Color(0xFFFF7A00)
                    SpecialActionTypeEnum.SIDE, SpecialActionTypeEnum.CHANGE -> actionTypeColor.value =
                        Color(0xFF6CAEFF)

                    else -> actionTypeColor.value = Color(0xFF0055FF)
                }
                // desc replaces the no-action string resource id used as the initial value.
                actionType.intValue = field.desc
            }

        override fun update(pBean: KdsOrderItemAttrBean) {
            super.update(pBean)
            // A non-empty kitchen name wins; otherwise the regular name is used, with a null
            // Chinese name becoming an empty string.
            name.value = if (bean.kitchenCnName.isNullOrEmpty()) {
                bean.cnName ?: ""
            } else {
                bean.kitchenCnName!!
            }
            nameEn.value = if (bean.kitchenName.isNullOrEmpty()) {
                bean.name
            } else {
                bean.kitchenName!!
            }
            // Weighing is copied from the parent, so the parent must be updated first. The same
            // holds for the parent's total count, dish type, deleted flag and state read below.
            isWeight = parent.isWeight
            originState = KdsStateEnum.with(bean.localKdsState)
            originNum.longValue = bean.num
            // Example: count 2 on a parent whose total is 3 gives a total of 6.
            originTotalNum.longValue = originNum.longValue * (parent.originTotalNum.longValue)
            originQuality.doubleValue = bean.num.toDouble()
            originProcessedQuality.doubleValue = bean.localKdsProcessedQuality
            // Total quality is the total count as a double, so for attributes quality and count
            // carry the same numbers.
            originTotalQuality.doubleValue = originTotalNum.longValue.toDouble()
            originDishType = bean.dishType
            originDeleted = bean.isDeleted
            originKdsUpdateTime = bean.kdsUpdateTime
            originKdsStartTime = bean.kdsStartTime
            originUpdateAt = bean.terminalUpdatedAt
            originCreateAt = bean.terminalCreatedAt
            beanUniqueId = bean.orderAttrId
            originSequence = bean.sequence
            // A parent with dish type 1 or deleted flag 1 forces the same value onto the
            // attribute.
            if (parent.originDishType == 1) {
                originDishType = 1
            }
            if (parent.originDeleted == 1) {
                originDeleted = 1
            }

            if (parent is Attr) {
                // && binds tighter than ||, so this means NONE, or PROCESSING with no processed
                // amount. Such an attribute takes its parent's state and scales the parent's
                // processed amount by its own count: count 2 under a parent that processed 3 gives
                // 6.
                if (originState == KdsStateEnum.NONE || originState == KdsStateEnum.PROCESSING && originProcessedQuality.doubleValue == -1.0) {
                    originState = parent.originState
                    originProcessedQuality.doubleValue = if (parent.originProcessedQuality.doubleValue != -1.0) {
                        originQuality.doubleValue * parent.originProcessedQuality.doubleValue
                    } else {
                        -1.0
                    }
                }
            }
            //处理已处理质量数据不合理的问题
            originProcessedQuality.doubleValue = originProcessedQuality.doubleValue.coerceAtMost(originTotalQuality.doubleValue)

            state.value = originState
            // Deletion cascades: the row shows as deleted if the parent shows deleted or the bean
            // is flagged 1.
            isDeleted.value = parent.isDeleted.value || originDeleted == 1
            dishType.intValue = originDishType
            // Compares against the total count, which for attributes equals the total quality.
            isFullProcessed.value =
                originState == KdsStateEnum.PROCESSED && (originProcessedQuality.doubleValue >= originTotalNum.longValue)
            // Rounded to whole units for display; roundToLong rounds ties upward, so 2.5 shows as
            // 3.
            quantity.value = originTotalQuality.doubleValue.roundToLong().toString()
            processedQuality.value = originProcessedQuality.doubleValue.roundToLong().toString()
            tagType.intValue = bean.tagType
            // Assigned through the setter so colour and label refresh, and before
            // calculateAggFlag, which puts this type into the key.
            originAttrType = getActionType(bean.actionType)
            // Computed last because the key uses the names, action type and quantity set above.
            aggFlag = calculateAggFlag()
        }

        /**
         * Joins attribute id, fallback names, action type, quantity and nested keys with
         * underscores. Example: id 12, an ADD type and quantity 2.0 under a dish on the selected
         * printer gives 12, the type's string form and 2.0, joined by underscores.
         */
        override fun calculateAggFlag(): String {
            val flag = StringBuilder()
            flag.append(bean.attrId)
            // Ids that do not parse, or parse below 1, also add both names, so such attributes
            // only match same-named ones.
            if ((bean.attrId.toLongOrNull() ?: 0L) < 1L) {
                // The isNotEmpty guards skip the separator when nothing has been appended yet,
                // e.g. when attrId is empty.
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(nameEn.value)
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(name.value)
            }
            if (flag.isNotEmpty()) flag.append("_")
            flag.append(originAttrType)
            // Quantity joins the key only for non-NO types whose parent is a Dish marked for the
            // selected printer, or is another attribute. Otherwise attributes with different
            // quantities share a key.
            if (originAttrType != SpecialActionTypeEnum.NO &&
                ((parent as? Dish)?.isCurrentSelectedPrinter?.value == true ||
                        parent is Attr)
            ) {
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(originQuality.doubleValue)
            }
            // Each nested attribute's key is computed recursively and appended, so attributes with
            // different nested options get different keys.
            subAttrs.forEach {
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(it.calculateAggFlag())
            }
            val attrFlag = flag.toString()
            // Keys over 70 characters are replaced by StringSelector's sha256 of the text; shorter
            // keys are kept as they are.
            return if (attrFlag.length > 70) StringSelector.run { attrFlag.sha256() } else attrFlag
        }
    }

    /**
     * Maps an order item bean onto display state. Weighed items count as one unit, with their
     * weight shown separately.
     */
    open class Dish(
        order: ItemHomeOrder, bean: KdsOrderItemBean, parent: ItemHomeOrder
    ) : ItemHomeOrderContent<KdsOrderItemBean, ItemHomeOrder>(order, bean, parent) {
        val attrs: SnapshotStateList<Attr> = mutableStateListOf()
        val isAddDish: MutableState<Boolean> = mutableStateOf(false)
        var isEnableClick: MutableState<Boolean> = mutableStateOf(true)
        val skuName: MutableState<String> = mutableStateOf("")
        val skuCnName: MutableState<String> = mutableStateOf("")
        val isCurrentSelectedPrinter: MutableState<Boolean> = mutableStateOf(false)
        // 备注与图片：订单数据不带这两项，保持为空
        val remark: MutableState<String?> = mutableStateOf(null)
        val picture: MutableState<String?> = mutableStateOf(null)
        // 份数，显示在菜名旁
        val duplicatedCount: String get() = "x${quantity.value}"
        // 称重菜品的单位，英文为空时用中文
        val unit: String get() = if (isWeight) weightUnitEnName.value.ifEmpty { weightUnitCnName.value } else ""
        /**
         * Matches trailing zeros; applied only to weights containing a dot, so 1.50 becomes 1.5
         * while 150 is left alone.
         */
        private val regSuffixZero by lazy { "0+$".toRegex() }
        override fun update(pBean: KdsOrderItemBean) {
            super.update(pBean)
            // Kitchen English name wins when non-empty, else the English name, else an empty
            // string.
            nameEn.value = if (bean.kitchenEnName.isNullOrEmpty()) {
                bean.enName ?: ""
            } else {
                bean.kitchenEnName!!
            }
            name.value = if (bean.kitchenName.isNullOrEmpty()) {
                bean.goodsName ?: ""
            } else {
                bean.kitchenName!!
            }
            isWeight = bean.weightEnable == 1
            // A weighed item always counts as 1. Others round the quantity, so 2.6 becomes 3,
            // while originQuality keeps the raw 2.6.
            originNum.longValue = if (isWeight) 1 else bean.quantity.roundToLong()
            originTotalNum.longValue = originNum.longValue
            originQuality.doubleValue = bean.quantity
            originTotalQuality.doubleValue = originQuality.doubleValue
            //处理已处理质量数据不合理的问题
            originProcessedQuality.doubleValue = bean.localKdsProcessedQuality.coerceAtMost(originTotalQuality.doubleValue)
            originDishType = bean.dishType
            originState = KdsStateEnum.with(bean.localKdsState)
            originKdsUpdateTime = bean.kdsUpdateTime
            originKdsStartTime = bean.kdsStartTime
            originUpdateAt = bean.terminalUpdatedAt
            originCreateAt = bean.terminalCreatedAt
            originDeleted = bean.isDeleted
            beanUniqueId = bean.oPId
            originSequence = bean.sequence
            state.value = originState
            isDeleted.value = originDeleted == 1
            dishType.intValue = originDishType
            // A weighed item in state PROCESSED is fully processed whatever its processed amount.
            // Other items also need the processed amount to reach the total quality.
            isFullProcessed.value =
                originState == KdsStateEnum.PROCESSED && (isWeight || originProcessedQuality.doubleValue >= originTotalQuality.doubleValue)
            quantity.value = originTotalNum.longValue.toString()
            // Counted items show a whole number; weighed items show two decimals, formatted with
            // the default locale.
            processedQuality.value = if (!isWeight) {
                originProcessedQuality.doubleValue.roundToLong().toString()
            } else {
                String.format("%.2f", originProcessedQuality.doubleValue)
            }
            if (isWeight) {
                // A missing or unparseable weight becomes zero rather than failing.
                originValueWeight = bean.goodsWeight?.toBigDecimalOrNull() ?: BigDecimal.ZERO
                goodsWeight.value = originValueWeight.toString()
            } else {
                goodsWeight.value = ""
            }
            // Marks the item as added later when it was created after the order it belongs to.
            isAddDish.value = originCreateAt > parent.bean.terminalCreatedAt
            weightUnitEnName.value = (bean.weightUnit ?: "")
            weightUnitCnName.value = (bean.weightCnName ?: "")
            // Each SKU name falls back to the other language when it is empty, and to an empty
            // string when null.
            skuName.value = bean.skuName?.ifEmpty { bean.skuCnName } ?: ""
            skuCnName.value = bean.skuCnName?.ifEmpty { bean.skuName } ?: ""
            // Re-evaluated on every update, so a change of the printer filter takes effect on the
            // next update.
            isCurrentSelectedPrinter.value = judgeCurrentSelectedPrinter(bean.printSchemeIds)
            addTime.value = originCreateAt
            // The key includes whatever attrs the list holds at this moment.
            aggFlag = calculateAggFlag()
        }

        override fun calculateAggFlag(): String {
            val flag = StringBuilder()
            // Key starts with the SKU id. Weighed items append the trimmed weight and unit with no
            // separator between them, e.g. 1.50 with unit kg adds 1.5kg.
            flag.append(bean.skuId)
            if (isWeight) {
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(if (goodsWeight.value.contains(".")) {
                    goodsWeight.value.replace(regSuffixZero, "")
                } else {
                    goodsWeight.value
                })
                // The unit falls back to the Chinese name when the English one is empty.
                flag.append(weightUnitEnName.value.ifEmpty { weightUnitCnName.value })
            }
            attrs.forEach {
                if (flag.isNotEmpty()) flag.append("_")
                flag.append(it.calculateAggFlag())
            }
            val dishFlag = flag.toString()
            return if (dishFlag.length > 70) StringSelector.run { dishFlag.sha256() } else dishFlag
        }
    }

    /**
     * Combined row for dishes with equal keys. It starts with an empty bean, uses the order as
     * both order and parent, and takes its values from the first dish merged in.
     */
    @Suppress("UNCHECKED_CAST")
    class AggDish(order: ItemHomeOrder) :
        Dish(order, KdsOrderItemBean(), order) {
        val aggDishes = mutableListOf<Dish>()

        override fun update(pBean: KdsOrderItemBean) {
            super.update(pBean)
            // A weighed, fully processed aggregate counts as one processed unit, shown as 1.00.
            if (isWeight && isFullProcessed.value) {//处理聚合计算问题（聚合数据重新计算）
                originProcessedQuality.doubleValue = 1.0
                processedQuality.value = if (!isWeight) {
                    originProcessedQuality.doubleValue.roundToLong().toString()
                } else {
                    String.format("%.2f", originProcessedQuality.doubleValue)
                }
            }
            // Each update gives the aggregate a new random id, and it never shows as added or with
            // an add time.
            beanUniqueId = UUID.randomUUID().toString()
            isAddDish.value = false
            addTime.value = 0L
        }

        override fun calculateAggFlag(): String {
            // Reuses the key of the first merged dish. update() runs after that dish is added, so
            // the aggregate's key is copied from it.
            return aggDishes.firstOrNull()?.aggFlag ?: aggFlag
        }

        /**
         * Recomputes each attribute's key, then merges it into an existing AggAttr with the same
         * key or creates one under this aggregate. Only AggAttr entries are merged into.
         */
        suspend fun aggAttrs(target: List<Attr>) {
            target.forEach { originAttr ->
                originAttr.aggFlag = originAttr.calculateAggFlag()
                val agg = attrs.find { agg -> agg.aggFlag == originAttr.aggFlag }
                if (agg is AggAttr) {
                    agg.agg(originAttr)
                } else {
                    val subAgg = AggAttr(order, this)
                    // Set before agg so the new node's key matches the attribute even before its
                    // own update runs.
                    subAgg.aggFlag =
                        originAttr.aggFlag
                    subAgg.agg(originAttr)
                    attrs.add(subAgg)
                }
                // Throws CancellationException between attributes when the calling coroutine has
                // been cancelled, leaving the merge partly done.
                coroutineContext.ensureActive()
            }
        }

        /**
         * Must be called in order for each matching dish. The first call copies the dish
         * wholesale; later calls add their numbers onto the copy.
         */
        suspend fun agg(dish: Dish) {
            aggDishes.add(dish)
            if (aggDishes.size == 1) {
                update(dish.bean)
                LocalLog.d(
                    "ProcessingDishCounts",
                    "agg dish ${dish.beanUniqueId} to: $beanUniqueId aggFlag: $aggFlag"
                )
                aggAttrs(dish.attrs)
            } else {
                LocalLog.d(
                    "ProcessingDishCounts",
                    "agg dish ${dish.beanUniqueId} to: $beanUniqueId aggFlag: $aggFlag"
                )
                // The state with the highest code among all merged dishes wins. The fallback to
                // PROCESSING only applies to an empty list, which cannot happen after the add
                // above.
                originState = aggDishes.maxWithOrNull { o1, o2 -> o1.originState.code.compareTo(o2.originState.code) }?.originState ?: KdsStateEnum.PROCESSING
                originQuality.doubleValue += dish.originQuality.doubleValue
                originTotalQuality.doubleValue += dish.originTotalQuality.doubleValue
                originNum.longValue += dish.originNum.longValue
                originTotalNum.longValue += dish.originTotalNum.longValue
                // Contributions: a weighed, fully processed dish adds 1, and other dishes add
                // their processed amount capped at their total quality. If the aggregate is still
                // at -1 or 0, the contribution replaces it, so merging 2 and then 3 gives 5 rather
                // than 4.
                if (dish.originProcessedQuality.doubleValue > 0 || (dish.isWeight && dish.isFullProcessed.value)) {
                    //此处处理已处理质量数据不合理的问题
                    val processedQuality = if (dish.isWeight && dish.isFullProcessed.value) 1.0 else dish.originProcessedQuality.doubleValue.coerceAtMost(dish.originTotalQuality.doubleValue)
                    if (originProcessedQuality.doubleValue > 0) {
                        originProcessedQuality.doubleValue += processedQuality
                    } else {
                        originProcessedQuality.doubleValue = processedQuality
                    }
                }
                quantity.value = originTotalNum.longValue.toString()
                processedQuality.value = originProcessedQuality.doubleValue.roundToLong().toString()
                state.value = originState
                // Fully processed only when the top state is PROCESSED and the summed processed
                // amount reaches the summed count.
                isFullProcessed.value =
                    originState == KdsStateEnum.PROCESSED && (originProcessedQuality.doubleValue >= originTotalNum.longValue)
                if (isWeight) {
                    // Weights add as BigDecimal, e.g. 1.5 plus 0.25 gives 1.75 without
                    // floating-point error.
                    originValueWeight = originValueWeight.plus(dish.originValueWeight)
                    goodsWeight.value = originValueWeight.toString()
                    LocalLog.d(
                        "ProcessingDishCounts",
                        "agg dish ${dish.beanUniqueId} aggFlag: $aggFlag ${goodsWeight.value}"
                    )
                }
                aggAttrs(dish.attrs)
            }
        }
    }

    /**
     * 临时菜的显示状态
     */
    class OccasionalModel {
        val customName: MutableState<String> = mutableStateOf("")
        /**
         * finishIcon holds a raw resource id; both colours are ARGB ints.
         */
        val finishIcon: MutableIntState = mutableIntStateOf(R.raw.single_tick)
        val iconColor: MutableIntState = mutableIntStateOf(0xFF000000.toInt())
        val nameColor: MutableIntState = mutableIntStateOf(0xFF000000.toInt())
    }

    /**
     * Combined row for attributes with equal keys under an aggregate dish or another aggregate
     * attribute. Nested attributes merge recursively through aggSubAttrs.
     */
    class AggAttr(order: ItemHomeOrder, parent: ItemHomeOrderContent<*, *>) :
        Attr(order, KdsOrderItemAttrBean(), parent) {
        val aggAttrs = mutableListOf<Attr>()
        override fun update(pBean: KdsOrderItemAttrBean) {
            super.update(pBean)
            // Like AggDish, it shows no add time and takes a new random id on each update.
            addTime.value = 0L
            beanUniqueId = UUID.randomUUID().toString()
        }

        override fun calculateAggFlag(): String {
            // Reuses the first merged attribute's key, which the caller has already set.
            return aggAttrs.firstOrNull()?.aggFlag ?: aggFlag
        }

        /**
         * Same grouping as AggDish.aggAttrs, one level down: nested attributes merge into subAttrs
         * by key, with a cancellation check after each.
         */
        suspend fun aggSubAttrs(target: List<Attr>) {
            target.forEach { originAttr ->
                originAttr.aggFlag = originAttr.calculateAggFlag()
                val agg = subAttrs.find { agg -> agg.aggFlag == originAttr.aggFlag }
                if (agg is AggAttr) {
                    agg.agg(originAttr)
                } else {
                    val subAgg = AggAttr(order, this)
                    subAgg.aggFlag =
                        originAttr.aggFlag
                    subAgg.agg(originAttr)
                    subAttrs.add(subAgg)
                }
                coroutineContext.ensureActive()
            }
        }

        /**
         * First attribute is copied via update(). Later ones add counts and processed amounts,
         * take the highest state, and then merge their nested attributes.
         */
        suspend fun agg(attr: Attr) {
            aggAttrs.add(attr)
            if (aggAttrs.size == 1) {
                update(attr.bean)
                LocalLog.d(
                    "ProcessingDishCounts",
                    "agg Attr ${attr.parent.beanUniqueId}.${attr.beanUniqueId} to: $beanUniqueId aggFlag: $aggFlag"
                )
                aggSubAttrs(attr.subAttrs)
            } else {
                LocalLog.d(
                    "ProcessingDishCounts",
                    "agg Attr ${attr.parent.beanUniqueId}.${attr.beanUniqueId} to: $beanUniqueId aggFlag: $aggFlag"
                )
                originState = aggAttrs.maxWithOrNull { o1, o2 -> o1.originState.code.compareTo(o2.originState.code) }?.originState ?: KdsStateEnum.PROCESSING
                originQuality.doubleValue += attr.originQuality.doubleValue
                originTotalQuality.doubleValue += attr.originTotalQuality.doubleValue
                originNum.longValue += attr.originNum.longValue
                originTotalNum.longValue += attr.originTotalNum.longValue
                if (attr.originProcessedQuality.doubleValue > 0) {
                    //此处处理已处理质量数据不合理的问题
                    val processedQuality = attr.originProcessedQuality.doubleValue.coerceAtMost(attr.originTotalNum.longValue.toDouble())
                    if (originProcessedQuality.doubleValue > 0) {
                        originProcessedQuality.doubleValue += processedQuality
                    } else {
                        originProcessedQuality.doubleValue = processedQuality
                    }
                }

                // Applies the same inheritance as Attr.update: a summed row that is NONE, or
                // PROCESSING with no processed amount, takes the parent's state and scaled
                // processed amount.
                if (parent is Attr) {
                    if (originState == KdsStateEnum.NONE || originState == KdsStateEnum.PROCESSING && originProcessedQuality.doubleValue == -1.0) {
                        originState = parent.originState
                        originProcessedQuality.doubleValue = if (parent.originProcessedQuality.doubleValue != -1.0) {
                            originQuality.doubleValue * parent.originProcessedQuality.doubleValue
                        } else {
                            -1.0
                        }
                    }
                }
                state.value = originState
                isFullProcessed.value =
                    originState == KdsStateEnum.PROCESSED && (originProcessedQuality.doubleValue >= originTotalNum.longValue)

                // Quantity shows the summed total quality rounded to whole units.
                quantity.value = originTotalQuality.doubleValue.roundToLong().toString()
                processedQuality.value = originProcessedQuality.doubleValue.roundToLong().toString()
                aggSubAttrs(attr.subAttrs)
            }
        }
    }

    /**
     * Builds a lower-cased name used as a matching key for the row. The first language is
     * preferred with a fallback to the other; the second language's name is appended only when it
     * differs.
     */
    fun updateDisplayName(
        firstLang: LanguageCode = LanguageCode.English,
        secondLang: LanguageCode = LanguageCode.None
    ) {
        val aggName = when(firstLang) {
            LanguageCode.English -> nameEn.value.ifEmpty { name.value }
                .lowercase(Locale.getDefault())

            else -> name.value.ifEmpty { nameEn.value }
                .lowercase(Locale.getDefault())
        }

        val subName = when(secondLang){
            LanguageCode.English -> nameEn.value
            LanguageCode.Chinese -> name.value
            else -> ""
        }.lowercase(Locale.getDefault())
        // Example: English first with nameEn Fries and Chinese second gives fries followed by the
        // lower-cased Chinese name. With English as both, the names match, so the result is just
        // fries.
        aggDisplayName = if (aggName != subName) {
            aggName + subName
        } else {
            aggName
        }
    }

    /**
     * Set by Dish.update from the bean and copied into attributes from their parent.
     */
    var isWeight: Boolean = false
    var aggDisplayName: String = ""
    val showCutVegetablesDialog: MutableState<Boolean> = mutableStateOf(false)
    val addTime: MutableState<Long> = mutableStateOf(0L)
    /**
     * Parsed weight of a weighed dish; aggregates add their members' values to it.
     */
    var originValueWeight = BigDecimal.ZERO
    /**
     * Stored grouping key, written after each update and by the aggregation code, and compared
     * when merging lines.
     */
    var aggFlag = ""
}

/*
 * Holds several string and integer lookup maps plus a set of ids, and makes them Parcelable by
 * hand. writeToParcel writes each collection as a count followed by its entries, in the order the
 * fields are declared, and the private constructor reads them back in that same order when CREATOR
 * asks for an instance. The read and write sequences must stay in step: a field added, removed or
 * reordered in one needs the same change at the same position in the other, or every later value
 * is read wrongly.
 */
package com.telletro.kds.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.evrivex.clientlib.entity.PrintRangeBean

/**
 * All twelve collections default to empty, so a default instance writes twelve zero counts and
 * reads back as an equal instance; the var maps can be swapped for new maps after construction,
 * while the val fields keep the reference they were built with.
 */
data class LanguageDetailVO(
    var keyLanguageIdMap: Map<String, String> = mutableMapOf(),
    var keyLanguageMap: Map<String, String> = mutableMapOf(),
    var printInfo: Map<String, Int> = mutableMapOf(),
    var modifierMap: Map<String, List<PrintRangeBean>> = mutableMapOf(),
    val milkTeaSkuMap: Map<String, Int> = mutableMapOf(),
    val milkTeaAttrIceLevelMap: Map<String, Int> = mutableMapOf(),
    val milkTeaAttrSugarLevelMap: Map<String, Int> = mutableMapOf(),
    val kdsPrintSchemeIds: HashSet<String> = hashSetOf(),
    // spuId key, value<en-US,zh-CN>
    val milkTeaSkuZWMap: Map<String, Pair<String, String>> = mutableMapOf(),

    //规格对应的中英文 key规格的配置id
    val milkTeaAttrIceLevelZWMap: Map<String, String> = mutableMapOf(),
    //key糖度的配置id
    val milkTeaAttrSugarLevelZWMap: Map<String, String> = mutableMapOf(),
    val milkTeaAttrCondimentLevelZWMap: Map<String, String> = mutableMapOf(),//配料的中英文 配料
) : Parcelable {
    /**
     * Kotlin evaluates constructor arguments left to right, so each parcel.let block reads the
     * next slice of the parcel in field order; the !! on each readString throws if a null string
     * was written where a key or value was expected.
     */
    private constructor(parcel: Parcel) : this(
        parcel.let {
            // The count written before the entries sets how many pairs to read; a count of 0 gives
            // an empty map, and since the writer's source was a map, keys cannot repeat.
            val count: Int = it.readInt()
            mutableMapOf<String, String>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readString()!!)
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, String>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readString()!!)
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, Int>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readInt())
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            // Each entry is a key, then a list size, then that many beans; for example, a key with
            // two beans reads one string, the int 2, and two parcelables, which List(size) places
            // in their written order.
            mutableMapOf<String, List<PrintRangeBean>>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, List(it.readInt()) { entry ->
                        it.readParcelable<PrintRangeBean>(
                            LanguageDetailVO::class.java.classLoader
                        )!!
                    })
                }
            }
        }, parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, Int>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readInt())
                }
            }
        }, parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, Int>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readInt())
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, Int>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readInt())
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            // The set comes back as a HashSet to match the field type, so the order in which ids
            // were written does not matter.
            hashSetOf<String>().apply {
                repeat(count) { index ->
                    add(it.readString()!!)
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, Pair<String, String>>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readSerializable() as Pair<String, String>)
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, String>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readString()!!)
                }
            }
        }, parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, String>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readString()!!)
                }
            }
        },
        parcel.let {
            val count: Int = it.readInt()
            mutableMapOf<String, String>().apply {
                repeat(count) { index ->
                    put(it.readString()!!, it.readString()!!)
                }
            }
        }
    )

    /**
     * Parcel has no direct writer for these map shapes, so each one is flattened into a size
     * prefix followed by key and value writes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(keyLanguageIdMap.size)
            for ((key, value) in keyLanguageIdMap) {
                writeString(key)
                writeString(value)
            }
            writeInt(keyLanguageMap.size)
            for ((key, value) in keyLanguageMap) {
                writeString(key)
                writeString(value)
            }

            writeInt(printInfo.size)
            for ((key, value) in printInfo) {
                writeString(key)
                writeInt(value)
            }

            writeInt(modifierMap.size)
            for ((key, value) in modifierMap) {
                writeString(key)
                // The list size goes before the beans so the reader knows how many parcelables to
                // read before the next key.
                writeInt(value.size)
                value.forEach {
                    writeParcelable(it, flags)
                }
            }

            writeInt(milkTeaSkuMap.size)
            for ((key, value) in milkTeaSkuMap) {
                writeString(key)
                writeInt(value)
            }

            writeInt(milkTeaAttrIceLevelMap.size)
            for ((key, value) in milkTeaAttrIceLevelMap) {
                writeString(key)
                writeInt(value)
            }

            writeInt(milkTeaAttrSugarLevelMap.size)
            for ((key, value) in milkTeaAttrSugarLevelMap) {
                writeString(key)
                writeInt(value)
            }

            writeInt(kdsPrintSchemeIds.size)
            for (index in kdsPrintSchemeIds) {
                writeString(index)
            }

            writeInt(milkTeaSkuZWMap.size)
            for ((key, value) in milkTeaSkuZWMap) {
                writeString(key)
                // Pair is not Parcelable but is Serializable, so it goes through
                // writeSerializable, which the reader undoes with readSerializable.
                writeSerializable(value)
            }

            writeInt(milkTeaAttrIceLevelZWMap.size)
            for ((key, value) in milkTeaAttrIceLevelZWMap) {
                writeString(key)
                writeString(value)
            }

            writeInt(milkTeaAttrSugarLevelZWMap.size)
            for ((key, value) in milkTeaAttrSugarLevelZWMap) {
                writeString(key)
                writeString(value)
            }
            writeInt(milkTeaAttrCondimentLevelZWMap.size)
            for ((key, value) in milkTeaAttrCondimentLevelZWMap) {
                writeString(key)
                writeString(value)
            }
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<LanguageDetailVO> {
        override fun createFromParcel(parcel: Parcel): LanguageDetailVO {
            return LanguageDetailVO(parcel)
        }

        /**
         * Supplies an empty typed array for the framework to fill when an array of these objects
         * is unparcelled.
         */
        override fun newArray(size: Int): Array<LanguageDetailVO?> {
            return arrayOfNulls(size)
        }
    }
}

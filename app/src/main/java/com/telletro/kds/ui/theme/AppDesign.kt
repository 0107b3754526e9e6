/*
 * Supplies fixed text (sp) and spacing (dp) sizes for Compose UI, each made by dividing a design
 * value by a shared scale factor. Each size is a lazy property, so the factor must be set before
 * any screen reads a size. A size that has already been read keeps its first value even if the
 * factor changes later.
 */
package com.telletro.kds.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A Kotlin object is a single instance, so every caller in the process shares this one set of
 * sizes and the one factor.
 */
object AppDesign {

    val designDensity: Float = 1.54f

    // Every size below is divided by this; each one reads it once, on first access
    var scaleDensity = 1f

    //S.P.
    val sp_20 by lazy { (20 / scaleDensity).sp }
    /**
     * An Int divided by a Float gives a Float before the unit is applied, so with scaleDensity at
     * 1.6f this gives 13.75.sp, not a truncated whole number.
     */
    val sp_22 by lazy { (22 / scaleDensity).sp }
    val sp_24 by lazy { (24 / scaleDensity).sp }
    val sp_26 by lazy { (26 / scaleDensity).sp }
    val sp_28 by lazy { (28 / scaleDensity).sp }
    val sp_32 by lazy { (32 / scaleDensity).sp }
    val sp_36 by lazy { (36 / scaleDensity).sp }
    val sp_40 by lazy { (40 / scaleDensity).sp }
    val sp_42 by lazy { (42 / scaleDensity).sp }
    val sp_50 by lazy { (50 / scaleDensity).sp }

    //D.P. (0-10)
    val dp_0 by lazy { (0 / scaleDensity).dp }
    /**
     * Zero stays 0.dp for any nonzero factor; a factor of 0 would make this NaN and every other
     * size infinite.
     */
    val dp_1 by lazy { (1 / scaleDensity).dp }
    val dp_2 by lazy { (2 / scaleDensity).dp }
    val dp_4 by lazy { (4 / scaleDensity).dp }
    val dp_5 by lazy { (5 / scaleDensity).dp }
    val dp_6 by lazy { (6 / scaleDensity).dp }
    val dp_8 by lazy { (8 / scaleDensity).dp }
    val dp_10 by lazy { (10 / scaleDensity).dp }

    //D.P. (12-48)
    val dp_12 by lazy { (12 / scaleDensity).dp }
    val dp_13 by lazy { (13 / scaleDensity).dp }
    val dp_14 by lazy { (14 / scaleDensity).dp }
    val dp_15 by lazy { (15 / scaleDensity).dp }
    val dp_16 by lazy { (16 / scaleDensity).dp }
    val dp_18 by lazy { (18 / scaleDensity).dp }
    val dp_20 by lazy { (20 / scaleDensity).dp }
    val dp_21 by lazy { (21 / scaleDensity).dp }
    val dp_22 by lazy { (22 / scaleDensity).dp }
    val dp_24 by lazy { (24 / scaleDensity).dp }
    val dp_27 by lazy { (27 / scaleDensity).dp }
    val dp_28 by lazy { (28 / scaleDensity).dp }
    val dp_30 by lazy { (30 / scaleDensity).dp }
    val dp_31 by lazy { (31 / scaleDensity).dp }
    val dp_32 by lazy { (32 / scaleDensity).dp }
    val dp_33 by lazy { (33 / scaleDensity).dp }
    val dp_40 by lazy { (40 / scaleDensity).dp }
    val dp_42 by lazy { (42 / scaleDensity).dp }
    val dp_44 by lazy { (44 / scaleDensity).dp }
    val dp_48 by lazy { (48 / scaleDensity).dp }

    //D.P. (50-320)
    val dp_50 by lazy { (50 / scaleDensity).dp }
    /**
     * A factor of 2f halves every size, so this becomes 30.dp and dp_1200 becomes 600.dp.
     */
    val dp_60 by lazy { (60 / scaleDensity).dp }
    val dp_64 by lazy { (64 / scaleDensity).dp }
    val dp_68 by lazy { (68 / scaleDensity).dp }
    val dp_72 by lazy { (72 / scaleDensity).dp }
    val dp_74 by lazy { (74 / scaleDensity).dp }
    val dp_75 by lazy { (75 / scaleDensity).dp }
    val dp_76 by lazy { (76 / scaleDensity).dp }
    val dp_80 by lazy { (80 / scaleDensity).dp }
    val dp_88 by lazy { (88 / scaleDensity).dp }
    val dp_98 by lazy { (98 / scaleDensity).dp }
    val dp_100 by lazy { (100 / scaleDensity).dp }
    val dp_113 by lazy { (113 / scaleDensity).dp }
    val dp_120 by lazy { (120 / scaleDensity).dp }
    val dp_170 by lazy { (170 / scaleDensity).dp }
    val dp_180 by lazy { (180 / scaleDensity).dp }
    val dp_200 by lazy { (200 / scaleDensity).dp }
    val dp_240 by lazy { (240 / scaleDensity).dp }
    val dp_320 by lazy { (320 / scaleDensity).dp }

    //D.P. (324-798)
    val dp_324 by lazy { (324 / scaleDensity).dp }
    val dp_360 by lazy { (360 / scaleDensity).dp }
    val dp_372 by lazy { (372 / scaleDensity).dp }
    val dp_427 by lazy { (427 / scaleDensity).dp }
    val dp_480 by lazy { (480 / scaleDensity).dp }
    val dp_670 by lazy { (670 / scaleDensity).dp }
    val dp_798 by lazy { (798 / scaleDensity).dp }

    //D.P. (1100-1200)
    val dp_1100 by lazy { (1100 / scaleDensity).dp }

    /**
     * Kotlin lazy is synchronized by default, so threads that read a size for the first time at
     * once still get one computed value.
     */
    val dp_1200 by lazy { (1200 / scaleDensity).dp }

    /**
     * This reads dp_72, so if dp_72 has not been read yet, reading this fixes dp_72 at the current
     * factor too; both then hold the same value.
     */
    val hiddenSettingSize by lazy { dp_72 }
}

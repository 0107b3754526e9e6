/*
 * Pairs each banner display mode with a label resource plus selected and unselected icon
 * drawables.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R

enum class BannerMode(val desc: Int, val selIcon: Int, val icon: Int) {
    IMAGE(R.string.image_mode, R.drawable.v_ic_image_mode_sel, R.drawable.v_ic_image_mode),
    VIDEO(R.string.video_mode, R.drawable.v_ic_video_mode_sel, R.drawable.v_ic_video_mode);
}

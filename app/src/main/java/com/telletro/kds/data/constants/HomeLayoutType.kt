/*
 * Selects how the home screen combines the ordering panel with images.
 */
package com.telletro.kds.data.constants

enum class HomeLayoutType {
    OrderOnly,  // 纯点餐
    ImageOrder, // 图文混排，顺序：图片在左，点餐在右
    OrderImage, // 图文混排，顺序：点餐在左，图片在右
}

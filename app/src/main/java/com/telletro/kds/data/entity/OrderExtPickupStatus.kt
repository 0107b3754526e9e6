/*
 * Pickup status codes with display labels, looked up from a raw nullable Short by with().
 */
package com.telletro.kds.data.entity

enum class OrderExtPickupStatus(val code: Short, val desc: String) {
  NONE(0, ""),
  PREPARING(10, "准备中"),
  WAIT_PICKUP(20, "待取餐"),
  TAKEN(30, "已取餐"),
  CANCELED(900, "已取消");

  companion object {
    @JvmStatic
    fun with(code: Short?): OrderExtPickupStatus {
      // Null or any unlisted code, such as 15, yields NONE, so the result is never null.
      return when {
        code == null -> NONE
        code == PREPARING.code -> PREPARING
        code == WAIT_PICKUP.code -> WAIT_PICKUP
        code == TAKEN.code -> TAKEN
        code == CANCELED.code -> CANCELED
        else -> NONE
      }
    }
  }
}

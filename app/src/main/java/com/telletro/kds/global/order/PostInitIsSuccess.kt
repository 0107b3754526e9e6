/*
 * Wraps the controller's reload as a suspend call that returns its success flag.
 */
package com.telletro.kds.global.order

/**
 * 调用 [OrderController.doReloadData] 并返回是否成功。
 */
internal class PostInitIsSuccess(private val controller: OrderController) {

    suspend operator fun invoke(): Boolean {
        return controller.doReloadData()
    }

}

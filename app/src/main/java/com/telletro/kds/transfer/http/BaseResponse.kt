package com.telletro.kds.transfer.http

/**
 * Body of the cloud HTTP api's answers; code 200 means success.
 */
class BaseResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null,
) {
    val isSuccess: Boolean get() = code == 200
}

/*
 * Callback that stores a reload response in a shared ObjectRef, so code holding the same ref can
 * read it later.
 */
package com.telletro.kds.global.order

import com.telletro.kds.global.common.bean.KdsOrderBean
import kotlin.Result
import kotlin.jvm.internal.Ref

/**
 * 逻辑：写入 ObjectRef。
 */
internal class DoReloadDataRs1(val rs: Ref.ObjectRef<Result<List<KdsOrderBean>>>) {

    operator fun invoke(rsp: Result<List<KdsOrderBean>>) {
        // Each call overwrites the previous element, so only the latest response is kept.
        rs.element = rsp
    }

}

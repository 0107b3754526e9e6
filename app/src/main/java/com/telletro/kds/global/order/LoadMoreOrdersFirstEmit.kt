/*
 * Seeds a load-more result stream with an initial success of 0 before any page arrives.
 */
package com.telletro.kds.global.order

import kotlinx.coroutines.flow.FlowCollector

/**
 * 向收集器发射 `Result.success(0)`。
 */
internal class LoadMoreOrdersFirstEmit {

    suspend operator fun invoke(collector: FlowCollector<Result<Int>>) {
        collector.emit(Result.success(0))
    }

}

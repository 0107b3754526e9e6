package com.telletro.kds.global.order

import com.google.gson.reflect.TypeToken

/**
 * 用于反序列化 `List<Int>` 的 TypeToken，借助子类捕获泛型类型。
 */
internal class PostInit2TypeToken : TypeToken<List<Int>>()

package com.telletro.kds.data.entity

/**
 * The shop user a PIN code belongs to (answer of shop/check/user).
 */
class AccountEntity(
    var id: String? = null,
    var name: String? = null,
)

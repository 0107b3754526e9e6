package com.telletro.kds.data.entity

/**
 * The card operation a CardResultBean answers.
 */
enum class CardOperationTypeEnum {
    SALE,
    REFUND,
    VOID;
}

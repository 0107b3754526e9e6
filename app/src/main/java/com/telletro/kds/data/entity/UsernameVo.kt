/*
 * Holds a first and last name, each empty when not given.
 */
package com.telletro.kds.data.entity

data class UsernameVo(val firstName: String = "", val lastName: String = "")

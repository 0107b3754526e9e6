package com.telletro.kds

import com.telletro.kds.util.IpUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The IP rule ConnectionHost's keypad rests on: four dotted numbers 0..255, no leading zeros, nothing else. */
class IpUtilTest {
    @Test
    fun acceptsDottedQuads() {
        listOf("127.0.0.1", "0.0.0.0", "255.255.255.255", "192.168.10.99").forEach { assertTrue(it, IpUtil.isIp(it)) }
    }

    @Test
    fun rejectsEverythingElse() {
        listOf("", "127.0.0", "127.0.0.1.", "127..0.1", "256.0.0.1", "1.2.3.300", "01.2.3.4", "1.2.3.4.5", ".1.2.3")
            .forEach { assertFalse(it, IpUtil.isIp(it)) }
    }
}

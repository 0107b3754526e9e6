package com.evrivex.clientlib.entity

/**
 *Client information.
 *
 *@param kdsDeviceGroupId 发送的kds设备组id
 *@param printSchemeIds 发送打印机方案id集合
 */
class ClientInfo {
	var kdsDeviceGroupId: String? = null
	/**
	 * A set, so duplicate print scheme ids are stored once. It starts empty and is never null.
	 */
	var printSchemeIds: HashSet<String> = HashSet()
}

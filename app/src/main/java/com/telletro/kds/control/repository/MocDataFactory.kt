/*
 * Builds fixed in-memory sample data: a shop, a page of coupons, a member parsed from embedded
 * JSON, and POS devices with printers. Each call builds new objects and nothing is cached. Between
 * runs, only the shop's msn and the devices' serial numbers vary.
 */
package com.telletro.kds.control.repository

import com.evrivex.clientlib.entity.DeviceEntity
import com.evrivex.clientlib.entity.MerchantInfoBean
import com.evrivex.clientlib.entity.PrinterEntity
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.data.entity.MemberInfoVo
import com.telletro.kds.transfer.http.response.CouponVo
import com.telletro.kds.transfer.http.response.PageDataVo
import com.telletro.kds.util.DeviceUtils
import java.util.UUID
import kotlin.jvm.JvmStatic

object MocDataFactory {

    @JvmStatic
    fun mocShopInfo(): MerchantInfoBean {
        // The device SN is reused as msn, so the mock shop is tied to this device.
        val mac = DeviceUtils.getSN()
        return MerchantInfoBean(
            msn = mac,
            shopId = "0",
            shopName = "模拟店铺"
        )
    }

    fun getCouponList():PageDataVo<CouponVo>{
        val mutableList = mutableListOf<CouponVo>()
        // Five coupons. index % 2 alternates purchase type, status, stock and discount type
        // between 0 and 1, while couponId runs 0 to 4. Example: index 3 gives "AABBCC3" with
        // couponId 3 and the other fields 1.
        repeat(5){ index ->
            val i = index % 2
            mutableList.add(CouponVo("AABBCC$index",couponId = index,status = i,repertoryNum = i,discountType = i,purchaseType = i))
        }
        return PageDataVo(mutableList)
    }


    fun getMemberInfo():MemberInfoVo{
        val string = """{"id":9907,"username":"demo_user","mobile":"5550100000","merchantId":606,"sex":null,"smsOpen":1,"sysId":null,"lastAct":1728711571000,"firstAct":1728541170000,"birthday":null,"visitNum":8,"userTagVOList":null,"headImg":null,"email":"","lastDingStyle":3,"lastTakeAddressId":null,"totalPoints":1840.0,"type":null,"memberCardNum":"","firstName":"","lastName":""}"""
        // The anonymous TypeToken gives Gson the full target type. The !! throws if GsonUtil
        // returns null for this string.
        return GsonUtil.fromJson(string,object : TypeToken<MemberInfoVo>(){}.type)!!
    }

    fun getTestPosDeviceList():List<DeviceEntity>{
        val deviceList = mutableListOf<DeviceEntity>()
        // Builds eleven devices with ids device-0 to device-10. Device n gets n+1 printers, so the
        // list holds 66 printers in total.
        repeat(11) {
            val deviceEntity = DeviceEntity()
            deviceEntity.id = "device-$it"
            deviceEntity.realDeviceName = "Summi D3 "
            // The serial is the last ten characters of a random UUID, so it changes on every call.
            deviceEntity.serialNumber = UUID.randomUUID().toString().takeLast(10)
            //设置打印配置
            val printList = mutableListOf<PrinterEntity>()
            for (index in 0..it) {
                printList.add(PrinterEntity().apply {
                    this.name = "打印机${it}-${index} 哈u四还打算大叔大婶大萨达手打手打送大萨达"
                    // Only device 1's printers get an empty IP. Each printer's printerType equals
                    // its device index, so device 3 has four printers of type 3.
                    this.printerIp = if (it == 1) "" else "192.168.0.67"
                    this.printerType = it
                })
            }
            deviceEntity.printerEntityList = printList
            deviceList.add(deviceEntity)
        }
        return deviceList
    }
}

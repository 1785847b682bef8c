package com.jallaro.community.entity

import com.amap.api.services.core.PoiItem
import com.jallaro.community.entity.responseentity.MPhoto
import com.jallaro.community.utils.Utils

/**
 * Flattens an AMap PoiItem into plain fields read once at construction, so later changes to the
 * PoiItem are not reflected here. Lists default to empty rather than null.
 */
class MPoiItem(poiItem: PoiItem) {
    /**
     * POI所在区域行政编码
     */
    val poiAdCode = poiItem.adCode

    /**
     * POI所在区域名
     */
    val poiAdName = poiItem.adName

    /**
     * POI所在的商圈名
     */
    val businessArea = poiItem.businessArea

    /**
     * POI城市编码
     */
    val poiCityCode = poiItem.cityCode

    /**
     * 城市名字
     */
    val poiCityName = poiItem.cityName

    /**
     * 距离中心点的方向 仅在周边搜索后有值
     */
    val poiDirection = poiItem.direction

    /**
     * 距离中心点的距离 仅在周边搜索后有值
     */
    val poiDistance = poiItem.distance

    /**
     * 获取poi电子邮箱
     * @return（可能为null）
     */
    val email = poiItem.email

    /**
     * 获取入口经纬度坐标
     * @return （可能为null）
     */
    val enterLat = poiItem.enter?.latitude
    /**
     * Entrance and exit coordinates stay null when the PoiItem has no such point; callers must
     * check both values.
     */
    val enterLng = poiItem.enter?.longitude

    /**
     * 获取出口经纬度坐标
     * @return （可能为null）
     */
    val exitLat = poiItem.exit?.latitude
    val exitLng = poiItem.exit?.longitude

    /**
     * 获取楼层
     * @return
     */
    val floor = poiItem.indoorData.floor

    /**
     * 获取楼层名称
     * @return
     */
    val floorName = poiItem.indoorData.floorName

    /**
     * 获取Poi Id 高德地图唯一编号
     * @return
     */
    val poiIndoorId = poiItem.indoorData.poiId

    /**
     * 获取经纬度坐标
     * @return
     */
    val poiLat = poiItem.latLonPoint.latitude
    /**
     * Unlike enter and exit, latLonPoint is read without a null check, so a PoiItem lacking
     * coordinates throws here.
     */
    val poiLng = poiItem.latLonPoint.longitude

    /**
     * 获取停车场类型
     * @return
     */
    val parkingType = poiItem.parkingType

    /**
     * 获取图片列表
     */
    val photoList = poiItem.photos?.map { MPhoto(it) } ?: emptyList()

    /**
     * 返回扩展信息，只有在请求了ExtensionsValue 时才会返回值，否则为null
     * 获取Poi 扩展字段mRating
     * @return mRating
     */
    val poiItemExtensionRating =poiItem.poiExtension?.getmRating()

    /**
     * 返回扩展信息，只有在请求了ExtensionsValue 时才会返回值，否则为null
     * 获取Poi 扩展字段openTime
     * @return openTime
     */
    val poiItemExtensionOpenTime = poiItem.poiExtension?.opentime

    /**
     * 获取POI的ID
     * @return
     */
    val poiId = poiItem.poiId

    /**
     * 获取邮政编码
     * @return
     */
    val postcode = poiItem.postcode

    /**
     * Poi所在区域省级行政区划编码
     */
    val poiProvinceCode = poiItem.provinceCode

    /**
     * Poi所在省级行政区划名
     */
    val poiProvinceName = poiItem.provinceName

    /**
     * Poi方便命名
     */
    val snippet = poiItem.snippet

    /**
     * 获取子POI列表
     * @return
     */
    val subList = poiItem.subPois?.map { MSubPoiItem(it) } ?: emptyList()

    /**
     * 获取电话
     * @return
     */
    val tel = poiItem.tel

    /**
     * POI名称
     */
    val poiTitle = Utils.filterAddressString(poiItem.title)

    /**
     * 获取类型编码
     */
    val typeCode = poiItem.typeCode

    /**
     * POI类型描述
     */
    val typeDes = poiItem.typeDes

    /**
     * 获取网址
     * @return
     */
    val website = poiItem.website

    /**
     * 判断当前POI是否是室内地图点
     * @return
     */
    val isIndoorMap = poiItem.isIndoorMap

}

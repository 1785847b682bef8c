package com.jallaro.community.interfaces.view.fragment

/**
 * 添加车位图片界面
 */
interface PublishAddParkInfoPicFragmentView {
}

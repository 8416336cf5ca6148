/*
 * Bundles a Packages list with UserInfos and VipDesc into one value.
 */
package com.vellavio.music.bean

data class VipMemberBean(val packagesList: List<Packages>,val userInfo: UserInfos,val vipDesc: VipDesc)

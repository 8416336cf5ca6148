/*
 * One points record: creation time, description, point amount and uuid.
 */
package com.vellavio.music.home.bean

data class PointDetailData(val created_at:String,
                           val description:String,
                           val points:Int,
                           val uuid:String) {
}

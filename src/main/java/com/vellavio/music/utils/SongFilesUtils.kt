/*
 * Picks a quality level and matching badge from a song's file list, given the highest level
 * allowed. Both methods clamp each file's catid to at most typeBuy and scan the list in order, so
 * an early file that fits decides the result.
 */
package com.vellavio.music.utils

import com.vellavio.music.R
import com.vellavio.music.bean.SongFilesBean

class SongFilesUtils {
    companion object{
        const val typeNormal = 1
        const val typeVip = 2
        const val typeBuy = 3

        /**
         * Returns the badge for the first file whose clamped level is 2 or 3 and not above type.
         * For example, catid 5 with type 3 clamps to 3 and gives the 24-bit badge, but with type 2
         * that file is passed over. If nothing matches, it returns R.color.nullc.
         */
        fun getSongIcon(list: List<SongFilesBean>,type : Int):Int{
            for (i in list.indices){
                // Level 1 fits but has no badge, so the loop moves on to the next file.
                val resultType = if (list[i].catid >= typeBuy){
                    typeBuy
                }else{
                    list[i].catid
                }
                if (resultType <= type){
                    // Other qualities keep searching the remaining files
                    when(resultType){
                        typeVip -> return R.mipmap.quality_16bit
                        typeBuy -> return R.mipmap.quality_24bit
                    }
                }
            }
            return R.color.nullc
        }

        /**
         * Returns the clamped level of the first file not above type, or typeNormal otherwise. An
         * empty list, or type 0 with every catid at least 1, gives 1.
         */
        fun getSongType(list:List<SongFilesBean>,type : Int) : Int {
            for (i in list.indices){
                val resultType = if (list[i].catid >= typeBuy){
                    typeBuy
                }else{
                    list[i].catid
                }
                if (resultType <= type){
                    return resultType
                }
            }
            return typeNormal
        }
    }
}

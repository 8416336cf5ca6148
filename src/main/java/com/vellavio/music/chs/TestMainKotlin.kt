/*
 * Builds two sample device catalogs, each a list of category beans that hold a mac_list of model
 * beans, and prints them. It then flattens both catalogs into one list of model beans and merges
 * the two category lists. Finally it removes models whose mac_name appears again later in the flat
 * list, printing each stage.
 */
package com.vellavio.music.chs

import com.vellavio.music.chs.bean.TopadBean

fun main(){

    var deviceList = ArrayList<TopadBean>()
    var item1 = TopadBean()
    item1.modeltype = "音频媒体播放器"
    item1.mac_list = ArrayList<TopadBean>()

    var macItem1 = TopadBean()
    macItem1.mac_name = "HDS-990"
    var macItem2 = TopadBean()
    macItem2.mac_name = "PXE-X120"
    var macItem3 = TopadBean()
    macItem3.mac_name = "PXE-X800"

    var item2 = TopadBean()
    item2.modeltype = "音频处理器"
    item2.mac_list = ArrayList<TopadBean>()

    item1.mac_list.add(macItem1)
    item2.mac_list.add(macItem2)
    item2.mac_list.add(macItem3)
    deviceList.add(item1)
    deviceList.add(item2);

    var deviceListTemp = ArrayList<TopadBean>()
    var itemTemp1 = TopadBean()
    itemTemp1.modeltype = "音频媒体播放器"
    itemTemp1.mac_list = ArrayList<TopadBean>()

    var macItemTemp1 = TopadBean()
    macItemTemp1.mac_name = "HDS-990"
    var macItemTemp2 = TopadBean()
    macItemTemp2.mac_name = "UTX-M08S"
    itemTemp1.mac_list.add(macItemTemp1)
    itemTemp1.mac_list.add(macItemTemp2)

    var itemTemp2 = TopadBean()
    itemTemp2.modeltype = "音频处理器"
    itemTemp2.mac_list = ArrayList<TopadBean>()

    var macItemTemp3 = TopadBean()
    macItemTemp3.mac_name = "PXE-X09"
    var macItemTemp4 = TopadBean()
    macItemTemp4.mac_name = "PXE-X120"

    itemTemp2.mac_list.add(macItemTemp3)
    itemTemp2.mac_list.add(macItemTemp4)
    deviceListTemp.add(itemTemp1)
    deviceListTemp.add(itemTemp2);

    for (i in 0 until deviceList.size){
        for (j in 0 until deviceList[i].mac_list.size){
            println("BUG name的值为---" +deviceList[i].mac_list[j].mac_name)
        }
    }

    for (i in 0 until deviceListTemp.size){
        for (j in 0 until deviceListTemp[i].mac_list.size){
            println("BUG nameTemp的值为---" +deviceListTemp[i].mac_list[j].mac_name)
        }
    }

    // This list is flattened here, before the two catalogs are merged below, so it holds only the
    // second catalog's four models.
    var deviceListTemp1 = ArrayList<TopadBean>()
    for (i in 0 until deviceListTemp.size){
        for (j in 0 until deviceListTemp[i].mac_list.size){
            deviceListTemp1.add(deviceListTemp[i].mac_list[j])
        }
    }
    // Appends the first catalog's categories without merging matching modeltype entries, so each
    // category name appears twice in the later printout.
    deviceListTemp.addAll(deviceList)
    for (i in 0 until deviceListTemp.size){
        for (j in 0 until deviceListTemp[i].mac_list.size){
            println("BUG 集成nameTemp的值为---" +deviceListTemp[i].mac_list[j].mac_name)
        }
    }
    var deviceListTemp2 = ArrayList<TopadBean>()
    for (i in 0 until deviceList.size){
        for (j in 0 until deviceList[i].mac_list.size){
            deviceListTemp2.add(deviceList[i].mac_list[j])
        }
    }
    // The flat list now holds HDS-990, UTX-M08S, PXE-X09, PXE-X120, HDS-990, PXE-X120 and
    // PXE-X800, in that order, as the same bean objects.
    deviceListTemp1.addAll(deviceListTemp2)

    for (i in 0 until deviceListTemp.size){
        for (j in 0 until deviceListTemp[i].mac_list.size){
            println("BUG 这个类型的值为--"+deviceListTemp[i].modeltype+"---属于她的---" +deviceListTemp[i].mac_list[j].mac_name)
        }
    }

    var deviceListAll = ArrayList<TopadBean>()
    // This copy is made after the merge, so it holds the same seven model beans as the flat list
    // and is not changed by the removal below.
    deviceListAll.addAll(deviceListTemp1)
    // 移除重复的deviceList集合

    //2.循环遍历集合获取全部相同的下标
    var repeatIndex = ArrayList<Int>()
    // An index is recorded when any later element has the same mac_name, so the last copy of each
    // name survives. Here that records 0 (HDS-990 again at 4) and 3 (PXE-X120 again at 5). A name
    // seen three times records its first index twice.
    for (i in 0..deviceListTemp1.size - 1) { //i从0开始依次遍历集合中的元素
        for (j in deviceListTemp1.size - 1 downTo i + 1) { //j从最后一个下标遍历到i+1，即用j到i+1的过程来遍历i+1及后面的元素
            if (deviceListTemp1[i].mac_name == deviceListTemp1[j].mac_name) {   //记录重复元素的下标
                println("BUG 移除一个值---" +i+"----->"+deviceListTemp1[i].mac_name)
                repeatIndex.add(i);
            }
        }
    }

    var deviceNewList = ArrayList<TopadBean>()
    for (i in 0 until deviceListTemp1.size){
        // Keeps the original order, giving UTX-M08S, PXE-X09, HDS-990, PXE-X120 and PXE-X800.
        if (!repeatIndex.contains(i)){
            deviceNewList.add(deviceListTemp1[i])
        }

    }

    for (i in 0 until deviceNewList.size){
        println("BUG deviceNewList获取新的值为--"+deviceNewList[i].mac_name)
    }
    for (i in 0 until deviceListTemp1.size){
        println("BUG deviceListTemp获取新的值为--"+deviceListTemp1[i].mac_name)
    }
    for (i in 0 until deviceListAll.size){
        println("BUG deviceListAll获取新的值为--"+deviceListAll[i].mac_name)
    }

}

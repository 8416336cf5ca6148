/*
 * Shows search results grouped by kind, each group as a header text over its own inner list. Item
 * types 1, 2 and 3 share one layout and differ only in the header text and in which nested adapter
 * fills the inner RecyclerView. Tapping an album opens its detail screen. Tapping a song fetches
 * its details, merges the song into the application's current play list and sends a play
 * broadcast. All shared state is written to the application object: play list, current item, play
 * id and current message.
 */
package com.vellavio.music.ui.adapter

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.SearchBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.bean.SearchDetailBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchDetailAdapter(data: List<SearchDetailBean>, hpApplication: HPApplication) : BaseMultiItemQuickAdapter<SearchDetailBean, BaseViewHolder>(data) {
    /**
     * Assigned once in init from the constructor argument, so the click handlers below can use it.
     */
    lateinit var mHpApplication: HPApplication

    init {

        // Keys are the item types reported by SearchDetailBean. All three map to the same row
        // layout.
        addItemType(1, R.layout.item_search_detail_singer_layout)
        addItemType(2, R.layout.item_search_detail_singer_layout)
        addItemType(3, R.layout.item_search_detail_singer_layout)
        mHpApplication = hpApplication
    }

    override fun convert(helper: BaseViewHolder?, item: SearchDetailBean?) {
        val searchList = helper?.getView<RecyclerView>(R.id.rv_search_type_list)
        // A fresh layout manager is attached on every bind, before the type switch. Types other
        // than 1 to 3 get only this step: no header and no adapter.
        searchList?.layoutManager = LinearLayoutManager(mContext)
        when (helper?.itemViewType) {
            1 -> {
                helper.setText(R.id.tv_search_type_name, "表演者")
                // The list and linkList are passed through as they are, so they may be null when
                // the item is null.
                val adapter = SearchItemSingerAdapter(item?.list, item?.linkList)
                searchList?.adapter = adapter
                adapter.setOnItemClickListener { adapter, view, position -> }
            }
            2 -> {
                helper.setText(R.id.tv_search_type_name, "专辑")
                val adapter = SearchItemAlbumAdapter(item?.list, item?.linkList)
                searchList?.adapter = adapter
                adapter.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as SearchBean.ListBean
                    // The clicked row's album_pic view is passed to the detail screen together
                    // with the source and source_id.
                    AlbumListDetailActivity.start(mContext, bean.source, bean.source_id, view.findViewById(R.id.album_pic))
                }
            }
            3 -> {
                helper.setText(R.id.tv_search_type_name, "歌曲")
                val adapter = SearchItemMusicAdapter(item?.list, item?.linkList)
                searchList?.adapter = adapter
                adapter.setOnItemClickListener { adapter, view, position ->
                    val bean = adapter.data[position] as SearchBean.ListBean
                    // The request runs on the io scheduler, and the result is handled on the main
                    // thread. Only a response with code 0 changes any state.
                    RetrofitUtil.obtainApi(ServiceApi::class.java).songDetail(bean.source, bean.source_id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->

                                if (response.code == 0) {
                                    //得到播放集合
                                    val songList = mHpApplication.curAudioInfos?.toMutableList()
                                    //创建当前实体
                                    val carouselInfo = AudioInfo()
                                    // The fetched song is wrapped in a new AudioInfo. This same
                                    // object becomes the current item and the broadcast payload.
                                    carouselInfo.songsBean = response.data
                                    // With a non-empty list, the song goes to the front only if no
                                    // entry has the same uuid. For example, [A,B] plus C becomes
                                    // [C,A,B], but [A,B] plus A stays [A,B].
                                    if (songList != null && songList.size > 0) {
                                        var temp = false
                                        for ((index, value) in songList.withIndex()) {
                                            if (carouselInfo.songsBean.uuid == value?.songsBean?.uuid) {
                                                temp = true
                                            }
                                        }
                                        if (!temp) {
                                            songList.add(0, carouselInfo)
                                        }
                                        // The list is a mutable copy made by toMutableList, so the
                                        // merged result must be written back.
                                        mHpApplication.curAudioInfos = songList
                                    } else {
                                        // A null or empty play list is replaced by a list holding
                                        // only this song.
                                        val tempList = ArrayList<AudioInfo>()
                                        tempList.add(carouselInfo)
                                        mHpApplication.curAudioInfos = tempList
                                    }
                                    // In every branch the play id is set to the fetched song's
                                    // uuid, including when the song was already in the list.
                                    mHpApplication.playIndexHashID = response.data.uuid
                                    mHpApplication.curAudioInfo = carouselInfo
                                    // The broadcast carries the message under a fixed extra key.
                                    // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach receivers in
                                    // apps that are in the stopped state.
                                    val intent = Intent("com.vellavio.play.music")
                                    val audioMessage = AudioMessage()
                                    audioMessage.audioInfo = carouselInfo
                                    // The same message is kept on the application and sent as the
                                    // intent extra.
                                    mHpApplication.curAudioMessage = audioMessage
                                    intent.putExtra("com.vellavio.am.key", audioMessage)
                                    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                                    mContext.sendBroadcast(intent)
                                }
                            }, {})

                }

            }
        }
    }
}

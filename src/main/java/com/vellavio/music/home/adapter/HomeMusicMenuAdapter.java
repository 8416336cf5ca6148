/*
 * Renders the home feed as one RecyclerView whose rows are sections chosen by an integer item
 * type, seven types in all. They cover official picks, hot playlists, a featured album, an ad, a
 * top banner, a category list and a middle banner. Each list section nests a horizontal
 * RecyclerView with its own child adapter, built fresh on every bind. Click handlers capture the
 * bound HomeMusicMultiItemBean and open the matching detail, square, web or more-list screen.
 */
package com.vellavio.music.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.bean.AdvertBean;
import com.vellavio.music.bean.HomePlaylistsBean;
import com.vellavio.music.chs.activity.PlayMenuMoreListActivity;
import com.vellavio.music.collect.bean.ContentsBean;
import com.vellavio.music.home.bean.HomeMusicMultiItemBean;
import com.vellavio.music.ui.AlbumListDetailActivity;
import com.vellavio.music.ui.MyWebViewActivity;
import com.vellavio.music.ui.PlayListDetailActivity;
import com.vellavio.music.ui.PlayListSquareActivity;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 首页列表小，图标的adapter
 */
public class HomeMusicMenuAdapter extends BaseMultiItemQuickAdapter<HomeMusicMultiItemBean, BaseViewHolder> {

    /**
     * Each type number must match what HomeMusicMultiItemBean reports as its item type; types 1
     * and 2 share one layout but are filled by different branches below.
     */
    public HomeMusicMenuAdapter(List<HomeMusicMultiItemBean> data) {
        super(data);
        addItemType(1, R.layout.item_home_music_album_layout);
        addItemType(2, R.layout.item_home_music_album_layout);
        addItemType(3, R.layout.item_home_music_album_big_layout);
        addItemType(4, R.layout.item_home_music_ad_layout);
        addItemType(5, R.layout.item_home_music_top_banner_layout);
        addItemType(6, R.layout.item_home_music_list_layout);
        addItemType(7, R.layout.item_home_music_middle_banner_layout);

    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMusicMultiItemBean item) {
        // A type with no case here leaves the inflated view unfilled.
        switch (helper.getItemViewType()) {
            case 1:
                //官方供稿
                helper.setText(R.id.item_title, item.getName());
                // has_more equal to 0 hides the "more" view; any other value shows it.
                if (item.getHas_more() == 0) {
                    helper.setGone(R.id.item_more, false);
                } else {
                    helper.setGone(R.id.item_more, true);
                }
                RecyclerView rvAlbum = helper.getView(R.id.rv_menu_item_list);
                // A new LayoutManager and child adapter are made on every bind, so a recycled
                // section row never keeps the previous section's data or listeners.
                rvAlbum.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                FindAlbumListAdapter albumListAdapter = new FindAlbumListAdapter();
                rvAlbum.setAdapter(albumListAdapter);
                albumListAdapter.setNewData(item.getContents());
                albumListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position is read against item.getContents(), the same list handed to
                        // the child adapter, so both stay aligned as long as that list is not
                        // changed elsewhere.
                        ContentsBean contentsBean = item.getContents().get(position);
                        // Only the type "album" opens album detail; every other type opens
                        // playlist detail, and the cover view is passed for the transition.
                        if ("album".equals(contentsBean.type)) {
                            AlbumListDetailActivity.start(mContext, contentsBean.uuid, (ImageView) view.findViewById(R.id.iv_album_pic));
                        } else {//暂时默认为歌单
                            PlayListDetailActivity.start(mContext, contentsBean.uuid, (ImageView) view.findViewById(R.id.iv_album_pic));
                        }
                    }
                });
                helper.getView(R.id.item_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("BUG \u66f4\u591a\u7684\u989d\u503c\u59d4\u50bb\u903c---" + item.getUuid());
                    }
                });
                break;
            case 2:
                //热门歌单
                helper.setText(R.id.item_title, item.getName());
                // The "more" entry is shown only when the section has a source, because that
                // source is what the playlist square is opened with.
                helper.setGone(R.id.item_more, !TextUtils.isEmpty(item.getSource()));
                RecyclerView rvPlayList = helper.getView(R.id.rv_menu_item_list);
                rvPlayList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                FindPlayListAdapter songListAdapter = new FindPlayListAdapter();
                rvPlayList.setAdapter(songListAdapter);
                songListAdapter.setNewData(item.getPlayList());
                songListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Unlike case 1, this reads from the child adapter's own data, which is
                        // the list set by setNewData just above.
                        HomePlaylistsBean homePlaylistsBean = songListAdapter.getData().get(position);
                        // An empty string is passed as the fourth argument to
                        // PlayListDetailActivity.start.
                        PlayListDetailActivity.start(mContext,homePlaylistsBean.source,homePlaylistsBean.source_id,"",((ImageView) view.findViewById(R.id.iv_album_pic)));
                    }
                });
                helper.getView(R.id.item_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //歌单广场
                        PlayListSquareActivity.start(mContext, item.getSource());
                    }
                });
                break;
            case 3:
                //专辑
                ContentsBean contentsBean = item.getContents().get(0);
                helper.setText(R.id.item_title, item.getName());
                Glide.with(mContext).load(contentsBean.cover_url).into((ImageView) helper.getView(R.id.iv_album_pic));
                helper.setText(R.id.tv_album_list_name, contentsBean.title);
                helper.getView(R.id.iv_album_pic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //专辑详情
                        AlbumListDetailActivity.start(mContext, contentsBean.uuid, (ImageView) helper.getView(R.id.iv_album_pic));
                    }
                });
                helper.getView(R.id.item_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayListSquareActivity.start(mContext, item.getSource());
                    }
                });
                break;
            case 4:
                //广告
                AdvertBean advert = item.getAdvert();
                Glide.with(mContext).load(advert.cover_url).into((ImageView) helper.getView(R.id.iv_auto_cover));
                helper.getView(R.id.iv_auto_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the advert type "url" reacts to a tap; other types do nothing. The
                        // web page is started with the advert heading and an empty second string.
                        if ("url".equals(advert.type)) {//H5
                            MyWebViewActivity.Companion.start(mContext, advert.heading, "");
                        }
                    }
                });
                break;
            case 5:
                //banner
                if (item.getList() != null && item.getList().size() > 0) {
                    HomePlaylistsBean bean = item.getList().get(0);
                    Glide.with(mContext).load(bean.cover_url).centerCrop().into((ImageView) helper.getView(R.id.iv_top_banner));
                    helper.setText(R.id.tv_top_banner_title, bean.name);
                    helper.setText(R.id.tv_top_banner_artists, bean.artists);
                    helper.setText(R.id.tv_top_banner_intro, bean.intro);

                    // Only the play area reacts to taps, and it opens album detail by source and
                    // source_id with the banner image as the transition view.
                    helper.getView(R.id.view_top_banner_play).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //专辑详情
                            AlbumListDetailActivity.start(mContext, bean.source, bean.source_id, (ImageView) helper.getView(R.id.iv_top_banner));
                        }
                    });
                }
                break;
            case 6:
                //类目列表
                String name;
                // The English title is used whenever the app language is not Chinese, and the same
                // chosen name is later passed to the more-list screen.
                if(!MultiLanguageUtil.getInstance().isZh()){
                    name = item.getEnTitle();
                }else {
                    name = item.getCnTitle();
                }
                helper.setText(R.id.tv_list_title, name);
                // setVisible keeps the view's space when it is hidden, unlike the setGone calls in
                // the other sections.
                helper.setVisible(R.id.tv_list_more, item.getHasMore());
                RecyclerView rvMusic = helper.getView(R.id.rv_music_list);
                rvMusic.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                HomeMusicAdapter homeMusicAdapter = new HomeMusicAdapter();
                rvMusic.setAdapter(homeMusicAdapter);
                homeMusicAdapter.setNewData(item.getList());
                homeMusicAdapter.setOnItemClickListener((adapter, view, i) -> {
                    HomePlaylistsBean homePlaylistsBean = item.getList().get(i);
                    // The type must be non-null here, because equals is called on it; "album"
                    // opens album detail and anything else opens playlist detail.
                    if(homePlaylistsBean.type.equals("album")){
                        AlbumListDetailActivity.start(mContext,homePlaylistsBean.source,homePlaylistsBean.source_id,(ImageView) view.findViewById(R.id.iv_item_pic));
                    }else {
                        PlayListDetailActivity.start(mContext,homePlaylistsBean.source,homePlaylistsBean.source_id,"",(ImageView) view.findViewById(R.id.iv_item_pic));
                    }
                });
                helper.getView(R.id.tv_list_more).setOnClickListener(view -> {
                    //更多
                    PlayMenuMoreListActivity.start(mContext, name, item.getAttribute(), "shouye");
                });
                break;
            case 7:
                //中banner
                if (item.getList() != null && item.getList().size() > 1) {
                    HomePlaylistsBean bean = item.getList().get(1);
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.lost_logo);
                    Glide.with(mContext).load(bean.cover_url).centerCrop().apply(requestOptions).into((ImageView) helper.getView(R.id.iv_home_middle_banner));
                    helper.getView(R.id.iv_home_middle_banner).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped view is the banner itself, and View.findViewById matches
                            // the view's own id, so it returns that same ImageView.
                            AlbumListDetailActivity.start(mContext,bean.source,bean.source_id,(ImageView) view.findViewById(R.id.iv_home_middle_banner));
                        }
                    });

                }
                break;
        }
    }
}

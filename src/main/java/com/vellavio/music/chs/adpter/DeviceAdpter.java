/*
 * Binds device models for a chooser list, showing each model's localized name and cover image,
 * plus a download marker when the same mac_name appears in the user's stored DSP devices. Each
 * bind reads the stored devices from UserHelper and writes the result back into the item's
 * isDownLoad flag before styling the row.
 */
package com.vellavio.music.chs.adpter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vellavio.music.user.UserHelper;
import com.ruffian.library.widget.RView;

import java.util.List;

//选择设备界面adapter
public class DeviceAdpter extends BaseQuickAdapter<TopadBean, DeviceAdpter.ViewHolder> {

    /**
     * super receives only the layout, so the adapter starts empty and the list argument is not
     * stored.
     */
    public DeviceAdpter(List<TopadBean> dspTypeBeanList) {
        super(R.layout.type_list_item);
    }

    @Override
    protected void convert(ViewHolder helper, final TopadBean item) {

        // Reads the stored devices on every bind; the loop stops at the first matching mac_name,
        // and an item keeps its previous isDownLoad value when the stored list is null or empty.
        List<TopadBean> dspDevices = UserHelper.getDSPDevices();

        if(dspDevices != null) {
            for (int i=0;i<dspDevices.size();i++){
                TopadBean ti = dspDevices.get(i);
                if(ti.mac_name.equals(item.mac_name)) {
                    item.isDownLoad = true;
                    break;
                } else {
                    item.isDownLoad = false;
                }
            }
        }

        //下载图标是否显示
        if (item.isDownLoad) {
            helper.id_img_down.setVisibility(View.VISIBLE);
        } else {
            helper.id_img_down.setVisibility(View.INVISIBLE);
        }
        //设备型号
        String dspName = item.mac_name;
        if(!MultiLanguageUtil.getInstance().isZh()) {    // 当前语言不是中文
            if (!TextUtils.isEmpty(item.en_name)) {
                dspName = item.en_name;
            }
        }
        helper.tv_type_name.setText(dspName);
        //图片地址
        Glide.with(mContext).load(item.cover_url).into(helper.iv_type_pic);

    }

    /**
     * Created by the base adapter for each row; ButterKnife fills the three annotated fields from
     * the item view.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_type_name)
        TextView tv_type_name;
        @BindView(R.id.id_img_down)
        RView id_img_down;
        @BindView(R.id.iv_type_pic)
        ImageView iv_type_pic;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}

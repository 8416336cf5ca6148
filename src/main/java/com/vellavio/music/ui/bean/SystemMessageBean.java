/*
 * Wraps one message's data. type defaults to 2, so unless it is changed, SystemMessageAdapter uses
 * its image layout for the message.
 */
package com.vellavio.music.ui.bean;

import com.vellavio.music.bean.SystemMessageDataBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SystemMessageBean implements MultiItemEntity {

    public int type=2;
    public SystemMessageDataBean.DataBean data;

    @Override
    public int getItemType() {
        return type;
    }
}

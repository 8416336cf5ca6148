/*
 * Shows the exchange-zone layout only. Both setup hooks are empty, so it loads no data.
 */
package com.vellavio.music.home.ui

import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment

class ExchangeZoneFragment : BaseFragment() {

    override fun layoutResId() = R.layout.fragment_exchange_zone

    override fun initDataAndEvent() {
    }

    override fun initDataAndEventLazy() {
    }
}

/*
 * Pages over a fixed fragment list. Each page position maps straight to a list index, and the page
 * count is the list size.
 */
package com.velrivik.bluetoothbattery.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With BEHAVIOR_SET_USER_VISIBLE_HINT, retained fragments are resumed even when off screen.
 */
class BatteryFragmentPagerAdapter(fm: FragmentManager, fragmentList: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
    //添加fragment的集合
    var fragmentList: List<Fragment>

    /**
     * A position outside 0 until fragmentList.size throws IndexOutOfBoundsException from the list
     * lookup.
     */
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    init {
        this.fragmentList = fragmentList
    }
}

/*
 * Screen for one battery device, received as a Parcelable "device" extra. initData reads the
 * extra, hands it to DeviceVm and requests the version. initUi then builds the title bar and a
 * four-page ViewPager tied to an XTabLayout, whose icons swap between selected and normal
 * drawables. initTitleBar reads device, so initData must have run before initUi. An EventBus Event
 * renames the title, a true closeActivityValue finishes the screen, and going back asks the view
 * model to disconnect.
 */
package com.velrivik.bluetoothbattery

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.Event.Event
import com.velrivik.bluetoothbattery.adapter.BatteryFragmentPagerAdapter
import com.velrivik.bluetoothbattery.fragment.BasicFragment
import com.velrivik.bluetoothbattery.fragment.BuyFragment
import com.velrivik.bluetoothbattery.fragment.EventsFragment
import com.velrivik.bluetoothbattery.fragment.UTCFragment
import com.velrivik.bluetoothbattery.vm.DeviceVm
import com.velrivik.tsmart.ble.Util.SmartPowerUtil
import com.velrivik.tsmart.ble.entity.BatteryEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceActivity : BaseActivity<DeviceVm>() {

    /**
     * Indexed by tab position. Both icon arrays and textViewArray must keep the same order and
     * length as the fragment list in initFragment, or the tab listener indexes out of range.
     */
    private val selDrawableArray = arrayOf(
        R.drawable.tab_icon_basic_sel,
        R.drawable.tab_icon_uitc_sel,
        R.drawable.tab_icon_system_sel,
        R.drawable.tab_icon_buy_sel
    )
    private val norDrawableArray = arrayOf(
        R.drawable.tab_icon_basic_nor,
        R.drawable.tab_icon_uitc_nor,
        R.drawable.tab_icon_system_nor,
        R.drawable.tab_icon_buy_nor
    )
    /**
     * Labels under the four tabs; while this is still null, selectTextIndex does nothing.
     */
    private var textViewArray: Array<TextView>? = null
    lateinit var device: BatteryEntity

    override fun initData() {
        textViewArray = arrayOf<TextView>(
            findViewById(R.id.tv_basic),
            findViewById(R.id.tv_info),
            findViewById(R.id.tv_system),
            findViewById(R.id.tv_buy)
        )
        // Throws NullPointerException if the starting Intent carries no parcelable "device" extra.
        device = intent.getParcelableExtra("device")!!
        vm.init(device, this)
        // Registration is paired with unregister in onDestroy, so refreshName only receives events
        // while this screen exists.
        EventBus.getDefault().register(this)
        vm.getVersion()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on the first start; for example, again after returning
        // from MoreActivity.
        vm.initListener()
    }

    override fun initUi() {
        initTitleBar()
        initFragment()
    }

    private fun initFragment() {
        val fragments: MutableList<Fragment> = java.util.ArrayList()
        fragments.add(BasicFragment())
        fragments.add(UTCFragment())
        fragments.add(EventsFragment())
        fragments.add(BuyFragment())

        val adapter = BatteryFragmentPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(
            XTabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tab_layout))
        )
        findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
        // A limit of 3 with four pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        // setupWithViewPager creates tabs from the adapter. They are dropped and rebuilt here so
        // each one gets an icon: the first one selected, the rest normal.
        findViewById<XTabLayout>(R.id.tab_layout).removeAllTabs()
        findViewById<XTabLayout>(R.id.tab_layout)
            .addTab(findViewById<XTabLayout>(R.id.tab_layout).newTab().setIcon(selDrawableArray[0]))
        findViewById<XTabLayout>(R.id.tab_layout).addTab(
            findViewById<XTabLayout>(R.id.tab_layout).newTab().setIcon(norDrawableArray[1])
        )
        findViewById<XTabLayout>(R.id.tab_layout).addTab(
            findViewById<XTabLayout>(R.id.tab_layout).newTab().setIcon(norDrawableArray[2])
        )
        findViewById<XTabLayout>(R.id.tab_layout).addTab(
            findViewById<XTabLayout>(R.id.tab_layout).newTab().setIcon(norDrawableArray[3])
        )

        findViewById<XTabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            XTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: XTabLayout.Tab) {
                // tab.position indexes the normal icons, so position 2 shows tab_icon_system_nor.
                tab.icon = getDrawable(norDrawableArray[tab.position])
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                // Selecting a tab sets its icon, scrolls the pager with animation and shows only
                // the matching label.
                tab.icon = getDrawable(selDrawableArray[tab.position])
                findViewById<ViewPager>(R.id.view_pager).setCurrentItem(tab.position, true)
                selectTextIndex(tab.position)
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {}
        })
        // Matches the initial state, with the first page shown and its tab icon already selected.
        selectTextIndex(0)
    }

    /**
     * Hides the other labels with INVISIBLE, so they keep their layout space. An index outside
     * 0..3 hides all four.
     */
    fun selectTextIndex(index: Int) {
        textViewArray?.let {
            for (i in it.indices) {
                if (i == index) {
                    it[i].visibility = View.VISIBLE
                } else {
                    it[i].visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun initTitleBar() {
        mTitleBar.tv_title?.text = device.name
        mTitleBar.tv_title?.setTextColor(ContextCompat.getColor(this, R.color.white))
        mTitleBar.setRight2Drawable(R.drawable.nav_icon_more)
        mTitleBar.setLeftDrawable(R.drawable.nav_icon_return)
        mTitleBar.tv_right2?.setOnClickListener(this)
        mTitleBar.tv_left?.setOnClickListener(this)
    }

    override fun observeLiveData() {
        vm.closeActivityValue.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // A null value would throw at the !! here.
                if (value!!) {
                    finish()
                }
            }
        })
    }

    override fun removeObserverLiveData() {}

    override fun getCenterLayoutId() = R.layout.device_activity_device

    override fun onClick(v: View) {
        super.onClick(v)
        // The right title-bar button opens MoreActivity with the same device. The left one goes
        // through onBackPressed, so the disconnect there still runs.
        if (v == mTitleBar.tv_right2) {
            val intent = Intent(this, MoreActivity::class.java)
            intent.putExtra("device", device)
            startActivity(intent)
        } else if (v == mTitleBar.tv_left) {
            onBackPressed()
        }
    }

    /**
     * Any Event posted on the bus lands here on the main thread; its content becomes the device's
     * new name and title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshName(event: Event) {
        device.name = event.content
        mTitleBar.tv_title?.text = device.name
    }

    override fun onBackPressed() {
        // Disconnect runs only on back navigation; finishing through closeActivityValue does not
        // pass through here.
        vm.disconnect()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Sets the SmartPowerUtil custom-device flag to true each time this screen is destroyed.
        SmartPowerUtil.setIsCustomDevice(true)
    }
}

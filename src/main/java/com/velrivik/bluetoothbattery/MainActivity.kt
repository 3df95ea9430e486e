/*
 * Scans for Bluetooth LE devices that advertise the service in Constant.UUID_SERVICE, lists them
 * by signal strength under a search filter, and connects to a tapped device before opening
 * DeviceActivity. initData checks that Bluetooth and location are on and asks for location
 * permission; a scan then starts from onPermissionsSuccess, onActivityResult or the bottom card,
 * always through onRefresh. Scan callbacks add results to deviceList, and filterList copies the
 * matching ones into the adapter. isNeedClear, isNeedOpenBle, filterStr and clickPosition are
 * state shared between the scan, connect, permission and EventBus callbacks.
 */
package com.velrivik.bluetoothbattery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.Event.Event
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.CommonCenterDialog
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.tsmart.ble.Util.BleUtil
import com.velrivik.tsmart.ble.Util.Constant
import com.velrivik.tsmart.ble.Util.NumberUtil
import com.velrivik.tsmart.ble.entity.BatteryEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity<BaseViewModel>() {

    //上次点击时间
    var clickTime = 0L
    //点击位置
    var clickPosition = 0
    //Adapter
    private lateinit var deviceListAdapter: BaseRecyclerAdapter<BatteryEntity>
    //Click
    private var itemClicklistener: ItemClickListener = ItemClickListener()
    //Dialog
    lateinit var dialog: CommonCenterDialog
    //是否需要打开蓝牙
    var isNeedOpenBle = false
    //是否需要清空设备追回列表
    var isNeedClear = true
    //过滤文本
    var filterStr = ""
    //搜索到的设备
    var deviceList: MutableList<BatteryEntity> = arrayListOf()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }

    override fun initData() {
        super.initData()
        // BleManager must be set up here before initListener registers the scan callback on it.
        BleManager.instance().init(this)
        //判断蓝牙设备是否打开
        val bluetoothAdapter: BluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // While Bluetooth is off, isNeedOpenBle stops onPermissionsSuccess from scanning, so the
        // first scan waits for the enable result in onActivityResult; declining there finishes the
        // activity.
        if (!bluetoothAdapter.isEnabled) {
            //未打开蓝牙设备打开蓝牙设备
            isNeedOpenBle = true
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Request code 1 is not checked in onActivityResult: any request code other than 0 is
            // taken as the Bluetooth result.
            startActivityForResult(enableBtIntent, 1)
        }
        //权限判断
        permissionsManager?.requestPermissions(
            1, this,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )
        //提示用户打开位置信息
        if(!isLocationEnable()){
            // The dialog is built here only when location is off at startup; otherwise
            // showOpenLocationDialog builds it on first use.
            initDialog()
            showOpenLocationDialog()
        }
        //Listener
        initListener()
        //EventBus
        EventBus.getDefault().register(this)
    }

    override fun initUi() {
        super.initUi()
        //Hint Title
        hideTitleView()
        //设置虚拟栏背景色
        layoutStatusBar?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.colorTitle
            )
        )
        // Each row shows the name and the RSSI with a "dB" suffix, so an RSSI of -60 shows as
        // "-60dB".
        deviceListAdapter =
            object : BaseRecyclerAdapter<BatteryEntity>(this, R.layout.device_list_item) {
                override fun convert(holder: BaseRecyclerHolder, position: Int) {
                    holder.getView<TextView>(R.id.device_name)?.text = getItem(position)?.name
                    holder.getView<TextView>(R.id.device_sign)?.text =
                        (getItem(position)?.rssi.toString()) + "dB"
                }
            }
        // Only taps on layout_item reach ItemClickListener.
        val ids = arrayListOf(R.id.layout_item)
        deviceListAdapter.clickViewIds = ids
        deviceListAdapter.clickListener = itemClicklistener
        //list
        val recyclerView = findViewById<RecyclerView>(R.id.list_ble)
        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = deviceListAdapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every item gets dp10 on the left, right and bottom; only the item at adapter
                // position 0 also has its top offset set, to dp0.
                outRect.left = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp10)
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp10)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp0)
                    outRect.bottom = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp10)
                } else {
                    outRect.bottom = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp10)
                }
            }
        })
    }

    /**
     * Views are matched by comparing v with the views found by id, so this only works because
     * initListener sets this activity as the click listener on exactly these views.
     */
    override fun onClick(v: View) {
        when (v) {
            //图标点击
            findViewById<CardView>(R.id.bottom_layout) -> {
                // A refresh needs location turned on first; otherwise the location dialog is shown
                // and nothing else happens.
                if(!isLocationEnable()){
                    initDialog()
                    showOpenLocationDialog()
                    return
                }
                //判断蓝牙设备是否打开
                val bluetoothAdapter: BluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                // If Bluetooth is off, the same enable request is sent as in initData, and the
                // scan starts from onActivityResult on RESULT_OK.
                if (!bluetoothAdapter.isEnabled) {
                    //未打开蓝牙设备打开蓝牙设备
                    isNeedOpenBle = true
                    val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableBtIntent, 1)
                } else
                    onRefresh()
            }
            findViewById<ImageView>(R.id.iv_search_delete) -> {
                // Clearing the text fires afterTextChanged, which refilters with "" and hides this
                // delete icon.
                findViewById<EditText>(R.id.et_search).setText("")
            }
            else -> {

            }
        }
    }

    private fun initListener() {
        findViewById<CardView>(R.id.bottom_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search_delete).setOnClickListener(this)
        BleManager.instance().setBleScanCallback(object : BleScanCallback {
            override fun onBleScan(device: BleDevice?) {
                // onRefresh sets isNeedClear, so the first callback of a new scan drops the old
                // results; setting it to false right away lets later results add up. The finish
                // and error callbacks repeat this so that a scan with no results also clears the
                // old list.
                if (isNeedClear) {
                    isNeedClear = false
                    deviceList.clear()
                    deviceListAdapter.removeAll()
                }
                // A device is kept only if the string form of its advertised UUIDs contains the
                // service UUID and it has a name.
                val ad = NumberUtil.parseData(device?.scanRecord)
                if (ad.uuids != null && ad.uuids.toString().indexOf(Constant.UUID_SERVICE.toString()) != -1 && device?.name != null) {
                    val patternDrops = """[^\x20-\x7F]""".toRegex()
                    val name = device.name.replace(patternDrops, "")
                    val batteryEntity = BatteryEntity(name, device.mac, device.rssi, device.device)
                    // contains relies on BatteryEntity's equals, so repeated advertisements of the
                    // same device are skipped only as far as that equality allows.
                    if (!deviceList.contains(batteryEntity)) {
                        deviceList.add(batteryEntity)
                        // The String overload rebuilds the visible list from all of deviceList, so
                        // each new device is re-sorted by signal under the current search text.
                        filterList(filterStr)
                    }
                }

            }

            override fun onBleScanFinish() {
                if (isNeedClear) {
                    isNeedClear = false
                    deviceList.clear()
                    deviceListAdapter.removeAll()
                }
                // Hides the spinner and shows the empty view if the scan found no device at all.
                stopAnimation()
            }

            override fun onBleScanError(error: String) {
                playToast("error:" + error);
                // Only the error string "2" also releases all scan clients through BleUtil.
                if ("2" == error) {
                    BleUtil.releaseAllScanClient()
                }
                if (isNeedClear) {
                    isNeedClear = false
                    deviceList.clear()
                    deviceListAdapter.removeAll()
                }
                stopAnimation()
                // Also closes a loading dialog if one is open.
                DialogUtil.dismissDialog()
            }

        })
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit refilters the list; the delete icon is visible only while the text is
                // not empty.
                filterList(s.toString())
                if (s.toString() == "") {
                    findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_search_delete).visibility = View.VISIBLE
                }
            }
        })

    }

    private fun onRefresh() {
        // Setting isNeedClear before the scan starts makes the next scan callback clear the
        // previous results. The scan is started with the value 10.
        isNeedClear = true
        startAnimation()
        BleManager.instance().startScan(10)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData and releases the BLE manager with the activity.
        EventBus.getDefault().unregister(this)
        BleManager.instance().release();
    }

    /**
     * Matching is a case-insensitive substring test on the name, and an empty filter matches every
     * device. With filter "bat", devices "Battery A" (-70), "BAT-2" (-50) and "Meter" (-40) show
     * as BAT-2, then Battery A. The text is saved in filterStr so that scan callbacks reuse it.
     */
    private fun filterList(newText: String) {
        val filterList: MutableList<BatteryEntity> = arrayListOf()
        filterStr = newText
        deviceList.forEach {
            if (it.name.toLowerCase().contains(newText.toLowerCase())) {
                filterList.add(it)
            }
        }
        // With no match, the empty view is shown and the adapter is still given the empty list,
        // which clears the rows.
        if (filterList.size == 0) {
            findViewById<TextView>(R.id.emty_view).visibility = View.VISIBLE
            deviceListAdapter.setItems(filterList)
        } else {
            findViewById<TextView>(R.id.emty_view).visibility = View.GONE
            if (filterList.size > 1)
                // Descending RSSI puts the strongest signal, the value closest to zero, first.
                filterList.sortByDescending { it.rssi }
            deviceListAdapter.setItems(filterList)
        }
    }


    inner class ItemClickListener : RecyclerItemClick<BatteryEntity>() {
        override fun onItemClick(
            adapter: BaseRecyclerAdapter<BatteryEntity>,
            view: View,
            position: Int
        ) {
            // Clicks within 1000 ms of the last accepted click are ignored: clicks at 0 ms and 800
            // ms start only one connection.
            if (System.currentTimeMillis() - clickTime > 1000) {
                // clickPosition indexes the adapter's filtered list. The connect callback and
                // refreshName read it later to find the same entity.
                clickPosition = position
                clickTime = System.currentTimeMillis()
                // isNeedClear is kept false so that a finish or error callback after stopScan
                // leaves the shown list in place.
                isNeedClear = false
                BleManager.instance().stopScan()
                DialogUtil.showLoading(this@MainActivity, "")

                // A new connect callback replaces the old one on each accepted click. Status 1
                // means connected, 0 gives connect_fail, and any other value gives
                // disconnect_timeout. The loading dialog is dismissed in every case.
                BleManager.instance().setBleConnectChangeCallback(object :
                    BleConnectChangeCallback {
                    override fun onConnectChange(status: Int) {
                        if (status == 1) {
                            val gattCharacteristic = BleManager.instance().getGattCharacteristic(
                                Constant.UUID_SERVICE,
                                Constant.UUID_NOTIFY
                            )
                            // DeviceActivity opens only after notifications are turned on for the
                            // notify characteristic; if the service has no such characteristic,
                            // the connection is closed instead.
                            if (gattCharacteristic != null) {
                                BleManager.instance()
                                    .setCharacteristicNotification(gattCharacteristic, true, true)
                                this@MainActivity.startActivity(
                                    Intent(
                                        this@MainActivity,
                                        DeviceActivity::class.java
                                    ).putExtra("device", deviceListAdapter.getItem(clickPosition))
                                )
                            } else {
                                Log.e("BLE", "onConnectionStateChange gattCharacteristic== null")
                                BleManager.instance().close()
                                playToast(R.string.connect_fail)
                            }
                        } else if (status == 0) {
                            playToast(R.string.connect_fail)
                        } else {
                            playToast(R.string.disconnect_timeout)
                        }
                        DialogUtil.dismissDialog()
                    }
                })
                // Connects by the MAC of the clicked row, with the value 15 passed along.
                BleManager.instance()
                    .connect(true, deviceListAdapter.getItem(position)?.mac, 15)

            }
        }

    }

    //动画相关
    private fun startAnimation() {
        // The animation is attached only if none is set and started only if it has not started, so
        // repeated refreshes do not restart the spin. The empty view stays hidden while scanning.
        findViewById<ImageView>(R.id.image_rotate).visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading_anim)
        if (findViewById<ImageView>(R.id.image_rotate).animation == null) {
            findViewById<ImageView>(R.id.image_rotate).animation = animation
        }
        if (!findViewById<ImageView>(R.id.image_rotate).animation.hasStarted()) {
            findViewById<ImageView>(R.id.image_rotate).startAnimation(animation)
        }
        findViewById<TextView>(R.id.emty_view).visibility = View.GONE
    }


    private fun stopAnimation() {
        findViewById<ImageView>(R.id.image_rotate).visibility = View.GONE
        findViewById<ImageView>(R.id.image_rotate).clearAnimation()
        // The empty view depends on deviceList, not on the filtered list, so it appears here only
        // when the scan found nothing at all.
        if (deviceList.isEmpty())
            findViewById<TextView>(R.id.emty_view).visibility = View.VISIBLE
    }


    override fun onPermissionsSuccess(requestCode: Int) {
        // Scans only for permission request 1, with location on and no Bluetooth enable request
        // pending.
        if (requestCode == 1 && isLocationEnable() && !isNeedOpenBle) {
            onRefresh()
        }
    }


    /**
     * Runs on the main thread. It renames the entity at clickPosition, the device last connected
     * from the list, to the event's content and redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshName(event: Event) {
        deviceListAdapter.getItem(clickPosition)?.name = event.content
        deviceListAdapter.notifyDataSetChanged()
    }


    /**
     * Adds one device to the adapter if it matches filterStr, without sorting and without updating
     * the empty view.
     */
    private fun filterList(device: BatteryEntity) {
        if (TextUtils.isEmpty(filterStr))
            deviceListAdapter.addData(device)
        else {
            if (device.name.toLowerCase().contains(filterStr.toLowerCase()))
                deviceListAdapter.addData(device)
        }

    }

    //定位是否打开
    private fun isLocationEnable(): Boolean {
        // From KitKat on, location counts as enabled when LOCATION_MODE is anything but off;
        // before that, when the allowed-providers string is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val locationMode = Settings.Secure.getInt(
                contentResolver,
                Settings.Secure.LOCATION_MODE
            )
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return !TextUtils.isEmpty(locationProviders)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 comes back from the location settings screen, so location is checked again and
        // the dialog is shown again if it is still off.
        if (requestCode == 0) {
            if (isLocationEnable()) {
                onRefresh()
            }else{
                showOpenLocationDialog()
            }
        } else { //返回码为打开蓝牙的返回码
            // Bluetooth was enabled. Clearing isNeedOpenBle lets later permission results scan,
            // but location must also be on before this scan starts.
            if (resultCode == RESULT_OK) {
                if (isLocationEnable()) {
                    isNeedOpenBle = false
                    onRefresh()
                } else {
                    //弹窗需要开启定位
                    showOpenLocationDialog()
                }
            } else finish()
        }
    }

    private fun initDialog() {
        // Confirm opens the system location settings with request code 0, which onActivityResult
        // handles, and dismisses the dialog. Cancel finishes the activity, because scanning needs
        // location.
        dialog = CommonCenterDialog.Builder(this)
            .setTitle(getString(R.string.location_dialog_title))
            .setConfirm(getString(R.string.location_dialog_confirm))
            .setCancel(getString(R.string.location_dialog_cancle))
            .setContent(getString(R.string.location_dialog_content))
            .setNotInput()
            .setOnConfirmClickListener(object :CommonCenterDialog.OnConfirmClickListener{
                override fun onConfirm(input: String?) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, 0)
                    dialog.dismiss()
                }
            })
            .setOnCancleClickListener(object :CommonCenterDialog.OnCancleClickListener{
                override fun onCancle() {
                    finish()
                }

            })
            .build()
    }


    //打开定位弹窗
    private fun showOpenLocationDialog() {
        // dialog is lateinit: it is built here when location was on at the start. The isShowing
        // check keeps the dialog from being shown twice.
        if (!::dialog.isInitialized) initDialog()
        if(dialog.isShowing){
            return
        }
        dialog.show()
    }




}

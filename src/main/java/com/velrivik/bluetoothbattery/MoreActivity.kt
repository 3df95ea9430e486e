/*
 * Shows a battery device's details and gates three actions behind a numeric code dialog: renaming
 * the device, opening the info page and, through a long press once storage permissions are
 * granted, starting a firmware upgrade. The device comes in as the "device" Parcelable extra and
 * is changed in place when it is renamed. A rename writes the new name over BLE through WriteValue
 * and sendData, then posts an Event on EventBus. An upgrade picks the newest matching .bin file in
 * Constant.DIRECTORY and passes its name to UpdatingActivity. Every dialog goes through the one
 * dialog field, so each step dismisses the previous dialog before it shows its own.
 */
package com.velrivik.bluetoothbattery

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.Event.Event
import com.velrivik.base.views.CommonCenterDialog
import com.velrivik.base.views.InputEditext
import com.velrivik.lib.ble.BleManager
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.tsmart.ble.Util.Constant
import com.velrivik.tsmart.ble.entity.BatteryEntity

import java.io.File
import java.util.Collections
import java.util.Comparator

import org.greenrobot.eventbus.EventBus

class MoreActivity : BaseActivity<BaseViewModel>(), View.OnLongClickListener {

    lateinit var device : BatteryEntity
    /**
     * Set only by update after a matching file is found, and read by goUpdating when the upgrade
     * is confirmed.
     */
    lateinit var fileName : String

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_more
    }

    override fun initUi() {
        // The "device" extra is required; the !! throws if the launching intent lacks it.
        device = intent.getParcelableExtra<BatteryEntity>("device")!!
        mTitleBar.tv_title?.apply {
            text = getString(R.string.more)
            setTextColor(ContextCompat.getColor(this@MoreActivity,R.color.white))
        }

        mTitleBar.setLeftDrawable(R.drawable.nav_icon_return)
        mTitleBar.tv_left?.setOnClickListener(this)
        findViewById<TextView>(R.id.text_name).text = device.name
        findViewById<TextView>(R.id.text_version).text = versionName()
        // With no version reported, both the version row and its divider are hidden, so the row
        // stays registered for clicks but cannot be tapped.
        if(device.getVersion() == null || TextUtils.isEmpty(device.getVersion())) {
            findViewById<RelativeLayout>(R.id.device_version_layout).visibility = View.GONE
            findViewById<View>(R.id.view_version).visibility = View.GONE
        }else {
            findViewById<TextView>(R.id.text_device_version).text = device.getVersion()
        }
        findViewById<RelativeLayout>(R.id.name_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.version_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.more_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.device_version_layout).setOnClickListener(this)

        // The long press is attached only when the battery type is 0, so the upgrade path is
        // reachable only for that type.
        if(device.getmBatteryType() == 0) {
            findViewById<View>(R.id.bottom_view).setOnLongClickListener(this)
        }
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        // Views are matched by identity against fresh findViewById lookups; the two version rows
        // match but do nothing.
        if(v == mTitleBar.tv_left) {
            onBackPressed()
        }else if(v == findViewById<RelativeLayout>(R.id.name_layout)) {
            login(0)
        }else if(v == findViewById<RelativeLayout>(R.id.more_layout)) {
            login(1)
        }else if(v == findViewById<RelativeLayout>(R.id.version_layout)) {
        }else if(v == findViewById<RelativeLayout>(R.id.device_version_layout)) {
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Request code 101 links this request to onPermissionsSuccess and onPermissionsFailure;
        // returning false leaves the long press unconsumed.
        permissionsManager?.requestPermissions(
            101,
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return false
    }

    override fun onPermissionsSuccess(requestCode: Int) {
        if (requestCode == 101) {
            login(2)
            // The upgrade directory is created if it is missing, so that update can list it once
            // the code is accepted.
            val file = File(Constant.DIRECTORY)
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }

    override fun onPermissionsFailure(requestCode: Int) {
        if(requestCode == 101) {
            playToast("请同意授权")
        }
    }

    /**
     * @param type : 0:名称   1:更多   2:升级
     */
    private fun login(type : Int) {
        // The old dialog is dismissed before the shared reference is replaced; otherwise it would
        // stay on screen with nothing left to dismiss it.
        dialog?.dismiss()
        dialog = CommonCenterDialog.Builder(this)
            .setTitle(getString(R.string.login_title))
            .setConfirm(getString(R.string.confirm))
            .setCancel(getString(R.string.cancel))
            .setContent("","")
            .setInputDigit()
            .setOnConfirmClickListener(object : CommonCenterDialog.OnConfirmClickListener {
                // Empty input only shows a tip, and a wrong code only shows an error toast, so in
                // both cases the code dialog is left open; a correct code leads to rename,
                // goInfoPage or update, and each of these dismisses it.
                override fun onConfirm(input: String) {
                    if(input == "") {
                        playToast(R.string.pw_empty_tip)
                    }else {
                        if(type == 0) {
                            if(input == "5678") {
                                rename()
                            }else {
                                showPwErrorToast()
                            }
                        }
                        if(type == 1) {
                            if(input == "1234") {
                                goInfoPage()
                            }else {
                                showPwErrorToast()
                            }
                        }
                        if(type == 2) {
                            if(input == "6666") {
                                update()
                            }else {
                                showPwErrorToast()
                            }
                        }
                    }
                }
            }).build()
        dialog?.show()
    }

    /**
     * One slot shared by the code, rename and upgrade dialogs, so at most one of them is tracked
     * at a time.
     */
    internal var dialog: CommonCenterDialog? = null

    private fun goInfoPage() {
        // InfoActivity receives the same device entity under the same "device" key.
        val intent = Intent(this,InfoActivity::class.java)
        intent.putExtra("device",device)
        startActivity(intent)
        dialog?.dismiss()
    }

    private fun showPwErrorToast() {
        playToast(R.string.pw_error_tip)
    }

    private fun showNameErrorToast() {
        playToast(R.string.name_content)
    }

    private fun rename() {
        dialog?.dismiss()
        // The field is prefilled with the displayed name, trimmed; '_' is allowed as a special
        // character, and input error types 1 and 2 map to the illegal-character and name-length
        // toasts.
        dialog = CommonCenterDialog.Builder(this)
            .setTitle(getString(R.string.edit_name))
            .setConfirm(getString(R.string.confirm))
            .setCancel(getString(R.string.cancel))
            .setContent(findViewById<TextView>(R.id.text_name).text.toString().trim(),getString(R.string.name_error_tip))
            .setOnConfirmClickListener(object : CommonCenterDialog.OnConfirmClickListener {

                override fun onConfirm(input: String) {
                    if(TextUtils.isEmpty(input)) {
                        playToast(R.string.name_empty_tip)
                        return
                    }

                    // Names longer than 18 characters are rejected, counted in UTF-16 characters
                    // and not in bytes.
                    if(input.length > 18) {
                        showNameErrorToast()
                        return
                    }

                    // The label, the entity and the EventBus post change only when the write was
                    // handed off; if the characteristic is missing, the dialog stays open with no
                    // message.
                    if(WriteValue(input)) {
                        findViewById<TextView>(R.id.text_name).text = input
                        device.setName(input)
                        EventBus.getDefault().post(Event(input))
                        dialog?.dismiss()
                    }
                }
            })
            .setSpecialCharacters("_")
            .setOnErrorInputListener(object : InputEditext.ErrorInputListener {
                override fun onErrorInput(type: Int) {
                    when(type) {
                        1 -> playToast(getString(R.string.input_character_illegal))
                        2 -> showNameErrorToast()
                    }
                }
            })
            .build()
        dialog?.show()
    }

    /**
     * The code dialog is dismissed first, and the same "no file" toast covers a directory that
     * cannot be listed (null), an empty one and one with no matching names.
     */
    private fun update() {
        dialog?.dismiss()
        val root = File(Constant.DIRECTORY)
        val files = root.listFiles()
        if(files == null) {
            playToast("无升级文件")
            return
        }
        if(files.isEmpty()) {
            playToast("无升级文件")
            return
        }
        val names = ArrayList<String>()
        files.forEach { file ->
            if(file.name.startsWith("升级包") && file.name.endsWith(".bin"))
                names.add(file.name)
        }
        if(names.size == 0) {
            playToast("无升级文件")
            return
        }
        // Names are sorted in descending string order so that names[0] is the greatest. For
        // example, with names ending "_v2.bin" and "_v10.bin", '2' is greater than '1', so
        // "_v2.bin" is chosen.
        Collections.sort(names, object : Comparator<String> {
            override fun compare(o1: String, o2: String): Int {
                return o2.compareTo(o1)
            }
        })
        fileName = names[0]
        dialog = CommonCenterDialog.Builder(this)
            .setTitle(getString(R.string.battery_update))
            .setConfirm(getString(R.string.battery_update_confirm))
            .setCancel(getString(R.string.cancel))
            .setContent("获取到电池升级包：\n$fileName\n是否现在升级?")
            .setNotInput()
            .setOnConfirmClickListener(object : CommonCenterDialog.OnConfirmClickListener{
                override fun onConfirm(input: String) {
                    goUpdating()
                }
            })
            .build()
        dialog?.show()
    }

    private fun goUpdating() {
        dialog?.dismiss()
        // Status 4 skips the charge and load checks. Otherwise SOC must be above 30 and the
        // absolute current at most 100: SOC 31 with current -150 is refused for the load, and SOC
        // 30 is refused whatever the current.
        if(device.getmStatus() == 4) {
            val intent = Intent(this,UpdatingActivity::class.java)
            intent.putExtra("softname",fileName)
            startActivity(intent)
            return
        }
        if(device.getmSoc() > 30) {
            if(Math.abs(device.getmCurrent()) > 100) {
                playToast("请断开电池负载或充电器")
                return
            }

            val intent = Intent(this,UpdatingActivity::class.java)
            intent.putExtra("softname",fileName)
            startActivity(intent)
        }else {
            playToast("请确保SOC > 30%")
        }
    }

    /**
     * The payload is the name's bytes followed by one byte holding the character count. For
     * example, "Bat_1" gives 6 bytes, and the last one is 5; the 18-character limit keeps that
     * count within one byte.
     */
    fun WriteValue(strValue : String) : Boolean{
        var datas = ByteArray(strValue.length + 1)
        System.arraycopy(strValue.toByteArray(),0,datas,0,strValue.length)
        datas[strValue.length] = strValue.length.toByte()
        return sendData(datas)
    }

    /**
     * Returns null when the package lookup fails, and the version label then shows empty.
     */
    private fun versionName(): String? {
        var versionName: String? = null
        try {
            versionName = getPackageManager().getPackageInfo(
                getPackageName(),
                0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    /**
     * True means only that the rename characteristic was found and the data was passed to
     * BleManager.send; false means nothing was sent.
     */
    private fun sendData(datas: ByteArray) : Boolean {
        var data = BleData()
        var characteristic = BleManager.instance().getGattCharacteristic(Constant.UUID_SERVICE,Constant.UUID_RENAME)
        if(characteristic != null) {
            characteristic.value = datas
            data.setData(datas)
            data.setUuidServices(Constant.UUID_SERVICE)
            data.setUuidCharacteristic(Constant.UUID_RENAME)
            data.setNeedReadCharacteristic(false)
            data.setRead(false)
            BleManager.instance().send(data)
            return true
        }
        return false
    }
}

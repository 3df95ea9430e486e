/*
 * Shows a contact page whose three rows (telephone, website, e-mail) each open an outside app when
 * tapped. initListener registers the fragment as the click handler for every row. onClick then
 * tells the rows apart by looking each one up again and comparing it with the tapped view, and
 * hands the text shown in the layout to callPhone or sendEmail. No view-model data is read here.
 */
package com.velrivik.bluetoothbattery.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velrivik.base.BaseSharedViewModelFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.bluetoothbattery.R

class BuyFragment :
    BaseSharedViewModelFragment<BaseViewModel>() , View.OnClickListener{
    override fun getLayoutId()= R.layout.device_fragment_buy

    override fun initUi() {}

    override fun initData() {}

    override fun initLiveData() {}

    /**
     * All lookups go through requireView(), so this must run after the layout has been inflated.
     */
    override fun initListener() {
        requireView().findViewById<RelativeLayout>(R.id.item_telephone).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.item_web).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.item_email).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if(view == requireView().findViewById<RelativeLayout>(R.id.item_telephone)){
            val phoneNum = requireView().findViewById<TextView>(R.id.phone)
            callPhone(phoneNum.text.toString())
        }else if( view == requireView().findViewById<RelativeLayout>(R.id.item_web)){
            val uri = Uri.parse("http://"+getString(R.string.web))

            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }else if(view == requireView().findViewById<RelativeLayout>(R.id.item_email)){
            // Skipped when the fragment is detached. The subject and body are passed empty, so
            // only the address shown in the layout is filled in.
            activity?.let {
                val email  = requireView().findViewById<TextView>(R.id.email)
                sendEmail(it, "", "", email.text.toString())

            }

        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number prefilled; the user still has to place the
     * call.
     */
    fun callPhone(phoneNum: String) {
    val mIntent = Intent(Intent.ACTION_DIAL);
    mIntent.data = Uri.parse("tel:" + phoneNum);
    startActivity(mIntent);
    }

    /**
     * The address goes both into the mailto URI and into EXTRA_EMAIL. The chooser lets the user
     * pick the mail app, with its title taken from a string resource.
     */
    fun sendEmail(context:Context,title: String, content: String, address: String) {
        val uri = Uri.parse("mailto:${address}")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))    // 接收人
        intent.putExtra(Intent.EXTRA_SUBJECT, title)    // 主题
        intent.putExtra(Intent.EXTRA_TEXT, content)     // 内容
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK           // 设置任务栈
        context.startActivity(Intent.createChooser(intent, getString(R.string.select_mail)))
    }

}

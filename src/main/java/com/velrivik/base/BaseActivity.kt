/*
 * Provides an abstract activity shell that loads a shared frame of status bar strip, title bar and
 * center area, then places the subclass's center layout inside it and gets a ViewModel whose class
 * comes from the generic type argument. onCreate runs a fixed order: base layout, registration
 * with ActivityManager, permissions manager, center view, status bar sizing, ViewModel, title bar
 * handle, view lookups, then the initData, initUi and observeLiveData hooks. The ViewModel's
 * loading and toast LiveData drive DialogUtil and SingleToast. onDestroy removes the
 * forever-observers, clears pending Handler messages and unregisters from ActivityManager.
 */
package com.velrivik.base

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

/**
 * Subclasses must name the concrete VM type in their own superclass declaration, because initVM
 * reads it from there by reflection.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener,
    PermissionsManager.RequestPermissionCallBack {
    //底部
    @JvmField
    var layoutBase: ConstraintLayout? = null

    //中间
    @JvmField
    var layoutCenter: FrameLayout? = null

    //顶部
    @JvmField
    var layoutTitle: ConstraintLayout? = null
    /**
     * Holds the view_top strip, whose height setStatusBar sets to the system status bar height.
     */
    var layoutStatusBar: View? = null

    /**
     * 状态栏高度
     */
    @JvmField
    var statusBarHeight = 44
    /**
     * Created in onCreate with this activity as its callback, and fed by
     * onRequestPermissionsResult.
     */
    protected var permissionsManager: PermissionsManager? = null

    /**
     * 获取中间界面的布局Id
     * @return
     */
    @LayoutRes
    protected abstract fun getCenterLayoutId(): Int

    /**
     * Assigned in onCreate after initVM, so reading it before then throws.
     */
    lateinit var mTitleBar: BaseActivityTitleHandle

    /**
     * Set by initVM in onCreate; onDestroy dereferences it to remove the toast observers.
     */
    lateinit var vm: VM

    /**
     * onDestroy passes null to removeCallbacksAndMessages, which drops every pending callback and
     * message, so nothing posted here runs after destruction.
     */
    @JvmField
    var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //加载基础框架
        setContentView(R.layout.activity_base)

        //保存Activity
        ActivityManager.getManager().addActivity(this)
        permissionsManager = PermissionsManager(this)
        //如果子类已经有传布局了,则加入到中间区域
        setCenterView()
        //设置异形屏
        setStatusBar()
        // The ViewModel must exist before initData, initUi and observeLiveData run below.
        initVM()
        // Looks up title bar views in activity_base, so it has to follow setContentView.
        mTitleBar = BaseActivityTitleHandle(
            this,
            findViewById(R.id.tv_left),
            findViewById(R.id.tv_title),
            findViewById(R.id.tv_right1),
            findViewById(R.id.tv_right2)
        )
        layoutBase = findViewById(R.id.layout_base)
        layoutStatusBar = findViewById(R.id.view_top)
        layoutCenter = findViewById(R.id.layout_center)
        layoutTitle = findViewById(R.id.title_bar)
        // false leaves out LIGHT_STATUS_BAR, so the status bar icons stay light, while content is
        // still laid out behind the status bar.
        setAndroidNativeLightStatusBar(false)
        initData()
        initUi()
        // Runs after initUi, so this color overrides any background a subclass set on the title
        // bar or status strip in that hook.
        layoutTitle?.setBackgroundColor(ContextCompat.getColor(this,R.color.variable_7))
        layoutStatusBar?.setBackgroundColor(ContextCompat.getColor(this,R.color.variable_7))

        // Subscriptions come last, so subclass observers see the views and data prepared by the
        // hooks above.
        observeLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeObserverLiveData()
        // These observers were added with observeForever, which is not bound to the lifecycle, so
        // only these calls stop the ViewModel from calling into this destroyed activity.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        mHandler.removeCallbacksAndMessages(null)
        ActivityManager.getManager().removeActivity(this@BaseActivity)
    }

    protected abstract fun observeLiveData()
    protected abstract fun removeObserverLiveData()

    private fun initVM() {
        // Takes the first type argument of the direct generic superclass; for class LoginActivity
        // : BaseActivity<LoginViewModel>() it resolves LoginViewModel. If the direct superclass is
        // not parameterized, the cast throws ClassCastException.
        vm = ViewModelProviders.of(this).get((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>)
        // A null or false value dismisses the dialog; only true shows it.
        vm.loadingShow.observe(this, Observer { show ->
            if (show != null && show) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    /**
     * Kept in a field so onDestroy can remove this exact instance.
     */
    private val toastObserve: Observer<String> =
        object : Observer<String> {
            override fun onChanged(s: String?) {
                playToast(s)
            }
        }

    /**
     * Null ids are ignored; any other value is resolved as a string resource.
     */
    private val toastObserveRes: Observer<Int> = object : Observer<Int>{
        override fun onChanged(resId: Int?) {
            if (resId != null) {
                playToast(getString(resId))
            }
        }

    }

    protected open fun initData() {

    }

    protected open fun initUi() {

    }

    protected fun hideTitleView() {
        layoutTitle?.visibility = View.GONE
    }

    protected fun showTitleView() {
        layoutTitle?.visibility = View.VISIBLE
    }


    /**
     * 处理中间View的逻辑
     */
    private fun setCenterView() {
        // A zero or negative id skips inflation and shows a toast instead, which leaves the center
        // area empty.
        if (getCenterLayoutId() > 0) {
            // The view is inflated without a parent, so its root layout params are dropped; the
            // params below make it fill the center FrameLayout.
            val contentView = layoutInflater.inflate(
                getCenterLayoutId(),
                null
            )
            val params =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(R.id.layout_center).addView(
                contentView,
                params
            )
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }

    override fun onClick(v: View) {}

    /**
     * 显示Toast
     *
     * @param msg
     */
    fun playToast(msg: String?) {
        // Uses the application context so the toast keeps no reference to this activity.
        SingleToast.show(applicationContext, msg)
    }
    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }
    /**
     * 显示弹窗
     *
     */
    fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    fun showLoading(msg: String) {
        DialogUtil.showLoading(this, msg, true)
    }
    fun showLoadingCancelable() {
        DialogUtil.showLoading(this,"",true)
    }
    /**
     * 取消弹窗
     */
    fun dismissLoading() {
        DialogUtil.dismissDialog()
    }

    fun setStatusBarBg(
        colorRes: Int
    ) {
        // setStatusBar passes 0 here, and setBackgroundResource(0) removes the background.
        findViewById<View>(R.id.view_top).setBackgroundResource(colorRes)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setStatusBar() {
        //设置状态栏背景透明
        setStatusBarBg(0)
        //android 4.4以上 切割刘海屏幕
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, converts
            // it to pixels and sizes view_top to match.
            val dimenClass = Class.forName("com.android.internal.R\$dimen")
            val obj =
                dimenClass.newInstance()
            val field = dimenClass.getField("status_bar_height")
            val resId =
                Integer.parseInt(field[obj].toString())
            // This local shadows the field; the assignment below copies the value into the field
            // for subclasses.
            val statusBarHeight = resources.getDimensionPixelSize(resId)
            var params =
                findViewById<View>(R.id.view_top)
                    .layoutParams
            params.height = statusBarHeight
            this.statusBarHeight = statusBarHeight
            findViewById<View>(R.id.view_top)
                .layoutParams = params
            // A translucent status bar lets content draw under it, and view_top fills that space.
            window
                .addFlags(
                    WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_STATUS
                )
        } catch (e: Exception) {
            // When reflection fails, view_top keeps its layout height and statusBarHeight keeps
            // its previous value (44 by default), but the translucent flag is still set.
            val attributes = window.attributes
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = attributes
        }
    }

    fun onLeftClick(v: View) {
        onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is forwarded to the manager created in onCreate.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Empty defaults; subclasses override them to react per request code.
     */
    override fun onPermissionsSuccess(requestCode: Int) {}
    override fun onPermissionsFailure(requestCode: Int) {}

    /**
     * true adds LIGHT_STATUS_BAR for dark icons, and false uses LAYOUT_STABLE instead; both
     * branches keep LAYOUT_FULLSCREEN and overwrite any other visibility flags.
     */
    fun setAndroidNativeLightStatusBar(dark: Boolean) {
        val decorView: View = window.decorView
        if (dark) {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

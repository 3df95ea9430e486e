/*
 * A base fragment that fetches a view model shared with its host activity and shows that view
 * model's loading flag as a dialog and its text messages as toasts. onAttach stores the host, and
 * initVM, run from onCreate, needs it to pick the activity scope. onViewCreated then runs the four
 * abstract init hooks in a fixed order. A visibility flag follows the lifecycle as well as
 * setUserVisibleHint and onHiddenChanged, and the latter two call lazyLoad once per view. The
 * title helpers forward text to the host activity's title bar.
 */
package com.velrivik.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

abstract class BaseSharedViewModelFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {
    //当前Fragment是否可见
    private var isVisibleToUser: Boolean = false

    var lazyLoad: Boolean = true

    var mActivity: BaseActivity<*>? = null

    lateinit var vm: VM

    fun isVisibleToUser(): Boolean {
        return isVisibleToUser
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVM()
    }

    @Suppress("UNCHECKED_CAST")
    private fun initVM() {
        //绑定viewModel
        val vmClass = (this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        // The class comes from the first type argument of the direct superclass, so a subclass
        // must extend this class directly with a concrete view model type. The view model is
        // scoped to the activity, so every fragment of that activity gets the same instance.
        // mActivity is only set for a BaseActivity host; any other host makes this line throw.
        this.vm = ViewModelProviders.of(mActivity!!).get(vmClass)
        vm.loadingShow.observe(this, object : Observer<Boolean> {
            override fun onChanged(show: Boolean?) {
                // A null or false value dismisses the dialog. This observer is tied to this
                // fragment's lifecycle, so it needs no manual removal.
                if (show != null && show) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            }
        })
        // The activity's view model outlives this fragment, so onDestroy removes this observer.
        vm.toastShow.observeForever(toastObserve)
    }

    /**
     * Property initializers run when the fragment is constructed, so this is non-null by the time
     * initVM registers it in onCreate.
     */
    private val toastObserve = Observer<String> { s -> playToast(s) }

    override fun onDestroy() {
        super.onDestroy()
        vm.toastShow.removeObserver(toastObserve)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 or less falls back to the default Fragment view creation. Otherwise the
        // layout is inflated with no parent.
        return if (getLayoutId() > 0) inflater.inflate(getLayoutId(), null) else super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before observers and listeners, and data loads last, so data callbacks
        // can rely on both.
        initUi()
        initLiveData()
        initListener()
        initData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity<*>) {
            this.mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume set the flag, and onPause and onStop clear it, so it reads false
        // from pause onward.
        isVisibleToUser = true
    }

    override fun onStop() {
        super.onStop()
        isVisibleToUser = false
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Re-arms lazy loading so a recreated view loads again on its next visibility change.
        lazyLoad = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs only while attached, because this callback can arrive before the fragment is added.
        if (isAdded && isVisibleToUser) {
            if (lazyLoad) {
                lazyLoad()
            }
        }
        Log.i("visible", javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden maps to not visible. For example, onHiddenChanged(false) makes the fragment
        // visible and can trigger lazyLoad.
        this.isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser) {
            if (lazyLoad) {
                lazyLoad()
            }
        }
        Log.i("visible", javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }

    /**
     * 设置标题栏文字
     */
    protected fun setTitleCenter(title: String) {
        // The safe calls make these setters do nothing while detached or when the host has no
        // title bar.
        this.mActivity?.mTitleBar?.setTitleText(title)
    }

    /**
     * 设置标题栏左侧文字
     */
    protected fun setTitleLeft(title: String) {
        this.mActivity?.mTitleBar?.setLeftText(title)
    }

    /**
     * 设置标题栏右侧第一个view文字
     */
    protected fun setTitleRight1(title: String) {
        this.mActivity?.mTitleBar?.setRight1Text(title)
    }

    /**
     * 设置标题栏右侧第二个view文字
     */
    protected fun setTitleRight2(title: String) {
        this.mActivity?.mTitleBar?.setRight2Text(title)
    }

    /**
     * 提示
     */
    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    /**
     * 提示
     */
    fun playToast(@StringRes msgRes: Int) {
        SingleToast.show(context, getString(msgRes))
    }

    /**
     * 显示加载等待框
     */
    fun showLoading() {
        DialogUtil.showLoading(context, "")
    }

    /**
     * 显示加载等待框
     */
    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    /**
     * 取消加载等待框
     */
    fun dismissLoading() {
        DialogUtil.dismissDialog()
    }

    /**
     * Clearing the flag keeps the load to once per view. An override that skips super runs again
     * on every visibility change.
     */
    open fun lazyLoad() {
        lazyLoad = false
    }

    /**
     * 初始化ui
     */
    protected abstract fun initUi()

    /**
     * 初始化LiveData观察
     */
    protected abstract fun initLiveData()

    /**
     * 初始化ui监听
     */
    protected abstract fun initListener()

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 获取布局id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * 点击事件, 默认不处理
     */
    override fun onClick(view: View) {

    }

    /**
     * 点击标题栏文字回调
     * @return 是否消耗事件
     */
    fun onTitleClick(viewTitle: View): Boolean {
        return false
    }

    /**
     * 点击标题栏左侧文字回调
     * @return 是否消耗事件
     */
    fun onTitleLeftClick(viewTitle: View): Boolean {
        return false
    }

    /**
     * 点击标题栏右侧第一个view文字回调
     * @return 是否消耗事件
     */
    fun onTitleRight1Click(viewTitle: View): Boolean {
        return false
    }

    /**
     * 点击标题栏右侧第二个view文字回调
     * @return 是否消耗事件
     */
    fun onTitleRight2Click(viewTitle: View): Boolean {
        return false
    }
}

/*
 * Provides an abstract fragment that inflates its layout, resolves a ViewModel from its generic
 * type argument and tracks whether it is shown to the user. The ViewModel is created in onCreate,
 * before any view exists. onViewCreated then calls initUi, initLiveData, initListener and initData
 * in that order. Visibility is updated by start/stop, resume/pause, ViewPager hints and hide/show.
 * The last two call lazyLoad while the lazyLoad flag is true, and onDestroyView sets the flag
 * again. The title setters reach the host BaseActivity's title bar only while it is attached.
 */
package com.velrivik.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {
    /**
     * 是否可见
     */
    var isVisibleToUser : Boolean = false
        /**
         * Written only by the lifecycle and visibility callbacks in this class.
         */
        private set

    /**
     * 依附的Activity
     */
    var mActivity: BaseActivity<*>? = null

    /**
     * 获取布局ID
     *
     * @return 布局文件id
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 初始化监听
     */
    protected abstract fun initListener()

    /**
     * 初始化UI控件
     */
    protected abstract fun initUi()

    /**
     * 订阅LiveData
     */
    protected abstract fun initLiveData()

    /**
     * ViewModel
     */
    lateinit var vm: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so vm is ready when initLiveData subscribes.
        initVM()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A zero or negative id falls back to Fragment's default, which returns null here because
        // Fragment() is given no layout id; without a view, onViewCreated and its init hooks never
        // run.
        return if (getLayoutId() > 0) {
            // Inflated with no parent, so the root's layout_* attributes are not applied by the
            // container.
            inflater.inflate(getLayoutId(), null)
        } else super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before the LiveData subscriptions and listeners, and data loading comes
        // last.
        initUi()
        initLiveData()
        initListener()
        initData()

    }

    private fun initVM() {
        vm = ViewModelProviders.of(this).get(
            (javaClass
                .genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        )
        // observe(this) binds this observer to the fragment's lifecycle, not the view's, so it
        // stays active while the view is recreated.
        vm.loadingShow.observe(this, Observer { show ->
            if (show != null && show) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        // observeForever is not tied to the lifecycle, so onDestroy removes it: the ViewModel can
        // outlive this fragment.
        vm.toastShow.observeForever(toastObserve)
    }

    /**
     * Stored in a field so onDestroy can remove this same instance.
     */
    private val toastObserve: Observer<String> = object : Observer<String> {
        override fun onChanged(s: String?) {
            playToast(s)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.toastShow.removeObserver(toastObserve)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity stays null when the host is not a BaseActivity, and the title setters then do
        // nothing.
        if (context is BaseActivity<*>) {
            mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onStart() {
        super.onStart()
        // onResume sets it again, and both onPause and onStop clear it.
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
        // Re-arms lazy loading, so lazyLoad runs again the next time the page becomes visible
        // after its view is recreated.
        lazyLoad = true
    }

    /**
     * ViewPager中页面切换时回调
     *
     * @param isVisibleToUser 是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The hint can arrive before the fragment is added; in that case lazyLoad waits for a
        // later visible callback.
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    /**
     * 非ViewPager中页面切换时回调
     *
     * @param hidden true: 隐藏
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // hidden is inverted; for example, hide() passes true, which clears isVisibleToUser and
        // skips lazyLoad.
        isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }

    /**
     * 设置标题栏
     */
    protected fun setTitleCenter(title: String) {
        // Does nothing while detached, because mActivity is null then.
        mActivity?.mTitleBar?.setTitleText(title)
    }

    protected fun setTitleLeft(title: String) {
        mActivity?.mTitleBar?.setLeftText(title)
    }

    protected fun setTitleRight1(title: String) {
        mActivity?.mTitleBar?.setRight1Text(title)
    }

    protected fun setTitleRight2(title: String) {
        mActivity?.mTitleBar?.setRight2Text(title)
    }

    /**
     * 标题点击回调
     */
    fun onTitleClick(viewTitle: View): Boolean {
        return false
    }

    fun onTitleLeftClick(viewTitle: View): Boolean {
        return false
    }

    fun onTitleRight1Click(viewTitle: View): Boolean {
        return false
    }

    fun onTitleRight2Click(viewTitle: View): Boolean {
        return false
    }

    override fun onClick(view: View) {}

    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }

    fun showLoading() {
        // Unlike showLoadingCancelable, this passes no third argument, so DialogUtil's default
        // applies.
        DialogUtil.showLoading(context, "")
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(context,"",true)
    }
    fun dismissLoading() {
        DialogUtil.dismissDialog()
    }

    /**
     * While true, the next visible transition calls lazyLoad; it starts true and onDestroyView
     * resets it.
     */
    var lazyLoad = true

    /**
     * 懒加载
     */
    fun lazyLoad() {
        // Clearing the flag stops later visibility callbacks from calling this again until
        // onDestroyView re-arms it.
        lazyLoad = false
    }
}

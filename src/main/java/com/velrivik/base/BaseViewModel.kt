/*
 * Holds observable channels for a loading flag and for toast text or a string resource id, which
 * hosting screens watch. The plain setters must run on the main thread. The WorkThread variants
 * post instead, and several posts made before the main thread runs deliver only the last value.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val toastShow = MutableLiveData<String>()
    val toastShowRes = MutableLiveData<Int>()
    val loadingShow = MutableLiveData<Boolean>()

    /**
     * 显示等待框
     */
    fun showLoading(b: Boolean) {
        this.loadingShow.value = b
    }

    /**
     * 显示toast
     */
    fun showToast(s: String) {
        this.toastShow.value = s
    }

    /**
     * 显示toast
     */
    fun showToast(res: Int) {
        this.toastShowRes.value = res
    }

    /**
     * 显示等待框(工作线程)
     */
    fun showLoadingWorkThread(b: Boolean) {
        this.loadingShow.postValue(b)
    }

    /**
     * 显示toast(工作线程)
     */
    fun showToastWorkThread(s: String) {
        this.toastShow.postValue(s)
    }
}

/*
 * Robolectric tests of the shared base classes and views used outside the battery screens: the tip
 * dialog, the list and recycler adapters, the Bluetooth helpers, the base application, the base
 * fragment and the input field. Most tests open WelcomeActivity only as a host. The nested Start
 * and Probe classes record what their hooks see, so a test can check the order of calls and the
 * objects passed in.
 */
package com.velrivik.bluetoothbattery

import android.bluetooth.BluetoothAdapter
import android.database.DataSetObserver
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.CommonTipDialog
import com.velrivik.base.views.InputEditext
import com.velrivik.bluetoothbattery.adapter.BatteryAdapter
import com.velrivik.bluetoothbattery.util.BluetoothUtils
import com.velrivik.tsmart.ble.entity.BatteryInfoEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @After
    fun close() = Phone.closeAll()

    @Test
    fun theTipDialogShowsItsDataAndItsButtonsClickOrClose() {
        val screen = Phone.open(WelcomeActivity::class.java)
        var confirmed = 0
        val data = DialogCommonData().apply {
            title = "Title"
            msg = "Message"
            leftBtnText = "No"
            rightBtnText = "Yes"
            rightClick = View.OnClickListener { confirmed++ }
        }
        // The dialog is showing straight after construction, with no separate show call.
        val dialog = CommonTipDialog(screen, data)
        assertTrue(dialog.isShowing)
        fun text(id: Int) = dialog.findViewById<TextView>(id)
        assertEquals(listOf("Title", "Message", "No", "Yes"),
            listOf(R.id.text_title, R.id.text_content, R.id.text_cancel, R.id.text_confirm).map { text(it).text.toString() })
        text(R.id.text_confirm).performClick()
        assertEquals(1, confirmed)
        // Cancel closes the dialog even with no leftClick set.
        text(R.id.text_cancel).performClick()
        assertFalse(dialog.isShowing)

        var cancelled = 0
        data.leftClick = View.OnClickListener { cancelled++ }
        // The same data object is reused: a null title hides the title view, and the newly added
        // leftClick runs on cancel.
        data.title = null
        val other = CommonTipDialog(screen, data)
        assertEquals(View.GONE, other.findViewById<View>(R.id.text_title).visibility)
        other.findViewById<View>(R.id.text_cancel).performClick()
        assertEquals(1, cancelled)
    }

    @Test
    fun theBaseAdapterAddsInsertsRemovesAndClearsTellingItsObservers() {
        val adapter = BatteryAdapter(Phone.app)
        var changes = 0
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() { changes++ }
        })
        fun cell(name: String) = BatteryInfoEntity().apply { this.name = name }
        // add(0, …) inserts ahead of b, giving a, b, c.
        adapter.add(cell("b"))
        adapter.add(0, cell("a"))
        adapter.add(cell("c"))
        assertEquals(listOf("a", "b", "c"), (0 until adapter.count).map { adapter.getItem(it).name })
        adapter.remove(1)
        // Index 5 is past the end and neither throws nor notifies: the count of 5 is three adds,
        // one remove and the clear.
        adapter.remove(5)
        assertEquals(listOf("a", "c"), adapter.data.map { it.name })
        adapter.clear()
        assertEquals(0, adapter.count)
        assertEquals(5, changes)
    }

    @Test
    fun bluetoothUtilsLogWhatTheyFindWithoutThrowing() {
        Phone.ready()
        // Checks only that both helpers return without throwing; nothing they log is asserted.
        BluetoothUtils.getbattery(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01"))
        BluetoothUtils.getBluetoothDeviceBattery()
    }

    class Start : BaseApplication() {
        var appAtInitCloud: BaseApplication? = null
        /**
         * Records baseApp at the moment the hook runs, so the test can show that baseApp is set
         * before initCloud is called.
         */
        override fun initCloud() {
            appAtInitCloud = baseApp
        }
    }

    @Test
    fun theBaseApplicationStartKeepsItselfAndHandsItselfToTheRouter() {
        val start = Start()
        start.onCreate()
        assertSame(start, BaseApplication.baseApp)
        assertSame(start, start.appAtInitCloud)
        // RouterRuler keeps the application in a field named application, read here by reflection.
        val field = RouterRuler::class.java.getDeclaredField("application").apply { isAccessible = true }
        assertSame(start, field.get(RouterRuler.getInstance()))
    }

    /**
     * Each hook appends its name, so the list records the order in which BaseFragment calls them.
     */
    class Probe : BaseFragment<BaseViewModel>() {
        val hooks = mutableListOf<String>()
        override fun getLayoutId() = R.layout.device_fragment_event
        override fun initUi() { hooks.add("ui") }
        override fun initLiveData() { hooks.add("liveData") }
        override fun initListener() { hooks.add("listener") }
        override fun initData() { hooks.add("data") }
    }

    @Test
    fun aBaseFragmentInABaseActivityRunsItsHooksWithItsViewModel() {
        val host = Phone.open(WelcomeActivity::class.java)
        val probe = Probe()
        host.supportFragmentManager.beginTransaction().add(R.id.layout_center, probe).commitNow()
        Phone.idle()
        // The hooks run as ui, liveData, listener, data. The fragment's activity is the host, and
        // its view model is a plain BaseViewModel taken from the type argument.
        assertEquals(listOf("ui", "liveData", "listener", "data"), probe.hooks)
        assertSame(host, probe.mActivity)
        assertEquals(BaseViewModel::class.java, probe.vm.javaClass)
        assertTrue(probe.isVisibleToUser)
        // A toast from the view model reaches the screen, and removing the fragment leaves
        // toastShow with no observers.
        probe.vm.showToast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        host.supportFragmentManager.beginTransaction().remove(probe).commitNow()
        assertFalse(probe.vm.toastShow.hasObservers())
    }

    @Test
    fun aRecyclerRowShiftedByAnInsertAtTheTopReportsItsNewPosition() {
        val host = Phone.open(WelcomeActivity::class.java)
        var tapped = -1
        val adapter = object : BaseRecyclerAdapter<String>(host, R.layout.device_list_item) {
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                holder.getView<TextView>(R.id.device_name)?.text = getItem(position)
            }
        }
        adapter.clickViewIds = arrayListOf(R.id.layout_item)
        adapter.clickListener = object : RecyclerItemClick<String>() {
            override fun onItemClick(adapter: BaseRecyclerAdapter<String>, view: View, position: Int) {
                tapped = position
            }
        }
        val list = RecyclerView(host).apply {
            layoutManager = LinearLayoutManager(host)
            itemAnimator = null
            this.adapter = adapter
        }
        host.setContentView(list)
        adapter.addData("b")
        adapter.addData("c")
        Phone.layout(host)
        // Inserting a at the top shifts c from position 1 to 2. Tapping c's row must report 2, its
        // position after the shift rather than the one it was bound at.
        adapter.addData(0, "a")
        Phone.layout(host)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.device_name).text == "c" }
            .findViewById<View>(R.id.layout_item).performClick()
        assertEquals(2, tapped)
    }

    @Test
    fun theInputFieldKeepsTheLengthItIsGivenAndItsClearIconEmptiesIt() {
        val host = Phone.open(WelcomeActivity::class.java)
        // closeTogEnabled and closeTogDrawable turn on the clear icon.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.closeTogEnabled, "true")
            .addAttribute(R.attr.closeTogDrawable, "@drawable/select_home_delecte").build()
        val field = InputEditext(host, attrs)
        field.setMaxLength(20)
        // 26 letters with a limit of 20 keep only the first twenty, a to t.
        field.setText("abcdefghijklmnopqrstuvwxyz")
        assertEquals("abcdefghijklmnopqrst", field.text.toString())
        field.layout(0, 0, 600, 100)
        // An ACTION_UP at x 599 in a field 600 wide lands on the right edge, where the clear icon
        // sits, and empties the text.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 599f, 50f, 0))
        assertEquals("", field.text.toString())
    }
}

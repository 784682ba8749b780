/*
 * Stores two NetSpeed results through MainViewModel and reads them back: newer before older by
 * date, older before newer by type, only newer for a host query, and only newer after older is
 * deleted. awaitHistory drives the history reads: it requests again, drains the Robolectric main
 * looper around a short sleep, and returns the first Success whose list passes the caller's check.
 */
package ralretia.tech.speedtest.viewmodels

import android.os.Looper
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.persistence.AppDatabase
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DataState

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {

    /** Asks for the history until a Success passes the check: the writes land on another thread. */
    private fun MainViewModel.awaitHistory(orderBy: Int, check: (List<NetSpeed>?) -> Boolean): List<NetSpeed>? {
        listNetSpeed.observeForever { }
        // Up to 100 rounds with a 50 ms sleep each, so about five seconds before the
        // AssertionError below.
        repeat(100) {
            getAllResultTest(orderBy)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            // The second idle, after the sleep, runs main-looper work queued while the thread
            // slept.
            shadowOf(Looper.getMainLooper()).idle()
            val state = listNetSpeed.value
            if (state is DataState.Success && check(state.data)) return state.data
        }
        throw AssertionError("no matching Success, last: ${listNetSpeed.value?.data}")
    }

    @Test
    fun savedResultsComeBackInBothOrdersAndByHostAndGoWhenDeleted() {
        val viewModel = MainViewModel(RuntimeEnvironment.getApplication())
        // the database outlives one test: start from an empty table
        thread { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
        val older = NetSpeed("Cellular", 1, 1_000L, "10.0.0.2", "1.2.3.4", 30f, 10f, 5f)
        val newer = NetSpeed("HomeWifi", 2, 2_000L, "192.168.1.2", "1.2.3.4", 12f, 80f, 20f)
        viewModel.insertResultTest(older)
        viewModel.insertResultTest(newer)

        val byDate = viewModel.awaitHistory(Constants.ORDER_BY_DATE) { it?.size == 2 }
        assertEquals(listOf(newer, older), byDate)

        // Any Success will do: the date query above already saw both rows.
        val byType = viewModel.awaitHistory(Constants.ORDER_BY_TYPE) { true }
        assertEquals(listOf(older, newer), byType)

        // a LIKE match: letter case aside
        runBlocking { viewModel.getResultsByHost("homewifi") }
        assertEquals(listOf(newer), viewModel.listNetSpeedChart.value?.data)

        viewModel.deleteResultTest(older)
        // Size 1 waits until the delete shows, so a stale list of two is not accepted.
        assertEquals(listOf(newer), viewModel.awaitHistory(Constants.ORDER_BY_DATE) { it?.size == 1 })
    }
}

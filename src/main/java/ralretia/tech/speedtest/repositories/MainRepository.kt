/*
 * Gives the UI layer access to stored results. History listings arrive as LiveData of DataState
 * built by NetworkBoundResource, and a host lookup arrives as a Flow that emits Loading then
 * Success. Writes are launched on the IO dispatcher, and the history job is passed to addJob under
 * a fixed key.
 */
package ralretia.tech.speedtest.repositories

import android.util.Log

import androidx.lifecycle.LiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.persistence.NetSpeedDao
import ralretia.tech.speedtest.util.Constants
import ralretia.tech.speedtest.util.DataState

class MainRepository(private val netSpeedDao: NetSpeedDao) : JobManager("MainRepository") {

    fun getResultTestHistory(orderBy: Int): LiveData<DataState<List<NetSpeed>>>{
        return object: NetworkBoundResource<List<NetSpeed>>() {
            override fun loadFromDb(): LiveData<List<NetSpeed>> {
                // Only ORDER_BY_DATE selects date order; any other value falls back to type order.
                return if (orderBy == Constants.ORDER_BY_DATE)
                    netSpeedDao.getResultTestOrderByDate()
                else
                    netSpeedDao.getResultTestOrderByType()
            }

            override fun setJob(job: Job) {
                addJob("getResultTestHistory", job)
            }
        }.asLiveData()
    }

    /**
     * Because of flowOn, the query runs on IO, and collectors receive Loading first, then Success
     * with the matching rows, which may be empty.
     */
    fun getResultByHost(host: String): Flow<DataState<List<NetSpeed>>> = flow {
        // Logs the running thread name, which shows the flowOn(Dispatchers.IO) switch.
        Log.d(getTAG(), "getResultByHost: ${Thread.currentThread().name}")
        emit(DataState.Loading())
        val speed = netSpeedDao.getResultByHost(host)
        emit(DataState.Success(speed))
    }.flowOn(Dispatchers.IO)

    /**
     * Returns at once, while the write runs later on IO in a fresh scope that nothing keeps, and
     * the LiveData listings reflect it once done.
     */
    fun insertResultTest(network: NetSpeed) {
        CoroutineScope(Dispatchers.IO).launch {
            netSpeedDao.insertResultTest(network)
        }
    }

    fun deleteResultTest(network: NetSpeed) {
        CoroutineScope(Dispatchers.IO).launch {
            netSpeedDao.deleteResultTest(network)
        }
    }

    fun updateResultTest(network: NetSpeed) {
        CoroutineScope(Dispatchers.IO).launch {
            netSpeedDao.updateResultTest(network)
        }
    }
    
}

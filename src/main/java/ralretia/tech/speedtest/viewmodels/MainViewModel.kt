/*
 * Holds the speed-test screen state as LiveData that views observe, with each private mutable
 * holder exposed through a read-only property. Download, ping and upload are posted, so a test
 * running off the main thread can report them. The other setters assign directly and must run on
 * the main thread. Saved history reaches the UI through a mediator that drops its repository
 * source after a final state, while chart data comes from collecting a per-host stream inside a
 * coroutine. Clearing the chart resets its holder to null.
 */
package ralretia.tech.speedtest.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import ralretia.tech.speedtest.models.MyNetwork
import ralretia.tech.speedtest.models.NetSpeed
import ralretia.tech.speedtest.persistence.AppDatabase
import ralretia.tech.speedtest.repositories.MainRepository
import ralretia.tech.speedtest.util.DataState

class MainViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)

    private val _listNetSpeed = MediatorLiveData<DataState<List<NetSpeed>>>()
    private val _listNetSpeedChart = MutableLiveData<DataState<List<NetSpeed>>>()

    private val _currentNetwork = MutableLiveData<MyNetwork>()
    private val _listWifi = MutableLiveData<ArrayList<MyNetwork>>()
    private val _selectedNetSpeed = MutableLiveData<NetSpeed?>()
    private val _selectedChartNetSpeed = MutableLiveData<NetSpeed?>()
    private val _startTestImmediately = MutableLiveData<Boolean>()
    private val _viewingChart = MutableLiveData<Boolean>()
    private val _currentHost = MutableLiveData<String>()

    private val _download = MutableLiveData<Double>()
    private val _ping = MutableLiveData<Double>()
    private val _upload = MutableLiveData<Double>()
    val download: LiveData<Double> = _download
    val ping: LiveData<Double> = _ping
    val upload: LiveData<Double> = _upload

    fun setDownload(download: Double) {
        // postValue lets the test thread report values; if several posts arrive before the main
        // thread runs, observers see only the last one.
        _download.postValue(download)
    }

    fun setPing(ping: Double) {
        _ping.postValue(ping)
    }

    fun setUpload(upload: Double) {
        _upload.postValue(upload)
    }

    /**
     * This is initialized after db above because property initializers run in declaration order
     * and the DAO comes from that database.
     */
    private val repository = MainRepository(
        db.getNetSpeedDao()
    )

    fun setSelectedNetSpeed(netSpeed: NetSpeed) {
        _selectedNetSpeed.value = netSpeed
    }

    fun setSelectedChartNetSpeed(netSpeed: NetSpeed?) {
        _selectedChartNetSpeed.value = netSpeed
    }

    fun setCurrentHost(host: String?) {
        _currentHost.value = host
    }

    fun setViewingChart(viewing: Boolean) {
        _viewingChart.value = viewing
    }

    fun setCurrentNetwork(network: MyNetwork?) {
        _currentNetwork.value = network
    }

    fun setListWifi(list: ArrayList<MyNetwork>) {
        _listWifi.value = list
    }

    fun setStartTestImmediately(start: Boolean) {
        _startTestImmediately.value = start
    }

    val currentHost: LiveData<String> get() = _currentHost
    val viewingChart: LiveData<Boolean> get() = _viewingChart
    val startTestImmediately: LiveData<Boolean> get() = _startTestImmediately
    val currentNetwork: LiveData<MyNetwork> get() = _currentNetwork
    val listWifi: LiveData<ArrayList<MyNetwork>> get() = _listWifi
    val listNetSpeed: LiveData<DataState<List<NetSpeed>>> get() = _listNetSpeed
    val listNetSpeedChart: LiveData<DataState<List<NetSpeed>>> get() = _listNetSpeedChart
    val selectedNetSpeed: LiveData<NetSpeed?> get() = _selectedNetSpeed
    val selectedChartNetSpeed: LiveData<NetSpeed?> get() = _selectedChartNetSpeed

    fun insertResultTest(network: NetSpeed) {
        repository.insertResultTest(network)
    }

    fun deleteResultTest(network: NetSpeed) {
        repository.deleteResultTest(network)
    }

    fun getAllResultTest(orderBy: Int) {
        val source = repository.getResultTestHistory(orderBy)

        // Each call adds a new source. Any state other than Success or Error is forwarded but
        // keeps the source attached, so observers see intermediate states before the final list or
        // error.
        _listNetSpeed.addSource(source) {
            // Stop observing the source once it has delivered a final state
            if (it is DataState.Success || it is DataState.Error) {
                _listNetSpeed.removeSource(source)
            }
            _listNetSpeed.value = it
        }
    }

    /**
     * This suspends for as long as the stream keeps emitting, so the caller's coroutine stays
     * busy. Each emission is assigned through value, which requires the main thread.
     */
    suspend fun getResultsByHost(host: String) {
        repository.getResultByHost(host)
            .collect { value ->
                _listNetSpeedChart.value = value
            }
    }

    fun clearChartData() {
        _listNetSpeedChart.value = null
    }
}

/*
 * Wraps a subclass's database LiveData so that observers of asLiveData receive DataState values.
 */
package ralretia.tech.speedtest.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.Job
import ralretia.tech.speedtest.util.DataState

/**
 * Emits Loading first, then every value of the database source as Success.
 */
abstract class NetworkBoundResource<T> {

    private val result = MediatorLiveData<DataState<T>>()

    init {
        result.value = DataState.Loading()
        // Both abstract calls run in this constructor, before the subclass's own properties are
        // initialised, so implementations must not depend on them.
        setJob(Job())
        result.addSource(loadFromDb()) { result.value = DataState.Success(it) }
    }

    abstract fun loadFromDb(): LiveData<T>

    abstract fun setJob(job: Job)

    fun asLiveData(): LiveData<DataState<T>> = result
}

/*
 * Caches one instance per view-model class, keyed by the class name, and returns the repository
 * implementation selected by a build flag. Call init with the Application before reading any model
 * property, because every instance is built reflectively with that Application and the lateinit
 * would otherwise be unset. The three getters are @Synchronized, so the check-then-create in
 * getAndroidModel runs for one caller at a time.
 */
package com.telletro.kds.control.viewmodel.factory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import com.telletro.kds.app.AppBranch
import com.telletro.kds.control.repository.IMainRepository
import com.telletro.kds.control.repository.MainRepository
import com.telletro.kds.control.repository.MockRepository
import com.telletro.kds.control.viewmodel.MainModel
import com.telletro.kds.control.viewmodel.MainViewModel
import com.telletro.kds.control.viewmodel.SettingsModel
import com.telletro.kds.util.log.LocalLog
import java.util.concurrent.ConcurrentHashMap

object SingletonFactory{
    private const val TAG = "SingletonFactory"
    private val modelMap = ConcurrentHashMap<String,ViewModel>()
    private lateinit var app : Application
    @JvmStatic
    fun init(application: Application){
        LocalLog.d(TAG,"init: ")
        app = application;
    }

    @JvmStatic
    fun getRepository(): IMainRepository{
        // When isMockDev is set, the mock repository is returned instead of the real one.
        if (AppBranch.isMockDev){
            return MockRepository;
        }
        return MainRepository
    }

    /**
     * The class needs a declared constructor taking exactly an Application, or
     * getDeclaredConstructor throws. useCache=false replaces any cached instance with a new one,
     * and true creates one only if absent.
     */
    private fun <T : AndroidViewModel> getAndroidModel(clazz:Class<T>,useCache:Boolean = true): T {
        val key = clazz.name
        if (!useCache){
            val constructor = clazz.getDeclaredConstructor(Application::class.java)
            modelMap[key] = constructor.newInstance(app)
        }else{
            if (!modelMap.containsKey(key)){
                val constructor = clazz.getDeclaredConstructor(Application::class.java)
                modelMap[key] = constructor.newInstance(app)
            }
        }
        // The unchecked cast holds because the key is clazz.name, so the stored value was built
        // from the same class.
        return modelMap[key] as T
    }

    val mainModel: MainModel
        @Synchronized get() {
        return getAndroidModel(MainModel::class.java);
    }
    val mainViewModel: MainViewModel
        @Synchronized get() {
        return getAndroidModel(MainViewModel::class.java);
    }
    val settingModel: SettingsModel
        @Synchronized get() {
        return getAndroidModel(SettingsModel::class.java);
    }


}

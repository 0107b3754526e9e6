// Stand-in for androidx.lifecycle.SavedStateViewModelFactory of the Android build of lifecycle-viewmodel-savedstate,
// which no registry here serves. It replaces the served desktop class of the same name and public API (stubs-android
// comes first on the class path): the desktop one creates no view model at all, so viewModel() in a NavHost
// destination (whose NavBackStackEntry uses this factory) failed. Like Android's, it builds AndroidViewModel
// subclasses with the Application and other view models with their no-arg constructor.
package androidx.lifecycle

import android.app.Application
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class SavedStateViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val type = modelClass.java
        return if (AndroidViewModel::class.java.isAssignableFrom(type)) {
            val application = checkNotNull(viewModelApplication) { "no Application yet for ${type.name}" }
            type.getConstructor(Application::class.java).newInstance(application)
        } else {
            type.getDeclaredConstructor().newInstance()
        }
    }
}

/** The app's Application, for AndroidViewModels; set by ComponentActivity.onCreate. */
internal var viewModelApplication: Application? = null

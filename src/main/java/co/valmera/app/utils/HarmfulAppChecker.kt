/*
 * Tests each blocked package name against the package manager on the IO dispatcher. It then hands
 * the installed ones, in the order given, to the callback once all are checked.
 */
package co.valmera.app.utils

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Finds which of the blocked apps (screen recorders and the like, by package name) are installed on the device. */
class HarmfulAppChecker(private val context: Context) {

    interface Callback {
        fun onResult(harmfulPackageNames: List<String>)
    }

    /** Looks the packages up off the main thread, then tells the callback (in the caller's context) the installed ones. */
    suspend fun check(blockedPackages: List<String>, callback: Callback) {
        val installed = withContext(Dispatchers.IO) {
            blockedPackages.filter { name ->
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed or not visible to this app, and that counts as absent.
                    context.packageManager.getPackageInfo(name, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
        }
        callback.onResult(installed)
    }
}

/*
 * Answers three yes/no questions about the device's active connection: whether any usable network
 * is up, whether it is cellular, and whether it is Wi-Fi. All three follow one path, in which a
 * null context, no active network, or a failed capabilities lookup each yield false. On API 23 and
 * later they inspect the transports in the active network's NetworkCapabilities. Below that they
 * compare the legacy NetworkInfo type. The object keeps no state between calls.
 */
package app.net.client.status

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

object NetworkStatus {
    /**
     * Counts Wi-Fi, cellular or VPN transport as available on API 23+, but only TYPE_WIFI or
     * TYPE_MOBILE below it; for example, an Ethernet-only link reports false on both paths, and a
     * VPN is recognized only on the newer path.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // Stays null when no active network or capabilities are found, which the final elvis turns
        // into false.
        var availableState: Boolean? = null
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //if running on Android 6 (23) or above
                // Any exception from looking up the active network or its capabilities returns
                // false immediately instead of reaching the caller.
                try{
                    val networkCapabilities: NetworkCapabilities? = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (networkCapabilities != null) {
                        availableState = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    }
                } catch (e:Exception){
                    return false
                }
            }
            else {
                // activeNetworkInfo is null when no network is active, which leaves availableState
                // null.
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                if (activeNetwork != null) {
                    availableState = (activeNetwork.type == ConnectivityManager.TYPE_WIFI) ||
                            (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                }
            }
        }
        return availableState ?: false // if we couldn't determine athe state, return false
    }

    /**
     * True only when the active network itself carries a cellular transport (TYPE_MOBILE below API
     * 23); with Wi-Fi and mobile data both up, the answer follows whichever network is active.
     */
    fun isCellularConnected(context: Context?): Boolean {
        var connectionState: Boolean? = null
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //if running on Android 6 (23) or above
                try{
                    val networkCapabilities: NetworkCapabilities? = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (networkCapabilities != null) {
                        connectionState = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    }
                }
                catch (e:Exception){
                    // A failed lookup is reported as not connected rather than rethrown.
                    return false
                }
            }else {
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                if (activeNetwork != null) {
                    connectionState = activeNetwork.type == ConnectivityManager.TYPE_MOBILE
                }
            }
        }
        return connectionState ?: false // if we couldn't determine the state, return false
    }

    /**
     * Mirrors isCellularConnected but tests for Wi-Fi, so both can be false at once, for example
     * on Ethernet or with no network.
     */
    fun isWifiConnected(context: Context?): Boolean {
        var connectionState: Boolean? = null
        if (context != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //if running on Android 6 (23) or above
                try{
                    val networkCapabilities: NetworkCapabilities? = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (networkCapabilities != null) {
                        connectionState = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    }
                } catch (e:Exception){
                    return false
                }
            } else {
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                if (activeNetwork != null) {
                    connectionState = activeNetwork.type == ConnectivityManager.TYPE_WIFI
                }
            }
        }
        return connectionState ?: false // if we couldn't determine athe state, return false
    }
}

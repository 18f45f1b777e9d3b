/*
 * Finds the device's current Korean address and coordinates, asks the server for dust readings at
 * that place, and reports the outcome through a LoadListener. Work starts as soon as the object is
 * built. It checks location permission and GPS, then reverse-geocodes the position off the main
 * thread. When geocoding yields nothing, it falls back to the last saved address. A fresh address
 * is saved for later fallbacks, and the server reply is stored in AppData under mode before the
 * listener is told.
 */
package handa.health.corona.controller

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Handler
import android.os.Message
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import handa.health.corona.MyApplication
import handa.health.corona.data.AppData
import handa.health.corona.data.PmNew
import handa.health.corona.module.API
import handa.health.corona.util.GpsInfo
import handa.health.corona.util.LogUtil
import handa.health.corona.util.SharedPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Key for the last good address, stored as five strings in order: province, district, dong,
 * latitude, longitude.
 */
private const val PREF_KEY_LAST_ADDRESS = "widget_last_address"

class WeatherController(val context: Context
                        ,val mode: Int
                        ,val loadListener: LoadListener) {
    /**
     * onFailed's fail_mode is 1 for a place outside Korea, 2 when no address is known, and 3 when
     * the server request fails or its reply cannot be read.
     */
    interface LoadListener {
        fun onLoaded(
            pmNew: PmNew,
            address1: String?,
            address2: String?,
            address3: String?,
            isDefaultWeather: Boolean
        )

        fun onNeedPermission()
        fun onNeedGps()
        fun onFailed(error: String, fail_mode: Int)
    }

    /**
     * Filled either by geocoding or from the saved list, then sent to the server and passed to
     * onLoaded.
     */
    private var address1: String? = null
    private var address2: String? = null
    private var address3: String? = null

    private var lat: Double = 0.0
    private var lng: Double = 0.0

    private val TAG = "misedustwidget"

    /**
     * Loading runs on the main dispatcher, except the Geocoder step, so the overseas failure alone
     * is reported from an IO thread. The scope is not kept, so nothing outside can cancel the
     * load.
     */
    init {
        CoroutineScope(Dispatchers.Main).launch {
            loadData()
        }
    }

    private suspend fun loadData() {

        // 권한 체크
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        )
        {
            loadListener.onNeedPermission()
            return
        }

        // 위치 정보 가져오기
        val gps: GpsInfo? = GpsInfo(context)
        val location = gps?.location

        // A null location while GPS is available skips geocoding and goes straight to the saved
        // address.
        if (!gps?.isGetLocation!!) {
            // GPS를 사용할 수 없는 경우
            loadListener.onNeedGps()
            return
        }

        if (location != null) {
            withContext(Dispatchers.IO) {

                try {
                    val gcd = Geocoder(context)
                    val addresses =
                        gcd.getFromLocation(location.latitude, location.longitude, 7)
                    if (addresses != null) {
                        val address = addresses[0]
                        if (address != null) {

                            // 국내 날씨만 제공
                            val allowedCountries = listOf(
                                "대한민국",
                                "한국",
                                "korea",
                                "KOREA",
                                "south korea",
                                "SOUTH KOREA"
                            )

                            // The match ignores case, so "South Korea" from an English locale counts
                            // as domestic; other countries report onFailed with mode 1.
                            if (allowedCountries.none { it.equals(address.countryName, ignoreCase = true) }) {
                                loadListener.onFailed("해외 날씨 제공하지 않음", 1)
                                // Cancelling here makes withContext throw a CancellationException
                                // when the block ends, so loadData stops without saving an address
                                // or calling the server.
                                this.cancel()
                            } else {
                                address1 = address.adminArea      // 서울특별시
                                address2 = address.locality ?: address.subLocality       // 마포구
                                // Many addresses have no thoroughfare; the dong is then left empty.
                                address3 = address.thoroughfare ?: ""   // 공덕동

                                lat = address.latitude
                                lng = address.longitude
                                LogUtil.i(TAG, "${address1} ${address2} ${address3}")
                            }
                        }
                    }
                } catch (th: Throwable)
                {
                    // Geocoder failures are only logged; the address fields stay null, so the
                    // saved address is used instead.
                    th.printStackTrace()
                }

            }
        }

        // 주소 정보가 있으면 저장, 없으면 쉐어드에서 불러오기
        if (address1 != null && address2 != null && address3 != null) {
            SharedPreference.setSharedPreferenceStringArrList(
                context,
                PREF_KEY_LAST_ADDRESS,
                arrayOf(address1!!, address2!!, address3!!, lat.toString(), lng.toString())
            )
        } else {
            val lastAddress = SharedPreference.getSharedPreferenceStringArrList(context,
                PREF_KEY_LAST_ADDRESS)


            // 받아온 값이 없는 경우
            if(lastAddress.size == 0) {
                loadListener.onFailed("위치 정보 가져오기 실패", 2)
                return
            }

            address1 = lastAddress[0]
            address2 = lastAddress[1]

            try {
                address3 = lastAddress[2]
            } catch (th: Throwable)
            {
                th.printStackTrace()
            }

            // Coordinates are parsed back from the strings written by toString above, e.g. "37.55"
            // becomes 37.55.
            lat = lastAddress[3].toDouble()
            lng = lastAddress[4].toDouble()
        }


        val appBaseApplication = MyApplication.get_instance()
        // This shadows the context property with the application context for the server call.
        val context: Context = appBaseApplication.applicationContext
        // Handler() binds to the current thread's looper, which is the main thread here, so the
        // reply in msg.obj is handled there.
        API.noti_pm_value(context, object : Handler() {
            override fun handleMessage(msg: Message) {
                val obj: JSONObject = msg.obj as JSONObject
                try {
                    // When result is false, or the answer cannot be read, onFailed reports mode 3.
                    if (obj.getBoolean("result")) {
                        val pm_new_json = obj.getJSONObject("pm_new")
                        val pm_new = Gson().fromJson(pm_new_json.toString(), PmNew::class.java)

                        // The reply is stored under mode before onLoaded runs; this path always
                        // passes isDefaultWeather as false.
                        AppData.getInstance().setWidgetPmNew(pm_new, mode)
                        loadListener.onLoaded(pm_new, address1, address2, address3, false)
                    } else {
                        loadListener.onFailed(obj.optString("errmsg"), 3)
                    }
                } catch (th: Throwable) {
                    th.printStackTrace()
                    loadListener.onFailed(th.toString(), 3)
                }
            }
        }, null, address1, address2, address3, lat.toString(), lng.toString(), false)
    }
}

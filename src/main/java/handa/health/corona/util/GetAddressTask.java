/*
 * Reverse-geocodes the latitude and longitude given at construction on a background thread, then
 * reports an address on the UI thread. doInBackground returns up to seven Geocoder results or
 * null. onPostExecute picks the first usable result and fills a four-slot array for the
 * TaskListener: admin area, locality or sub-locality, thoroughfare and feature name. The
 * listener's flag separates overseas locations from lookups that found nothing.
 */
package handa.health.corona.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<List<Address>, Void, List<Address>> {
    private Handler resultHandler;
    private double longitude;
    private double latitude;
    private String addressText;
    private Context mContext;
    private TaskListener taskListener;
    private int nType;

    public void setAdapterListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public GetAddressTask(Context context, int type, double LAT, double LON) {
        mContext = context;
        latitude = LAT;
        longitude = LON;
        nType = type;
    }

    @Override
    protected List<Address> doInBackground(List<Address>... params) {
        List<Address> addresses = null;

        // Creating an instance of Geocoder class
        Geocoder geocoder = new Geocoder(mContext, Locale.KOREA);
        try {
            // Up to seven candidates are fetched so later ones can be scanned when earlier ones
            // lack the needed fields.
            addresses = geocoder.getFromLocation(latitude, longitude, 7);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        // Return the results
        if ((null == addresses || 0 >= addresses.size())) {
            addresses = null;
        }

        return addresses;
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        int retval = 0;
        String adrs[] = new String[4];
        if (result != null) {

            // Only the first result's country name decides between domestic and overseas handling.
            String countryName = result.get(0).getCountryName();


            // The two Korean country names are matched exactly. Any other name, including null,
            // takes the overseas branch.
            if (countryName != null && (countryName.equals("대한민국") || countryName.equals("한국"))) {
                // Candidates are scanned in order, and the first that passes either test wins. If
                // none passes, every slot stays null and the callback reports not overseas.
                for (int i = 0; i < result.size(); i++) {
                    Address oneAddress = result.get(i);
                    if (oneAddress.getAdminArea() != null && oneAddress.getAdminArea().length() > 0 &&
                            oneAddress.getLocality() != null && oneAddress.getLocality().length() > 0 &&
                            oneAddress.getThoroughfare() != null && oneAddress.getThoroughfare().length() > 0) {
                        adrs[0] = oneAddress.getAdminArea();
                        adrs[1] = oneAddress.getLocality();
                        adrs[2] = oneAddress.getThoroughfare();
                        // The feature name is copied without a check and may be null.
                        adrs[3] = oneAddress.getFeatureName();

                        Log.i("handa_log12", "country : " + countryName + ", " + "AdminArea : " + adrs[0] + ", " + "Locality : " + adrs[1] + ", " +
                                "Thoroughfare :" + adrs[2] + ", " + "tFeatureName" + oneAddress.getFeatureName());

                        break;
                    } else if (oneAddress.getAdminArea() != null && oneAddress.getAdminArea().length() > 0 &&
                            oneAddress.getLocality() == null && oneAddress.getSubLocality() != null && oneAddress.getSubLocality().length() > 0 && oneAddress.getThoroughfare() != null && oneAddress.getThoroughfare().length() > 0) {
                        // Used when a result has a null locality: the sub-locality fills slot 1
                        // instead. For example, admin area, sub-locality and thoroughfare present
                        // with no locality still fills three slots.
                        adrs[0] = oneAddress.getAdminArea();
                        adrs[1] = oneAddress.getSubLocality();
                        adrs[2] = oneAddress.getThoroughfare();
                        adrs[3] = oneAddress.getFeatureName();
                        Log.i("handa_log12", "country : " + countryName + ", " + "AdminArea : " + adrs[0] + ", " + "SubLocality : " + adrs[1] + ", " +
                                "Thoroughfare :" + adrs[2] + ", " + "tFeatureName" + oneAddress.getFeatureName());
                        break;
                    }
                }

            } else {
                // outside Korea
                retval = -1;
                // retval -1 becomes isOverseas true in the callback. Slot 3 is already null from
                // the new array.
                adrs[0] = null;
                adrs[1] = null;
                adrs[2] = null;
            }
        } else {
            // A failed or empty lookup gives isOverseas false with all slots null. A domestic
            // result with no usable candidate looks the same.
            adrs[0] = null;
            adrs[1] = null;
            adrs[2] = null;
            LogUtil.i("handa_log12", "null");
        }

        // The listener is optional; with none set, the result is dropped.
        if (taskListener != null) {
            taskListener.onFinish(retval < 0, adrs);
        }
    }

    public interface TaskListener {
        void onFinish(boolean isOverseas, String[] addresses);
    }
}

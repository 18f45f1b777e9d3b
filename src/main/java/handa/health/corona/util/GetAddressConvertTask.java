/*
 * Turns the address string given at construction into coordinates, using a Korean-locale Geocoder
 * on a background thread. It then hands the first match's latitude and longitude to the listener
 * on the UI thread. Failures and empty results reach the listener as a two-element array of nulls.
 * The boolean argument is false in every case.
 */
package handa.health.corona.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

public class GetAddressConvertTask extends AsyncTask<List<Address>, Void, List<Address>> {
    private Handler resultHandler;
    private double longitude;
    private double latitude;
    private String addressText;
    private Context mContext;
    private String addr;
    private TaskListener taskListener;

    public void setAdapterListener(GetAddressConvertTask.TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public GetAddressConvertTask(Context context, String adr) {
        mContext = context;
        addr = adr;
    }

    @Override
    protected List<Address> doInBackground(List<Address>... params) {
        List<Address> addresses = null;

        // Creating an instance of Geocoder class
        Geocoder geocoder = new Geocoder(mContext, Locale.KOREA);
        try {
            // Asks for at most 10 matches; only the first is used.
            addresses = geocoder.getFromLocationName(addr, 10);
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
        Double[] adrs = new Double[2];
        if (result != null) {
            double lat = result.get(0).getLatitude();
            double lng = result.get(0).getLongitude();
            adrs[0] = lat;
            adrs[1] = lng;
        }
        // The listener is optional; with none set, the result is dropped.
        if (taskListener != null) {
            taskListener.onFinish(false, adrs);
        }
    }

    public interface TaskListener {
        void onFinish(boolean isResult, Double[] latLng);
    }
}

package bratalia.epf.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import bratalia.epf.VO.ImageItemList;
import bratalia.epf.VO.PlatformList;
import bratalia.epf.VO.StudentList;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens while the app runs: the screen size measured at login, the EPF
 * platforms, the images of the entry being made and the students of its class.
 */
public class Storage {

    public static int phoneWidth;
    public static int phoneHeight;

    public static List<PlatformList> platformList = new ArrayList<>();
    public static List<ImageItemList> imageItemList = new ArrayList<>();
    public static List<StudentList> studentList = new ArrayList<>();

    public static boolean networkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

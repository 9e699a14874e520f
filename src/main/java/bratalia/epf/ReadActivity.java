/*
 * Shows a shelf of student book covers fetched as JSON and filtered by two spinners, one for year
 * with semester and one for class. onResume starts the fetch through GetBookCaseList;
 * GetBookCaseList_HaveNet parses the reply into parallel per-element arrays, groups consecutive
 * elements with equal "class" values into runs, and fills both spinners from those runs. Each
 * spinner listener selects runs and passes them to StartUpBookList, which rebuilds every cover
 * view and then calls findView to wire the icons and dismiss the loading dialog. The stored
 * Identity value 4 changes the icons, the cover layout and back-button handling, while updateNum
 * is shared by both listeners.
 */
package bratalia.epf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import bratalia.epf.AsyncTask.BookCaseListAsyncTask;
import bratalia.epf.Common.Storage;
import bratalia.epf.fragment.Loading_fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadActivity extends AppCompatActivity {
    /**
     * Created with the activity, shown in onCreate and dismissed at the end of findView, which
     * runs only after StartUpBookList has drawn. dismissAllowingStateLoss lets that dismissal go
     * through even after the activity state has been saved.
     */
    private Loading_fragment loading_fragment = Loading_fragment.newInstance();
    /**
     * Private preferences file "preferences". This screen reads "Identity" from it and both reads
     * and writes "restart_read".
     */
    private SharedPreferences TemPorary;
    private ImageView Logout_img, Arrow_img, Bell_img;
    /**
     * Position 0 of each spinner is the "all" label that getDataSource puts first, so the
     * listeners treat position 0 as no filter.
     */
    private Spinner YearSpin, ClassSpin;
    /**
     * Cleared and refilled on every StartUpBookList call. Cover rows, class headers and class
     * strips are added here in drawing order.
     */
    private LinearLayout BooksCaseLinear;
    /**
     * Read once in onCreate, with 0 as the default. A value of 4 shows the bell instead of the
     * arrow, draws covers three per row, and makes back ask for confirmation before going to the
     * login screen.
     */
    private int Identity;
    private static final String TAG = "ReadActivity";
    /**
     * Copy of the stored "restart_read" flag, read in findView to decide whether to restart the
     * activity.
     */
    private int ResetNum;
    private static final String PREFERENCES_NAME = "preferences";

    /**
     * Shared by both spinner listeners: set to 0 after a full unfiltered render and to 1 after a
     * filtered one. When a spinner returns to "all", this value decides whether a full render runs
     * again. For example, with both spinners on "all", the class listener draws everything only
     * while updateNum is above 0.
     */
    private int updateNum=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        //隱藏標題
        getSupportActionBar().hide();

        //取得相關元件代號
        Logout_img = (ImageView) findViewById(R.id.read_logout_image);
        Arrow_img = (ImageView) findViewById(R.id.read_arrow_image);
        Bell_img = (ImageView) findViewById(R.id.read_bell_image);
        YearSpin = (Spinner) findViewById(R.id.spinnerYear);
        ClassSpin = (Spinner) findViewById(R.id.spinnerClass);
        BooksCaseLinear = (LinearLayout) findViewById(R.id.bookcaselinear);

        // MODE_PRIVATE makes the file readable only by this app.
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        Identity = TemPorary.getInt("Identity", 0);

        // For Identity 4 the bell replaces the arrow. findView later attaches a listener to
        // whichever of the two is visible.
        if(Identity == 4){
            Arrow_img.setVisibility(View.GONE);
            Bell_img.setVisibility(View.VISIBLE);
        }


        //顯示進度視窗
        loading_fragment.show(getSupportFragmentManager(), "progressDialog");
            // Falls back to the fragment registered under the "progressDialog" tag when the field
            // is null.
            if (loading_fragment == null) {
                loading_fragment = (Loading_fragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
            }
    }

    /**
     * Runs after every StartUpBookList render. The first time "restart_read" is below 1, it stores
     * 1 and restarts the activity once. It then attaches the icon touch listeners, replacing any
     * set by an earlier render, and dismisses the loading dialog.
     */
    private void findView() {

        ResetNum = TemPorary.getInt("restart_read", 0);
        Log.e(TAG,String.valueOf(ResetNum));
        // The flag is written before refresh so the new instance reads 1 and does not restart
        // again. apply() updates the in-memory value at once and saves it to disk in the
        // background.
        if (ResetNum < 1) {
            TemPorary.edit().putInt("restart_read", 1).apply();
            refresh();
        }
        Logout_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The action fires on touch-down, not on release, and the icon is tinted
                        // dark while the finger is down.
                        Logout_img.setColorFilter(0xE5000000);
                        Logout();
                        // Returning true consumes ACTION_DOWN, so the rest of the gesture,
                        // including UP or CANCEL, is delivered to this listener and the tint gets
                        // cleared.
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Logout_img.setColorFilter(null);
                        return false;
                }
                return false;
            }
        });
        // Only one of the two icons gets a listener, matching the visibility chosen in onCreate
        // for the same Identity.
        if(Identity != 4){
            Arrow_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Arrow_img.setColorFilter(0xE5000000);
                            //換頁至主畫面
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            Bundle bundle = new Bundle();
                            // The bundle is empty, so no values are passed to HomeActivity.
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // finish() closes this screen after the new one is started, so this
                            // instance is not kept in the back stack.
                            finish();
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            Arrow_img.setColorFilter(null);
                            return false;
                    }
                    return false;
                }
            });
        }else{
            // Same press handling as the arrow, but it opens MessageActivity before closing this
            // screen.
            Bell_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Bell_img.setColorFilter(0xE5000000);
                            //換頁至訊息畫面
                            Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            Bell_img.setColorFilter(null);
                            return false;
                    }
                    return false;
                }
            });
        }
        loading_fragment.dismissAllowingStateLoss();
    }

    /**
     * Closes this instance and starts a fresh ReadActivity. The new instance runs its own onCreate
     * and onResume, so it shows the loading dialog and fetches the list again.
     */
    public void refresh(){
        finish();
        startActivity(new Intent(ReadActivity.this,ReadActivity.class));
    }

    //開啟非同步背景緒
    public void GetBookCaseList() {
        //判斷手機是否有網路
        if (Storage.networkConnected(this)) {
            //開啟非同步緒取得書櫃清單
            new BookCaseListAsyncTask(this).execute();
        } else {
            // Without a connection no request is made. Only the error toast appears, and the
            // screen stays open.
            Storage.showToast(this, R.string.msg_error);
        }
    }

    //GetBookCaseList錯誤時要做的事
    public void GetBookCaseListError() {
        // Used by the parse-failure path below. It shows the error toast and then closes the
        // screen.
        Storage.showToast(this, R.string.msg_error);
        finish();
    }
    //GetBookCaseList成功時要做的事
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void GetBookCaseList_HaveNet(String json) {
        // All JSON reads happen before the spinners are touched. Any JSONException, from malformed
        // text or from a missing key in any element, therefore ends in GetBookCaseListError, and
        // no spinner is set up from a partly read reply.
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Eleven parallel arrays indexed by element position. Index r in any of them describes
            // the same element, which StartUpBookList relies on when it draws element r.
            String[] Class_realYear = new String[jsonArray.length()];
            String[] Class_semester = new String[jsonArray.length()];
            String[] Class_year = new String[jsonArray.length()];
            String[] Class_realClass = new String[jsonArray.length()];
            String[] Student_Class = new String[jsonArray.length()];
            String[] Student_id = new String[jsonArray.length()];
            String[] Student_first_name = new String[jsonArray.length()];
            String[] Student_mug_shot = new String[jsonArray.length()];
            String[] Student_serial_number = new String[jsonArray.length()];
            String[] Student_gender = new String[jsonArray.length()];
            String[] Student_bookLink = new String[jsonArray.length()];
            int classCount = 0;
            // Each element must hold "Class" and "Student" objects with every field read here. A
            // missing key throws JSONException, which closes the screen as a failed request.
            // classCount counts runs of consecutive equal "class" values, so A,A,B,A gives 3.
            for(int i = 0; i < jsonArray.length(); i++) {
                Class_realYear[i] = jsonArray.getJSONObject(i).getJSONObject("Class").getString("realYear");
                Class_semester[i] = jsonArray.getJSONObject(i).getJSONObject("Class").getString("semester");
                Class_year[i] = jsonArray.getJSONObject(i).getJSONObject("Class").getString("year");
                Class_realClass[i] = jsonArray.getJSONObject(i).getJSONObject("Class").getString("realClass");
                Student_Class[i] = jsonArray.getJSONObject(i).getJSONObject("Class").getString("class");
                Student_id[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("id");
                Student_first_name[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("first_name");
                Student_mug_shot[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("mug_shot");
                Student_serial_number[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("serial_number");
                Student_gender[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("gender");
                Student_bookLink[i] = jsonArray.getJSONObject(i).getJSONObject("Student").getString("bookLink");
                if(i == 0 ){
                    classCount++;
                }else if(!Student_Class[i-1].equals(Student_Class[i])){
                    classCount++;
                }
            }
            // Each run entry keeps only its four class fields. The listeners filter these entries,
            // and StartUpBookList later finds a run's elements by comparing all four fields.
            String[] RealYear = new String[classCount];
            String[] Semester = new String[classCount];
            String[] Year = new String[classCount];
            String[] RealClass = new String[classCount];
            // classIndex ends equal to classCount, with one slot filled per run.
            int classIndex = 0;
            // Walking backwards takes the last element of each run, so the run arrays hold exactly
            // classCount entries in reverse response order. For A,A,B, j=2 (B) and j=1 (A) are
            // taken and j=0 is not.
            for( int j = jsonArray.length()-1 ; j > -1 ; j--){
                if( ( j == jsonArray.length()-1 || !Student_Class[j+1].equals(Student_Class[j]) )){
                    RealYear[classIndex] = jsonArray.getJSONObject(j).getJSONObject("Class").getString("realYear");
                    Semester[classIndex] = jsonArray.getJSONObject(j).getJSONObject("Class").getString("semester");
                    Year[classIndex] = jsonArray.getJSONObject(j).getJSONObject("Class").getString("year");
                    RealClass[classIndex] = jsonArray.getJSONObject(j).getJSONObject("Class").getString("realClass");
                    classIndex++;
                }
            }
            // Year labels come from each run's year and semester. Class labels come from Year,
            // which is passed in the first slot of getDataSource. The run arrays are in reverse
            // response order, so the labels are too.
            ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(ReadActivity.this,R.layout.spinner_style, getDataSource(RealYear,Semester,"year"));
            YearSpin.setAdapter(yearAdapter);
            ArrayAdapter<String> classAdapter = new ArrayAdapter<>(ReadActivity.this,R.layout.spinner_style, getDataSource(Year,Semester,"class"));
            ClassSpin.setAdapter(classAdapter);
            // Listeners are set after the adapters. Both listeners read the run arrays and
            // per-element arrays from this call, so each fetch installs listeners bound to its own
            // data.
            YearSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Counted first so the filtered arrays can be sized. The counting loop and the
                    // filling loop must test the same condition; otherwise the fill would overrun
                    // the arrays or leave null entries.
                    int matches=0;
                    // Splitting a class label on the grade suffix leaves the class value in
                    // classParts[0]. For the "all" entry the test does not rely on classParts and
                    // accepts ClassSpin position 0 instead.
                    String[] classParts = ClassSpin.getSelectedItem().toString().split(getString(R.string.studentgrade));

                    // A year label built by getDataSource as year + year suffix + semester text
                    // splits into [year, semester text]. For example, "107" + suffix + up text
                    // gives ["107", up text]. yearParts[1] is read only while YearSpin is past
                    // position 0.
                    String[] yearParts = parent.getSelectedItem().toString().split(getString(R.string.studentyear));
                    // A chosen year narrows the runs to that year and semester. It also narrows
                    // them to the chosen class, unless ClassSpin is on "all".
                    if(position!=0){
                        for (int i =0; i < RealYear.length ; i++){
                            // "DOWN" maps to the down text and any other semester value maps to
                            // the up text. getDataSource uses the same mapping, so this comparison
                            // matches the label text.
                            String semesterText = Semester[i].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                            if( (classParts[0].equals(Year[i]) || ClassSpin.getSelectedItemPosition()<1 ) &&
                                    yearParts[0].equals(RealYear[i]) &&
                                    yearParts[1].equals(semesterText)){
                                matches++;
                            }
                        }
                        // Filtered run arrays keep the same order as the run arrays they are taken
                        // from.
                        String[] SqlRealYear = new String[matches];
                        String[] SqlSemester = new String[matches];
                        String[] SqlYear = new String[matches];
                        String[] SqlRealClass = new String[matches];

                        int filled = 0;
                        for (int j =0; j < RealYear.length ; j++){
                            String semesterText = Semester[j].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                            if( (classParts[0].equals(Year[j]) || ClassSpin.getSelectedItemPosition()<1 ) &&
                                    yearParts[0].equals(RealYear[j]) &&
                                    yearParts[1].equals(semesterText)){
                                SqlRealYear[filled]=RealYear[j];
                                SqlSemester[filled]=Semester[j];
                                SqlYear[filled]=Year[j];
                                SqlRealClass[filled]=RealClass[j];
                                filled++;
                            }
                        }
                        // All per-element arrays are passed unchanged. Only the selected run
                        // arrays limit which elements are drawn.
                        StartUpBookList(Class_realYear,
                                Class_semester,
                                Class_year,
                                Class_realClass,
                                Student_Class,
                                Student_id,
                                Student_first_name,
                                Student_mug_shot,
                                Student_serial_number,
                                Student_gender,
                                Student_bookLink,SqlRealYear,SqlSemester,SqlYear,SqlRealClass);
                        // Marks the last render as filtered.
                        updateNum=1;
                    }else{
                        // Year is back on "all". If ClassSpin has a class chosen, or the last
                        // render was the full list (updateNum 0), the runs are filtered by class
                        // alone. Otherwise every run is drawn and updateNum drops to 0. Example:
                        // class on "all" with updateNum 1 gives a full render.
                        if(updateNum<1 || ClassSpin.getSelectedItemPosition()>0 ){
                            // Class-only filter, using the same count-then-fill pattern keyed on
                            // Year alone.
                            int classMatches=0;
                            for (int k =0; k < RealYear.length ; k++){
                                if(classParts[0].equals(Year[k])){
                                    classMatches++;
                                }
                            }
                            String[] SqlRealYear = new String[classMatches];
                            String[] SqlSemester = new String[classMatches];
                            String[] SqlYear = new String[classMatches];
                            String[] SqlRealClass = new String[classMatches];
                            int filled = 0;
                            for (int k =0; k < RealYear.length ; k++){
                                if(classParts[0].equals(Year[k])){
                                    SqlRealYear[filled]=RealYear[k];
                                    SqlSemester[filled]=Semester[k];
                                    SqlYear[filled]=Year[k];
                                    SqlRealClass[filled]=RealClass[k];
                                    filled++;
                                }
                            }
                            StartUpBookList(Class_realYear,
                                    Class_semester,
                                    Class_year,
                                    Class_realClass,
                                    Student_Class,
                                    Student_id,
                                    Student_first_name,
                                    Student_mug_shot,
                                    Student_serial_number,
                                    Student_gender,
                                    Student_bookLink,SqlRealYear,SqlSemester,SqlYear,SqlRealClass);
                            updateNum=1;
                        }else{
                            // Draws every run, in the reverse response order that the run arrays
                            // hold.
                            StartUpBookList(Class_realYear,
                                    Class_semester,
                                    Class_year,
                                    Class_realClass,
                                    Student_Class,
                                    Student_id,
                                    Student_first_name,
                                    Student_mug_shot,
                                    Student_serial_number,
                                    Student_gender,
                                    Student_bookLink,RealYear,Semester,Year,RealClass);
                            // Records that the full list is now on screen.
                            updateNum=0;
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Mirror of the year listener with the roles swapped. The class must always match,
            // while year and semester must match only when YearSpin is past "all".
            ClassSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    int matches=0;

                    String[] classParts= parent.getSelectedItem().toString().split(getString(R.string.studentgrade));

                    String[] yearParts = YearSpin.getSelectedItem().toString().split(getString(R.string.studentyear));

                    if( position !=0){
                        for (int i =0; i < RealYear.length ; i++){
                            String semesterText = Semester[i].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                            // YearSpin's position is tested before the parsed year parts, so with
                            // "all years" selected yearParts[1] is never read.
                            if(classParts[0].equals(Year[i]) &&
                                    (YearSpin.getSelectedItemPosition()<1 ||
                                            ( (yearParts[0].equals(RealYear[i]) &&
                                                    yearParts[1].equals(semesterText) ))
                                    )){
                                matches++;
                            }
                        }
                        String[] SqlRealYear = new String[matches];
                        String[] SqlSemester = new String[matches];
                        String[] SqlYear = new String[matches];
                        String[] SqlRealClass = new String[matches];

                        int filled = 0;
                        for (int j =0; j < RealYear.length ; j++){
                            String semesterText = Semester[j].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                            if(classParts[0].equals(Year[j]) &&
                                    (YearSpin.getSelectedItemPosition()<1 ||
                                            ( (yearParts[0].equals(RealYear[j]) &&
                                                    yearParts[1].equals(semesterText) ))
                                    )){
                                SqlRealYear[filled]=RealYear[j];
                                SqlSemester[filled]=Semester[j];
                                SqlYear[filled]=Year[j];
                                SqlRealClass[filled]=RealClass[j];
                                filled++;
                            }
                        }
                        StartUpBookList(Class_realYear,
                                Class_semester,
                                Class_year,
                                Class_realClass,
                                Student_Class,
                                Student_id,
                                Student_first_name,
                                Student_mug_shot,
                                Student_serial_number,
                                Student_gender,
                                Student_bookLink,SqlRealYear,SqlSemester,SqlYear,SqlRealClass);
                        updateNum=1;
                    }else{
                        // Class is back on "all" with a year chosen, so the runs are filtered by
                        // year and semester alone.
                        if(YearSpin.getSelectedItemPosition()>0){
                            // Year-only filter, keyed on the year and the semester text, with the
                            // same count-then-fill pattern.
                            int yearMatches=0;
                            for (int k =0; k < RealYear.length ; k++){
                                String semesterText = Semester[k].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                                if((yearParts[0].equals(RealYear[k]) &&
                                        yearParts[1].equals(semesterText) )){
                                    yearMatches++;
                                }
                            }
                            String[] SqlRealYear = new String[yearMatches];
                            String[] SqlSemester = new String[yearMatches];
                            String[] SqlYear = new String[yearMatches];
                            String[] SqlRealClass = new String[yearMatches];
                            int filled = 0;
                            for (int r =0; r < RealYear.length ; r++){
                                String semesterText = Semester[r].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                                if((yearParts[0].equals(RealYear[r]) &&
                                        yearParts[1].equals(semesterText) )){
                                    SqlRealYear[filled]=RealYear[r];
                                    SqlSemester[filled]=Semester[r];
                                    SqlYear[filled]=Year[r];
                                    SqlRealClass[filled]=RealClass[r];
                                    filled++;
                                }
                            }
                            StartUpBookList(Class_realYear,
                                    Class_semester,
                                    Class_year,
                                    Class_realClass,
                                    Student_Class,
                                    Student_id,
                                    Student_first_name,
                                    Student_mug_shot,
                                    Student_serial_number,
                                    Student_gender,
                                    Student_bookLink,SqlRealYear,SqlSemester,SqlYear,SqlRealClass);
                            updateNum=1;

                        }else{
                            // Both spinners are on "all". The full list is drawn only if the last
                            // render was filtered. When updateNum is already 0, nothing is redrawn
                            // and the current covers stay as they are.
                            if(updateNum>0 && YearSpin.getSelectedItemPosition()<1){
                                StartUpBookList(Class_realYear,
                                        Class_semester,
                                        Class_year,
                                        Class_realClass,
                                        Student_Class,
                                        Student_id,
                                        Student_first_name,
                                        Student_mug_shot,
                                        Student_serial_number,
                                        Student_gender,
                                        Student_bookLink,RealYear,Semester,Year,RealClass);
                                updateNum=0;
                            }
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (JSONException e) {
            // The stack trace goes to the log before the screen is closed.
            e.printStackTrace();
            GetBookCaseListError();
        }
    }

    /**
     * Builds spinner labels from parallel arrays, merging only adjacent duplicates. For "year", a
     * label is added each time the year or semester changes; for "class", each time the first
     * array changes, with the grade suffix added. Example: years 107,107,106 with semesters
     * DOWN,DOWN,UP give the "all" label plus two entries. Any other MyChose gives an empty list.
     */
    public List<String> getDataSource(String[] RealYear,String[] Semester,String MyChose){
        List<String> labels = new ArrayList<String>();
        if(MyChose.equals("year")){
            labels.add(getString(R.string.allyear));
            for (int i =0; i < RealYear.length ; i++){
                // Only the previous element is compared, so the sequence A,B,A still yields three
                // labels.
                if(i==0 || !RealYear[i-1].equals(RealYear[i]) || !Semester[i-1].equals(Semester[i])){
                    if(Semester[i].equals("DOWN")){
                        labels.add(RealYear[i] + getString(R.string.studentyear) + getString(R.string.studentsemester_down));
                    }else{
                        labels.add(RealYear[i] + getString(R.string.studentyear) + getString(R.string.studentsemester_up));
                    }
                }
            }
        }else if(MyChose.equals("class")){
            labels.add(getString(R.string.allgrade));
            for (int i =0; i < RealYear.length ; i++) {
                // Only the first array and the previous element are compared. Semester is not read
                // for class labels.
                if (i == 0 || !RealYear[i - 1].equals(RealYear[i])) {
                    labels.add(RealYear[i] + getString(R.string.studentgrade));
                }
            }
        }
        return labels;
    }
    /**
     * Rebuilds the shelf. For each selected run it scans every element and draws those whose four
     * class fields equal the run's. Each one becomes a cover image that opens WebBooksActivity
     * with the element's first_name and bookLink, with a caption over it. The method always ends
     * with findView, even when nothing is drawn.
     */
    @SuppressLint("ResourceAsColor")
    private void StartUpBookList(String[] Class_realYear,
                                 String[] Class_semester,
                                 String[] Class_year,
                                 String[] Class_realClass,
                                 String[] Student_Class,
                                 String[] Student_id,
                                 final String[] Student_first_name,
                                 String[] Student_mug_shot,
                                 String[] Student_serial_number,
                                 String[] Student_gender,
                                 final String[] Student_bookLink,
                                 String[] Sql_RealYear,
                                 String[] Sql_Semester,
                                 String[] Sql_Year,
                                 String[] Sql_RealClass){
        // Clearing first makes each call replace the previous render instead of adding to it.
        BooksCaseLinear.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cover width is a third of the screen width after 60 pixels of margin. On a
        // 1080-pixel-wide screen, (1080-60)/3 = 340, and the cover height used in setImage is
        // 340*0.95 = 323.
        int Books_w = (dm.widthPixels-60)/3;
        // Id of the row or strip that later covers append to. Only the branches that create a new
        // container update it, at the end of the loop body.
        int View_id_i = 0;
        // Counts covers drawn so far across all runs in this render. It is not reset between runs.
        int Drawn = 0;

        for(int e = 0; e < Sql_RealYear.length; e++){
            // Value of Drawn when this run starts. The non-4 layout uses it to tell the run's
            // first cover apart from the rest.
            int ClassStart = Drawn;
            for(int r = 0; r < Class_realYear.length; r++) {
                // An element is drawn once for each selected run whose four class fields it
                // equals.
                if( Sql_RealYear[e].equals(Class_realYear[r]) &&
                        Sql_Semester[e].equals(Class_semester[r]) &&
                        Sql_Year[e].equals(Class_year[r]) &&
                        Sql_RealClass[e].equals(Class_realClass[r])) {
                    // Uses the same DOWN-to-down-text mapping as the spinner labels.
                    String Temp_semester = Class_semester[r].equals("DOWN")?getString(R.string.studentsemester_down):getString(R.string.studentsemester_up);
                    if(Identity == 4){
                        // Rows of three are counted by the covers drawn in this render, so rows
                        // start with the 1st, 4th, 7th cover and so on. Any other cover appends to
                        // the container whose id is View_id_i, which is the row started last.
                        if( Drawn++ % 3 != 0){
                            // Appends to the row started last. Because Drawn carries over between
                            // runs, a row can mix runs: two runs of two covers each give rows [a1,
                            // a2, b1] and [b2].
                            LinearLayout linearLayoutTemp = (LinearLayout) findViewById(View_id_i);
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            final ImageView imageView = new ImageView(this);
                            // Appended covers get a 20-pixel left margin and a 1-pixel right
                            // margin. A row's first cover uses 12 and 0.
                            llp.setMargins(12 + 8, 50, 1, 0);
                            imageView.setLayoutParams(llp);
                            setImage(imageView, Student_mug_shot[r]);
                            linearLayoutTemp.addView(imageView, llp);
                            final int finalR = r;
                            // finalR captures this element's index, so the click opens this
                            // element's own name and link.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(getApplicationContext(), WebBooksActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BookName", Student_first_name[finalR]);
                                    bundle.putString("LinkUrl", Student_bookLink[finalR]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });

                            String s = "<font color='#FF8000'>" + Class_realYear[r] + getString(R.string.studentyear) + Temp_semester + "</font></br><font color='#FFFFFF'>" + Class_year[r] +  getString(R.string.studentclass) + "</font>";
                            TextView tv = new TextView(this);
                            tv.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
                            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(Books_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // A left margin of -Books_w-1 pulls the caption back over the cover
                            // just added; the extra pixel matches that cover's 1-pixel right
                            // margin. The top margin Books_w*0.95-50, which is 273 for a 340-pixel
                            // cover, puts the caption 50 pixels above the cover-height mark.
                            llp1.setMargins(-Books_w - 1, (int) (Books_w * 0.95) - 50, 0, 0);
                            tv.setLayoutParams(llp1);
                            tv.setBackgroundResource(R.color.black_fifty_open);
                            tv.setTextSize(14);
                            tv.setTextColor(Color.WHITE);
                            tv.setGravity(Gravity.CENTER);
                            linearLayoutTemp.addView(tv, llp1);
                            // Keep appending to the current row's layout
                            continue;
                        }else{
                            // Every third cover, starting with the first, begins a new horizontal
                            // row.
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            llp.setMargins(12, 50, 0, 0);
                            LinearLayout row = new LinearLayout(this);
                            // The row's id is this element's index r. The end of the loop body
                            // stores it in View_id_i so the next covers can find this row.
                            row.setId(r);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            BooksCaseLinear.addView(row);
                            final ImageView imageView = new ImageView(this);
                            imageView.setLayoutParams(llp);
                            setImage(imageView, Student_mug_shot[r]);
                            row.addView(imageView, llp);
                            final int finalR = r;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(getApplicationContext(), WebBooksActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BookName", Student_first_name[finalR]);
                                    bundle.putString("LinkUrl", Student_bookLink[finalR]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });

                            String s = "<font color='#FF8000'>" + Class_realYear[r] + getString(R.string.studentyear) + Temp_semester + "</font></br><font color='#FFFFFF'>" + Class_year[r] + getString(R.string.studentclass) + "</font>";
                            TextView tv = new TextView(this);
                            tv.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
                            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(Books_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // This row's first cover has no right margin, so the caption shifts
                            // back by exactly Books_w.
                            llp1.setMargins(-Books_w, (int) (Books_w * 0.95) - 50, 0, 0);
                            tv.setLayoutParams(llp1);
                            tv.setBackgroundResource(R.color.black_fifty_open);
                            tv.setTextSize(14);
                            tv.setGravity(Gravity.CENTER);
                            row.addView(tv, llp1);
                        }
                    }else {
                        // For users other than Identity 4, a group is one selected class (one
                        // pass of the e loop). Its first cover drawn gets a header line and its own
                        // horizontally scrolling strip, whose inner LinearLayout takes id r.
                        if (Drawn++ != ClassStart) {
                            // Finds this run's strip by the id stored when the run's first cover
                            // was drawn.
                            LinearLayout linearLayoutTemp = (LinearLayout) findViewById(View_id_i);
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            final ImageView imageView = new ImageView(this);
                            llp.setMargins(16, 13, 1, 0);
                            imageView.setLayoutParams(llp);
                            setImage(imageView, Student_mug_shot[r]);
                            linearLayoutTemp.addView(imageView, llp);
                            final int finalR = r;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(getApplicationContext(), WebBooksActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BookName", Student_first_name[finalR]);
                                    bundle.putString("LinkUrl", Student_bookLink[finalR]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });

                            TextView tv = new TextView(this);
                            tv.setText(Student_first_name[r]);
                            tv.setBackgroundResource(R.color.black_fifty_open);
                            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(Books_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Shifting back Books_w+1 covers both the image and its 1-pixel right
                            // margin. The top margin Books_w*0.95-30, for example 293 for a
                            // 340-pixel cover, places the name 30 pixels above the cover-height
                            // mark.
                            llp1.setMargins(-Books_w - 1, (int) (Books_w * 0.95) - 30, 0, 0);
                            tv.setLayoutParams(llp1);
                            tv.setTextSize(16);
                            tv.setTextColor(Color.WHITE);
                            tv.setGravity(Gravity.CENTER);
                            linearLayoutTemp.addView(tv, llp1);
                            // Keep appending to the current class's layout
                            continue;
                        } else {
                            // Header line for the run, showing the year and semester and then the
                            // class. It is written once, above the run's strip.
                            String s = "<font color='#FF8000'>" + Class_realYear[r] + getString(R.string.studentyear) + Temp_semester + "</font> <font color='#000000'>" + Class_year[r]+ getString(R.string.studentclass) + "</font>";
                            TextView tv = new TextView(this);
                            tv.setText(Html.fromHtml(s), TextView.BufferType.SPANNABLE);
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            llp.setMargins(16, 13, 0, 0);
                            tv.setBackgroundResource(R.color.white);

                            tv.setTextSize(18);
                            tv.setGravity(Gravity.CENTER);
                            BooksCaseLinear.addView(tv, llp);

                            // Each run gets a frame holding a horizontally scrolling strip, so a
                            // run of any length stays on one scrollable line.
                            FrameLayout frameLayout = new FrameLayout(this);
                            BooksCaseLinear.addView(frameLayout);

                            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(8, 13, 0, 0);
                            horizontalScrollView.setHorizontalScrollBarEnabled(false);
                            frameLayout.addView(horizontalScrollView, layoutParams);

                            LinearLayout row = new LinearLayout(this);
                            row.setId(r);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            // The same layoutParams object is used for the scroll view, the strip
                            // and the first cover, so all three get margins of 8, 13, 0, 0.
                            horizontalScrollView.addView(row, layoutParams);
                            final ImageView imageView = new ImageView(this);
                            layoutParams.setMargins(8, 13, 0, 0);
                            imageView.setLayoutParams(layoutParams);
                            setImage(imageView, Student_mug_shot[r]);
                            row.addView(imageView, layoutParams);
                            final int finalR = r;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {
                                    Intent intent = new Intent(getApplicationContext(), WebBooksActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BookName", Student_first_name[finalR]);
                                    bundle.putString("LinkUrl", Student_bookLink[finalR]);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            TextView tv1 = new TextView(this);
                            tv1.setText(Student_first_name[r]);
                            tv1.setBackgroundResource(R.color.black_fifty_open);
                            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(Books_w, LinearLayout.LayoutParams.WRAP_CONTENT);
                            llp1.setMargins(-Books_w, (int) (Books_w * 0.95) - 30, 0, 0);
                            tv1.setLayoutParams(llp1);
                            tv1.setTextSize(16);
                            tv1.setTextColor(Color.WHITE);
                            tv1.setGravity(Gravity.CENTER);
                            llp1.gravity = Gravity.TOP;
                            row.addView(tv1, llp1);
                        }
                    }
                    // Reached only by the branches that start a new row or strip, because the
                    // other branches continue. The id saved here is the one that later covers look
                    // up.
                    View_id_i = r;
                }
            }
        }
        // findView runs after every render, so the restart check and the dialog dismissal come
        // only once the shelf is drawn.
        findView();
    }

    /**
     * Loads an image by URL with Picasso, scaled to one cover's size, and sets it on imageView
     * when ready. Loading is asynchronous, so covers can fill in after the shelf is laid out.
     */
    private void setImage(final ImageView imageView, String url){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int Books_w = (dm.widthPixels-60)/3;
        // Picasso holds its Target weakly, so the ImageView's tag keeps it until the load ends.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // invalidate() asks the view to redraw with the new bitmap.
                imageView.setImageBitmap(bitmap);imageView.invalidate();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed load is only logged; the view keeps whatever it showed before.
                Log.e("loaded", "onBitmapFailed: load failed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        imageView.setTag(target);
        // resize uses the same Books_w width and 0.95 ratio as the caption offsets in
        // StartUpBookList, for example 340 by 323, so the captions line up with the covers.
        Picasso.get().load(url).resize(Books_w,(int)(Books_w * 0.95)).error(R.mipmap.ic_launcher).into(target);
    }

    @Override
    public void onBackPressed() {
        // With Identity 4, back asks for confirmation before going to the login screen. Otherwise
        // it returns to HomeActivity and closes this screen.
        if(Identity == 4){
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.error)
                    .setTitle(R.string.text_btExit)
                    .setMessage(R.string.msg_Alert)
                    .setPositiveButton(R.string.text_btYes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This screen is finished before LoginActivity starts, so it
                                    // is not left behind the login screen.
                                    ReadActivity.this.finish();
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(R.string.text_btNo,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    }).show();
        }else{
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks for confirmation. Yes closes this screen and opens LoginActivity; No only dismisses the
     * dialog. This method itself clears no stored values.
     */
    public void Logout(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.error)
                .setTitle(R.string.text_btExit)
                .setMessage(R.string.msg_Alert)
                .setPositiveButton(R.string.text_btYes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ReadActivity.this.finish();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.text_btNo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                }).show();
    }

    // 當Activity變得可見時調用該函數。
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }

    // 當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. Each return to the screen therefore refetches
        // the list and replaces both spinner adapters and their listeners.
        GetBookCaseList();
        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    // 當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    // 當前Activity變得不可見時調用該方法。
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }

    // 當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    // 當一個Activity再次啟動之前將會調用該方法。
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
